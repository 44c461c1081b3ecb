package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserPreload;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserPreload.PartChooserMode;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI;
import com.talrerel.osmose.core.controller.states.ConfiguratorState;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.BaseActivityTest;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.exceptions.VersionTooHighException;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener;
import com.talrerel.osmose.core.controller.projects.SenderVersion;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;

import java.io.File;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A furniture of the stored catalog opened in the configurator (ConfiguratorOpener, through the
 * controllers ServiceLocator builds): its configuration is read with its structure, the
 * configurator's screen started, and once it starts, the model files downloaded from the content
 * server and the model loaded in the 3D scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorOpeningTest {

    /** The stored catalog, with its structures, shades, themes and accessories (the 3D screen's tests store their own). */
    void start() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES,
            APIEndpoint.DOCUMENTS, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS, APIEndpoint.SHADES, APIEndpoint.DRESSING_SHADE_LINKS,
            APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS,
            APIEndpoint.ASSEMBLY_LOCATION_LINKS);
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    VisualizationListener scene;
    private final int[] displayed = new int[1];

    /** Opens the table of the stored catalog down to the scene, as the app does; the scene shows it once. */
    Configuration openTable() throws Exception {
        start();
        scene = HeadlessScene.start();
        ServiceLocator.configurator().attach(new ConfiguratorGlobalListener() {
            @Override
            public void on3DmodeChanged() {}

            @Override
            public void on3DmodeDisplayed() {
                displayed[0]++;
            }
        });
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);

        // The configurator is not up: its screen is started, and shows the state once it starts.
        Intent started = null;
        for (int frame = 0; frame < 500 && displayed[0] == 0 && failure[0] == null; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (started == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ServiceLocator.configurator().lifecycle().start();
            }
            scene.render();
            Thread.sleep(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertEquals(1, displayed[0]);
        assertEquals("com.talrerel.osmose.android.activities.VisualizationActivity", started.getComponent().getClassName());
        return ((ConfiguratorControllerImpl) ServiceLocator.configurator()).getState().getProjectState()
            .getProject().allConfigurations().get(0);
    }

    @Test
    public void aPointOffersWhatItsPlaceAllowsAndAPointTheHelperCannotReadIsRefused() throws Exception {
        start();
        Configuration table = DataLayer.configurationData().configurationFor(100, Optional.absent());
        ConfiguratorHelper helper = ServiceLocator.configurator().helper();
        // The drawer slot does not allow the shade panel: its point offers accessories only.
        assertEquals(PartChooserMode.ACCESSORIES, helper.chooserPreload(point(table, PoiEventHandler.PoiDisplayType.POI_CLASSIC, "slot"), table).getChooserMode());
        // A point on no anchor is the body's shades.
        ChooserPreload body = helper.chooserPreload(point(table, PoiEventHandler.PoiDisplayType.REPLACE), table);
        assertEquals(PartChooserMode.STRUCTURE_SHADES, body.getChooserMode());
        assertEquals(2L, shadeCount(helper, body, table));
        // A shade point offers the shades of the zones of its materials only: the oak top's, none on walnut.
        assertEquals(2L, shadeCount(helper, helper.chooserPreload(point(table, PoiEventHandler.PoiDisplayType.SHADE, "oak"), table), table));
        assertEquals(0L, shadeCount(helper, helper.chooserPreload(point(table, PoiEventHandler.PoiDisplayType.SHADE, "walnut"), table), table));
        // Anchor ids without their names, and a delete point, are refused.
        PoiEventHandler.PoiDescriptor unnamed = point(table, PoiEventHandler.PoiDisplayType.ADD, "slot", "rail");
        unnamed.parentNames = Collections.singletonList("Drawer slot");
        for (PoiEventHandler.PoiDescriptor refused : Arrays.asList(unnamed, point(table, PoiEventHandler.PoiDisplayType.DELETE, "slot"))) {
            try {
                helper.chooserPreload(refused, table);
                throw new AssertionError(refused.displayType);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static long shadeCount(ConfiguratorHelper helper, ChooserPreload preload, Configuration table) {
        return helper.itemCountAsShades(helper.configurationForShades(preload.getPartLoadingInfo(), table).blockingGet(), table).blockingGet();
    }

    /** A configuration point of the table's body as the scene reports it tapped, on the anchors named. */
    public static PoiEventHandler.PoiDescriptor point(Configuration table, PoiEventHandler.PoiDisplayType type, String... anchors) {
        return new PoiEventHandler.PoiDescriptor(Arrays.asList(anchors), Arrays.asList(anchors), "", -1, table.instanceId(),
            new Vector2(), false, new Vector3(), new Quaternion(), type);
    }

    /** The table opened in the real 3D screen, as the app opens it, its scene frozen and drawn. */
    private VisualizationScreen openScreen() throws Exception {
        VisualizationScreen screen = freeze(new VisualizationScreen());
        scene = screen.scene;
        return screen;
    }

    /** The screen's scene frozen and drawn, so that a tap finds the furniture where it is drawn. */
    public static VisualizationScreen freeze(VisualizationScreen screen) {
        EngineCommands.setRenderMode(null, e -> { throw new AssertionError(e); }, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
        screen.scene.render();
        return screen;
    }

    @Test
    public void aFurniturePickedInTheSceneIsSelectedAndItsPointsToolboxStaysOpenOnTheNextOneUntilUnselected() throws Exception {
        VisualizationScreen screen = openScreen();
        // A second table added to the project shown, as the 3D screen's catalog adds one.
        ConfiguratorState state = ServiceLocator.configurator().data();
        int before = screen.displayed();
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.ADD_CONFIGURATIONS, Optional.absent(), error -> { throw new AssertionError(error); });
        screen.settle(() -> state.getProject().allConfigurations().size() == 2 && screen.displayed() > before
            && CommandFactory.instance.engine.objectTree.furnitures.size == 2);
        Configuration opened = state.getProject().allConfigurations().get(0);
        Configuration second = state.getProject().allConfigurations().get(1);
        assertEquals(2, CommandFactory.instance.engine.objectTree.furnitures.size);
        ConfiguratorUI ui = ServiceLocator.configurator().ui();

        // The table picked in the scene is selected.
        pick(screen, opened);
        assertEquals(Collections.singletonList(opened.instanceId()), state.getSelection());
        assertEquals(ConfiguratorUI.Toolbox.NO_TOOLBOX, ui.currentToolbox());

        // A point of it picked in the scene opens the configuration toolbox: the part chooser.
        CommandFactory.instance.engine.objectTree.gridHelper.descriptors.add(point(opened, PoiEventHandler.PoiDisplayType.SHADE));
        screen.renderUntil(() -> ui.currentToolbox() == ConfiguratorUI.Toolbox.CONFIGURATION && screen.panel("PartChooserFragmentTag") != null);
        assertEquals(ConfiguratorUI.Toolbox.CONFIGURATION, ui.currentToolbox());
        assertNotNull(screen.panel("PartChooserFragmentTag"));

        // The second table picked is selected; the configuration toolbox stays open.
        pick(screen, second);
        assertEquals(second, state.currentConfiguration().get());
        assertEquals(ConfiguratorUI.Toolbox.CONFIGURATION, ui.currentToolbox());

        // Picked again, it is unselected: nothing stays open.
        pick(screen, second);
        screen.renderUntil(() -> ui.currentToolbox() == ConfiguratorUI.Toolbox.NO_TOOLBOX && screen.panel("PartChooserFragmentTag") == null);
        assertFalse(state.currentConfiguration().isPresent());
        assertEquals(ConfiguratorUI.Toolbox.NO_TOOLBOX, ui.currentToolbox());
        assertNull(screen.panel("PartChooserFragmentTag"));
    }

    /** A tap on the configuration's furniture in the scene, then frames until the controllers had it: the selection changed. */
    private void pick(VisualizationScreen screen, Configuration configuration) throws InterruptedException {
        List<Long> before = new ArrayList<>(ServiceLocator.configurator().data().getSelection());
        tapOn(scene, configuration);
        screen.settle(() -> !ServiceLocator.configurator().data().getSelection().equals(before));
    }

    /** A tap on the configuration's furniture in the scene. */
    public static void tapOn(VisualizationListener scene, Configuration configuration) {
        SceneController engine = CommandFactory.instance.engine;
        Vector3 center = engine.objectTree.findObjectById(configuration.instanceId()).getWorldBoundingBox().getCenter(new Vector3());
        Vector32 onScreen = engine.context.perspectiveCamera.project(new Vector32(center.x, center.y, center.z));
        tap(scene, (int) onScreen.x, Gdx.graphics.getHeight() - (int) onScreen.y);
    }

    @Test
    public void aFurnitureDraggedInTheViewerTakesItsNewPlaceInTheProject() throws Exception {
        // The 3D view as the screen opens it: the viewer, where the build's settings (several furniture in a
        // scene) let the furniture be selected and moved.
        scene = new VisualizationScreen().scene;
        Configuration opened = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        tapOn(scene, opened);

        // A drag of the selected table slides it on the floor; its configuration keeps where it went.
        Vector3 before = new Vector3(opened.transformations().getPosition().x, 0, opened.transformations().getPosition().z);
        Gdx.input.getInputProcessor().touchDown(320, 400, 0, 0);
        Gdx.input.getInputProcessor().touchDragged(420, 400, 0);
        Gdx.input.getInputProcessor().touchUp(420, 400, 0, 0);
        scene.render();
        Vector3 moved = CommandFactory.instance.engine.objectTree.findObjectById(opened.instanceId()).getPosition();
        assertTrue(moved.dst(before.x, moved.y, before.z) > 1);
        assertEquals(moved.x, opened.transformations().getPosition().x, 0.01f);
        assertEquals(moved.z, opened.transformations().getPosition().z, 0.01f);
    }

    /** A tap at a screen point (y down), then frames until the controllers had it. */
    private static void tap(VisualizationListener scene, int x, int y) {
        Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
        Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
        for (int frame = 0; frame < 5; frame++) {
            scene.render();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aProjectSentByMailGetsAScreenshotOfTheSceneStoredWithIt() throws Exception {
        openTable();
        Optional<?>[] photo = new Optional<?>[1];
        ServiceLocator.configurator().attach(new ConfiguratorProjectListener() {
            @Override
            public void onCaptureProjectCreated(Project captureProject) {}

            @Override
            public void onProjectReadyToFinalize(Optional<File> file, ConfiguratorInputsListener.Inputs source) {
                photo[0] = file;
            }
        });
        ServiceLocator.Companion.projects().prepareProjectForSend(SenderVersion.MAIL, ConfiguratorInputsListener.Inputs.DIRECT_SEND);
        // The 3D screen's part (its screenshot manager, not in the build): it asks for the capture frame.
        EngineCommands.requestReset();
        for (long end = System.currentTimeMillis() + 60_000; photo[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            scene.render();
            shadowOf(Looper.getMainLooper()).idle();
        }
        File stored = (File) photo[0].get();
        assertEquals(FileManager.directoryFor(DirectoryType.PROJECT_SCREENSHOT), stored.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(stored.getPath());
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
    }

    @Test
    public void aModelThatFailsToDownloadIsReportedToTheUser() throws Exception {
        start();
        BaseActivity screen = Robolectric.buildActivity(BaseActivityTest.ScreenActivity.class).setup().get();
        scene = HeadlessScene.start();
        // No model file is stored (an earlier case may have downloaded them) and the server is gone.
        org.apache.commons.io.FileUtils.deleteDirectory(FileManager.directoryFor(DirectoryType.CACHE));
        ContentServer.stop();
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);
        // The download of the model files fails (after the file provider's own retries).
        boolean started = false;
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline && screen.getOverlayContainer().getChildCount() == 0 && failure[0] == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!started && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                started = true;
                ServiceLocator.configurator().lifecycle().start();
            }
            scene.render();
            Thread.sleep(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        TextView shown = (TextView) screen.getOverlayContainer().getChildAt(0);
        assertEquals(Model.instance().text(Strings.ERROR_ON_MODEL_DOWNLOAD), shown.getText().toString());
    }

    @Test
    public void aProjectFileTooNewIsRefusedAndTheUserToldToUpdateTheApp() throws Exception {
        start();
        BaseActivity screen = Robolectric.buildActivity(BaseActivityTest.ScreenActivity.class).setup().get();
        File projectFile = File.createTempFile("project", ".json");
        Files.write(projectFile.toPath(), "{\"project_export_version\": 2}".getBytes(StandardCharsets.UTF_8));
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.readAndDisplayProject(new SubscriptionHelper(), projectFile,
            ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS, error -> failure[0] = error);

        for (int wait = 0; wait < 6000 && (failure[0] == null || screen.getOverlayContainer().getChildCount() == 0); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(failure[0] instanceof VersionTooHighException);
        TextView shown = (TextView) screen.getOverlayContainer().getChildAt(0);
        assertEquals(Model.instance().text(Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE), shown.getText().toString());
    }
}
