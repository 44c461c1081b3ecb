/*
 * Checks ConfigurationPrices for a configuration whose furniture (id 1) costs 200, as accessories
 * and shades are added with their own prices and ecotax. PriceConfiguration rules attached to a
 * shade change what that shade pays, depending on the other shades that share the rule or on where
 * the shade is placed. setUp builds the model in ModelFixtures for several accessories and several
 * themes, so each test starts from the bare furniture. Prices are read through prices().total()
 * and prices().parts().price() after each change.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;
import com.talrerel.osmose.core.model.objects.server.Shade;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ConfigurationPricesTest {
    private Configuration configuration;

    @Before
    public void setUp() {
        ModelFixtures.initModel(AccessoryConfig.MULTIPLE_ACCESSORIES, ShadeConfig.MULTIPLE_THEME);
        configuration = new Configuration();
        configuration.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), 1, "WARDROBE", "200"));
    }

    /**
     * compareTo ignores scale, so "280" matches 280.00, where BigDecimal.equals would not.
     */
    private static void assertAmount(final String expected, final BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void totalAddsFurnitureAccessoriesAndShadesWithEcotaxApart() {
        configuration.storeDisplayedAccessory(ModelFixtures.accessory(20, "40", ModelFixtures.placement(1, -1, "slot1", 5)));
        configuration.storeDisplayedShade(ModelFixtures.shade(10, "15", "1.5", ModelFixtures.placement(0, -1, "door", 1)));
        configuration.storeDisplayedShade(ModelFixtures.shade(11, "25", "0.5", ModelFixtures.placement(0, -1, "side", 2)));

        final ConfigurationPrices prices = configuration.prices();

        // 200 for the furniture + 40 for the accessory + 15 + 25 for the shades = 280; the
        // ecotaxes 1.5 + 0.5 = 2 are kept out of the total.
        assertAmount("280", prices.total());
        assertAmount("2", prices.totalEcotax());
        assertEquals("280€", prices.totalAsString());
        assertEquals("+2.0€", prices.totalEcotaxAsString());
    }

    @Test
    public void onceByConfigurationRuleLetsOnlyTheFirstShadePay() {
        final PriceConfiguration once = new PriceConfiguration(1, Variable.IGNORE_PRICE, Application.ONCE_BY_CONFIGURATION);
        final Shade first = ModelFixtures.shade(10, "15", "0", ModelFixtures.placement(0, -1, "door", 1));
        final Shade second = ModelFixtures.shade(11, "15", "0", ModelFixtures.placement(0, -1, "side", 2));
        first.priceConfigurations().add(once);
        second.priceConfigurations().add(once);
        configuration.storeDisplayedShade(first);
        configuration.storeDisplayedShade(second);

        // The shared rule makes the first shade pay its 15 and the second nothing, so the total is
        // 200 + 15 + 0 = 215.
        assertAmount("15", configuration.prices().parts().price(first));
        assertAmount("0", configuration.prices().parts().price(second));
        assertAmount("215", configuration.prices().total());

        configuration.removeShade(first);

        // With the first shade gone, the rule lets the remaining shade pay again.
        assertAmount("15", configuration.prices().parts().price(second));
    }

    @Test
    public void byTargetAndAccessoryRulesAndPercentOfFurniturePrice() {
        final Accessory shelf = ModelFixtures.accessory(20, "40", ModelFixtures.placement(1, -1, "slot1", 5));
        configuration.storeDisplayedAccessory(shelf);
        final PriceConfiguration byTarget = new PriceConfiguration(2, Variable.IGNORE_PRICE, Application.ALL_BUT_ONE_BY_TARGET);
        final Shade onStructure = ModelFixtures.shade(10, "10", "0", ModelFixtures.placement(0, -1, "door", 1));
        final Shade onStructureToo = ModelFixtures.shade(11, "10", "0", ModelFixtures.placement(0, -1, "side", 2));
        // This shade is placed on the shelf's relationship id, while the other two use -1.
        final Shade onShelf = ModelFixtures.shade(12, "10", "0", ModelFixtures.placement(1, shelf.relationship().id(), "top", 9));
        for (final Shade shade : new Shade[]{onStructure, onStructureToo, onShelf}) {
            shade.priceConfigurations().add(byTarget);
            configuration.storeDisplayedShade(shade);
        }

        assertAmount("10", configuration.prices().parts().price(onStructure));
        assertAmount("0", configuration.prices().parts().price(onStructureToo));
        // Per target, one shade pays: of the two shades with target -1 only one pays 10, and the
        // shelf shade pays 10 for its own target.
        assertAmount("10", configuration.prices().parts().price(onShelf));

        final PriceConfiguration percentOnAccessories = new PriceConfiguration(3, Variable.PERCENT_FURNITURE_PRICE, Application.ACCESSORIES);
        final Shade percent = ModelFixtures.shade(13, "5", "0", ModelFixtures.placement(1, shelf.relationship().id(), "back", 8));
        percent.priceConfigurations().add(percentOnAccessories);
        configuration.storeDisplayedShade(percent);
        final Shade notOnAccessory = ModelFixtures.shade(14, "5", "0", ModelFixtures.placement(0, -1, "back", 3));
        notOnAccessory.priceConfigurations().add(percentOnAccessories);
        configuration.storeDisplayedShade(notOnAccessory);

        // On an accessory the 5 counts as a percent of the furniture price: 5% of 200 = 10.
        assertAmount("10", configuration.prices().parts().price(percent));
        // Not placed on an accessory, the shade keeps its plain price of 5.
        assertAmount("5", configuration.prices().parts().price(notOnAccessory));
    }

    @Test
    public void totalsOfSeveralConfigurationsAreSummedAndFormatted() {
        final Configuration other = new Configuration();
        other.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), 2, "CHAIR", "50"));

        // 200 + 50 = 250 over both configurations; an empty list gives an empty string.
        assertEquals("250€", ConfigurationPrices.totalPriceAndEcotax(java.util.Arrays.asList(configuration, other)).first);
        assertEquals("", ConfigurationPrices.totalPriceAndEcotax(Collections.<Configuration>emptyList()).first);
    }
}
