/*
 * Builds a project with one configuration and a 3D room, turns it into JSON with Exporter.toJson,
 * and reads it back through JsonProvider's local() provider. The checks query the same kinds of
 * result rows the local database gives: the project row, the links from project to configurations,
 * a configuration row and the room rows. DataResult is closed by each try-with-resources block.
 */
package com.talrerel.osmose.core.json.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider;
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter;
import com.talrerel.osmose.core.datalayer.providers.LocalProvider;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.tools.json.JsonResult;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** A project export read back as local data: the project, its configurations and its room. */
public class JsonProjectProviderTest {

    @Test
    public void anExportedProjectIsReadBackWithItsConfigurationAndRoom() {
        Project project = new Project();
        project.setId(42);
        project.setName("Kitchen");
        // Ids 7 and 9 are not kept: the checks below find the configuration at 0 and the room at
        // 1.
        Configuration configuration = new Configuration(7, new Date(0));
        configuration.transformations().getPosition().x = 1.5f;
        project.addConfiguration(configuration);
        project.environment().room().set(new Configuration(9, new Date(0)));
        project.environment().setType(EnvironmentType.ROOM_3D);
        LocalProvider local = new JsonProvider(JsonResult.parse(Exporter.toJson(project))).local();

        // The project id 42 set above is kept and is used to find the row.
        try (DataResult row = local.project().resultsFor(true, false, Optional.of(42L), Optional.absent())) {
            assertTrue(row.moveToNext());
            assertEquals("Kitchen", row.asStringOrEmpty(1));
            // EnvironmentType.ROOM_3D is read back as the string room_3D.
            assertEquals("room_3D", row.asStringOrEmpty(3));
        }
        // The export numbers the configurations, then the room, from 0.
        try (DataResult links = local.project().linkedConfigurationsFor(Collections.singleton(42L))) {
            assertTrue(links.moveToNext());
            assertEquals(0, links.asLongOrZero(0));
            // Only one link: the room is not among the project's linked configurations.
            assertFalse(links.moveToNext());
        }
        try (DataResult row = local.configuration().resultForConfiguration(0)) {
            assertTrue(row.moveToNext());
            // The x position of 1.5 set on the configuration is read back from column 3.
            assertEquals(1.5f, row.asFloatOrZero(3), 0);
            assertEquals(1f, row.asFloatOrZero(9), 0);
        }
        try (DataResult room = local.environment().resultsForRooms(42)) {
            assertTrue(room.moveToNext());
            // The room comes after the single configuration (0), so it is numbered 1.
            assertEquals(1, room.asLongOrZero(0));
        }
    }
}
