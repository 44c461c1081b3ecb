package com.talrerel.osmose.core.controller.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorOpeningTest;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Projects through the projects controller ServiceLocator builds, with a table of the stored catalog
 * open in the configurator (its screen attached) and the headless scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectControllerTest {
    private VisualizationListener scene;
    private final int[] displayed = new int[1];

    @After
    public void stop() {
        ContentServer.stop();
    }

    /** Runs the scene's frames and the main looper until done. */
    private void settle(BooleanSupplier done) throws Exception {
        for (int frame = 0; frame < 500 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            scene.render();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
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
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES, APIEndpoint.DOCUMENTS);
        scene = HeadlessScene.start();
        ServiceLocator.configurator().attach(new ConfiguratorGlobalListener() {
            @Override public void on3DmodeChanged() {}
            @Override public void on3DmodeDisplayed() { displayed[0]++; }
        });
        ServiceLocator.configurator().attach(new ConfiguratorOpeningTest.Screen());
        ServiceLocator.configurator().lifecycle().start();
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);
        settle(() -> displayed[0] == 1 || failure[0] != null);
        Configuration table = shown().getProject().allConfigurations().get(0).copy();
        ProjectController projects = ServiceLocator.Companion.projects();

        // The shown table is stored as a project under its name, which becomes the configurator's project.
        projects.createProject(shown(), named("Kitchen"));
        settle(() -> shown().getProject().isSaved());
        Project kitchen = shown().getProject();
        assertEquals("Kitchen", DataLayer.projects().getProjectNow(kitchen.id()).name());
        assertEquals(1, DataLayer.projects().getProjectNow(kitchen.id()).allConfigurations().size());

        // A second table put in it is saved with it.
        long instanceId = kitchen.addConfiguration(table);
        Project[] saved = new Project[1];
        projects.saveProjectConfigurations(kitchen, Collections.singletonList(kitchen.getConfiguration(instanceId, false).get()),
            Collections.emptyList(), Collections.emptyList(), project -> saved[0] = project, error -> failure[0] = error);
        settle(() -> saved[0] != null || failure[0] != null);
        assertEquals(2, DataLayer.projects().getProjectNow(kitchen.id()).allConfigurations().size());

        // Renamed.
        kitchen = DataLayer.projects().getProjectNow(kitchen.id());
        kitchen.setName("Big kitchen");
        projects.saveProjectInfo(kitchen);
        long kitchenId = kitchen.id();
        settle(() -> "Big kitchen".equals(DataLayer.projects().getProjectNow(kitchenId).name()));

        // Duplicated: a second stored project with the table, opened in the scene.
        ProjectState state = new ProjectState();
        state.setProject(kitchen);
        int before = displayed[0];
        projects.createProject(state, named("Kitchen copy"));
        settle(() -> shown().getProject().id() != kitchenId && shown().getProject().isSaved() && displayed[0] > before);
        Project copy = DataLayer.projects().getProjectNow(shown().getProject().id());
        assertEquals("Kitchen copy", copy.name());
        assertEquals("Oak table", copy.allConfigurations().get(0).furniture().name());
        assertNotNull(CommandFactory.instance.engine.objectTree.findObjectById(shown().getProject().allConfigurations().get(0).instanceId()));

        // Emptied: the original keeps no configuration (read again: the configurator held the object the rename saved).
        projects.emptyProjectNow(DataLayer.projects().getProjectNow(kitchenId), false);
        settle(() -> DataLayer.projects().getProjectNow(kitchenId).allConfigurations().isEmpty());
        assertEquals(1, DataLayer.projects().getProjectNow(copy.id()).allConfigurations().size());
        assertEquals(null, failure[0]);
    }
}
