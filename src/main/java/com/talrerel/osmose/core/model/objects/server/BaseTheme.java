/*
 * Represents a theme, with subclasses supplying the part type, price policy, sorting order and
 * copy. Identity rests on the id and the concrete class. Ordering first uses the catalog's
 * configured sorting when the theme is linked to a configuration, and falls back to the id. Links
 * and displayPrice are filled after construction. Subclasses build copies with fillTempData for
 * the constructor data and copyExtraInfoIn for the rest. The linked configuration is transient, so
 * after deserialization a theme sorts by id alone until linkTo is called again.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * A theme: a set of items (shades or accessories) applied together, each on its target.
 */
public abstract class BaseTheme<L extends BaseThemeLinks> implements Documentable, ItemSorting.Sortable, Serializable, Comparable<BaseTheme<?>> {
    private final long id;
    private final String name;
    private final String reference;
    private final Optional<BigDecimal> price;
    private final Optional<BigDecimal> ecotax;
    private final boolean isDefault;
    private final long containerId;
    private final long position;
    /**
     * Filled after construction through addLink and exposed read-only by links().
     */
    private final List<L> links = Lists.newArrayList();
    /** Price shown when the theme has no price of its own, computed from its items; null if none. */
    public BigDecimal displayPrice;
    private transient Configuration linkedConfiguration;

    protected BaseTheme(final BaseThemeTempData data) {
        id = data.id;
        name = data.name;
        reference = data.reference;
        price = data.price;
        ecotax = data.ecotax;
        isDefault = data.isDefault;
        containerId = data.containerId;
        position = data.position;
    }

    public abstract BaseTheme<L> copy();

    public abstract ModelType associatedPartType();

    public abstract boolean useThemePrice();

    protected abstract SortingOrder sortingOrder(ItemSorting sorting);

    /**
     * Writes the constructor inputs back so a subclass can build its copy from the same data.
     * Links and displayPrice are not part of the temp data and must be carried over with
     * copyExtraInfoIn.
     */
    protected final void fillTempData(final BaseThemeTempData data) {
        data.id = id;
        data.name = name;
        data.reference = reference;
        data.price = price;
        data.ecotax = ecotax;
        data.isDefault = isDefault;
        data.containerId = containerId;
        data.position = position;
    }

    /**
     * Copies what was loaded after construction (links and computed price) into copy.
     */
    protected void copyExtraInfoIn(final BaseTheme<L> copy) {
        // The copy receives the same link objects, appended after any it already holds; the links
        // themselves are not duplicated.
        copy.links.addAll(links);
        copy.displayPrice = displayPrice;
    }

    public final long id() {
        return id;
    }

    public final String name() {
        return name;
    }

    public final String reference() {
        return reference;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final long containerId() {
        return containerId;
    }

    public final Optional<BigDecimal> rawPrice() {
        return price;
    }

    public final Optional<BigDecimal> rawEcotax() {
        return ecotax;
    }

    /**
     * The base version returns rawPrice and does not read the displayPrice field. Subclasses can
     * override it.
     */
    public Optional<BigDecimal> displayPrice() {
        return rawPrice();
    }

    public final List<L> links() {
        return Collections.unmodifiableList(links);
    }

    public final void addLink(final L link) {
        links.add(link);
    }

    public final void linkTo(final Configuration configuration) {
        linkedConfiguration = configuration;
    }

    public final Configuration linkedConfiguration() {
        return linkedConfiguration;
    }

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
        // A theme without a display price sorts as if it cost zero.
        return displayPrice().or(BigDecimal.ZERO);
    }

    @Override
    public long sortingPosition() {
        return position;
    }

    @Override
    public int compareTo(final BaseTheme<?> other) {
        // Equal ids end the comparison at once, keeping the order consistent with equals for
        // themes of one class. Different ids go through the catalog order of this theme's kind,
        // and on a tie the id decides. For ids 3 and 7 tied on sorting, the result is negative.
        final int compare = ObjectUtils.compare(id, other.id);
        if (compare != 0 && linkedConfiguration != null) {
            final int sorted = ItemSorting.compare(this, other, sortingOrder(linkedConfiguration.furniture().catalog().sorting()));
            if (sorted != 0) {
                return sorted;
            }
        }
        return compare;
    }

    @Override
    public boolean equals(final Object other) {
        // Comparing classes means a theme never equals one of another subclass, even with the same
        // id. hashCode uses only the id, which stays consistent with this.
        return other != null && other.getClass() == getClass() && ((BaseTheme<?>) other).id == id;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(0, id);
    }

    public static class BaseThemeTempData {
        public long id;
        public String name = "";
        public String reference = "";
        public Optional<BigDecimal> price = Optional.absent();
        public Optional<BigDecimal> ecotax = Optional.absent();
        public boolean isDefault;
        public long containerId;
        public long position;
    }
}
