package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.BaseActivityTest;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.controller.exceptions.VersionTooHighException;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void start() throws Exception {
        LocalDataStart.open();
        Api.setServerUrl(ContentServer.start(0));
        CacheDownloader.initializeApiData();
        for (APIEndpoint endpoint : new APIEndpoint[] {APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES,
            APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES, APIEndpoint.DOCUMENTS}) {
            AndroidDataManager.INSTANCE.refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(endpoint), false)
                .toList().blockingGet();
        }
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    @Test
    public void aFurnitureOfTheCatalogOpensInTheScene() throws Exception {
        VisualizationListener scene = HeadlessScene.start();
        boolean[] displayed = new boolean[1];
        ServiceLocator.configurator().attach(new ConfiguratorGlobalListener() {
            @Override
            public void on3DmodeChanged() {}

            @Override
            public void on3DmodeDisplayed() {
                displayed[0] = true;
            }
        });
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);

        // The configurator is not up: its screen is started, and shows the state once it starts.
        Intent started = null;
        for (int frame = 0; frame < 500 && !displayed[0] && failure[0] == null; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (started == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ServiceLocator.configurator().lifecycle().start();
            }
            scene.render();
            Thread.sleep(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertTrue(displayed[0]);
        assertEquals("com.talrerel.osmose.android.activities.VisualizationActivity", started.getComponent().getClassName());
        Configuration opened = ((ConfiguratorControllerImpl) ServiceLocator.configurator()).getState().getProjectState()
            .getProject().allConfigurations().get(0);
        assertEquals("Oak table", opened.furniture().name());
        assertNotNull(CommandFactory.instance.engine.objectTree.findObjectById(opened.instanceId()));
    }

    @Test
    public void aProjectFileTooNewIsRefusedAndTheUserToldToUpdateTheApp() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(BaseActivityTest.ScreenActivity.class).setup().get();
        File projectFile = File.createTempFile("project", ".json");
        Files.write(projectFile.toPath(), "{\"project_export_version\": 2}".getBytes(StandardCharsets.UTF_8));
        Throwable[] failure = new Throwable[1];
        ConfiguratorOpener.readAndDisplayProject(new SubscriptionHelper(), projectFile,
            ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS, error -> failure[0] = error);

        for (int wait = 0; wait < 200 && failure[0] == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(failure[0] instanceof VersionTooHighException);
        TextView shown = (TextView) screen.getOverlayContainer().getChildAt(0);
        assertEquals(Model.instance().text(Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE), shown.getText().toString());
    }
}
