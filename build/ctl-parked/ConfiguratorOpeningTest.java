package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.CatalogCacheDatabase;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfigurationLoader;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.core.model.application.FileApp;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A furniture of the stored catalog opened in the configurator through the controllers
 * ServiceLocator builds: its configuration is read, its model downloaded from the content server
 * and loaded in the 3D scene.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorOpeningTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static void reset(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's text and file platforms are not in this build: texts are empty, files go to the test's folder. */
    private <T> T platform(Class<T> type, File files) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "directoryFor":
                    return new File(files, args[0].toString()).getAbsolutePath();
                case "download":
                    File target = new File((String) args[2]);
                    target.getParentFile().mkdirs();
                    try (InputStream in = new URL((String) args[1]).openStream()) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    return null;
                default:
                    return method.getReturnType() == String.class ? "" : null;
            }
        }));
    }

    @Before
    public void start() throws Exception {
        reset(DataLayer.class);
        reset(Database.class);
        reset(CatalogCacheDatabase.class);
        ServiceLocator locator = ServiceLocator.initialize((TalrerelApplication) RuntimeEnvironment.getApplication());
        Model.initialize(platform(ModelApp.class, null), platform(FileApp.class, folder.newFolder("files")), locator);
        Database.initialize(new DatabaseApp() {
            @Override
            public boolean isDownloaded() {
                return false;
            }

            @Override
            public boolean useServerDiff() {
                return false;
            }
        });
        CatalogCacheDatabase.initialize(RuntimeEnvironment.getApplication());
        DataLayer.initialize(Database.cache());
        File content = folder.newFolder("content");
        Path source = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = content.toPath().resolve(source.relativize(file).toString());
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
        Api.setServerUrl(ContentServer.start(0, content));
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
        Configuration[] opened = new Configuration[1];
        ConfigurationLoader.load(100, Optional.absent(), new SubscriptionHelper(), configuration -> {
            opened[0] = configuration;
            Project project = new Project();
            project.addConfiguration(configuration);
            ProjectState state = new ProjectState();
            state.setProject(project);
            ServiceLocator.configurator().setState(state);
        }, error -> failure[0] = error);

        for (int frame = 0; frame < 500 && !displayed[0] && failure[0] == null; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            scene.render();
            Thread.sleep(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertTrue(displayed[0]);
        assertEquals("Oak table", opened[0].furniture().name());
        assertNotNull(CommandFactory.instance.engine.objectTree.findObjectById(opened[0].instanceId()));
    }
}
