/*
 * Writes a project with Exporter.toJson, parses the text back with JsonParser and checks the
 * exported keys. The project holds two configurations. One is a wardrobe with a shade, an
 * accessory on an incremental anchor and a moved position; the other is empty. The test expects
 * export version 1, configuration ids 0 and 1 in order, no name when none was set, a "none"
 * environment, and no furniture id for the empty configuration.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.tools.json.JsonResult;
import com.talrerel.osmose.core.utils.json.JsonParser;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ProjectJsonTest {

    @Test
    public void aProjectOfConfigurationsIsWrittenAndReadBackWithItsPartsAndWithoutAnEmptyName() {
        ModelFixtures.initModel(AccessoryConfig.MULTIPLE_ACCESSORIES, ShadeConfig.MULTIPLE_THEME);
        // Built directly instead of through ModelFixtures.furniture so that dressingId and
        // assemblyId can be set; they come back as dressing_theme_id 3 and assembly_theme_id 4.
        final Furniture.FurnitureTempData data = new Furniture.FurnitureTempData();
        data.initAsEmpty();
        data.id = 1;
        data.reference = "WARDROBE";
        data.catalog = ModelFixtures.catalog(null);
        data.dressingId = Optional.of(3L);
        data.assemblyId = Optional.of(4L);
        final Configuration wardrobe = new Configuration();
        wardrobe.setFurniture(new Furniture(data));
        wardrobe.storeDisplayedShade(ModelFixtures.shade(10, "20", "0", ModelFixtures.placement(0, -1, "door", 1)));
        // An incremental anchor: the writer reads the anchor's suffix.
        wardrobe.storeDisplayedAccessory(ModelFixtures.accessory(20, "40", PartInstance.from(Optional.<Long>absent(),
                new PartInstance.PartLocation(1, -1, PartInstance.PartTarget.fromAsList(true, "slot1")),
                new PartInstance.PartCompatibility(3, 5))));
        // The position is changed in place through the returned object, and z should reach the
        // export as the third position entry.
        wardrobe.transformations().getPosition().z = -2f;
        final Project project = new Project();
        project.setId(5);
        project.addConfiguration(wardrobe);
        // A configuration without furniture, exported with no furniture_id.
        project.addConfiguration(new Configuration());

        final JsonResult json = JsonParser.parse(Exporter.toJson(project));

        assertEquals(Integer.valueOf(1), json.getInt("project_export_version"));
        final List<JsonResult> projects = json.children("project");
        assertEquals(1, projects.size());
        final JsonResult read = projects.get(0);
        assertEquals(5, read.getLong("id"));
        // The name was never set, so no name is written and getString returns null.
        assertNull(read.getString("name"));
        assertEquals("none", read.firstChild("environment").getString("environment_type"));
        final List<JsonResult> configurations = read.child("configurations").asList();
        assertEquals(2, configurations.size());
        final JsonResult first = configurations.get(0);
        // The exported configuration ids are their positions, 0 and 1, and not the project id 5.
        assertEquals(0, first.getLong("id"));
        assertEquals(1, first.getLong("furniture_id"));
        assertEquals(3, first.getLong("dressing_theme_id"));
        assertEquals(4, first.getLong("assembly_theme_id"));
        // Position is written as a list whose index 2 is z. A zero delta works because -2 is
        // written and read back exactly.
        assertEquals(-2f, Float.parseFloat(first.firstChild("furniture_transformations").firstChild("position").asList()
                .get(2).stringValue()), 0f);
        final JsonResult shade = first.children("shades").get(0);
        assertEquals(10, shade.getLong("shade_id"));
        // zone_id carries the placement's target id 1, and material_ids its target name.
        assertEquals(1, shade.getLong("zone_id"));
        assertEquals("door", shade.getString("material_ids"));
        assertFalse(shade.firstChild("rotated").booleanValue());
        final JsonResult accessory = first.children("accessories").get(0);
        assertEquals(20, accessory.getLong("accessory_id"));
        assertEquals(5, accessory.getLong("location_id"));
        assertEquals("slot1", accessory.getString("location_internal_id"));
        assertEquals(1, accessory.getLong("level"));
        // The suffix is not hard-coded; it must equal the one the stored accessory's anchor
        // computes.
        assertEquals(accessory.getString("location_internal_id_suffix"), wardrobe.accessories().values().iterator().next()
                .relationship().location().firstTargetAsAnchor().suffix().get());
        assertEquals(1, configurations.get(1).getLong("id"));
        // getInt gives null when the key is absent.
        assertNull(configurations.get(1).getInt("furniture_id"));
    }
}
