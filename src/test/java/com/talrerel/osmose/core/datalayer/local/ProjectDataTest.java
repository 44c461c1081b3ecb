package com.talrerel.osmose.core.datalayer.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.CatalogCacheDatabase;
import com.talrerel.osmose.android.database.LocalDatabase;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Projects with their configurations and tags, kept through ProjectData in the local database. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDataTest {

    /** The platform answers empty texts, false flags and an enum's first value (the projects' sorting). */
    @SuppressWarnings("unchecked")
    private static <T> T blank(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            method.getReturnType() == String.class ? "" : method.getReturnType() == boolean.class ? Boolean.FALSE
                : method.getReturnType().isEnum() ? method.getReturnType().getEnumConstants()[0] : null);
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    private static List<Project> listed() {
        return DataLayer.projects().getProjects(Optional.<ProjectSearch>absent()).toList().blockingGet();
    }

    @Test
    public void aProjectIsSavedWithItsConfigurationAndTagsListedUpdatedAndDeleted() throws Exception {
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
        // The catalog holding furniture 100, from the content server's stand-in.
        Api.setServerUrl(ContentServer.start(0, new File("stubs/content")));
        CacheDownloader.initializeApiData();
        for (APIEndpoint endpoint : new APIEndpoint[] {APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS,
            APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.FURNITURE_VARIANTS,
            APIEndpoint.FURNITURE_VARIANT_LINKS}) {
            AndroidDataManager.INSTANCE.refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(endpoint), false)
                .toList().blockingGet();
        }

        Project project = new Project();
        project.setName("Kitchen");
        project.addConfiguration(DataLayer.configurationData()
            .configurationFor(100, Optional.of(ParametricInformation.optimumClassic(60, 200, 150, 3))));
        project.addTagOfCategory(new LocalTag("Smith", "customer_name"), LocalTag.ProjectTagCategory.CUSTOMER_NAME);
        long id = DataLayer.projects().createVisibleProject(project).blockingFirst();

        Project read = listed().get(0);
        assertEquals(id, read.id());
        assertTrue(read.isSavedForUser());
        assertEquals("Smith", read.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME).get().name());
        Configuration configuration = read.basicConfigurations().get(0);
        assertEquals("Oak table", configuration.furniture().name());
        assertEquals(150, configuration.parametricInformation().width, 0);

        // Renamed with another customer: the old tag is unlinked, the new one linked.
        read.setName("New kitchen");
        read.replaceUniqueTagOfCategory(Optional.of(new LocalTag("Jones", "customer_name")), LocalTag.ProjectTagCategory.CUSTOMER_NAME);
        DataLayer.projects().updateProjectInfo(read).blockingAwait();
        Project renamed = DataLayer.projects().getProjectNow(id);
        assertEquals("New kitchen", renamed.name());
        assertEquals(Collections.singletonList(new LocalTag("Jones", "customer_name")), renamed.tags());
        assertEquals(1, renamed.basicConfigurations().size());

        assertEquals(id, (long) DataLayer.projects().deleteProjects(Collections.singletonList(id)).blockingFirst());
        assertTrue(listed().isEmpty());
    }
}
