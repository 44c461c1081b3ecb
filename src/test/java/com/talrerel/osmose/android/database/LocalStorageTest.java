/*
 * Saves a configuration holding a furniture, a displayed accessory and a displayed shade through
 * the ConfigurationProvider of a StorageManager opened by DatabaseHelper. It then checks the
 * configuration row and both link results, rewrites the configuration without the shade, and
 * deletes it. wardrobe and oak build the parts from their temp data, with placement supplying the
 * relationship whose target id the link results report. firstColumn drains a result so a test can
 * count its rows.
 */
package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.database.storage.StorageManager;
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    /**
     * Builds a relationship with no id of its own, the given level and a single target name;
     * targetId is the value the link results return, 2 for the oak shade and 5 for the shelf.
     */
    private static PartInstance placement(long level, String target, long targetId) {
        return PartInstance.from(Optional.<Long>absent(),
            new PartInstance.PartLocation(level, -1, PartInstance.PartTarget.fromAsList(false, target)),
            new PartInstance.PartCompatibility(3, targetId));
    }

    /**
     * Furniture id 1 is what the configuration row reports in column 1; the shade is not added
     * here, so the test can add it and later remove it.
     */
    private static Configuration wardrobe() {
        Furniture.FurnitureTempData furniture = new Furniture.FurnitureTempData();
        furniture.initAsEmpty();
        furniture.id = 1;
        furniture.name = "wardrobe";
        furniture.reference = "W1";
        furniture.price = Optional.of(new BigDecimal("200"));
        Configuration configuration = new Configuration();
        configuration.setFurniture(new Furniture(furniture));

        Accessory.AccessoryTempData shelf = new Accessory.AccessoryTempData();
        shelf.initAsEmpty();
        shelf.id = 20;
        shelf.name = "shelf";
        shelf.reference = "A20";
        shelf.relationship = placement(1, "slot1", 5);
        configuration.storeDisplayedAccessory(new Accessory(shelf));
        return configuration;
    }

    private static Shade oak() {
        Shade.ShadeTempData oak = new Shade.ShadeTempData();
        oak.initAsEmpty();
        oak.id = 10;
        oak.name = "oak";
        oak.reference = "S10";
        oak.relationship = placement(0, "door", 2);
        return new Shade(oak);
    }

    /** The first column of each row, as longs. */
    private static List<Long> firstColumn(DataResult result) {
        List<Long> values = new ArrayList<>();
        try (DataResult rows = result) {
            while (rows.moveToNext()) {
                values.add(rows.asLongOrZero(0));
            }
        }
        return values;
    }

    @Test
    public void aConfigurationIsSavedUpdatedAndDeletedWithItsParts() {
        StorageManager storage = new StorageManager();
        // The helper is kept only for its effect: it opens local.db at version 36 with storage as
        // its schema, after which storage's providers are used.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), storage, "local.db", 36, true);
        ConfigurationProvider configurations = storage.configuration();

        Configuration configuration = wardrobe();
        Shade oak = oak();
        configuration.storeDisplayedShade(oak);
        // saveConfiguration returns the new id and, as the next check shows, also sets it on the
        // configuration.
        long id = configurations.saveConfiguration(configuration);

        assertEquals(id, configuration.getId());
        try (DataResult row = configurations.resultForConfiguration(id)) {
            assertTrue(row.moveToNext());
            assertEquals(1, row.asLongOrZero(1));
        }
        // accessory and shade links: relationship id first, then the part, then its target
        try (DataResult shade = configurations.resultForShadeLinks(id)) {
            assertTrue(shade.moveToNext());
            assertEquals(10, shade.asLongOrZero(1));
            // The two link results place the target id differently: column 2 here for the shade,
            // column 3 below for the accessory.
            assertEquals(2, shade.asLongOrZero(2));
        }
        try (DataResult accessory = configurations.resultForAccessoryLinks(id)) {
            assertTrue(accessory.moveToNext());
            assertEquals(20, accessory.asLongOrZero(1));
            assertEquals(5, accessory.asLongOrZero(3));
        }

        // An update rewrites the links from the configuration as it is now.
        configuration.removeShade(oak);
        // With the shade removed, the update leaves no shade link while the shelf's link stays.
        configurations.updateConfiguration(configuration);
        assertEquals(0, firstColumn(configurations.resultForShadeLinks(id)).size());
        assertEquals(1, firstColumn(configurations.resultForAccessoryLinks(id)).size());

        // Deleting the configuration takes its links with it.
        assertTrue(configurations.deleteConfiguration(id));
        // A second delete finds nothing and returns false.
        assertFalse(configurations.deleteConfiguration(id));
        assertEquals(0, firstColumn(configurations.resultForAccessoryLinks(id)).size());
    }
}
