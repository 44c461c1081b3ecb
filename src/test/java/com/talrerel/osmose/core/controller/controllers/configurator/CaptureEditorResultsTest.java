package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The configurator's subscriptions to the capture editors (the ui ConfiguratorController its
 * lifecycle starts): the mask drawn in the mask editor is stored with the project's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureEditorResultsTest {
    private static final String TRIANGLE = "20.0:20.0;180.0:20.0;100.0:90.0;";

    @Test
    public void theMaskDrawnOnTheProjectsPhotoIsStoredWithIt() throws Exception {
        LocalDataStart.open();
        File photoFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "room.jpg");
        assertTrue(photoFile.createNewFile());
        Project project = new Project();
        project.setName("Living room");
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        UserCapture photo = new UserCapture(-1, Optional.of(new Date()));
        photo.setOriginalPhoto(Optional.of(photoFile.getAbsolutePath()));
        project.environment().userCaptures().add(photo);
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();
        Project stored = DataLayer.projects().getProjectNow(id);

        VisualizationListener scene = HeadlessScene.start();
        ConfiguratorController configurator = ServiceLocator.configurator();
        configurator.setProject(stored);
        configurator.lifecycle().create();
        EngineCommands.setRenderMode(null, e -> { throw new AssertionError(e); }, RenderManager.RenderMode.RENDER_MODE_EDITOR, null);
        scene.render();

        // The editor on the photo with a triangle drawn; its validation asks for the mask (get-mask).
        EngineCommands.editorLoad(new Pixmap(200, 100, Pixmap.Format.RGBA8888), TRIANGLE);
        EngineCommands.addDispose();
        scene.render();
        scene.render();
        BaseCapture.CaptureMask mask = stored.environment().userCaptures().first().get().mask();
        for (int wait = 0; wait < 200 && mask.getId() <= 0; wait++) {
            Thread.sleep(10);
        }
        assertEquals(TRIANGLE, mask.getMaskAsString().get());
        assertTrue(new File(mask.getMaskAsImage().get()).isFile());
        BaseCapture.CaptureMask reloaded = DataLayer.projects().getProjectNow(id).environment().userCaptures().first().get().mask();
        assertEquals(TRIANGLE, reloaded.getMaskAsString().get());
        assertEquals(mask.getMaskAsImage(), reloaded.getMaskAsImage());
    }
}
