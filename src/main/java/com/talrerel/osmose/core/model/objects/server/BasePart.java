/*
 * Abstract base for a furniture part, built from a PartTempData holder whose catalog values are
 * kept as final fields. Each part also carries runtime state: its models, photo, option item id,
 * an OptionManager and the Configuration it is linked to. Prices, catalog, variant, shades, theme
 * and parent lookups are asked of the linked configuration, and give zero, empty, null or absent
 * while the part is unlinked. Name, reference and optioned price go through the option the
 * OptionManager has selected. Equality combines id, relationship and subclass runtime info, and
 * ordering uses the catalog's sorting order once a configuration is linked.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class BasePart implements Optionable, FurniturePart, ItemSorting.Sortable, Serializable {

	private final long id;
	private final String name;
	private final long position;
	private final String description;
	private final Optional<String> categoriesAsString;
	private final List<String> categories;
	private final Optional<BigDecimal> price;
	private final Optional<BigDecimal> ecotax;
	private final long catalogId;
	private final String reference;
	private final String internalReference;
	private final Optional<String> family;
	private final PartInstance relationship;
	/**
	 * Not final, so getFileableInfo can rebuild it when it is null; the constructor fills it by
	 * calling the abstract getFileableInfoInternal, which runs before any subclass constructor
	 * body, so that method may only rely on the fields set just above.
	 */
	protected Pair2<String, Long> fileableInfo;

	private final List<Document> models = Lists.newArrayList();
	private Optional<Photo> photo = Optional.absent();
	/**
	 * Public and mutable; setOptionItemId writes the same field, and copyExtraInfoIn copies it
	 * across.
	 */
	public Optional<Long> optionItemId = Optional.absent();
	/**
	 * Built with this part as owner; reference(), name(), rawPrice(true) and rawEcotax() all read
	 * its selected option.
	 */
	private final OptionManager option = new OptionManager(this);
	private Configuration linkedConfig;

	/** Sorting order taken from the linked configuration's catalog, reset when the configuration changes. */
	private SortingOrder cachedSorting;

	public BasePart(PartTempData data) {
		id = data.id;
		name = data.name;
		position = data.position;
		description = data.description;
		categoriesAsString = data.categoriesAsString;
		// An absent categoriesAsString gives orNull() == null, which categoriesAsList turns into
		// an empty list.
		categories = categoriesAsList(categoriesAsString.orNull());
		price = data.price;
		ecotax = data.ecotax;
		catalogId = data.catalogId;
		reference = data.reference;
		internalReference = data.internalReference;
		family = data.family;
		relationship = data.relationship;
		fileableInfo = getFileableInfoInternal();
	}

	/**
	 * Copies runtime state into another part: its model list is cleared and refilled, photo and
	 * option item id are assigned, and the option state goes through OptionManager.copyIn; the
	 * linked configuration is not copied, so the target keeps its own.
	 */
	protected void copyExtraInfoIn(final BasePart part) {
		part.models.clear();
		part.models.addAll(models);
		part.photo = photo;
		part.optionItemId = optionItemId;
		option.copyIn(part.option);
	}

	@Override
	public void linkTo(final Configuration config) {
		// The previous configuration is unlinked first so the hook still sees it; passing null
		// detaches the part without calling onConfigurationLinked.
		if (linkedConfig != null) {
			onConfigurationUnlinked(linkedConfig);
		}
		linkedConfig = config;
		// Cleared because the sorting order comes from the linked configuration's catalog and has
		// to be read again.
		cachedSorting = null;
		if (linkedConfig != null) {
			onConfigurationLinked(linkedConfig);
		}
	}

	@Override
	public final Pair2<String, Long> getFileableInfo() {
		if (fileableInfo == null) {
			fileableInfo = getFileableInfoInternal();
		}
		return fileableInfo;
	}

	@Override
	public Configuration configuration() {
		return linkedConfig;
	}

	@Override
	public long id() {
		return id;
	}

	@Override
	public String description() {
		return description;
	}

	@Override
	public long catalogId() {
		return catalogId;
	}

	@Override
	public String rawReference() {
		return reference;
	}

	@Override
	public String reference() {
		// The raw catalog reference is handed to the selected option, which returns the reference
		// to show; rawReference() gives the value untouched.
		return option.selected().reference(reference);
	}

	@Override
	public String internalReference() {
		return internalReference;
	}

	@Override
	public final Optional<String> family() {
		return family;
	}

	@Override
	public Optional<String> categoriesAsString() {
		return categoriesAsString;
	}

	@Override
	public final void setOptionItemId(final Optional<Long> newId) {
		optionItemId = newId;
	}

	@Override
	public String name() {
		return option.selected().name(name);
	}

	@Override
	public Optional<String> subtitle() {
		// With the flag set and a shade part, the subtitle is the option-resolved reference; an
		// empty reference gives absent and does not fall back to the family.
		if (ModelConfiguration.displayShadeReferenceInChoosers && partType().equals(ModelType.shade)) {
			final String reference = reference();
			if (reference.isEmpty()) {
				return Optional.absent();
			}
			return Optional.fromNullable(reference);
		}
		return family();
	}

	@Override
	public final List<String> categories() {
		return categories;
	}

	@Override
	public boolean hasPrice() {
		// Example: no own price, option candidates present, linked configuration pricing this part
		// at 0 gives false; any part with its own price gives true, linked or not.
		if (!price.isPresent() && !option.hasCandidates()) {
			// No price and no option that could give one
			return false;
		}
		if (!price.isPresent()) {
			// Only an option can give a price, which needs a configuration
			if (linkedConfig == null || linkedConfig.prices().parts().price(this).compareTo(BigDecimal.ZERO) == 0) {
				// No configuration, or a zero price for this part
				return false;
			}
		}
		return true;
	}

	@Override
	public Optional<BigDecimal> rawPrice(final boolean withOption) {
		if (withOption) {
			// With withOption the selected option receives the part's own price to resolve;
			// without it the catalog price is returned as is.
			return option.selected().price(price);
		} else {
			return price;
		}
	}

	@Override
	public Optional<BigDecimal> rawEcotax() {
		return optionManager().selected().ecotax(ecotax);
	}

	@Override
	public BigDecimal price() {
		if (linkedConfig == null) return BigDecimal.ZERO;
		return linkedConfig.prices().parts().price(this);
	}

	@Override
	public final BigDecimal priceForList() {
		if (linkedConfig == null) return BigDecimal.ZERO;
		return linkedConfig.prices().parts().priceForList(this);
	}

	@Override
	public BigDecimal priceForPreparation() {
		// Expects a linked configuration, as it reads linkedConfig directly.
		return linkedConfig.prices().parts().priceForPreparation(this);
	}

	@Override
	public final String priceAsStringForList() {
		if (linkedConfig == null) return "";
		return linkedConfig.prices().parts().priceAsStringForList(this);
	}

	@Override
	public PartInstance relationship() {
		return relationship;
	}

	@Override
	public <T extends BaseTarget> Optional<T> parentTarget() {
		final Optional<? extends Modifiable> parent = parentModifiable();
		if (!parent.isPresent()) {
			return Optional.absent();
		}
		// Looks up the parent's targets for this part's ModifiableType and takes the one keyed by
		// the target id in the relationship's compatibility; absent if there is no parent or no
		// such key, and the result is cast unchecked to T.
		return Optional.fromNullable((T) parent.get().targets(modifiableType()).get(relationship.compatibility().targetId));
	}

	@Override
	public Optional<Photo> photo() {
		return photo;
	}

	@Override
	public void setPhoto(final Optional<Photo> photo) {
		this.photo = photo;
	}

	@Override
	public List<Document> models() {
		// The live list, not a copy; changes made through it change this part's models.
		return models;
	}

	@Override
	public List<Document> models(final String format) {
		return Document.documentsFor(models, format);
	}

	@Override
	public Optional<Long> optionItemId() {
		return optionItemId;
	}

	@Override
	public OptionManager optionManager() {
		return option;
	}

	@Override
	public Catalog catalog() {
		return linkedConfig == null ? null : linkedConfig.furniture().catalog();
	}

	@Override
	public Optional<FurnitureVariant> furnitureVariant() {
		return linkedConfig == null ? Optional.absent() : linkedConfig.furniture().currentVariant();
	}

	@Override
	public boolean isInConfiguration() {
		return linkedConfig != null && linkedConfig.contains(this);
	}

	@Override
	public List<Shade> shadesOnItem() {
		if (linkedConfig == null) {
			return Collections.emptyList();
		}
		List<Shade> result;
		// An accessory collects the shades the configuration files under its relationship id; any
		// other part type is taken as a shade itself and must be a Shade instance for the cast.
		if (partType().equals(ModelType.accessory)) {
			result = linkedConfig.shadesByParentId().get(relationship.id());
		} else {
			result = Lists.newArrayList((Shade) this);
		}
		// A missing map entry gives null, turned here into an empty list.
		return result == null ? Collections.emptyList() : result;
	}

	@Override
	public Furniture linkedFurniture() {
		if (linkedConfig == null) {
			return null;
		}
		return linkedConfig.furniture();
	}

	@Override
	public Optional<? extends Modifiable> parentModifiable() {
		final Long parentId = parentIdWithConfig();
		if (parentId == null) {
			return Optional.absent();
		}
		final Modifiable configModifiable = configuration().modifiableForInstanceId(parentId, false);
		return Optional.fromNullable(configModifiable);
	}

	@Override
	public Optional<? extends Optionable> parentOptionable() {
		final Long parentId = parentIdWithConfig();
		if (parentId == null) {
			return Optional.absent();
		}
		// A parent id of -1 stands for the furniture itself; any other id is looked up among the
		// configuration's accessories.
		if (parentId == -1) {
			return Optional.fromNullable(configuration().furniture());
		}
		return configuration().accessoryForInstanceId(parentId);
	}

	/**
	 * Null when unlinked, which lets parentModifiable and parentOptionable return absent before
	 * they call configuration().
	 */
	private Long parentIdWithConfig() {
		if (configuration() == null) {
			return null;
		}
		return relationship.location().parentId;
	}

	@Override
	public ModelType optionableType() {
		return partType();
	}

	@Override
	public Set<Optionable> optionablesInConfig() {
		return linkedConfig != null ? linkedConfig.currentOptionables() : Collections.emptySet();
	}

	@Override
	public Optional<ThemeInstance> themeInstance() {
		if (linkedConfig == null) {
			return Optional.absent();
		}
		return Optional.fromNullable(linkedConfig.themeInstance());
	}

	@Override
	public Optional<ParametricInformation> parametricInformation() {
		if (linkedConfig == null || !linkedConfig.hasParametricInformation()) {
			return Optional.absent();
		}
		return Optional.fromNullable(linkedConfig.parametricInformation());
	}

	@Override
	public String sortingFamily() {
		// An absent family sorts as the empty string.
		return family.or("");
	}

	@Override
	public String sortingName() {
		return name();
	}

	@Override
	public BigDecimal sortingPrice() {
		final Configuration config = configuration();
		if (config == null) return BigDecimal.ZERO;
		return config.prices().parts().price(this);
	}

	@Override
	public long sortingPosition() {
		return position;
	}

	@Override
	public boolean equals(final Object object) {
		// Parts are equal only with the same id, equal relationships and a zero compareRuntimeInfo
		// result, so two runtime states of one catalog part can differ.
		if (object == null || !(object instanceof BasePart)) {
			return false;
		}
		final BasePart part = (BasePart) object;
		if (part.id != this.id) {
			return false;
		}
		if (!ObjectUtils.equal(part.relationship, this.relationship)) {
			return false;
		}
		return compareRuntimeInfo(part) == 0;
	}

	@Override
	public int hashCode() {
		// Built from id, relationship and hashCodeInternal; subclasses that override
		// compareRuntimeInfo must keep hashCodeInternal equal for parts that compare as 0.
		int hashcode = 0;
		hashcode = ObjectUtils.hash(hashcode, id);
		hashcode = ObjectUtils.hash(hashcode, relationship);
		return ObjectUtils.hash(hashcode, hashCodeInternal());
	}

	@Override
	public int compareTo(final FurniturePart object) {
		if (object.getClass() != this.getClass()) {
			// A part of another class: this part is ordered first
			return -1;
		} else {
			final BasePart part = (BasePart) object;
			int compare;
			compare = ObjectUtils.compare(Long.valueOf(this.id), Long.valueOf(part.id));
			if (compare == 0) {
				if (ObjectUtils.compare(this.relationship, part.relationship) == 0) {
					return compareRuntimeInfo(part);
				}
			} else {
				// Different ids: the catalog order decides when linked; example with ids 3 and 7
				// and a tie in that order, the id comparison gives -1.
				if (configuration() != null) {
					// Catalog sorting is only applied with a known configuration.
					compare = ItemSorting.compare(this, part, sortingOrderInternal());
				}
				if (compare != 0) {
					return compare;
				} else {
					compare = ObjectUtils.compare(Long.valueOf(this.id), Long.valueOf(part.id));
				}
			}
			return compare;
		}
	}

	@Override
	public String toString() {
		return id() + "_" + name() + "_" + rawReference();
	}

	/**
	 * Cached on first use while linked; a null from sortingOrder is not cached, so it is asked
	 * again next time, and NAME_ASC is used when unlinked or when nothing is found.
	 */
	private SortingOrder sortingOrderInternal() {
		if (cachedSorting == null && linkedConfig != null) {
			cachedSorting = sortingOrder(linkedConfig.furniture().catalog().sorting());
		}
		return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
	}

	/**
	 * Default 0 adds nothing to the hash, which stays consistent with any compareRuntimeInfo.
	 */
	protected int hashCodeInternal() {
		return 0;
	}

	/**
	 * Compares the runtime information of this part with another part that has the same id and relationship.
	 *
	 * @param other the part to compare with
	 * @return {@code 0} if both parts can be considered the same
	 */
	protected abstract int compareRuntimeInfo(BasePart other);

	/**
	 * Called by linkTo after the new configuration is stored; does nothing unless overridden.
	 */
	protected void onConfigurationLinked(Configuration configuration) {
	}

	/**
	 * Called by linkTo before the old configuration is replaced; does nothing unless overridden.
	 */
	protected void onConfigurationUnlinked(Configuration configuration) {
	}

	protected abstract Pair2<String, Long> getFileableInfoInternal();

	protected abstract Modifiable.ModifiableType modifiableType();

	/** Picks the sorting order for this type of part from the catalog sorting. */
	protected abstract SortingOrder sortingOrder(final ItemSorting itemSorting);

	protected final void fillTempData(final PartTempData data) {
		fillTempData(data, relationship);
	}

	/**
	 * Writes the catalog values back into a holder, with a relationship of the caller's choice, so
	 * a subclass can build a new part from them; the one-argument form keeps this part's
	 * relationship.
	 */
	protected final void fillTempData(final PartTempData data, final PartInstance newRelationship) {
		data.id = id;
		data.name = name;
		data.description = description;
		data.categoriesAsString = categoriesAsString;
		data.price = price;
		data.ecotax = ecotax;
		data.catalogId = catalogId;
		data.reference = reference;
		data.internalReference = internalReference;
		data.family = family;
		data.relationship = newRelationship;
	}

	/**
	 * Splits on ";" and sorts: "b;a" gives [a, b], String.split drops trailing empty tokens so
	 * "b;a;" also gives [a, b], an empty string gives [""] and null gives [].
	 */
	public static List<String> categoriesAsList(final String categoriesAsString) {
		final ArrayList<String> result = Lists.newArrayList();
		if (categoriesAsString != null) {
			Collections.addAll(result, categoriesAsString.split(";"));
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Mutable holder the constructor reads from and fillTempData writes to.
	 */
	public static class PartTempData {
		public long id;
		public String name;
		public String description;
		public long position;
		public Optional<String> categoriesAsString;
		public Optional<BigDecimal> price;
		public Optional<BigDecimal> ecotax;
		public long catalogId;
		public String reference;
		public String internalReference;
		public Optional<String> family;
		public PartInstance relationship;

		/**
		 * Fills every field with an empty default: ids -1, empty strings, absent optionals and a
		 * relationship built from fixed constants.
		 */
		public void initAsEmpty() {
			id = -1;
			name = "";
			description = "";
			position = 0;
			categoriesAsString = Optional.absent();
			price = Optional.absent();
			ecotax = Optional.absent();
			catalogId = -1;
			reference = "";
			internalReference = "";
			family = Optional.absent();
			relationship = PartInstance.from(
					Optional.absent(),
					new PartInstance.PartLocation(0, -1L, Collections.emptyList()),
					new PartInstance.PartCompatibility(-1, -1));
		}
	}
}
