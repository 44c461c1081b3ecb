/*
 * Base of every row in a configuration view. The constructor records the row type, the display
 * usage and the configuration, and snapshots the catalog and the price-display flag. equals first
 * requires the same type and then hands off to the subclass's equalsInternal. compareTo orders
 * rows by their type's sort order for this row's usage and then by compareToInternal. The static
 * comparePartsAndCategories lets subclasses order part rows and category rows together, optionally
 * grouping them by the target each part hangs on.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.io.Serializable;

/**
 * Base class of the items of a {@link Configuration} view.
 */
public abstract class _ConfigurationViewItem implements Serializable, Comparable<_ConfigurationViewItem> {

    /**
     * Create a configuration view item.
     *
     * @param type          type of view
     * @param usage         the place of usage desired
     * @param configuration the configuration to display
     */

    public _ConfigurationViewItem(_ConfigurationViewType type,
                                  _ConfigurationViewUsage usage,
                                  Configuration configuration) {
        this.type = type;
        this.usage = usage;
        this.configuration = configuration;
        // The catalog and the display flag are read once here. catalog() and
        // displayPriceInternal() return these snapshots, not fresh values from the configuration.
        catalog = configuration.furniture().catalog();
        displayPrice = configuration.displayPrice(true);
    }

    public _ConfigurationViewType getType() {
        return type;
    }

    protected Catalog catalog() {
        return catalog;
    }

