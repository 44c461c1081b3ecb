/*
 * Exercises the generic search fields for projects and for furniture. A ProjectSearch is filled
 * with two text fields and one numeric field, and only the fields that carry a usable value are
 * expected to count as activated. The price field's isValid then filters built projects, and the
 * matches are sorted by the projects' natural order. A second test builds a FurnitureField from a
 * catalog's simple-search configuration and checks that the search takes its predefined field and
 * text from it.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.project.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GenericSearchTest {
    @Before
    public void setUp() {
        ModelFixtures.initModel(AccessoryConfig.NO_CONFIG, ShadeConfig.NO_CONFIG);
    }

    /**
     * Builds a project holding one configuration whose furniture has the given name and price.
     * updated serves both as the furniture id and as the last-update time in milliseconds. The
     * test below expects getTotalPrice to be that furniture's price.
     */
    private static Project project(final String name, final String price, final long updated) {
        final Configuration configuration = new Configuration();
        configuration.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), updated, name, price));
        final Project project = new Project();
        project.setName(name);
        project.setLastUpdateDate(new Date(updated));
        project.addConfiguration(configuration);
        return project;
    }

    @Test
    public void projectsAreFilteredByTheActivatedPriceRangeThenSortedByDate() {
        final ProjectSearch search = new ProjectSearch();
        // The third number differs per field (0, 2, 1), and the assertions expect NAME first and
        // PRICE second among the activated fields.
        search.set(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, Optional.of(SearchField.NAME))
                .withValues(Optional.of("a"), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent()));
        // A text of only spaces is expected not to activate the CUSTOMER field, which is why two
        // fields are activated instead of three.
        search.set(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 2, Optional.of(SearchField.CUSTOMER))
                .withValues(Optional.of("  "), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent()));
        // MINMAX with 100 as the minimum and 300 as the maximum; the projects below show that both
        // ends are inclusive.
        search.set(ProjectField.from(FieldType.NUMERIC, FieldSearchType.MINMAX, 1, Optional.of(SearchField.PRICE))
                .withValues(Optional.<String>absent(), Optional.of(new BigDecimal("100")), Optional.of(new BigDecimal("300"))));

        final List<ProjectField> activated = search.activatedPredefinedFields();
        assertEquals(2, activated.size());
        assertEquals(SearchField.NAME, activated.get(0).predefined.get());
        final ProjectField price = activated.get(1);

        final List<Project> found = Lists.newArrayList();
        // Prices are checked against 100..300: Attic (300) and Cellar (100) pass, while Barn (50)
        // and Den (301) fail.
        for (final Project project : Lists.newArrayList(project("Attic", "300", 1), project("Barn", "50", 2),
                project("Cellar", "100", 3), project("Den", "301", 4))) {
            if (price.isValid(project.getTotalPrice())) {
                found.add(project);
            }
        }
        // The expected result puts Cellar (update time 3) before Attic (update time 1), newest
        // first, with the fixture host reporting DATE sorting.
        Collections.sort(found);
        assertEquals("Cellar", found.get(0).name());
        assertEquals("Attic", found.get(1).name());
        assertEquals(2, found.size());

        // reset is expected to clear every field so that the search no longer counts as activated.
        search.reset();
        assertFalse(search.isActivated());
    }

    @Test
    public void furnitureFieldTakesItsPredefinedFieldFromTheCatalogItem() {
        final Catalog catalog = ModelFixtures.catalog(null);
        final FurnitureSearch search = new FurnitureSearch();
        // The catalog's simpleSearch supplies the SIMPLE_SEARCH predefined field. The furniture
        // SearchField enum is written out in full below because the project SearchField is
        // imported under the same simple name.
        search.set(FurnitureField.from(catalog.searchConfiguration().simpleSearch)
                .withValues(Optional.of("oak"), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent()));
        assertTrue(search.isActivated());
        assertEquals(com.talrerel.osmose.core.model.enums.furniture.SearchField.SIMPLE_SEARCH,
                search.activatedPredefinedFields().get(0).predefined.get());
        assertEquals("oak", search.activatedPredefinedFields().get(0).textMainValue.get());
    }
}
