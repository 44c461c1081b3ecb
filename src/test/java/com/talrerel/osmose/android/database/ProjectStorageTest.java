package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Projects kept in the local database the app's start opens. */
@RunWith(RobolectricTestRunner.class)
public class ProjectStorageTest {

    /** The platform answers empty texts, false flags and an enum's first value (the projects' sorting). */
    @SuppressWarnings("unchecked")
    private static <T> T blank(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            method.getReturnType() == String.class ? "" : method.getReturnType() == boolean.class ? Boolean.FALSE
                : method.getReturnType().isEnum() ? method.getReturnType().getEnumConstants()[0] : null);
    }

    private static void reset(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aProjectIsSavedListedRenamedAndDeleted() throws Exception {
        for (Class<?> type : new Class<?>[] {Database.class, DataLayer.class, LocalDatabase.class, CatalogCacheDatabase.class}) {
            reset(type);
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
        ProjectProvider projects = Database.storage().project();

        Project project = new Project();
        project.setName("Kitchen");
        project.setId(projects.createBasicProjectInfo(project, true, false));
        project.setName("New kitchen");
        projects.updateBasicProjectInfo(project);

        try (DataResult rows = projects.resultsFor(true, false, Optional.of(project.id()), Optional.absent())) {
            assertTrue(rows.moveToNext());
            assertEquals(project.id(), rows.asLongOrZero(0));
            assertEquals("New kitchen", rows.asStringOrEmpty(1));
        }
        assertEquals(project.id(), projects.deleteProject(project.id()));
        try (DataResult ids = projects.allProjectIds(false)) {
            assertFalse(ids.moveToNext());
        }
    }
}
