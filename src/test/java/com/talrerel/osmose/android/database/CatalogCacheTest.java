/*
 * Feeds single server rows straight into the cache database and checks what the data layer builds
 * from them, without a full download. openCache clears the DataLayer singleton and initializes the
 * model. It then makes a new CacheManager over a database named catalog_cache.db at version 117
 * and initializes DataLayer over that manager. The download helper runs the same three steps for
 * every row: add, insert and afterAdd. The tests cover catalogs, documents, price configuration
 * links, languages, option items, location overrides, required file downloads and user infos.
 * ContentServer is started only by a test that serves files, and stopServer stops it after each
 * test.
 */
package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.cache.DataResult;
import com.talrerel.osmose.core.cache.factory.CacheState;
import com.talrerel.osmose.core.database.cache._BaseCache;
import com.talrerel.osmose.core.database.cache.manager.CacheManager;
import com.talrerel.osmose.core.database.utils.APIContent;
import com.talrerel.osmose.core.database.utils.DBInsertList;
import com.talrerel.osmose.core.controller.utils.FileDownloader;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.app.modules.UserIdentity;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.ApiCallMode;
import com.talrerel.osmose.core.model.enums.api.ApiMode;
import com.talrerel.osmose.core.model.enums.api.ApiType;
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.datalayer.cached.LangData;
import com.talrerel.osmose.core.datalayer.cached.OptionItemData;
import com.talrerel.osmose.core.datalayer.cached.PriceConfigurationData;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage;

import io.reactivex.Flowable;

import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalog download stored into the cache database, then read through the data layer. */
@RunWith(RobolectricTestRunner.class)
public class CatalogCacheTest {

    /**
     * Every row below is added under this same GET call.
     */
    private static final ApiCall CALL = new ApiCall(ApiType.TALREREL, ApiCallMode.GET, "https://server/api", null, null, null);

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The manager behind the data layer, also used directly to insert rows, check the cache state
     * and empty caches.
     */
    private CacheManager cache;

