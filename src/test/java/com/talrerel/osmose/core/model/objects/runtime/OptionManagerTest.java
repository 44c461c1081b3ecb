/*
 * Checks how a furniture's OptionManager chooses an option using the rule in its catalog's
 * optionString1. Each test hands the manager its candidates with initialize, then calls
 * refreshSelection and reads selected(). A candidate is an Option paired with OptionParams whose
 * string1 or variant the rule compares with the furniture. The furniture's reference and raw price
 * are expected to follow the chosen option, and to stay the furniture's own when no candidate
 * matches.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Option;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OptionManagerTest {
    @Before
    public void setUp() {
        ModelFixtures.initModel(AccessoryConfig.NO_CONFIG, ShadeConfig.NO_CONFIG);
    }

    /**
     * Option with a price and a reference, and every other optional value absent.
     */
    private static Option option(final long id, final String price, final String reference) {
        return new Option(id, Optional.of(new BigDecimal(price)), Optional.<BigDecimal>absent(),
                Optional.of(reference), Optional.<String>absent(), Optional.<String>absent());
    }

    private static OptionManager.Candidate candidate(final Option option, final String string1) {
        // The params id is fixed at 1 whatever the option; only string1 differs between these
        // candidates.
        final OptionManager.OptionParams params = new OptionManager.OptionParams(1);
        params.string1 = string1;
        return new OptionManager.Candidate(option, params);
    }

    @Test
    public void selectsTheOptionWhoseRuleMatchesTheFurnitureAndKeepsTheDefaultOtherwise() {
        final Catalog catalog = ModelFixtures.catalog("furniture_reference:starts_with");
        final Furniture furniture = ModelFixtures.furniture(catalog, 1, "SOFA-RED", "100");
        final Option red = option(11, "150", "SOFA-RED-OPT");
        final Option blue = option(12, "120", "SOFA-BLUE-OPT");
        // Under starts_with, SOFA-RED starts with SOFA-R but not with SOFA-B, so red is chosen
        // even though blue is listed first.
        furniture.optionManager().initialize(Lists.newArrayList(candidate(blue, "SOFA-B"), candidate(red, "SOFA-R")));

        furniture.optionManager().refreshSelection();

        assertEquals(red, furniture.optionManager().selected());
        assertEquals("SOFA-RED-OPT", furniture.reference());
        // rawPrice(true) now reports the option's 150 instead of the furniture's 100.
        assertEquals(new BigDecimal("150"), furniture.rawPrice(true).get());

        // Same candidates, but CHAIR starts with neither SOFA-B nor SOFA-R. The selection is
        // expected to stay on something other than either option, with the furniture's own
        // reference and price of 40.
        final Furniture other = ModelFixtures.furniture(catalog, 2, "CHAIR", "40");
        other.optionManager().initialize(Lists.newArrayList(candidate(blue, "SOFA-B"), candidate(red, "SOFA-R")));
        other.optionManager().refreshSelection();

        assertFalse(other.optionManager().selected().equals(red) || other.optionManager().selected().equals(blue));
        assertEquals("CHAIR", other.reference());
        assertEquals(new BigDecimal("40"), other.rawPrice(true).get());
    }

    @Test
    public void highestPriceOperatorKeepsTheMostExpensiveMatch() {
        // TABLE-OAK contains TABLE (110) and OAK (300) but not PINE (900). The dearest match, 300,
        // wins, and the 900 option is ignored because it does not match.
        final Catalog catalog = ModelFixtures.catalog("furniture_reference:contains_with_highest_price");
        final Furniture furniture = ModelFixtures.furniture(catalog, 1, "TABLE-OAK", "100");
        final Option cheap = option(21, "110", "A");
        final Option dear = option(22, "300", "B");
        final Option unrelated = option(23, "900", "C");
        furniture.optionManager().initialize(Lists.newArrayList(
                candidate(cheap, "TABLE"), candidate(dear, "OAK"), candidate(unrelated, "PINE")));

        furniture.optionManager().refreshSelection();

        assertEquals(dear, furniture.optionManager().selected());
    }

    @Test
    public void unconstrainedFieldsMatchAndWrongVariantIsRefused() {
        final Catalog catalog = ModelFixtures.catalog("furniture_reference:equals");
        final Furniture furniture = ModelFixtures.furniture(catalog, 1, "BED", "100");
        final Option any = option(31, "130", "ANY");
        // This candidate leaves string1 unset and asks for variant KING, while the furniture sets
        // no variant.
        final OptionManager.OptionParams variantParams = new OptionManager.OptionParams(32);
        variantParams.variant = "KING";
        final Option king = option(32, "200", "KING");
        furniture.optionManager().initialize(Lists.newArrayList(
                new OptionManager.Candidate(king, variantParams), candidate(any, null)));

        furniture.optionManager().refreshSelection();

        // any is chosen because its null string1 places no constraint, while king is refused for
        // its variant even though it is listed first.
        assertEquals(any, furniture.optionManager().selected());
        assertFalse(furniture.optionManager().selected().equals(king));
    }
}
