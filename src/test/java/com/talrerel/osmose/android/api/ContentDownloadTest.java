/*
 * Downloads catalog endpoints from ContentServer, which serves a per-test copy of the
 * stubs/content folder, stores them in the cache database and reads them back through the data
 * layer. start resets the instance fields of DataLayer, Database and CatalogCacheDatabase, then
 * initializes Model, Database, CatalogCacheDatabase and DataLayer in that order. It then points
 * Api at the server and prepares the API data. The download helper runs refreshCache one endpoint
 * at a time and collects the progress values. The tests cover progress, server diff, added and
 * removed items, a failed call, and data assembled from several endpoints such as prices, shades
 * and structures.
 */
package com.talrerel.osmose.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.AndroidDatabaseProvider;
import com.talrerel.osmose.android.database.AndroidFileProvider;
import com.talrerel.osmose.android.database.AndroidModelProvider;
import com.talrerel.osmose.android.database.CatalogCacheDatabase;
import com.talrerel.osmose.core.api.fetch.DownloadState.DownloadStep;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.core.datalayer.cached.LangData;
import com.talrerel.osmose.core.datalayer.cached.StructureData;
import com.talrerel.osmose.core.database.cache.HomepageCache;
import com.talrerel.osmose.core.database.cache.TrendCache;
import com.talrerel.osmose.core.database.cache.manager.CacheManager;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.objects.server.HomePage;
import com.talrerel.osmose.core.model.objects.server.Trend;
import com.talrerel.stubs.ContentServer;

