package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The data start the tests share: the model, the local and catalog databases and the data layer, opened anew. */
public final class LocalDataStart {
    private LocalDataStart() {}

    public static void open() throws Exception {
        for (Class<?> type : new Class<?>[] {Database.class, DataLayer.class, LocalDatabase.class, CatalogCacheDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        TalrerelApplication app = (TalrerelApplication) RuntimeEnvironment.getApplication();
        Model.initialize(new AndroidModelProvider(app), AndroidFileProvider.create(app), ServiceLocator.initialize(app));
        Database.initialize(new AndroidDatabaseProvider(app));
        LocalDatabase.initialize(RuntimeEnvironment.getApplication());
        CatalogCacheDatabase.initialize(RuntimeEnvironment.getApplication());
        DataLayer.initialize(Database.cache());
    }

    /**
     * Starts the content server's stand-in with the app's server setting pointed at it, and stores the given endpoints'
     * items as the splash screen's download does. The caller stops the server.
     */
    public static void store(APIEndpoint... endpoints) throws Exception {
        store(new File("stubs/content"), endpoints);
    }

    /** {@link #store(APIEndpoint...)} with the stand-in serving the given content folder. */
    public static void store(File content, APIEndpoint... endpoints) throws Exception {
        Api.setServerUrl(ContentServer.start(0, content));
        CacheDownloader.initializeApiData();
        for (APIEndpoint endpoint : endpoints) {
            AndroidDataManager.INSTANCE.refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(endpoint), false)
                .toList().blockingGet();
        }
    }

    /** Runs the main looper until the background work waited on has come back (or 3 s pass). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
