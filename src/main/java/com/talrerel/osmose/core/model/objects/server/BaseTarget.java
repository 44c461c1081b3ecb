/*
 * Abstract base for targets built from a TargetTempData holder; all fields are final except the
 * overridable flag. Display name and guidance are resolved by Configuration.targetValue, while the
 * raw catalog values stay available. Static helpers pick targets out of an id-keyed map,
 * optionally only the overridable ones, and filter them through the subclass's matches. Equality
 * and hashing rest on class and id, and ordering uses the catalog's sorting order with the id as
 * tie-breaker.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A generic target.
 */

public abstract class BaseTarget implements ItemSorting.Sortable, Serializable, Comparable<BaseTarget> {

	/** The unique identifier. */
	private final long id;
	/** The display name. */
	private final String name;
	/** The guidance text. */
	private final Optional<String> guidance;
	private final long position;
	/**
	 * The only mutable field; overridableTargets keeps just the targets where it is true.
	 */
	private boolean overridable;
	private final boolean filterable;
	private final boolean autoAddOnTheme;
	private final boolean autoApplyEverywhere;

	/**
	 * Read lazily by sortingOrderInternal, so it must be set before targets are compared.
	 */
	private final Catalog catalog;

	// sorting order taken once from the catalog
	private SortingOrder cachedSorting;

	/**
	 * Creates a new target using fields from a data object.
	 */
	public BaseTarget(final TargetTempData data) {
		id = data.id;
		name = data.name;
		guidance = data.guidance;
		position = data.position;
		overridable = data.overridable;
		filterable = data.filterable;
		autoAddOnTheme = data.autoAddOnTheme;
		autoApplyEverywhere = data.autoApplyEverywhere;
		catalog = data.catalog;
	}

	public final long id() {
		return id;
	}

	public final String name(final Configuration config, final Accessory accessory) {
		// The last argument false asks the configuration for the name; guidance passes true for
		// the same lookup.
		return config.targetValue(this, accessory, false);
	}

	public final String rawName() {
		return name;
	}

	public final Optional<String> guidance(final Configuration config, final Accessory accessory) {
		// A null from the configuration becomes absent.
		return Optional.fromNullable(config.targetValue(this, accessory, true));
	}

	public final Optional<String> rawGuidance() {
		return guidance;
	}

	public final boolean filterable() {
		return filterable;
	}

	public final boolean overridable() {
		return overridable;
	}

	public final void setOverridable(final boolean overridable) {
		this.overridable = overridable;
	}

	public final boolean autoApplyEverywhere() {
		return autoApplyEverywhere;
	}

	public final boolean autoAddOnTheme() {
		return autoAddOnTheme;
	}

	public static <T extends BaseTarget> Collection<T> overridableTargets(
			final Map<Long, ? extends BaseTarget> map, final String... filters) {
		return targetsInternal(map, false, filters);
	}

	public static <T extends BaseTarget> Collection<T> targets(final Map<Long, ? extends BaseTarget> map, final String... filters) {
		return targetsInternal(map, true, filters);
	}

	private static <T extends BaseTarget> Collection<T> targetsInternal(
			final Map<Long, ? extends BaseTarget> map, final boolean all, final String... filters) {
		final Collection<T> list = Lists.newArrayList();
		// With no filters every selected target is kept; otherwise the subclass's matches decides.
		final List<String> filterList = Lists.newArrayList(filters);
		for (final BaseTarget target : map.values()) {
			@SuppressWarnings("unchecked") final T t = (T) target;
			if (!all && !t.overridable()) {
				continue;
			}
			if (filterList.isEmpty() || t.matches(filterList)) {
				list.add(t);
			}
		}
		return list;
	}

	/** The level of the part of the configuration holding the target: 0 for the structure (-1), else its accessory's. */
	protected static long parentLevel(final long parentInstanceId, final Configuration configuration) {
		final Optional<Accessory> parent = configuration.accessoryForInstanceId(parentInstanceId);
		// An instance id with no accessory, such as the structure's -1, gives level 0.
		return parent.isPresent() ? parent.get().relationship().location().level : 0;
	}

	public boolean isRemovable() {
		return false;
	}

	/**
	 * Checks whether this target matches the given filters.
	 *
	 * @param parameters
	 *            the filters to check.
	 * @return {@code true} if the target matches with the subclass business rules, {@code false} otherwise.
	 */
	public abstract boolean matches(List<String> parameters);

	@Override
	public String sortingFamily() {
		return "";
	}

	@Override
	public String sortingName() {
		return name;
	}

	@Override
	public BigDecimal sortingPrice() {
		return BigDecimal.ZERO;
	}

	@Override
	public long sortingPosition() {
		return position;
	}

	private SortingOrder sortingOrderInternal() {
		if (cachedSorting == null) {
			cachedSorting = sortingOrder(catalog.sorting());
		}
		// NAME_ASC is used when the subclass finds no order; that null is not cached, so it is
		// looked up again.
		return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
	}

	protected abstract SortingOrder sortingOrder(final ItemSorting itemSorting);

	@Override
	public int hashCode() {
		// Hash from the id alone, consistent with equals, which compares class and id.
		return ObjectUtils.hash(0, id);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj != null && obj.getClass().equals(this.getClass()) && ((BaseTarget) obj).id == id;
	}

	@Override
	public int compareTo(final BaseTarget object) {
		// Equal ids give 0 without consulting the catalog order; for different ids the catalog
		// order decides and the id comparison settles ties, e.g. ids 2 and 5 tied give -1.
		final int compare = ObjectUtils.compare(Long.valueOf(id), Long.valueOf(object.id));
		if (compare != 0) {
			final int sortedCompare = ItemSorting.compare(this, object, sortingOrderInternal());
			if (sortedCompare != 0) {
				return sortedCompare;
			}
		}
		return compare;
	}

	@Override
	public String toString() {
		return name + (overridable ? " is overridable" : " not overridable") + " (" + id + ")";
	}

	/**
	 * Mutable holder the constructor copies from.
	 */
	public static class TargetTempData {
		public long id;
		public String name;
		public Optional<String> guidance;
		public long position;
		public boolean overridable;
		public boolean filterable;
		public boolean autoAddOnTheme;
		public boolean autoApplyEverywhere;
		public Catalog catalog;
	}
}
