package com.talrerel.osmose.android.database;

import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/** The data start the tests share: the model, the local and catalog databases and the data layer, opened anew. */
public final class LocalDataStart {
    private LocalDataStart() {}

    /** The platform's texts (no Android ModelApp exists yet): empty texts, false flags and an enum's first value. */
    @SuppressWarnings("unchecked")
    static <T> T blank(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            method.getReturnType() == String.class ? "" : method.getReturnType() == boolean.class ? Boolean.FALSE
                : method.getReturnType().isEnum() ? method.getReturnType().getEnumConstants()[0] : null);
    }

    public static void open() throws Exception {
        for (Class<?> type : new Class<?>[] {Database.class, DataLayer.class, LocalDatabase.class, CatalogCacheDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Model.initialize(blank(ModelApp.class), null, ServiceLocator.initialize((TalrerelApplication) RuntimeEnvironment.getApplication()));
        Database.initialize(new DatabaseApp() {
            @Override
            public boolean isDownloaded() {
                return true;
            }

            @Override
            public boolean useServerDiff() {
                return false;
            }
        });
        LocalDatabase.initialize(RuntimeEnvironment.getApplication());
        CatalogCacheDatabase.initialize(RuntimeEnvironment.getApplication());
        DataLayer.initialize(Database.cache());
    }
}
