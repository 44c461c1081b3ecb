package com.talrerel.osmose.core.controller.utils.json.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExporterTest {

    @Test
    public void writesProjectWithConfigurationsAndRoomInOneIdSequence() throws Exception {
        Project project = new Project();
        project.setId(42);
        project.setName("Kitchen");
        Configuration first = new Configuration(7, new Date(0));
        first.transformations().getPosition().x = 1.5f;
        project.addConfiguration(first);
        project.addConfiguration(new Configuration(8, new Date(0)));
        project.environment().room().set(new Configuration(9, new Date(0)));
        project.environment().setType(EnvironmentType.ROOM_3D);

        JSONObject json = new JSONObject(Exporter.toJson(project));

        assertEquals(1, json.getInt(Exporter.EXPORT_VERSION));
        JSONObject written = json.getJSONObject(Exporter.PROJECT);
        assertEquals(42, written.getLong(ProjectWriter.PROJECT_ID));
        assertEquals("Kitchen", written.getString(ProjectWriter.NAME));
        JSONArray configurations = written.getJSONArray(ProjectWriter.CONFIGURATIONS);
        assertEquals(2, configurations.length());
        JSONObject firstWritten = configurations.getJSONObject(0);
        assertEquals(0, firstWritten.getInt(ConfigurationWriter.CONFIGURATION_ID));
        assertEquals(1, configurations.getJSONObject(1).getInt(ConfigurationWriter.CONFIGURATION_ID));
        JSONObject transformations = firstWritten.getJSONObject(ConfigurationWriter.FURNITURE_TRANSFORMATIONS);
        assertEquals(1.5, transformations.getJSONArray(TransformationsWriter.POSITION).getDouble(0), 0);
        assertEquals(1.0, transformations.getJSONArray(TransformationsWriter.ROTATION).getDouble(3), 0);
        // No furniture: no furniture or theme ids, empty part lists.
        assertFalse(firstWritten.has(ConfigurationWriter.FURNITURE_ID));
        assertEquals(0, firstWritten.getJSONArray(ConfigurationWriter.ACCESSORIES).length());
        assertEquals(0, firstWritten.getJSONArray(ConfigurationWriter.SHADES).length());
        // The room's configuration goes on with the ids of the project's configurations.
        JSONObject environment = written.getJSONObject(ProjectWriter.ENVIRONMENT);
        assertEquals("room_3D", environment.getString(EnvironmentWriter.ENVIRONMENT_TYPE));
        assertEquals(2, environment.getJSONObject(EnvironmentWriter.ROOM).getInt(ConfigurationWriter.CONFIGURATION_ID));
    }

    @Test
    public void leavesOutAnEmptyNameAndWritesOnlyTheTypeOfNoEnvironment() throws Exception {
        JSONObject written = new JSONObject(Exporter.toJson(new Project())).getJSONObject(Exporter.PROJECT);

        assertFalse(written.has(ProjectWriter.NAME));
        JSONObject environment = written.getJSONObject(ProjectWriter.ENVIRONMENT);
        assertEquals(1, environment.length());
        assertEquals("none", environment.getString(EnvironmentWriter.ENVIRONMENT_TYPE));
    }
}
