package com.talrerel.osmose.core.controller.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.stubs.ContentServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Projects through the projects controller ServiceLocator builds, with a table of the stored catalog
 * open in the configurator's real 3D screen and the headless scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectControllerTest {
    private VisualizationScreen screen;

    @After
    public void stop() {
        ContentServer.stop();
    }

    private static ProjectCreationInfo named(String name) {
        ProjectCreationInfo info = new ProjectCreationInfo();
        info.setName(name);
        return info;
    }

    private static ProjectState shown() {
        return ((ConfiguratorControllerImpl) ServiceLocator.configurator()).getState().getProjectState();
    }

    @Test
    public void aProjectIsCreatedSavedRenamedDuplicatedOpenedAndEmptied() throws Exception {
        screen = new VisualizationScreen();
        Throwable[] failure = new Throwable[1];
        Configuration table = shown().getProject().allConfigurations().get(0).copy();
        ProjectController projects = ServiceLocator.Companion.projects();

        // The shown table is stored as a project under its name, which becomes the configurator's project.
        projects.createProject(shown(), named("Kitchen"));
        screen.settle(() -> shown().getProject().isSaved());
        Project kitchen = shown().getProject();
        assertEquals("Kitchen", DataLayer.projects().getProjectNow(kitchen.id()).name());
        assertEquals(1, DataLayer.projects().getProjectNow(kitchen.id()).allConfigurations().size());

        // A second table put in it is saved with it.
        long instanceId = kitchen.addConfiguration(table);
        Project[] saved = new Project[1];
        projects.saveProjectConfigurations(kitchen, Collections.singletonList(kitchen.getConfiguration(instanceId, false).get()),
            Collections.emptyList(), Collections.emptyList(), project -> saved[0] = project, error -> failure[0] = error);
        screen.settle(() -> saved[0] != null || failure[0] != null);
        assertEquals(2, DataLayer.projects().getProjectNow(kitchen.id()).allConfigurations().size());

        // Renamed.
        kitchen = DataLayer.projects().getProjectNow(kitchen.id());
        kitchen.setName("Big kitchen");
        projects.saveProjectInfo(kitchen);
        long kitchenId = kitchen.id();
        screen.settle(() -> "Big kitchen".equals(DataLayer.projects().getProjectNow(kitchenId).name()));

        // Duplicated: a second stored project with the table, opened in the scene.
        ProjectState state = new ProjectState();
        state.setProject(kitchen);
        int before = screen.displayed();
        projects.createProject(state, named("Kitchen copy"));
        screen.settle(() -> shown().getProject().id() != kitchenId && shown().getProject().isSaved() && screen.displayed() > before);
        Project copy = DataLayer.projects().getProjectNow(shown().getProject().id());
        assertEquals("Kitchen copy", copy.name());
        assertEquals("Oak table", copy.allConfigurations().get(0).furniture().name());
        assertNotNull(CommandFactory.instance.engine.objectTree.findObjectById(shown().getProject().allConfigurations().get(0).instanceId()));

        // Emptied: the original keeps no configuration (read again: the configurator held the object the rename saved).
        projects.emptyProjectNow(DataLayer.projects().getProjectNow(kitchenId), false);
        screen.settle(() -> DataLayer.projects().getProjectNow(kitchenId).allConfigurations().isEmpty());
        assertEquals(1, DataLayer.projects().getProjectNow(copy.id()).allConfigurations().size());
        assertEquals(null, failure[0]);
    }
}