    @Before
    public void openCache() throws Exception {
        // The data layer is built once per process; each test starts a new one over its own database.
        Field instance = DataLayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TalrerelApplication app = (TalrerelApplication) RuntimeEnvironment.getApplication();
        Model.initialize(new AndroidModelProvider(app), AndroidFileProvider.create(app), ServiceLocator.initialize(app));
        cache = new CacheManager();
        // The helper is created for its effect on cache and its reference is not kept; DataLayer
        // is initialized only after it.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), cache, "catalog_cache.db", 117, false);
        DataLayer.initialize(cache);
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /**
     * Adds one item as server content: add turns it into insert lists, insert writes them to the
     * cache's tables, and afterAdd finishes the cache with an empty map for the other caches.
     */
    private void download(CacheManager.Cache type, Map<String, Object> item) {
        _BaseCache target = cache.getCache(type);
        List<DBInsertList> rows = target.add(CALL, Flowable.just(new APIContent(item, true))).toList().blockingGet();
        cache.insert(target, rows).blockingAwait();
        // As the download does after an endpoint's last call (the documents are merged then).
        target.afterAdd(ApiMode.TALREREL, Collections.<CacheManager.Cache, Boolean>emptyMap()).blockingAwait();
    }

    /**
     * A complete catalog row. Ids are doubles, as parsed JSON numbers are, and the tests read them
     * back as longs, so 7.0 becomes 7.
     */
    private static Map<String, Object> kitchens() {
        Map<String, Object> catalog = new HashMap<>();
        catalog.put("id", 7.0);
        catalog.put("name", "Kitchens");
        catalog.put("currency", "EUR");
        catalog.put("furniture_description_tabs", java.util.Arrays.asList("details", "album"));
        // Sets catalog_thumbnail_photo_style and the other photo styles to fit_center, and below
        // each sorting_ key to position.
        for (String style : new String[] {"catalog_thumbnail", "category", "accessories", "shades", "shade_categories"}) {
            catalog.put(style + "_photo_style", "fit_center");
        }
        for (String sorting : new String[] {"accessories", "assembly_locations", "assembly_themes", "server_captures",
            "categories", "dressing_themes", "furnitures", "furniture_variants", "shades", "shade_categories", "tags", "zones"}) {
            catalog.put("sorting_" + sorting, "position");
        }
        catalog.put("measurement_system", "metric");
        return catalog;
    }

    @Test
    public void aDownloadedCatalogIsReadBackWithItsSearchFields() {
        download(CacheManager.Cache.CATALOGS, kitchens());
        // Field 3 is tied to catalog 7 through catalog_id, so it joins that catalog's search
        // configuration.
        Map<String, Object> field = new HashMap<>();
        field.put("id", 3.0);
        field.put("catalog_id", 7.0);
        field.put("field_type", "text");
        field.put("name", "Wood");
        field.put("search_type", "contains");
        download(CacheManager.Cache.PRODUCT_SHEET_FIELDS, field);

        Catalog catalog = DataLayer.catalogs().mainCatalog(false);
        assertEquals(7L, catalog.getId());
        assertEquals("Kitchens", catalog.getName());
        assertEquals("EUR", catalog.currency());
        assertEquals(MeasurementSystem.METRIC, catalog.measurementSystem());
        assertEquals(1, catalog.searchConfiguration().genericItems.size());
        // Its datasheet field can be searched, so the catalog counts as searchable.
        assertEquals(1, DataLayer.catalogs().getCatalogsNow(true).size());
    }

    @Test
    public void aCatalogWithoutSearchFieldsIsNotSearchable() {
        download(CacheManager.Cache.CATALOGS, kitchens());
        // Without a field, the searchable list (true) is empty while the full list (false) still
        // holds the catalog.
        assertTrue(DataLayer.catalogs().getCatalogsNow(true).isEmpty());
        assertEquals(1, DataLayer.catalogs().getCatalogsNow(false).size());
    }

    @Test
    public void theCacheIsCompleteOnceItsRequiredDocumentsAreDownloadedAndEmptyAfterEmptying() {
        download(CacheManager.Cache.CATALOGS, kitchens());
        // Document 40 is a markerset XML file; until it is marked downloaded, the REQUIRED state
        // stays MISSING_DOCUMENTS.
        Map<String, Object> markers = new HashMap<>();
        markers.put("id", 40.0);
        markers.put("file_url", "https://server/markers.xml");
        markers.put("file_type", "xmlfile");
        markers.put("fileable_type", "markerset");
        markers.put("fileable_id", 1.0);
        download(CacheManager.Cache.DOCUMENTS, markers);
        assertEquals(CacheState.MISSING_DOCUMENTS, cache.state(DownloadMode.REQUIRED, false));

        // The document is looked up by file type and fileable type, with an empty id set.
        List<Document> documents = DataLayer.documentData().getDocuments(Sets.newHashSet("xmlfile"), Collections.<Long>emptySet(), "markerset");
        assertEquals(1, documents.size());
        // Marking this one document downloaded, by its database id, is enough to turn the state to
        // COMPLETE.
        DataLayer.documentData().setDocumentDownloaded(documents.get(0).dbId());
        assertEquals(CacheState.COMPLETE, cache.state(DownloadMode.REQUIRED, false));

        assertEquals(7L, DataLayer.catalogs().mainCatalog(false).getId());
        // The cache is emptied with an absent type and the state checked afterwards is EMPTY; the
        // error callback rethrows as an AssertionError so a failure fails the test.
        cache.empty(Optional.<CacheManager.Cache>absent(), error -> { throw new AssertionError(error); });
        assertEquals(CacheState.EMPTY, cache.state(DownloadMode.REQUIRED, false));
        // Emptying the catalogs invalidates their data layer, which no longer remembers the catalog.
        assertNull(DataLayer.catalogs().mainCatalog(false));
    }

    /**
     * Builds a shade in memory only: the given id, reference S plus the id (S10 for 10), the
     * categories joined with semicolons when any are given, and a part whose location targets door
     * and whose compatibility is (3, 2).
     */
    private static Shade shade(long id, String... categories) {
        Shade.ShadeTempData shade = new Shade.ShadeTempData();
        shade.initAsEmpty();
        shade.id = id;
        shade.reference = "S" + id;
        // With no categories, the field keeps the value initAsEmpty set.
        if (categories.length > 0) shade.categoriesAsString = Optional.of(String.join(";", categories));
        shade.relationship = PartInstance.from(Optional.<Long>absent(),
            new PartInstance.PartLocation(0, -1, PartInstance.PartTarget.fromAsList(false, "door")),
            new PartInstance.PartCompatibility(3, 2));
        return new Shade(shade);
    }

    /**
     * Links one shade to one price configuration through a PRICE_CONFIGURATION_LINKS row whose
     * configurable type is shade.
     */
    private void link(double id, double shadeId, double priceConfigurationId) {
        Map<String, Object> link = new HashMap<>();
        link.put("id", id);
        link.put("price_configuration_id", priceConfigurationId);
        link.put("configurable_type", "shade");
        link.put("configurable_id", shadeId);
        download(CacheManager.Cache.PRICE_CONFIGURATION_LINKS, link);
    }

    @Test
    public void shadesGetThePriceConfigurationsLinkedToThemOnly() {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("id", 5.0);
        configuration.put("variable", "percent_furniture_price");
        configuration.put("application", "accessories");
        download(CacheManager.Cache.PRICE_CONFIGURATIONS, configuration);
        // Link 1 ties shade 10 to configuration 5.
        link(1.0, 10.0, 5.0);
        // A link of a shade nobody asks for stays out of the results.
        link(2.0, 99.0, 5.0);

        Shade linked = shade(10);
        Shade unlinked = shade(11);
        PriceConfigurationData prices = (PriceConfigurationData) DataLayer.forType(DataLayer.DataLayerType.PRICE_CONFIGURATIONS);
        // Both shades are filled in one call; only shade 10 has a link, so shade 11 ends up with
        // an empty list.
        prices.fill(Arrays.<PriceConfigurable>asList(linked, unlinked), false);

        assertEquals(Collections.singletonList(new PriceConfiguration(5, Variable.PERCENT_FURNITURE_PRICE, Application.ACCESSORIES)),
            linked.priceConfigurations());
        assertTrue(unlinked.priceConfigurations().isEmpty());
    }

    /**
     * Arguments alternate key then value, so row("id", 1.0, "name", "English") maps id to 1.0 and
     * name to English. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    @Test
    public void aCatalogListsItsTranslationsWithTheirLanguageNames() {
        download(CacheManager.Cache.LANGS, row("id", 1.0, "name", "English"));
        // Catalog 7 has translation catalog 8 in language 1; the second link belongs to catalog 9
        // and must not show up for catalog 7.
        download(CacheManager.Cache.CATALOG_LANG_LINKS, row("id", 1.0, "catalog_id", 7.0, "lang_id", 1.0, "translation_catalog_id", 8.0));
        download(CacheManager.Cache.CATALOG_LANG_LINKS, row("id", 2.0, "catalog_id", 9.0, "lang_id", 1.0, "translation_catalog_id", 10.0));

        LangData langs = (LangData) DataLayer.forType(DataLayer.DataLayerType.LANGS);
        // Only one language is expected for catalog 7; its name comes from the LANGS row through
        // the link's lang_id.
        List<TranslationAvailableLanguage> languages = langs.availableLanguages(7);
        assertEquals(1, languages.size());
        assertEquals("English", languages.get(0).name());
        assertEquals(Long.valueOf(8), languages.get(0).translationCatalogId());
        assertEquals("English", langs.get(1));
    }

    @Test
    public void aShadeGetsTheOptionItemOfItsReferenceForShadesOnly() {
        // Option item 4 is a shade item with reference S10, the reference shade(10) builds.
        download(CacheManager.Cache.OPTION_ITEMS, row("id", 4.0, "link_type", "shade", "item_reference", "S10"));
        // The same reference among the accessories' option items does not apply to a shade.
        download(CacheManager.Cache.OPTION_ITEMS, row("id", 5.0, "link_type", "accessory", "item_reference", "S11"));

        Shade withItem = shade(10);
        Shade withoutItem = shade(11);
        OptionItemData items = (OptionItemData) DataLayer.forType(DataLayer.DataLayerType.OPTION_ITEMS);
        // fill is asked for the SHADE link type, so the accessory row is not matched even though
        // its reference equals shade 11's.
        items.fill(OptionItemData.OptionLinkType.SHADE, Arrays.<Optionable>asList(withItem, withoutItem));

        assertEquals(Optional.of(4L), withItem.optionItemId());
        assertEquals(Optional.<Long>absent(), withoutItem.optionItemId());
    }

    @Test
    public void aRowOfAReferenceAndACategoryLeavesTheCategorysShadesToLaterRowsOfThatReference() {
        // Row 4 has reference S10 and category Woods; row 6 has only reference S10.
        download(CacheManager.Cache.OPTION_ITEMS, row("id", 4.0, "link_type", "shade", "item_reference", "S10", "category_name", "Woods"));
        download(CacheManager.Cache.OPTION_ITEMS, row("id", 6.0, "link_type", "shade", "item_reference", "S10"));

        Shade byReference = shade(10);
        Shade byCategory = shade(12, "Woods");
        OptionItemData items = (OptionItemData) DataLayer.forType(DataLayer.DataLayerType.OPTION_ITEMS);
        items.fill(OptionItemData.OptionLinkType.SHADE, Arrays.<Optionable>asList(byReference, byCategory));

        // Shade 10 gets row 6 even though it also matches row 4's reference, while shade 12, whose
        // reference is S12 but whose category is Woods, gets row 4.
        assertEquals(Optional.of(6L), byReference.optionItemId());
        assertEquals(Optional.of(4L), byCategory.optionItemId());
    }

    @Test
    public void anOverrideNameIsTakenInTheCatalogsLanguageAndItsGuidanceInTheFallbackLanguage() {
        // Preferred language fr and fallback language en decide which translation supplies each
        // field.
        Map<String, Object> catalog = kitchens();
        catalog.put("preferred_language", "fr");
        catalog.put("fallback_language", "en");
        download(CacheManager.Cache.CATALOGS, catalog);
        // translations holds one map per language: fr gives only a name, en gives a name and a
        // guidance.
        Map<String, Object> translations = row(
            "fr", row("name", "Etagere"),
            "en", row("name", "Shelf", "guidance", "Top"));
        download(CacheManager.Cache.LOCATION_OVERRIDES, row("id", 1.0, "catalog_id", 7.0, "modelable_type", "furniture",
            "modelable_id", 12.0, "accessorization_location_id", 3.0, "translations", translations));

        // The try-with-resources closes the DataResult. Columns are read by index: 1 is the
        // location id, 2 the name and 3 the guidance.
        try (DataResult rows = cache.locationOverrides().databaseResultFor("furniture", Collections.singleton(12L))) {
            assertTrue(rows.moveToNext());
            assertEquals(3L, rows.asLongOrZero(1));
            assertEquals("Etagere", rows.asStringOrNull(2));
            assertEquals("Top", rows.asStringOrNull(3));
        }
    }

    @Test
    public void theRequiredFilesAreDownloadedAndMarkedDownloadedTheOthersWait() throws Exception {
        // The server serves a temporary folder holding only markers.xml; no oak.jpg exists there.
        File server = folder.newFolder("server");
        Files.write(new File(server, "markers.xml").toPath(), "<markers/>".getBytes(StandardCharsets.UTF_8));
        String url = ContentServer.start(0, server);
        // Document 40 is a required markerset XML of size 10; document 41 is a photo of size 500.
        download(CacheManager.Cache.DOCUMENTS, row("id", 40.0, "file_url", url + "markers.xml", "file_size", 10.0,
            "file_type", "xmlfile", "fileable_type", "markerset", "fileable_id", 1.0));
        download(CacheManager.Cache.DOCUMENTS, row("id", 41.0, "file_url", url + "oak.jpg",
            "file_size", 500.0, "file_type", "photo", "fileable_type", "shade", "fileable_id", 10.0));

        List<Long> sizes = new ArrayList<>();
        // downloadAllFiles returns the total size to fetch first and a Single reporting success
        // second; for REQUIRED the total is 10, the size of the markers file alone.
        com.talrerel.osmose.core.tools.Pair<Long, io.reactivex.Single<Boolean>> download =
            FileDownloader.downloadAllFiles(DownloadMode.REQUIRED, sizes::add);
        assertEquals(Long.valueOf(10), download.first);
        assertTrue(download.second.blockingGet());

        // The size callback fires once, with the markers file's 10.
        assertEquals(Collections.singletonList(10L), sizes);
        // The file is saved under the cache directory with the file name from its URL.
        assertEquals("<markers/>", new String(Files.readAllBytes(new File(FileManager.directoryFor(DirectoryType.CACHE), "markers.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(!DataLayer.documentData().needsDocumentDownload(DownloadMode.REQUIRED, false));
        // The photo is not required: it waits for a download of every file.
        assertTrue(DataLayer.documentData().needsDocumentDownload(DownloadMode.ALL, false));
    }

    @Test
    public void aDownloadedUserIdIsToldToTheController() {
        // The controller's user id is cleared first, so the final assertion can only pass because
        // of this download.
        UserIdentity.INSTANCE.update(Optional.absent());

        // The user infos come first in a download: before them every cache is readied for a full update.
        Map<CacheManager.Cache, Boolean> noServerDiff = new HashMap<>();
        // Every cache type maps to false, so no cache uses the server diff.
        for (CacheManager.Cache type : CacheManager.Cache.values()) {
            noServerDiff.put(type, false);
        }
        _BaseCache userInfos = cache.getCache(CacheManager.Cache.USER_INFOS);
        // blockingAwait waits for the preparation to finish before the row is added.
        userInfos.beforeAdd(ApiMode.TALREREL, false, noServerDiff).blockingAwait();
        // The user's id is nested under user as 42.0 and is read back as the string 42.
        download(CacheManager.Cache.USER_INFOS, row("user", row("id", 42.0)));

        assertEquals(Optional.of("42"), DataLayer.getUserInfosData().userId());
        assertEquals(Optional.of("42"), UserIdentity.INSTANCE.getUserId());
    }
}
