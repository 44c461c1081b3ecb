/*
 * Checks two things. First, furniture natural ordering follows the sorting order set on its
 * catalog. Second, choosing tags in a SearchItemMultiple updates a ShadeSearch. sortedNames builds
 * three furnitures in a catalog with the given order, sorts them with Collections.sort and returns
 * their names. The tag test selects two tags, then the default choice, and reads both the item's
 * selection state and the search's selected tag ids.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultipleSubItem;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.ServerTag;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchAndSortingTest {
    @Before
    public void setUp() {
        ModelFixtures.initModel(AccessoryConfig.NO_CONFIG, ShadeConfig.NO_CONFIG);
    }

    /**
     * Catalog with id 3, where only the furniture sorting order is set.
     */
    private static Catalog catalogSortingFurnituresBy(final SortingOrder order) {
        final Catalog.CatalogTempData data = new Catalog.CatalogTempData();
        data.initAsEmpty();
        data.id = 3;
        data.sortingTempData.furnitures = order;
        return new Catalog(data);
    }

    private static List<String> sortedNames(final SortingOrder order) {
        final Catalog catalog = catalogSortingFurnituresBy(order);
        // Bench costs 300 (id 1), Armchair 100 (id 2) and Cabinet 200 (id 3), so every order
        // yields a different list.
        final List<Furniture> furnitures = Lists.newArrayList(
                ModelFixtures.furniture(catalog, 1, "Bench", "300"),
                ModelFixtures.furniture(catalog, 2, "Armchair", "100"),
                ModelFixtures.furniture(catalog, 3, "Cabinet", "200"));
        Collections.sort(furnitures);
        final List<String> names = Lists.newArrayList();
        for (final Furniture furniture : furnitures) {
            names.add(furniture.name());
        }
        return names;
    }

    @Test
    public void furnitureSortsByTheCatalogOrder() {
        // PRICE_ASC gives 100, 200, 300; NAME_DSC is reverse alphabetical; POSITION keeps Bench,
        // Armchair, Cabinet, which is both the id order and the insertion order.
        assertEquals(Lists.newArrayList("Armchair", "Cabinet", "Bench"), sortedNames(SortingOrder.PRICE_ASC));
        assertEquals(Lists.newArrayList("Bench", "Cabinet", "Armchair"), sortedNames(SortingOrder.PRICE_DSC));
        assertEquals(Lists.newArrayList("Cabinet", "Bench", "Armchair"), sortedNames(SortingOrder.NAME_DSC));
        assertEquals(Lists.newArrayList("Bench", "Armchair", "Cabinet"), sortedNames(SortingOrder.POSITION));
    }

    @Test
    public void choosingTagsFillsTheSearchAndTheDefaultChoiceClearsThem() {
        final Catalog catalog = catalogSortingFurnituresBy(SortingOrder.NAME_ASC);
        // The "Any" label becomes a default sub-item listed ahead of the tag choices and selected
        // at the start.
        final SearchItemMultiple colors = new SearchItemMultiple(catalog, "Any", "Color", 10);
        final ServerTag red = new ServerTag(1, "Red", catalog, 1);
        final ServerTag blue = new ServerTag(2, "Blue", catalog, 2);
        colors.addChoices(Lists.newArrayList(red, blue));
        final ShadeSearch search = new ShadeSearch(-1);

        final Iterator<SearchItemMultipleSubItem> subItems = colors.subItems().iterator();
        final SearchItemMultipleSubItem any = subItems.next();
        assertTrue(any.isDefault());
        assertTrue(any.isSelected());
        assertEquals("Red", subItems.next().label());

        // Each selection receives the search, so the search's tag ids change along with the item.
        colors.setSelected(red, true, search);
        colors.setSelected(blue, true, search);

        assertEquals(2, colors.selectedItemsCount());
        assertFalse(any.isSelected());
        // selectedTagIds is a list of tag-id lists. The first group is compared as a set, so the
        // order of red and blue does not matter.
        assertEquals(Sets2.of(1L, 2L), Sets2.copy(search.selectedTagIds().get().get(0)));

        // Selecting the default sub-item's tag clears both choices and leaves the search with no
        // tag ids.
        colors.setSelected(any.tag(), true, search);

        assertEquals(0, colors.selectedItemsCount());
        assertTrue(any.isSelected());
        assertEquals(Optional.<List<List<Long>>>absent(), search.selectedTagIds());
    }

    /**
     * Turns values and lists into HashSets so that the tag-id comparison ignores order.
     */
    private static final class Sets2 {
        static java.util.Set<Long> of(final Long... values) {
            return new java.util.HashSet<>(java.util.Arrays.asList(values));
        }

        static java.util.Set<Long> copy(final List<Long> values) {
            return new java.util.HashSet<>(values);
        }
    }
}