import io.reactivex.subscribers.TestSubscriber;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalog downloaded from the content server's stand-in into the cache, then read back. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {

    /** Read once the model is set: the endpoints ask the controller when first loaded. */
    private static APIEndpoint[] catalog() {
        // Ten endpoints, downloaded in this order: languages and catalogs first, then categories,
        // collections, furnitures and their variants, and last the product sheet fields and
        // dynamic field links.
        return new APIEndpoint[] {APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES,
        APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.FURNITURE_VARIANTS,
        APIEndpoint.FURNITURE_VARIANT_LINKS, APIEndpoint.PRODUCT_SHEET_FIELDS, APIEndpoint.DYNAMIC_FIELD_LINKS};
    }

    /**
     * A new folder per test holds the served content, so edits one test makes never reach another.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The per-test copy of the served content; tests rewrite files in it to change what the server
     * returns on the next call.
     */
    private File content;

    /** What the database is told of the server diff (the app's setting is off). */
    private boolean serverDiff;

    /**
     * Clears a singleton through reflection by setting its static field named instance to null, so
     * the next initialize call builds it anew; it throws NoSuchFieldException if the class has no
     * such field.
     */
    private static void reset(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void start() throws Exception {
        // All three singletons are reset before any of them is initialized, so none keeps a
        // database or cached data from an earlier test.
        reset(DataLayer.class);
        reset(Database.class);
        reset(CatalogCacheDatabase.class);
        TalrerelApplication app = (TalrerelApplication) RuntimeEnvironment.getApplication();
        Model.initialize(new AndroidModelProvider(app), AndroidFileProvider.create(app), ServiceLocator.initialize(app));
        AndroidDatabaseProvider provider = new AndroidDatabaseProvider(app);
        // The anonymous DatabaseApp reports the real provider's downloaded flag but reads
        // useServerDiff from the test's field on every call, so a test can switch server diff on
        // after setup.
        Database.initialize(new DatabaseApp() {
            @Override
            public boolean isDownloaded() {
                return provider.isDownloaded();
            }

            @Override
            public boolean useServerDiff() {
                return serverDiff;
            }
        });
        CatalogCacheDatabase.initialize(RuntimeEnvironment.getApplication());
        // DataLayer is built over the cache that Database.initialize just created, so this call
        // must come after it.
        DataLayer.initialize(Database.cache());
        // The server's sample data is copied, so a test can change what it serves.
        content = folder.newFolder("content");
        // stubs/content is resolved against the working directory. Files.walk returns each
        // directory before its contents, so createDirectories has always run before a file is
        // copied into it.
        Path source = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // The cast turns the stream's iterator into an Iterable, so the for-each loop can walk
            // it while the try block still closes the stream.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativizing against the source and resolving under content mirrors the tree.
                // The walk's first path is the source itself, which maps to content, and
                // createDirectories accepts that existing directory.
                Path target = content.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Api gets the server's URL before initializeApiData runs.
        Api.setServerUrl(ContentServer.start(0, content));
        CacheDownloader.initializeApiData();
    }

    @After
    public void stop() {
        // Runs after each test, including tests that already stopped the server themselves.
        ContentServer.stop();
    }

    /**
     * For each endpoint in turn, blocks until refreshCache's Flowable completes and appends every
     * progress value it emitted, so one endpoint finishes before the next starts.
     */
    private List<Integer> download(APIEndpoint... endpoints) {
        List<Integer> progress = new ArrayList<>();
        for (APIEndpoint endpoint : endpoints) {
            progress.addAll(AndroidDataManager.INSTANCE
                .refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(endpoint), false)
                .toList().blockingGet());
        }
        return progress;
    }

    /**
     * Loads one furniture by id through the data layer and returns null when the cache has none,
     * which lets tests assert removals.
     */
    private static Furniture furniture(long id) {
        List<Furniture> found = DataLayer.furnitures().getFurnitures(Collections.singletonList(id)).toList().blockingGet();
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void aFullDownloadFillsTheCacheWithProgressAndIsReadBackThroughTheLayers() {
        // The API step is told to start at LANGS, and the download is prepared in REQUIRED mode
        // before any endpoint runs.
        DownloadStep.API.setNextEndpoint(APIEndpoint.LANGS);
        CacheDownloader.onPrepareDownload(DownloadMode.REQUIRED, false, DownloadStep.API);
        List<Integer> progress = download(catalog());

        // One progress value per endpoint is expected. The loop checks they never decrease: for
        // example, 10, 20, 20 passes but 20, 10 fails.
        assertEquals(catalog().length, progress.size());
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(2, DataLayer.catalogs().getCatalogsNow(false).size());
        // Furniture 100 is checked across tables: its price, catalog, collection, variants,
        // dynamic fields and category come from different endpoints of the same download.
        Furniture table = furniture(100);
        assertEquals("Oak table", table.name());
        assertEquals("200.00 EUR", FurniturePrices.priceAsString(table));
        assertEquals("Kitchens", table.catalog().getName());
        assertEquals("Oak", table.collection().get().name());
        assertEquals(2, table.availableVariants().size());
        assertEquals("Small", table.currentVariant().get().name());
        assertEquals("Oak", table.dynamicFields().get(0).value());
        assertEquals("Tables", DataLayer.instance().categoryData().categoryOfFurniture(100).getName());
        assertTrue(DataLayer.furnitures().hasMultipleAccessories(100));
    }

    @Test
    public void aBackgroundMinimalDownloadAfterADownloadCountsItsDocumentsOnTheEstimatedScale() {
        download(catalog());
        // The saved size and downloaded count are set on the DOCUMENTS step itself, so both
        // preparations below read the same 500 out of 1000.
        DownloadStep.DOCUMENTS.setSavedDocumentSize(1000L);
        DownloadStep.DOCUMENTS.setAlreadyDownloadedDocuments(500L);
        assertEquals(500, CacheDownloader.onPrepareDownload(DownloadMode.REQUIRED, false, DownloadStep.DOCUMENTS));

        // No call has a known size: the api counts for nothing, the post-process for 10 steps and
        // half the documents for half of the 990 left.
        assertEquals(505, CacheDownloader.onPrepareDownload(DownloadMode.REQUIRED_WITH_MINIMAL_DATA, false, DownloadStep.DOCUMENTS));
    }

    @Test
    public void withServerDiffAnEndpointIsReadFromTheFileTheJsonsListNames() throws Exception {
        // Rewrites jsons.json in the served copy so the JSONS endpoint names langs.json, with size
        // 500, as the file for the langs endpoint.
        Files.write(new File(content, "jsons.json").toPath(),
            "[{\"endpoint\": \"langs\", \"file_url\": \"langs.json\", \"file_size\": 500}]".getBytes(StandardCharsets.UTF_8));
        // Server diff is switched on through the DatabaseApp field, and initializeApiData runs
        // again after the switch.
        serverDiff = true;
        CacheDownloader.initializeApiData();

        // JSONS is downloaded before LANGS, so the file it names is already listed when LANGS is
        // fetched.
        download(APIEndpoint.JSONS, APIEndpoint.LANGS);

        assertEquals("English", ((LangData) DataLayer.forType(DataLayer.DataLayerType.LANGS)).get(1));
    }

    @Test
    public void aSecondDownloadTakesTheServersAddedAndRemovedItems() throws Exception {
        // The full catalog is stored first, so the second FURNITURES download meets existing rows.
        download(catalog());
        File furnitures = new File(content, "furnitures.json");
        // The served furnitures are parsed, changed and written back, so the next FURNITURES call
        // returns the new list.
        JSONArray served = new JSONArray(new String(Files.readAllBytes(furnitures.toPath()), StandardCharsets.UTF_8));
        // The chair leaves the catalog and a stool, changed after the first download, comes in.
        JSONObject stool = new JSONObject(served.getJSONObject(1).toString())
            .put("id", 102).put("name", "Oak stool").put("updated_at", "2999-01-01 00:00:00");
        // Entry 1 is copied before it is removed, so the stool keeps its other fields. The
        // assertions below expect the removed entry to be furniture 101.
        served.remove(1);
        served.put(stool);
        Files.write(furnitures.toPath(), served.toString().getBytes(StandardCharsets.UTF_8));

        // Only FURNITURES is downloaded again; the other tables keep their first download.
        download(APIEndpoint.FURNITURES);

        // With 101 gone, 102 present and 100 untouched, the second download both removed and added
        // rows without disturbing the rest.
        assertNull(furniture(101));
        assertEquals("Oak stool", furniture(102).name());
        assertNotNull(furniture(100));
    }

    @Test
    public void aFailedCallIsReportedAndTheStoredCatalogStaysReadableOffline() {
        download(catalog());
        // The server is stopped after a full download, so the next call cannot reach it.
        ContentServer.stop();

        // test() subscribes with a TestSubscriber and awaitTerminalEvent blocks until the call
        // ends, so the error can be asserted rather than thrown as blockingGet would throw it.
        TestSubscriber<Integer> call = AndroidDataManager.INSTANCE
            .refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(APIEndpoint.FURNITURES), false)
            .test();
        call.awaitTerminalEvent();

        call.assertError(IOException.class);
        // The three furnitures stored before the failure are still read from the cache.
        assertEquals("Oak table", furniture(100).name());
        assertEquals(3, DataLayer.furnitures().allFurnitures().toList().blockingGet().size());
    }

    @Test
    public void theDownloadFillsTheHomePagesAndTrends() {
        // DOCUMENTS is fetched after the catalog basics and before HOMEPAGES and TRENDS.
        download(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.DOCUMENTS,
            APIEndpoint.HOMEPAGES, APIEndpoint.TRENDS);

        // Pages and trends are read from their caches directly rather than through the data layer,
        // casting the generic cache by its type.
        List<HomePage> pages = ((HomepageCache) Database.cache().getCache(CacheManager.Cache.HOMEPAGES)).getHomepagesFromDbInternal(null);
        assertEquals("Home", pages.get(0).name());
        assertEquals("Our tables", pages.get(0).shortcuts().get(0).subtitle());
        assertEquals(10L, (long) pages.get(0).shortcuts().get(0).categoryId().get());
        Trend trend = ((TrendCache) Database.cache().getCache(CacheManager.Cache.TRENDS)).getTrendNow(1);
        assertTrue(trend.photos().get(0).url().get().endsWith("/files/oak.png"));
    }

    @Test
    public void downloadedThemesShadesAssembliesAndStructuresAreReadBackThroughTheirLayers() {
        // The catalog is downloaded first and the furnishing endpoints in a second batch after it.
        download(catalog());
        download(APIEndpoint.THEMES, APIEndpoint.SHADES, APIEndpoint.DRESSING_SHADE_LINKS, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.DOCUMENTS,
            APIEndpoint.STRUCTURES, APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS);
        // A configuration of furniture 100 is the context for the theme, shade and structure
        // lookups.
        Configuration table = new Configuration();
        table.setFurniture(furniture(100));
        // A part with an absent id, location (0, -1) with no targets and compatibility (300, 900);
        // 300 is also the id passed to themeConfig below.
        PartInstance zone = PartInstance.from(Optional.absent(),
            new PartInstance.PartLocation(0, -1, Collections.emptyList()), new PartInstance.PartCompatibility(300, 900));

        // Ids 300 and 301 give the two theme configurations, and ids 700 and 701 the two accessory
        // configurations.
        assertEquals(ShadeConfig.MULTIPLE_THEME, DataLayer.dressings().themeConfig(300));
        assertEquals(ShadeConfig.ZERO_OR_ONE_THEME, DataLayer.dressings().themeConfig(301));
        assertEquals("Natural", DataLayer.dressings().specificTheme(400, table).get().name());
        // searchShades must return 2 for this zone with an empty search output and an absent last
        // argument.
        assertEquals(2, DataLayer.shadeData().searchShades(table, ShadeSearch.ShadeSearchOutput.empty(), zone, Optional.absent()));
        assertEquals(AccessoryConfig.ASSEMBLY, DataLayer.instance().assemblies().accessoryConfigFor(700));
        assertEquals(AccessoryConfig.NO_CONFIG, DataLayer.instance().assemblies().accessoryConfigFor(701));
        // The table's structure with its zone (through its model) and assembly location.
        StructureData structures = (StructureData) DataLayer.forType(DataLayer.DataLayerType.STRUCTURES);
        // The structure is fetched, linked to the configuration, then filled with construction
        // data for the furniture's catalog; its targets are read only after all three steps.
        Structure body = structures.getStructureInstantly(table.furniture());
        body.linkTo(table);
        structures.fillConstructionData(Collections.singletonList(body), table.furniture().catalog());
        // Each first target is cast to BaseTarget to read its raw name: Top among the shade
        // targets, Drawer slot among the accessory targets.
        assertEquals("Top", ((BaseTarget) body.allTargets(ModifiableType.SHADES).iterator().next()).rawName());
        assertEquals("Drawer slot", ((BaseTarget) body.allTargets(ModifiableType.ACCESSORIES).iterator().next()).rawName());
    }
}
