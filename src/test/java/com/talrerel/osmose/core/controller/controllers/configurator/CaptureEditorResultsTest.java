/*
 * Opens a stored project whose environment is one user photo, and starts a headless scene and the
 * configurator on it. It then sets the verticality editor's camera and renders an unload command
 * so the editor delivers its result. The test polls both the in-memory photo and a fresh database
 * read until each carries the new camera. It then checks the position, direction and up of the
 * stored copy.
 */
package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The configurator's subscriptions to the capture editors (the ui ConfiguratorController its
 * lifecycle starts): the verticality editor's camera is stored with the project's photo (the mask
 * editor's result: CapturesTest, from the 3D screen's buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureEditorResultsTest {
    /**
     * Set by openStoredPhotoProject and rendered by the test to run the queued engine command.
     */
    private VisualizationListener scene;

    /** A stored project on a photo, shown in the configurator, whose subscriptions have started. */
    private Project openStoredPhotoProject() throws Exception {
        LocalDataStart.open();
        File photoFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "room.jpg");
        // An empty file is created, so the photo's path points at a file that exists.
        photoFile.createNewFile();
        Project project = new Project();
        project.setName("Living room");
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        UserCapture photo = new UserCapture(-1, Optional.of(new Date()));
        photo.setOriginalPhoto(Optional.of(photoFile.getAbsolutePath()));
        project.environment().userCaptures().add(photo);
        // The project is created through the data layer and read back. The configurator therefore
        // works on the stored copy, and its id can be used to reload the project.
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();
        Project stored = DataLayer.projects().getProjectNow(id);

        scene = HeadlessScene.start();
        ConfiguratorController configurator = ServiceLocator.configurator();
        configurator.setProject(stored);
        // create() is called after setProject, so the subscriptions start with the stored project
        // already set.
        configurator.lifecycle().create();
        return stored;
    }

    /**
     * Each call reads the project again by id from the data layer, so it sees what has been
     * persisted.
     */
    private static UserCapture storedPhoto(Project project) {
        return DataLayer.projects().getProjectNow(project.id()).environment().userCaptures().first().get();
    }

    @Test
    public void theVerticalityEditorsCameraBecomesThePhotosCameraAndIsStored() throws Exception {
        Project stored = openStoredPhotoProject();
        // The verticality editor's camera where the user left it; its result is asked for.
        CameraState editor = CommandFactory.instance.engine.overlayHolder.controller.snapshot;
        // The camera is at (4, 5, 6), looking down -y with up along +z; z = 6, direction y = -1
        // and up z = 1 are the values checked below.
        editor.position.set(4, 5, 6);
        editor.direction.set(0, -1, 0);
        editor.up.set(0, 0, 1);
        EngineCommands.addUnload();
        scene.render();

        UserCapture photo = stored.environment().userCaptures().first().get();
        // Waits at most 6000 rounds of 10 ms, about 60 seconds, until both the in-memory photo and
        // a fresh read have z = 6, because the result arrives and is stored asynchronously.
        for (int wait = 0; wait < 6000 && (photo.getCameraPosition().z != 6 || storedPhoto(stored).getCameraPosition().z != 6); wait++) {
            Thread.sleep(10);
        }
        assertEquals(6, photo.getCameraPosition().z, 0);
        UserCapture reloaded = storedPhoto(stored);
        assertEquals(6, reloaded.getCameraPosition().z, 0);
        assertEquals(-1, reloaded.getCameraDirection().y, 0);
        assertEquals(1, reloaded.getCameraUp().z, 0);
    }
}