    protected boolean displayPriceInternal() {
        return displayPrice;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof _ConfigurationViewItem))
            return false;
        else {
            final _ConfigurationViewItem otherItem = (_ConfigurationViewItem) obj;
            // Rows of different types are never equal. equalsInternal is reached only for a
            // same-type row, so subclasses can cast safely.
            if (!getType().equals(otherItem.getType()))
                return false;
            else {
                return equalsInternal(otherItem);
            }
        }
    }

    protected abstract boolean equalsInternal(_ConfigurationViewItem obj);

    @Override
    public int hashCode() {
        // Only the type feeds this hash, and subclasses mix their own fields on top.
        return ObjectUtils.hash(0, type);
    }

    @Override
    public int compareTo(_ConfigurationViewItem other) {
        // Both sort orders are looked up with this row's usage, not the other row's. Subclass
        // ordering applies only between rows whose types share a sort order.
        int compare = Integer.compare(getType().sortOrder(usage), other.getType().sortOrder(usage));
        if (compare == 0) compare = compareToInternal(other);
        return compare;
    }

    protected abstract int compareToInternal(_ConfigurationViewItem other);

    /**
     * Id of the target a part belongs to: a shade's parent instance, an accessory's own relationship.
     *
     * @see #comparePartsAndCategories(_ConfigurationViewUsage, _ConfigurationViewItem,
     * _ConfigurationViewItem)
     */
    protected static long targetIdOf(FurniturePart part) {
        // A shade's target is its location's parentId, while an accessory's target is its own
        // relationship id. Any other part type throws.
        switch (part.partType()) {
            case shade:
                return part.relationship().location().parentId;
            case accessory:
                return part.relationship().id();
            default:
                throw new IllegalArgumentException("Unsupported item type " + part.partType());
        }
    }

    /**
     * Compare two parts, or categories, or mix of categories and parts.
     *
     * @param usage where the configuration views are displayed
     * @param a     first object to be sorted
     * @param b     second object to be sorted
     * @return negative, zero or positive as a sorts before, with or after b
     */
    protected static int comparePartsAndCategories(_ConfigurationViewUsage usage,
                                                   _ConfigurationViewItem a, _ConfigurationViewItem b) {
        boolean isPartA;
        FurniturePart partA;
        boolean isPartB;
        FurniturePart partB;
        // Part rows give their own part and isPart = true. Category and chooser rows give the
        // shade they relate to and isPart = false. Any other type throws, and the same mapping is
        // repeated for b below.
        switch (a.getType()) {
            case ACCESSORY:
            case SHADE:
                partA = ((ConfigurationViewPart) a).part;
                isPartA = true;
                break;
            case SHADE_CATEGORY:
                partA = ((ConfigurationViewShadeCategory) a).shade;
                isPartA = false;
                break;
            case SHADE_CATEGORY_CHOOSER:
                partA = ((ConfigurationViewCategoryChooser) a).shade;
                isPartA = false;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type " + a.getType());
        }
        switch (b.getType()) {
            case ACCESSORY:
            case SHADE:
                partB = ((ConfigurationViewPart) b).part;
                isPartB = true;
                break;
            case SHADE_CATEGORY:
                partB = ((ConfigurationViewShadeCategory) b).shade;
                isPartB = false;
                break;
            case SHADE_CATEGORY_CHOOSER:
                partB = ((ConfigurationViewCategoryChooser) b).shade;
                isPartB = false;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type " + b.getType());
        }

        final boolean sameTypes = isPartA == isPartB;
        int compare = 0;

        // With target sorting, rows are grouped by target id in ascending order, so target 3 comes
        // before target 7.
        if (usage.sortPartsByTarget) {
            final long targetIdOfA = targetIdOf(partA);
            final long targetIdOfB = targetIdOf(partB);
            compare = targetIdOfA < targetIdOfB ? -1 : targetIdOfA == targetIdOfB ? 0 : 1;

            if (compare == 0) {
                // On the same target, a shade sorts after an accessory.
                if (partA.partType() != partB.partType())
                    if (partA.partType() == ModelType.shade) compare = 1;
                    else compare = -1;
                else {
                    // For the same part type on the same target, the lower location level comes
                    // first, and a tie falls back to comparing the parts' parentTarget.
                    final long levelA = partA.relationship().location().level;
                    final long levelB = partB.relationship().location().level;
                    compare = levelA < levelB ? -1 : levelA == levelB ? 0 : 1;
                    if (compare == 0) {
                        if (compare == 0) { // same target and level
                            compare = ObjectUtils.compare(partA.parentTarget(), partB.parentTarget());
                        }
                    }

                    // When one side is a part and the other a category row, a nonzero compare
                    // wins. On a tie, a category or chooser sorts before its shade (for example,
                    // shade vs chooser gives 1 and chooser vs shade gives -1), and an accessory
                    // sorts before category rows.
                    if (!sameTypes) // a part against a category
                        switch (a.getType()) {
                            default:
                                throw new IllegalArgumentException("Unsupported type " + a.getType());
                            case ACCESSORY:
                                return -1;
                            case SHADE:
                                return compare != 0 ? compare : 1;
                            case SHADE_CATEGORY_CHOOSER:
                                switch (b.getType()) {
                                    default:
                                        throw new IllegalArgumentException("Unsupported type " + b.getType());
                                    case ACCESSORY:
                                        return 1;
                                    case SHADE:
                                    case SHADE_CATEGORY:
                                        return compare != 0 ? compare : -1;
                                }
                            case SHADE_CATEGORY:
                                switch (b.getType()) {
                                    default:
                                        throw new IllegalArgumentException("Unsupported type " + b.getType());
                                    case ACCESSORY:
                                    case SHADE_CATEGORY_CHOOSER:
                                        return compare != 0 ? compare : 1;
                                    case SHADE:
                                        return compare != 0 ? compare : -1;
                                }
                        }
                }
            }
        }
        // The parts' own ordering settles rows when target sorting is off or the target comparison
        // ties.
        if (compare == 0) // if same target
            compare = partA.compareTo(partB);
        // The casts assume two ConfigurationViewPart items; two categories that tie keep their
        // tie here.
        if (sameTypes && isPartA && compare == 0)
            compare = ObjectUtils.compare(
                    ((ConfigurationViewPart) a).userChoosenState,
                    ((ConfigurationViewPart) b).userChoosenState);

        return compare;
    }

    /**
     * These are the output forms passed to subclass formatters such as title and price. EMAIL is
     * formatted apart from CART and RECAP.
     */
    public enum Usage {CART, EMAIL, RECAP}

    private final _ConfigurationViewType type;
    /**
     * This is read by compareTo to pick each type's sort order.
     */
    protected final _ConfigurationViewUsage usage;
    protected final Configuration configuration;
    private final Catalog catalog;
    private final boolean displayPrice;
}
