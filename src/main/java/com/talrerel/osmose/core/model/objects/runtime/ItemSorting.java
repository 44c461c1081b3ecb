package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Container for all sorting for categories.
 */
public final class ItemSorting implements Serializable {

    /**
     * Filled on first use and kept until invalidateProjectSorting is called; it is not
     * synchronized.
     */
    private static ProjectSorting projectSorting;

    public final SortingOrder accessories;
    public final SortingOrder assemblyLocations;
    public final SortingOrder assemblyThemes;
    public final SortingOrder categories;
    public final SortingOrder dressingThemes;
    public final SortingOrder furnitures;
    public final SortingOrder furnitureVariants;
    public final SortingOrder serverCaptures;
    public final SortingOrder shades;
    public final SortingOrder shadeCategories;
    public final SortingOrder tags;
    public final SortingOrder zones;

    public ItemSorting(final ItemSorting.ItemSortingTempData itemSortingTempData) {
        accessories = itemSortingTempData.accessories;
        assemblyLocations = itemSortingTempData.assemblyLocations;
        assemblyThemes = itemSortingTempData.assemblyThemes;
        categories = itemSortingTempData.categories;
        dressingThemes = itemSortingTempData.dressingThemes;
        furnitures = itemSortingTempData.furnitures;
        furnitureVariants = itemSortingTempData.furnitureVariants;
        serverCaptures = itemSortingTempData.serverCaptures;
        shades = itemSortingTempData.shades;
        shadeCategories = itemSortingTempData.shadeCategories;
        tags = itemSortingTempData.tags;
        zones = itemSortingTempData.zones;
    }

    /**
     * Apply sorting to items.
     * @param sortable1 The first item.
     * @param sortable2 The second item.
     * @param sortingOrder The sorting order.
     * @return Positive int if first should be after second, negative int if first should be before
     * second.
     */
    public static int compare(final Sortable sortable1, final Sortable sortable2, final SortingOrder sortingOrder) {
        return compareInternal(sortable1, sortable2, sortingOrder, Optional.absent());
    }

    /**
     * Apply sorting to items. The fallback order is used when given and not DEFAULT, otherwise the
     * sorting order is used.
     * @param sortable1 The first item.
     * @param sortable2 The second item.
     * @param sortingOrder The sorting order.
     * @param fallbackSortingOrder The order replacing the sorting order unless null or DEFAULT.
     * @return Positive int if first should be after second, negative int if first should be before
     * second.
     */
    public static int compare(
            final Sortable sortable1,
            final Sortable sortable2,
            final SortingOrder sortingOrder,
            final SortingOrder fallbackSortingOrder
    ) {
        return compareInternal(sortable1, sortable2, sortingOrder, Optional.fromNullable(fallbackSortingOrder));
    }

    /**
     * Real comparator.
     * @param sortable1 The first item.
     * @param sortable2 The second item.
     * @param sortingOrder The sorting order.
     * @param fallbackSortingOrder The order replacing the sorting order unless absent or DEFAULT.
     * @return Positive int if first should be after second, negative int if first should be before
     * second.
     */
    private static int compareInternal(final Sortable sortable1,
                                       final Sortable sortable2,
                                       final SortingOrder sortingOrder,
                                       final Optional<SortingOrder> fallbackSortingOrder) {

        final SortingOrder finalSortingOrder;
        // An absent or DEFAULT fallback leaves the base sorting order in force; so DEFAULT as the
        // base order with no usable fallback throws below.
        if (!fallbackSortingOrder.isPresent() || fallbackSortingOrder.get().equals(SortingOrder.DEFAULT)) {
            finalSortingOrder = sortingOrder;
        } else {
            finalSortingOrder = fallbackSortingOrder.get();
        }

        int comparison;
        switch (finalSortingOrder) {
            case NAME_ASC:
                comparison = ObjectUtils.compare(sortable1.sortingName(), sortable2.sortingName());
                break;
            case NAME_DSC:
                // Descending orders swap the arguments instead of negating the result.
                comparison = ObjectUtils.compare(sortable2.sortingName(), sortable1.sortingName());
                break;
            case PRICE_ASC:
                comparison = ObjectUtils.compare(sortable1.sortingPrice(), sortable2.sortingPrice());
                break;
            case PRICE_DSC:
                comparison = ObjectUtils.compare(sortable2.sortingPrice(), sortable1.sortingPrice());
                break;
            case FAMILY_ASC:
                comparison = ObjectUtils.compare(sortable1.sortingFamily(), sortable2.sortingFamily());
                // Items in the same family are ordered by name in the same direction.
                if (comparison == 0) {
                    comparison = ObjectUtils.compare(sortable1.sortingName(), sortable2.sortingName());
                }

                break;
            case FAMILY_DSC:
                comparison = ObjectUtils.compare(sortable2.sortingFamily(), sortable1.sortingFamily());
                if (comparison == 0) {
                    comparison = ObjectUtils.compare(sortable2.sortingName(), sortable1.sortingName());
                }

                break;
            case POSITION:
                comparison = ObjectUtils.compare(sortable1.sortingPosition(), sortable2.sortingPosition());
                break;
            default:
                // Reached for DEFAULT and any order with no case above.
                throw new IllegalArgumentException("Unsupported sorting : " + finalSortingOrder);
        }

        return comparison;
    }

    /**
     * Get the project sorting from the model, cached after the first call.
     *
     * @return project sorting.
     */
    public static ProjectSorting projectSorting() {
        if (projectSorting == null) {
            projectSorting = Model.instance().projectSorting();
        }

        return projectSorting;
    }

    /**
     * Reset the cache for project sorting.
     */
    public static void invalidateProjectSorting() {
        projectSorting = null;
    }

    /**
     * Can be sorted by sorting order managed in this class.
     */
    public interface Sortable {
        /**
         * Item name for sorting.
         * @return Item name.
         */
        String sortingName();

        /**
         * Item price for sorting.
         * @return The item price.
         */
        BigDecimal sortingPrice();

        /**
         * Item family for sorting.
         * @return Item family.
         */
        String sortingFamily();

        /**
         * Item position for sorting.
         * @return Position for sorting.
         */
        long sortingPosition();
    }

    /**
     * Temp data to instantiate an ItemSorting.
     */
    public static final class ItemSortingTempData {
        public SortingOrder accessories;
        public SortingOrder assemblyLocations;
        public SortingOrder assemblyThemes;
        public SortingOrder categories;
        public SortingOrder dressingThemes;
        public SortingOrder furnitures;
        public SortingOrder furnitureVariants;
        public SortingOrder serverCaptures;
        public SortingOrder shades;
        public SortingOrder shadeCategories;
        public SortingOrder tags;
        public SortingOrder zones;

        /**
         * Every category falls back to ascending name order.
         */
        public final void initAsEmpty() {
            accessories = SortingOrder.NAME_ASC;
            assemblyLocations = SortingOrder.NAME_ASC;
            assemblyThemes = SortingOrder.NAME_ASC;
            categories = SortingOrder.NAME_ASC;
            dressingThemes = SortingOrder.NAME_ASC;
            furnitures = SortingOrder.NAME_ASC;
            furnitureVariants = SortingOrder.NAME_ASC;
            serverCaptures = SortingOrder.NAME_ASC;
            shades = SortingOrder.NAME_ASC;
            shadeCategories = SortingOrder.NAME_ASC;
            tags = SortingOrder.NAME_ASC;
            zones = SortingOrder.NAME_ASC;
        }
    }
}
