/*
 * Checks how Configuration swaps out displayed parts. A new shade should displace only the shade
 * placed on the same zone. A new accessory on an occupied location should displace the old
 * accessory along with every part placed on it. setUp runs before each test: it installs the Model
 * host with multiple-accessory and multiple-theme configs and gives a fresh Configuration a
 * furniture. A last test checks the door-count limits ParametricConfiguration returns when both
 * door sizes are zeros written with decimals.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration;
import com.talrerel.osmose.core.model.objects.server.Shade;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ConfigurationTest {
    private Configuration configuration;

    @Before
    public void setUp() {
        // The multiple configs are what let several shades and several accessories coexist in the
        // assertions below.
        ModelFixtures.initModel(AccessoryConfig.MULTIPLE_ACCESSORIES, ShadeConfig.MULTIPLE_THEME);
        configuration = new Configuration();
        configuration.setFurniture(ModelFixtures.furniture(ModelFixtures.catalog(null), 1, "WARDROBE", "500"));
    }

    @Test
    public void aShadeTakesThePlaceOfTheShadeOnTheSameZoneOnly() {
        // oak and white share level 0, parent -1, target "door" and target id 1, while pine
        // targets "side" with id 2, so storing white should displace oak and leave pine.
        final Shade oak = ModelFixtures.shade(10, "20", "0", ModelFixtures.placement(0, -1, "door", 1));
        final Shade pine = ModelFixtures.shade(11, "20", "0", ModelFixtures.placement(0, -1, "side", 2));
        final Shade white = ModelFixtures.shade(12, "30", "0", ModelFixtures.placement(0, -1, "door", 1));

        configuration.storeDisplayedShade(oak);
        configuration.storeDisplayedShade(pine);
        // storeDisplayedShade returns the parts it removed, here only oak.
        final List<FurniturePart> replaced = configuration.storeDisplayedShade(white);

        assertEquals(1, replaced.size());
        assertEquals(oak, replaced.get(0));
        assertEquals(2, configuration.shades().size());
        assertTrue(configuration.contains(white));
        assertTrue(configuration.contains(pine));
        assertFalse(configuration.contains(oak));
        // Both remaining shades are placed under parent id -1, the parent every top-level
        // placement in these tests uses.
        assertEquals(2, configuration.shadesOnParent(-1).size());
    }

    @Test
    public void anAccessoryOnATakenLocationRemovesTheOldOneWithWhatWasPlacedOnIt() {
        final Accessory shelf = ModelFixtures.accessory(20, "40", ModelFixtures.placement(1, -1, "slot1", 5));
        configuration.storeDisplayedAccessory(shelf);
        // The shade's parent id is the shelf's instance id, which ties it to the shelf so it goes
        // when the shelf is replaced.
        final Shade onShelf = ModelFixtures.shade(13, "5", "0",
                ModelFixtures.placement(1, shelf.relationship().id(), "top", 9));
        configuration.storeDisplayedShade(onShelf);

        // Same level, parent, target and target id as the shelf, so storing it takes the shelf's
        // location.
        final Accessory drawer = ModelFixtures.accessory(21, "60", ModelFixtures.placement(1, -1, "slot1", 5));
        final List<FurniturePart> removed = configuration.storeDisplayedAccessory(drawer);

        assertTrue(removed.contains(shelf));
        assertTrue(removed.contains(onShelf));
        assertEquals(1, configuration.accessories().size());
        assertTrue(configuration.contains(drawer));
        // onShelf was the only shade, so removing the shelf's dependents leaves no shade at all.
        assertTrue(configuration.shades().isEmpty());
        assertEquals(drawer, configuration.accessoryForInstanceId(drawer.relationship().id()).get());
        assertFalse(configuration.accessoryForInstanceId(shelf.relationship().id()).isPresent());
    }

    @Test
    public void aZeroDoorSizeWithDecimalsGivesNoDoorCountLimit() {
        final ParametricConfiguration.ParametricTempData data = new ParametricConfiguration.ParametricTempData();
        // 0.00 has scale 2, so it differs from BigDecimal.ZERO under equals but not under
        // compareTo. The test expects such sizes to give a minimum door count of 0 and a maximum
        // of 1 for a length of 2500.
        data.doorMaximumSize = Optional.of(new BigDecimal("0.00"));
        data.doorMinimumSize = Optional.of(new BigDecimal("0.00"));
        final ParametricConfiguration parametric = new ParametricConfiguration(data);

        assertEquals(0, parametric.minimumDoorCountFor(new BigDecimal("2500")));
        assertEquals(1, parametric.maximumDoorCountFor(new BigDecimal("2500")));
    }
}
