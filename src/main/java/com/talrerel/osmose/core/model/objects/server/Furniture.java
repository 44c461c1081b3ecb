/*
 * Models a furniture catalogue item and the state it takes on while being configured: variants,
 * photos, options, Ecolix options and target overrides, plus a link to a Configuration. A
 * Furniture is built from a FurnitureTempData carrier whose values the constructor copies into
 * final fields; copy() goes the other way, filling a new carrier from those fields and then
 * copying the mutable state onto the new instance. Many displayed values (name, reference, url,
 * price, ecotax) are not returned raw: they pass through the selected option and, once linkTo has
 * attached a Configuration, through that configuration's Ecolix rules. Variants, shade
 * configuration and accessory configuration are filled in after construction, so their getters may
 * see empty or lazily loaded state.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.util.FileNameSanitizer;
import com.talrerel.osmose.core.util.Strings2;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Furniture extends CategoryChild
		implements EcolixOptionnable, Optionable, TargetOverrider, PhotoableMultiple {

	/**
	 * Option item id, kept absent until setOptionItemId is called; copy() carries it over.
	 */
	private Optional<Long> optionItemId = Optional.absent();

	/**
	 * Owns this item's option selection; name(), reference(), url(), rawPrice and rawEcotax ask
	 * its selected() entry to adjust the stored value.
	 */
	private final OptionManager option = new OptionManager(this);

	private final List<FurnitureDynamicField> dynamicFields = Lists.newArrayList();

	/**
	 * Id of a variant that should become current as soon as addVariant receives a variant with
	 * this id; it is cleared once matched.
	 */
	private Optional<Long> pendingVariantId = Optional.absent();

	/**
	 * Variant in use; setCurrentVariant only accepts one that is in availableVariants, and
	 * addVariant may set it directly.
	 */
	private Optional<FurnitureVariant> currentVariant = Optional.absent();
	/**
	 * Last variant flagged isDefault that passed through addVariant; resetDefaultVariant copies it
	 * back into currentVariant.
	 */
	private Optional<FurnitureVariant> defaultVariant = Optional.absent();
	/**
	 * Kept sorted by the variants' natural order, since addVariant re-sorts after each insertion.
	 */
	private final List<FurnitureVariant> availableVariants = Lists.newArrayList();

	private final Map<Long, EcolixOption> ecolixOptions = Maps.newHashMap();
	/**
	 * Overrides keyed by the pair (modifiable type, id).
	 */
	private final Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides = new HashMap<>();

	/**
	 * Configuration this item is attached to, or null; most configuration-dependent getters fall
	 * back to empty or raw values while it is null.
	 */
	private Configuration linkedConfig;
	/**
	 * Loaded lazily by accessoryConfig(); null means not yet fetched.
	 */
	private AccessoryConfig accessoryConfig;
	/**
	 * Loaded lazily by shadeConfig(); null means not yet fetched.
	 */
	private ShadeConfig shadeConfig;

	/**
	 * Ordered photo list; index 0 is the main photo and albumStart() decides where the album
	 * begins.
	 */
	private final List<Photo> photos = Lists.newArrayList();

	private final String reference;
	private final String internalReference;
	private final Optional<String> shortDescription;
	private final Optional<String> description;
	private final Optional<String> url;
	private final int commentsNumber;
	private final float popularity;
	private final Long structureId;
	private final Long predefinedProjectId;
	private final Optional<Long> dressingId;
	private final Optional<Long> defaultThemeId;
	private final Optional<Long> defaultProductRangeId;
	private final Optional<Long> assemblyId;
	/**
	 * Not final because copy() replaces it on the new instance through setCollection.
	 */
	private Optional<FCollection> collection;
	private final Optional<BigDecimal> price;
	private final Optional<BigDecimal> ecotax;
	private final Optional<String> symbols;
	private final Optional<BigDecimal> x;
	private final Optional<BigDecimal> y;
	private final Optional<BigDecimal> z;
	private final Optional<BigDecimal> xOverall;
	private final Optional<BigDecimal> yOverall;
	private final Optional<BigDecimal> zOverall;
	private final Optional<BigDecimal> leftExcess;
	private final Optional<BigDecimal> frontExcess;
	private final Optional<BigDecimal> upExcess;
	private final Optional<BigDecimal> diameter;
	private final Optional<BigDecimal> volume;
	private final Optional<BigDecimal> weight;
	private final Optional<BigDecimal> maxLoad;
	private final Optional<String> size;
	private final Optional<String> materials;
	private final Optional<String> color;
	private final Optional<String> providerName;
	private final Optional<String> family;
	private final Optional<String> subfamily;
	private final Optional<Integer> parcelCount;

	private final ParametricConfiguration parametricConfiguration;

	private final VolumeCheckerWorkspace volumeCheckerWorkspace;

	private final CollisionStatus collisionStatus;

	private final boolean originalDisplayPrice;

	private final boolean isRoom;

	private final boolean isDisplayable;

	public final boolean overrideLocationRenaming;

	public final boolean overrideZoneRenaming;

	/**
	 * Copies each carrier value into this instance; the carrier must have every Optional field set
	 * (for example through initAsEmpty), as they are stored without null checks.
	 */
	public Furniture(final FurnitureTempData furnitureTempData) {
		super(ChildType.FURNITURE, furnitureTempData);
		this.reference = furnitureTempData.reference;
		this.internalReference = furnitureTempData.internalReference;
		this.shortDescription = furnitureTempData.shortDescription;
		this.description = furnitureTempData.description;
		this.url = furnitureTempData.url;
		this.commentsNumber = furnitureTempData.commentsNumber;
		this.popularity = furnitureTempData.popularity;
		this.structureId = furnitureTempData.structureId;
		this.predefinedProjectId = furnitureTempData.predefinedProjectId;
		this.dressingId = furnitureTempData.dressingId;
		this.defaultThemeId = furnitureTempData.defaultThemeId;
		this.defaultProductRangeId = furnitureTempData.defaultProductRangeId;
		this.assemblyId = furnitureTempData.assemblyId;
		// Only the collection id is known here, so a FCollection is built from a temp data holding
		// just that id.
		if (furnitureTempData.collectionId.isPresent()) {
			final FCollection.CollectionTempData collectionTempData = new FCollection.CollectionTempData();
			collectionTempData.id = furnitureTempData.collectionId.get();
			collection = Optional.fromNullable(new FCollection(collectionTempData));
		} else {
			collection = Optional.absent();
		}
		this.price = furnitureTempData.price;
		this.ecotax = furnitureTempData.ecotax;
		this.symbols = furnitureTempData.symbols;
		this.x = furnitureTempData.x;
		this.y = furnitureTempData.y;
		this.z = furnitureTempData.z;
		this.xOverall = furnitureTempData.xOverall;
		this.yOverall = furnitureTempData.yOverall;
		this.zOverall = furnitureTempData.zOverall;
		this.leftExcess = furnitureTempData.leftExcess;
		this.frontExcess = furnitureTempData.frontExcess;
		this.upExcess = furnitureTempData.upExcess;
		this.diameter = furnitureTempData.diameter;
		this.volume = furnitureTempData.volume;
		this.weight = furnitureTempData.weight;
		this.maxLoad = furnitureTempData.maxLoad;
		this.size = furnitureTempData.size;
		this.materials = furnitureTempData.materials;
		this.color = furnitureTempData.color;
		this.providerName = furnitureTempData.providerName;
		this.family = furnitureTempData.family;
		this.subfamily = furnitureTempData.subfamily;
		this.parcelCount = furnitureTempData.parcelCount;
		// Parametric and volume-checker data are wrapped in their own objects; copy() merges them
		// back into a fresh carrier.
		this.parametricConfiguration = new ParametricConfiguration(furnitureTempData.parametricTempData, furnitureTempData.catalog);
		this.volumeCheckerWorkspace = new VolumeCheckerWorkspace(furnitureTempData.volumeCheckerTempData);
		this.collisionStatus = furnitureTempData.collisionStatus;
		this.originalDisplayPrice = furnitureTempData.displayPrice;
		this.isRoom = furnitureTempData.isRoom;
		this.isDisplayable = furnitureTempData.isDisplayable;
		this.overrideLocationRenaming = furnitureTempData.overrideLocationRenaming;
		this.overrideZoneRenaming = furnitureTempData.overrideZoneRenaming;
		// An item can go to the cart only when it has no predefined project and is not a room, for
		// example predefinedProjectId 42 gives false.
		this.canBeAddedToCart = predefinedProjectId == null && !isRoom;
	}

	/**
	 * Builds a new instance by writing every final field into a fresh carrier, then copies the
	 * mutable state field by field. Lists and maps are new containers, but the variants, photos,
	 * dynamic fields and map values inside them are the same objects as in this item.
	 */
	public final Furniture copy() {
		final FurnitureTempData furnitureTempData = new FurnitureTempData();
		// Lets the superclass write its own fields into the carrier before the Furniture-specific
		// ones are added.
		prepareForCopy(furnitureTempData);
		furnitureTempData.reference = reference;
		furnitureTempData.internalReference = internalReference;
		furnitureTempData.shortDescription = shortDescription;
		furnitureTempData.description = description;
		furnitureTempData.url = url;
		furnitureTempData.commentsNumber = commentsNumber;
		furnitureTempData.popularity = popularity;
		furnitureTempData.structureId = structureId;
		furnitureTempData.predefinedProjectId = predefinedProjectId;
		furnitureTempData.dressingId = dressingId;
		furnitureTempData.defaultThemeId = defaultThemeId;
		furnitureTempData.defaultProductRangeId = defaultProductRangeId;
		furnitureTempData.assemblyId = assemblyId;
		// Left absent so the constructor does not build a placeholder collection; the real
		// collection object is set on the copy just below.
		furnitureTempData.collectionId = Optional.absent();
		furnitureTempData.price = price;
		furnitureTempData.ecotax = ecotax;
		furnitureTempData.symbols = symbols;
		furnitureTempData.x = x;
		furnitureTempData.y = y;
		furnitureTempData.z = z;
		furnitureTempData.xOverall = xOverall;
		furnitureTempData.yOverall = yOverall;
		furnitureTempData.zOverall = zOverall;
		furnitureTempData.leftExcess = leftExcess;
		furnitureTempData.frontExcess = frontExcess;
		furnitureTempData.upExcess = upExcess;
		furnitureTempData.diameter = diameter;
		furnitureTempData.volume = volume;
		furnitureTempData.weight = weight;
		furnitureTempData.maxLoad = maxLoad;
		furnitureTempData.size = size;
		furnitureTempData.materials = materials;
		furnitureTempData.color = color;
		furnitureTempData.providerName = providerName;
		furnitureTempData.family = family;
		furnitureTempData.subfamily = subfamily;
		furnitureTempData.parcelCount = parcelCount;
		// parametricTempData and volumeCheckerTempData are final members created with the carrier,
		// so they are merged into rather than assigned.
		furnitureTempData.parametricTempData.mergeWith(parametricConfiguration);
		furnitureTempData.volumeCheckerTempData.mergeWith(volumeCheckerWorkspace);
		furnitureTempData.collisionStatus = collisionStatus;
		furnitureTempData.displayPrice = originalDisplayPrice;
		furnitureTempData.isDisplayable = isDisplayable;
		furnitureTempData.isRoom = isRoom;
		furnitureTempData.overrideLocationRenaming = overrideLocationRenaming;
		furnitureTempData.overrideZoneRenaming = overrideZoneRenaming;
		// The copy is not linked to any Configuration; linkTo must be called on it separately.
		final Furniture copy = new Furniture(furnitureTempData);
		if (hasCollection()) {
			copy.setCollection(collection);
		}
		// Variants have to be in place before setCurrentVariant, which throws when the variant is
		// not in availableVariants.
		copy.dynamicFields.addAll(dynamicFields);
		copy.setOptionItemId(optionItemId);
		copy.availableVariants.clear();
		copy.availableVariants.addAll(availableVariants);
		copy.setCurrentVariant(currentVariant);
		// Assigned directly because no setter exists and no membership check is needed for the
		// default.
		copy.defaultVariant = defaultVariant;
		copy.setPendingVariantId(pendingVariantId);
		copy.photos().clear();
		copy.photos().addAll(photos);
		// Cached configs, or null when not yet loaded, are carried over so the copy does not fetch
		// them again.
		copy.shadeConfig = shadeConfig;
		copy.accessoryConfig = accessoryConfig;
		// The option manager copies its own state into the manager the copy created for itself.
		option.copyIn(copy.option);
		copy.ecolixOptions.putAll(ecolixOptions);
		copy.targetOverrides.putAll(targetOverrides);
		return copy;
	}

	/**
	 * Switches the linked configuration; null detaches. The old configuration's Ecolix state is
	 * told the item left before the new one is told it arrived, so an item is never announced to
	 * two configurations at once.
	 */
	public void linkTo(final Configuration config) {
		if (linkedConfig != null) {
			linkedConfig.ecolix().notifyItemRemoved(this);
		}
		linkedConfig = config;
		if (linkedConfig != null) {
			linkedConfig.ecolix().notifyItemAdded(this);
		}
	}

	public final Configuration configuration() {
		return linkedConfig;
	}

	/**
	 * True when at least one photo lies at or after the album start index.
	 */
	public final boolean hasAlbum() {
		return albumStart() >= 0;
	}

	/**
	 * Returns a view backed by the photos list from the album start to the end, so later changes
	 * to photos show through it. With a presentation tab and 3 photos it holds photos 1 and 2.
	 */
	public List<Photo> albumPhotos() {
		if (!hasAlbum()) {
			return Collections.emptyList();
		}
		return photos.subList(albumStart(), photos.size());
	}

	/**
	 * Returns the index where album photos begin, or -1 when there are none.
	 */
	private int albumStart() {
		// When the catalogue shows a presentation tab, photo 0 is kept out of the album, so the
		// album starts at 1.
		int albumStart = catalog().getFurnitureDescriptionTabs().contains(FurnitureDescTabs.ServerTabs.PRESENTATION) ? 1 : 0;
		// Example: start 1 with a single photo gives 1 >= 1, so -1 and hasAlbum() is false; start
		// 0 with an empty list also gives -1.
		if (albumStart >= photos.size()) {
			albumStart = -1;
		}
		return albumStart;
	}

	@Override
	public String name() {
		// The stored name is handed to the selected option, which returns the name to show.
		return option.selected().name(name);
	}

	@Override
	public List<Photo> photos() {
		return photos;
	}

	/**
	 * @return The first photo, if any, as the main photo.
	 */
	@Override
	public Optional<String> mainPhoto() {
		if (!photos.isEmpty()) {
			// Model.files() turns the first photo's document into a path or URL; fromNullable
			// turns a null answer into absent.
			return Optional.fromNullable(
					Model.files().filePathOrUrl(photos.get(0).asDocument()));
		}
		return Optional.absent();
	}

	public void setPendingVariantId(final Optional<Long> variantId) {
		pendingVariantId = variantId;
	}

	/**
	 * Adds a variant, keeps the list sorted and updates current and default. A pending id wins
	 * over the default flag: with pending id 7, adding default variant 3 makes 3 current, and
	 * adding variant 7 afterwards makes 7 current.
	 */
	public void addVariant(final FurnitureVariant furnitureVariant) {
		availableVariants.add(furnitureVariant);
		Collections.sort(availableVariants);
		if (pendingVariantId.isPresent() && furnitureVariant.id() == pendingVariantId.get().longValue()) {
			currentVariant = Optional.fromNullable(furnitureVariant);
			pendingVariantId = Optional.absent();
		}
		// A default variant only fills currentVariant when none is set yet, so it never replaces a
		// variant chosen through the pending id.
		if (furnitureVariant.isDefault()) {
			defaultVariant = Optional.fromNullable(furnitureVariant);
			if (!currentVariant.isPresent()) {
				currentVariant = Optional.fromNullable(furnitureVariant);
			}
		}
	}

	/**
	 * Restores the last default seen by addVariant; if none was flagged, currentVariant becomes
	 * absent.
	 */
	public final void resetDefaultVariant() {
		currentVariant = defaultVariant;
	}

	public Optional<FurnitureVariant> currentVariant() {
		return currentVariant;
	}

	/**
	 * Absent is always accepted; a present variant must be one already given to addVariant or
	 * copied into availableVariants.
	 */
	public void setCurrentVariant(final Optional<FurnitureVariant> furnitureVariantOpt) {
		if (furnitureVariantOpt.isPresent() && !availableVariants.contains(furnitureVariantOpt.get())) {
			throw new IllegalArgumentException("To set a variant to a furniture, is must be contained in the available variants");
		}
		currentVariant = furnitureVariantOpt;
	}

	public List<FurnitureVariant> availableVariants() {
		return availableVariants;
	}

	/**
	 * Exactly one or zero variants gives false.
	 */
	public boolean hasMultipleVariants() {
		return availableVariants().size() > 1;
	}

	public final ParametricConfiguration parametricConfiguration() {
		return parametricConfiguration;
	}

	public final VolumeCheckerWorkspace volumeCheckerWorkspace() {
		return volumeCheckerWorkspace;
	}

	public final CollisionStatus collisionStatus() {
		return collisionStatus;
	}

	public final List<FurnitureDynamicField> dynamicFields() {
		return dynamicFields;
	}

	@Override
	public Pair2<String, Long> getFileableInfo() {
		return new Pair2<>("furniture", id());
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
	protected SortingOrder sortingOrder(final ItemSorting sorting) {
		return sorting.furnitures;
	}

	@Override
	public Optional<FurnitureVariant> furnitureVariant() {
		return currentVariant;
	}

	@Override
	public boolean isInConfiguration() {
		// True only when linked and the configuration's own furniture equals this item.
		return linkedConfig != null && ObjectUtils.equal(this, linkedConfig.furniture());
	}

	@Override
	public List<Shade> shadesOnItem() {
		if (linkedConfig == null) {
			return Collections.emptyList();
		}
		// Shades are read from the entry under key -1L; a missing entry gives an empty list
		// instead of null.
		final List<Shade> all = linkedConfig.shadesByParentId().get(-1L);
		return all == null ? Collections.emptyList() : all;
	}

	@Override
	public Optional<? extends Modifiable> parentModifiable() {
		return Optional.absent();
	}

	@Override
	public Optional<? extends Optionable> parentOptionable() {
		return Optional.absent();
	}

	@Override
	public ModelType optionableType() {
		return ModelType.furniture;
	}

	@Override
	public Set<Optionable> optionablesInConfig() {
		if (linkedConfig != null) {
			return linkedConfig.currentOptionables();
		}
		return Collections.emptySet();
	}

	@Override
	public Optional<ThemeInstance> themeInstance() {
		// fromNullable also covers a linked configuration that has no theme instance yet.
		return linkedConfig == null ? Optional.absent() : Optional.fromNullable(linkedConfig.themeInstance());
	}

	@Override
	public Collection<Zone> zones() {
		if (linkedConfig == null) {
			return Collections.emptyList();
		}
		// Zones come from the linked structure's targets of type SHADES; an unlinked item has
		// none.
		return linkedConfig.structure().allTargets(Modifiable.ModifiableType.SHADES);
	}

	@Override
	public Optional<ParametricInformation> parametricInformation() {
		// Both a link and parametric information on it are required, otherwise absent.
		if (linkedConfig != null && linkedConfig.hasParametricInformation()) {
			return Optional.fromNullable(linkedConfig.parametricInformation());
		}
		return Optional.absent();
	}

	/**
	 * A price is shown only for a non-room item that Model.correctedPriceDisplay allows and that
	 * either has its own price or is linked to a configuration that can supply one.
	 */
	public boolean displayPrice() {
		return !isRoom() && Model.correctedPriceDisplay(this) && (price.isPresent() || configuration() != null);
	}

	/**
	 * The displayPrice flag as received in the carrier, before the checks made by displayPrice().
	 */
	public boolean displayPriceOriginalValue() {
		return originalDisplayPrice;
	}

	public boolean isRoom() {
		return isRoom;
	}

	public boolean isDisplayable() {
		return isDisplayable;
	}

	/**
	 * Needs the catalogue's datasheet flag and the item not being a room.
	 */
	public final boolean hasDatasheet() {
		return catalog().datasheet() && !isRoom();
	}

	/**
	 * Loaded on first use from the controller using this item's id and assembly id; a null answer
	 * leaves the field null, so the lookup runs again next time.
	 */
	public AccessoryConfig accessoryConfig() {
		if (accessoryConfig == null) {
			accessoryConfig = Model.controller().accessoryConfigFor(id(), assemblyId);
		}
		return accessoryConfig;
	}

	/**
	 * Without a dressing id it caches ShadeConfig.NO_CONFIG, so the controller is asked at most
	 * once per dressing lookup result.
	 */
	public ShadeConfig shadeConfig() {
		if (shadeConfig == null) {
			shadeConfig = dressingId.isPresent() ? Model.controller().shadeConfigFor(dressingId.get()) : ShadeConfig.NO_CONFIG;
		}
		return shadeConfig;
	}

	/**
	 * Counts the detail entries that have a value, plus one per dynamic field. Example: reference
	 * "AB12", x and y present, all other values absent and 2 dynamic fields gives 1 + 2 + 2 = 5.
	 * Overall sizes, excesses, price and provider data are not counted.
	 */
	public int detailsCount() {
		int details = 0;

		// Uses the option and Ecolix adjusted reference, so an option can change whether this
		// counts.
		if (!reference().isEmpty()) {
			details++;
		}
		if (hasX()) {
			details++;
		}
		if (hasY()) {
			details++;
		}
		if (hasZ()) {
			details++;
		}
		if (hasDiameter()) {
			details++;
		}
		if (hasVolume()) {
			details++;
		}
		if (hasWeight()) {
			details++;
		}
		if (hasMaxLoad()) {
			details++;
		}
		if (hasSymbols()) {
			details++;
		}
		if (hasSize()) {
			details++;
		}
		if (hasColors()) {
			details++;
		}
		if (hasMaterials()) {
			details++;
		}
		if (hasParcelCount()) {
			details++;
		}

		details += dynamicFields.size();

		return details;
	}

	/**
	 * Catalogue reference before any option or Ecolix adjustment.
	 */
	public String rawReference() {
		return reference;
	}

	@Override
	public String reference() {
		// First the selected option may replace the reference, then the linked configuration's
		// Ecolix rules may replace it again; without a link the option result is returned.
		final String reference = option.selected().reference(this.reference);
		return configuration() != null
				? configuration().ecolix().referenceOf(this, reference)
				: reference;
	}

	@Override
	public String internalReference() {
		return internalReference;
	}

	@Override
	public Optional<String> categoriesAsString() {
		return Optional.absent();
	}

	@Override
	public void setOptionItemId(final Optional<Long> optionItemId) {
		this.optionItemId = optionItemId;
	}

	public Optional<String> shortDescription() {
		return shortDescription;
	}

	public Optional<String> description() {
		return description;
	}

	/**
	 * The selected option may replace the stored url.
	 */
	public Optional<String> url() {
		return option.selected().url(url);
	}

	/**
	 * Requires the option-adjusted url to be present and non-empty.
	 */
	public boolean hasUrl() {
		return url().isPresent() && Strings2.isNotEmpty(url().get());
	}

	public int getCommentsNumber() {
		return commentsNumber;
	}

	public float getPopularity() {
		return popularity;
	}

	/**
	 * Returns a primitive, so the stored Long is unboxed here.
	 */
	public long getStructureId() {
		return structureId;
	}

	public boolean hasPredefinedProject() {
		return predefinedProjectId != null;
	}

	public Long getPredefinedProjectId() {
		return predefinedProjectId;
	}

	public Optional<Long> getDressingId() {
		return dressingId;
	}

	public Optional<Long> defaultThemeId() {
		return defaultThemeId;
	}

	public Optional<Long> defaultProductRangeId() {
		return defaultProductRangeId;
	}

	public Optional<Long> assemblyId() {
		return assemblyId;
	}

	/**
	 * The collection set by the constructor or by setCollection, including the id-only placeholder
	 * built from collectionId.
	 */
	public final boolean hasCollection() {
		return collection.isPresent();
	}

	public final Optional<FCollection> collection() {
		return collection;
	}

	public final void setCollection(final Optional<FCollection> collection) {
		this.collection = collection;
	}

	/**
	 * checkOption decides whether the selected option adjusts the catalogue price first; the
	 * Ecolix adjustment is applied whenever the item is linked, whatever checkOption is.
	 */
	public Optional<BigDecimal> rawPrice(final boolean checkOption) {
		final Optional<BigDecimal> price = checkOption ? option.selected().price(this.price) : this.price;
		return configuration() != null ? configuration().ecolix().priceOf(this, price) : price;
	}

	/**
	 * Same two-step adjustment as rawPrice, applied to the ecotax.
	 */
	public Optional<BigDecimal> rawEcotax(final boolean checkOption) {
		final Optional<BigDecimal> ecotax = checkOption ? option.selected().ecotax(this.ecotax) : this.ecotax;
		return configuration() != null ? configuration().ecolix().ecotaxOf(this, ecotax) : ecotax;
	}

	public boolean hasSymbols() {
		return symbols.isPresent();
	}

	public Optional<String> symbols() {
		return symbols;
	}

	/**
	 * Splits the symbols string into one-character strings in order, so "AB" gives ["A", "B"];
	 * charAt works on UTF-16 units. Absent symbols give an empty list.
	 */
	public List<String> symbolsAsList() {
		final List<String> symbolList = Lists.newArrayList();
		if (hasSymbols()) {
			for (int i = 0; i < symbols.get().length(); i++) {
				symbolList.add(String.valueOf(symbols.get().charAt(i)));
			}
		}
		return symbolList;
	}

	public Optional<BigDecimal> getX() {
		return x;
	}

	/**
	 * The caption, when asked for, is the localised dimension text of the catalogue's measurement
	 * system; otherwise none is passed.
	 */
	public String getXAsString(final boolean withCaption) {
		return FileNameSanitizer.sanitizeFormat(
				x,
				withCaption ? Optional.fromNullable(
						Model.instance().text(catalog().measurementSystem().dimensionString())) : Optional.absent(),
				1
		);
	}

	public boolean hasX() {
		return getX().isPresent();
	}

	public Optional<BigDecimal> getY() {
		return y;
	}

	public String getYAsString(final boolean withCaption) {
		return FileNameSanitizer.sanitizeFormat(
				y,
				withCaption ? Optional.fromNullable(
						Model.instance().text(catalog().measurementSystem().dimensionString())) : Optional.absent(),
				1
		);
	}

	public boolean hasY() {
		return getY().isPresent();
	}

	public Optional<BigDecimal> getZ() {
		return z;
	}

	public String getZAsString(final boolean withCaption) {
		return FileNameSanitizer.sanitizeFormat(
				z,
				withCaption ? Optional.fromNullable(
						Model.instance().text(catalog().measurementSystem().dimensionString())) : Optional.absent(),
				1
		);
	}

	public boolean hasZ() {
		return getZ().isPresent();
	}

	public Optional<BigDecimal> getXOverall() {
		return xOverall;
	}

	public Optional<BigDecimal> getYOverall() {
		return yOverall;
	}

	public Optional<BigDecimal> getZOverall() {
		return zOverall;
	}

	public Optional<BigDecimal> getLeftExcess() {
		return leftExcess;
	}

	public Optional<BigDecimal> getFrontExcess() {
		return frontExcess;
	}

	public Optional<BigDecimal> getUpExcess() {
		return upExcess;
	}

	public final Optional<BigDecimal> diameter() {
		return diameter;
	}

	/**
	 * Same caption rule as the x, y and z strings, but passes 2 as the last argument where they
	 * pass 1.
	 */
	public final String diameterAsString(final boolean shortTitle) {
		return FileNameSanitizer.sanitizeFormat(
				diameter,
				shortTitle ? Optional.fromNullable(
						Model.instance().text(catalog().measurementSystem().dimensionString())) : Optional.absent(),
				2
		);
	}

	public boolean hasDiameter() {
		return diameter().isPresent();
	}

	public final Optional<BigDecimal> volume() {
		return volume;
	}

	/**
	 * Uses a fixed volume-unit text instead of the measurement system's caption.
	 */
	public final String volumeAsString(final boolean shortTitle) {
		return FileNameSanitizer.sanitizeFormat(volume, shortTitle
				? Optional.fromNullable(Model.instance().text(Strings.FURNITURE_VOLUME_UNIT))
				: Optional.absent(), 2);
	}

	public boolean hasVolume() {
		return volume().isPresent();
	}

	public final Optional<BigDecimal> weight() {
		return weight;
	}

	/**
	 * Always passes the measurement system's localised weight text as caption.
	 */
	public final String weightAsStringWithUnit() {
		return FileNameSanitizer.sanitizeFormat(
				weight,
				Optional.fromNullable(Model.instance().text(catalog().measurementSystem().weightString())),
				2
		);
	}

	public boolean hasWeight() {
		return weight().isPresent();
	}

	public final Optional<BigDecimal> maxLoad() {
		return maxLoad;
	}

	public final String maxLoadAsString(final boolean shortTitle) {
		return FileNameSanitizer.sanitizeFormat(
				maxLoad,
				shortTitle ? Optional.fromNullable(
						Model.instance().text(catalog().measurementSystem().weightString())) : Optional.absent(),
				2
		);
	}

	/**
	 * Localised max-load label of the catalogue's measurement system, independent of the stored
	 * value.
	 */
	public final String maxLoadShortTitleAsString() {
		return Model.instance().text(catalog().measurementSystem().maxLoadString());
	}

	public boolean hasMaxLoad() {
		return maxLoad().isPresent();
	}

	public final Optional<String> size() {
		return size;
	}

	public boolean hasSize() {
		return size().isPresent();
	}

	public final Optional<String> materials() {
		return materials;
	}

	public boolean hasMaterials() {
		return materials().isPresent();
	}

	public final Optional<String> colors() {
		return color;
	}

	public boolean hasColors() {
		return color.isPresent();
	}

	public final Optional<String> providerName() {
		return providerName;
	}

	public boolean hasProviderName() {
		return providerName.isPresent();
	}

	public final Optional<String> family() {
		return family;
	}

	public boolean hasFamily() {
		return family.isPresent();
	}

	public final Optional<String> subfamily() {
		return subfamily;
	}

	public boolean hasSubfamily() {
		return subfamily.isPresent();
	}

	/**
	 * Guava's Optional.get throws when the count is absent, so callers check hasParcelCount first.
	 */
	public final int parcelCount() {
		return parcelCount.get();
	}

	@Override
	public final String toString() {
		// Goes through reference(), so the text depends on the selected option and the linked
		// configuration.
		return id() + "_" + super.toString() + "_" + reference();
	}

	public boolean hasParcelCount() {
		return parcelCount.isPresent();
	}

	/**
	 * Called with another CategoryChild that is cast to Furniture, so the argument must be a
	 * Furniture; among this class's fields only the current variant is compared.
	 */
	@Override
	protected boolean equalsInternal(final CategoryChild other) {
		final Furniture otherI = (Furniture) other;
		if (!ObjectUtils.equal(currentVariant, otherI.currentVariant)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the catalogue price without option or Ecolix adjustment; null when there is none.
	 */
	@Override
	public BigDecimal sortingPrice() {
		return price.orNull();
	}

	@Override
	public Map<Long, EcolixOption> ecolixOptions() {
		return ecolixOptions;
	}

	@Override
	public Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
		return targetOverrides;
	}

	@Override
	public boolean isCompatible() {
		return true;
	}

	@Override
	public Furniture linkedFurniture() {
		return this;
	}

	/**
	 * Set once at the end of the constructor from predefinedProjectId and isRoom.
	 */
	public final boolean canBeAddedToCart;

	/**
	 * Mutable carrier of constructor input; fields are public so loaders and copy() can fill them
	 * before new Furniture is called.
	 */
	public static class FurnitureTempData extends CategoryChild.CategoryChildTempData {

		public String reference;
		public String internalReference;
		public Optional<String> shortDescription;
		public Optional<String> description;
		public Optional<String> url;
		public int commentsNumber;
		public float popularity;
		public Long structureId;
		public Long predefinedProjectId;
		public Optional<Long> dressingId;
		public Optional<Long> assemblyId;
		public Optional<Long> collectionId;
		public Optional<Long> defaultThemeId;
		public Optional<Long> defaultProductRangeId;
		public Optional<BigDecimal> price;
		public Optional<BigDecimal> ecotax;
		public Optional<String> symbols;
		public Optional<BigDecimal> x;
		public Optional<BigDecimal> y;
		public Optional<BigDecimal> z;
		public Optional<BigDecimal> xOverall;
		public Optional<BigDecimal> yOverall;
		public Optional<BigDecimal> zOverall;
		public Optional<BigDecimal> leftExcess;
		public Optional<BigDecimal> frontExcess;
		public Optional<BigDecimal> upExcess;
		public Optional<BigDecimal> diameter;
		public Optional<BigDecimal> volume;
		public Optional<BigDecimal> weight;
		public Optional<BigDecimal> maxLoad;
		public Optional<String> size;
		public Optional<String> materials;
		public Optional<String> color;
		public Optional<String> providerName;
		public Optional<String> family;
		public Optional<String> subfamily;
		public Optional<Integer> parcelCount;
		/**
		 * Created with the carrier and final, so callers fill it instead of replacing it.
		 */
		public final ParametricConfiguration.ParametricTempData parametricTempData = new ParametricConfiguration.ParametricTempData();
		public final VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData volumeCheckerTempData = new VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData();
		public CollisionStatus collisionStatus;
		public boolean displayPrice;
		public boolean isDisplayable;
		public boolean isRoom;
		public boolean overrideLocationRenaming;
		public boolean overrideZoneRenaming;

		/**
		 * Resets every field to an empty value so a carrier can be built with only some values
		 * known; every Optional becomes absent and the references become empty strings.
		 */
		@Override
		public final void initAsEmpty() {
			super.initAsEmpty();
			reference = "";
			internalReference = "";
			shortDescription = Optional.absent();
			description = Optional.absent();
			url = Optional.absent();
			commentsNumber = 0;
			popularity = 0.0f;
			// Left null, so a Furniture built from an empty carrier has no predefined project and
			// can go to the cart unless isRoom is set.
			structureId = null;
			predefinedProjectId = null;
			dressingId = Optional.absent();
			assemblyId = Optional.absent();
			collectionId = Optional.absent();
			defaultThemeId = Optional.absent();
			defaultProductRangeId = Optional.absent();
			price = Optional.absent();
			ecotax = Optional.absent();
			symbols = Optional.absent();
			x = Optional.absent();
			y = Optional.absent();
			z = Optional.absent();
			xOverall = Optional.absent();
			yOverall = Optional.absent();
			zOverall = Optional.absent();
			leftExcess = Optional.absent();
			frontExcess = Optional.absent();
			upExcess = Optional.absent();
			diameter = Optional.absent();
			volume = Optional.absent();
			weight = Optional.absent();
			maxLoad = Optional.absent();
			size = Optional.absent();
			materials = Optional.absent();
			color = Optional.absent();
			providerName = Optional.absent();
			family = Optional.absent();
			subfamily = Optional.absent();
			parcelCount = Optional.absent();
			displayPrice = false;
			isDisplayable = false;
			isRoom = false;
			// Defaults to no collision.
			collisionStatus = CollisionStatus.NO_COLLISION;
			overrideLocationRenaming = false;
			overrideZoneRenaming = false;
		}
	}
}
