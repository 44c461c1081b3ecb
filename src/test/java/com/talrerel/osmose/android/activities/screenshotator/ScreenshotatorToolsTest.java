package com.talrerel.osmose.android.activities.screenshotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.BaseActivityTest;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.configurator.messages.MessageCenter;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.utils.DBInsert;
import com.talrerel.osmose.core.database.utils.DBInsertList;
import com.talrerel.osmose.core.database.utils.SQLBuilder;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.datalayer.utils.FillMode;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screenshot generator's tools as their buttons start them: the fragment's button sends its
 * input to the configurator, whose scripts run on the stored catalog and write their files in the
 * downloads folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotatorToolsTest {
    private BaseActivityTest.ScreenActivity screen;
    private ScreenshotatorFragment tools;

    @Before
    public void start() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES, APIEndpoint.DOCUMENTS, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS,
            APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS);
        screen = Robolectric.buildActivity(BaseActivityTest.ScreenActivity.class).setup().get();
        tools = new ScreenshotatorFragment();
        screen.setFragment(tools, "tools");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        TalrerelPreferences.INSTANCE.setBooleanAppParameter(RuntimeEnvironment.getApplication(), "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", false);
        ContentServer.stop();
    }

    @Test
    public void theModelsExportOfTheCatalogWritesAFolderForEachFurnitureWithItsStructure() throws Exception {
        openInTheScene(100);
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "tab-100"));
        File description = new File(folder, "__ST-100.txt");
        // The tools run on a catalog whose files are downloaded: the table's photos too.
        Furniture table = DataLayer.furnitures().getFurniture(100);
        DataLayer.furnitures().fillExtraData(Collections.singletonList(table), FillMode.ALL);
        for (Photo photo : table.photos()) FileManager.downloadFile(FileManager.convertForDownload(photo.asDocument()), false);

        tools.getView().findViewById(R.id.screenshotator_export_models_all).performClick();
        for (int wait = 0; wait < 300 && !"Configuration exported !".equals(MessageCenter.instance().getLastUserMessage()); wait++) {
            Thread.sleep(10);
        }

        assertEquals("Configuration exported !", MessageCenter.instance().getLastUserMessage());

        assertEquals("item_reference : ST-100\n", new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8));
        // The structure's documents are copied beside it: its model, its anchors file and its texture; its photos in a folder.
        assertEquals(5, folder.list().length);
        assertEquals(2, new File(folder, "_images").list().length);
        assertTrue(new File(folder, "oak.png").length() > 0);
        assertTrue(new File(folder, "table.g3dj").length() > 0);
        // The chair and the sofa have no structure in the catalog: nothing to export.
        assertFalse(new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "cha-101")).exists());

        // The accessories export writes the furniture again with the empty model in place of its own.
        tools.getView().findViewById(R.id.screenshotator_export_models_accessories_all).performClick();
        File empty = new File(folder, "empty.g3dj");
        for (int wait = 0; wait < 300 && !empty.exists(); wait++) Thread.sleep(10);
        assertTrue(empty.exists());
        assertFalse(new File(folder, "table.g3dj").exists());
    }

    @Test
    public void theFurnituresScreenshotsShootEachFurnitureOfTheCatalogInTheScene() throws Exception {
        VisualizationListener scene = openInTheScene(100);
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, "tab-100_100"));

        tools.getView().findViewById(R.id.screenshotator_photo_furniture_all).performClick();
        renderUntil(scene, new File(folder, "tab-100_100.jpg"));
        assertEquals("{\"reference\":\"tab-100\"}", new String(Files.readAllBytes(new File(folder, "reference.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theThemesScreenshotsShootTheDressedTableInEachOfItsThemes() throws Exception {
        VisualizationListener scene = openInTheScene(100);
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, "tab-100_100"));

        tools.getView().findViewById(R.id.screenshotator_photo_themes_all).performClick();
        renderUntil(scene, new File(folder, "Dark_401.jpg"));
        assertTrue(new File(folder, "Natural_400.jpg").length() > 0);
    }

    @Test
    public void thePossibilitiesScreenshotsShootTheTableWithItsDrawerAndTheAccessoriesScreenshotsTheDrawerInTheScene() throws Exception {
        VisualizationListener scene = openInTheScene(100);
        File screenshots = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, ""));

        tools.getView().findViewById(R.id.screenshotator_photo_possibilities_all).performClick();
        File possibility = new File(screenshots, "tab-100_100/drw-600/no_shades.jpg");
        renderUntil(scene, possibility);
        tools.getView().findViewById(R.id.screenshotator_photo_accessories_current).performClick();
        File accessory = new File(screenshots, "drw-600_600/icone.jpg");
        renderUntil(scene, accessory);
    }

    @Test
    public void thePossibilitiesReportsListThePossibilitiesOfEachFurnitureWithItsStructure() throws Exception {
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "possibilities_report.html"));

        tools.getView().findViewById(R.id.screenshotator_report_possibilities_all).performClick();
        waitFor(report);
        String table = "<h3>Oak table (ref tab-100, id 100) : 1 possibilites</h3><p>X-drw-600</p>";
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains(table));

        // Detailed, every combination of the table's parts: its one slot takes the drawer alone.
        assertTrue(report.delete());
        tools.getView().findViewById(R.id.screenshotator_report_detailed).performClick();
        tools.getView().findViewById(R.id.screenshotator_report_possibilities_all).performClick();
        waitFor(report);
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains(table));
    }

    @Test
    public void theJsonExportWritesTheProjectInTheSceneAsAProjectFile() throws Exception {
        openInTheScene(100);
        File exported = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "tab-100.json"));

        tools.getView().findViewById(R.id.screenshotator_export_project_current).performClick();

        String json = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("{\"project_export_version\":1,\"project\":{"));
        assertTrue(json, json.contains("\"furniture_id\":100"));
    }

    @Test
    public void theEcolixReportListsTheFurnituresThatBreakTheCatalogRules() throws Exception {
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "ecolix_report.html"));
        assertFalse(tools.getView().findViewById(R.id.screenshotator_tools_from_file).isEnabled());

        tools.getView().findViewById(R.id.screenshotator_report_ecolix).performClick();
        waitFor(report);

        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The chair has a dressing but no default theme; every furniture has its structure.
        assertTrue(html, html.contains("<h3>Meubles sans theme par defaut</h3><p>Oak chair (ref CHA-101, id 101, catalogue 1)</p>"));
        assertFalse(html, html.contains("Meubles sans structure"));
        assertFalse(html, html.contains("Aucun probleme"));
    }

    @Test
    public void theDimensionCheckerListsTheFurnituresWhoseModelDiffersFromTheirCatalogDimensions() throws Exception {
        VisualizationListener scene = openInTheScene(100);
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "dimensions_report.html"));

        // The table's model is 1000 x 500 x 400 mm, its catalog dimensions 80 x 75 x 60 cm.
        tools.getView().findViewById(R.id.screenshotator_report_dimensions_all).performClick();
        renderUntil(scene, report);
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<p>Oak table (ref tab-100, id 100) : catalogue 80 x 75 x 60 cm, modele 100 x 50 x 40 cm</p>"));

        // Given its model's dimensions in the catalog, the table is not listed any more.
        DBInsert matching = new DBInsert();
        matching.put("x", 100.0);
        matching.put("y", 50.0);
        matching.put("z", 40.0);
        Database.cache().database().update(Collections.singletonList(new DBInsertList("furnitures", Collections.singletonList(matching))),
            SQLBuilder.simpleCondition("furnitures", "_id", 100L));
        assertTrue(report.delete());
        tools.getView().findViewById(R.id.screenshotator_report_dimensions_all).performClick();
        renderUntil(scene, report);
        html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h3>Aucun probleme detecte</h3>"));
    }

    /** Opens the furniture of the stored catalog in the configurator, down to the headless scene. */
    private VisualizationListener openInTheScene(long furnitureId) throws Exception {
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
        ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), furnitureId, Optional.absent(),
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(), error -> failure[0] = error);
        boolean started = false;
        for (int frame = 0; frame < 500 && !displayed[0] && failure[0] == null; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!started && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                ServiceLocator.configurator().lifecycle().start();
                started = true;
            }
            scene.render();
            Thread.sleep(10);
        }
        if (failure[0] != null) throw new AssertionError(failure[0]);
        assertTrue(displayed[0]);
        return scene;
    }

    /** Runs the scene's frames until the script has written the file. */
    private static void renderUntil(VisualizationListener scene, File file) throws InterruptedException {
        for (int frame = 0; frame < 800 && file.length() == 0; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            scene.render();
            Thread.sleep(10);
        }
        assertTrue(file + " is not written: " + MessageCenter.instance().getLastUserMessage(), file.length() > 0);
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int wait = 0; wait < 300 && file.length() == 0; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(file + " is not written", file.length() > 0);
    }
}
