/*
 * Tests the screenshot generator's tools panel end to end. Each test drives a VisualizationScreen
 * opened on the stored table, clicks one panel button, then polls until the file that tool writes
 * under the downloads or screenshots folder is non-empty. Setup turns the generator flags on and
 * opens the panel. Teardown resets the static flags, the detailed-reports preference and the
 * script file, and stops the content server, because all of these outlive a single test. Waits
 * come in two forms: renderUntil pumps the main looper and renders scene frames, while waitFor
 * only pumps the looper.
 */
package com.talrerel.osmose.android.activities.screenshotator;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.data.ModelData;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.osmose.android.activities.SettingsActivityTest;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.configurator.context.scripts.ScriptDriver;
import com.talrerel.osmose.core.configurator.messages.MessageCenter;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.utils.DBInsert;
import com.talrerel.osmose.core.database.utils.DBInsertList;
import com.talrerel.osmose.core.database.utils.SQLBuilder;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.stubs.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screenshot generator's tools as their buttons start them, in the panel its 3D screen opens:
 * the panel's button sends its input to the configurator, whose scripts run on the stored catalog
 * and write their files in the downloads folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotatorToolsTest {
    /**
     * Replaced in the models-export test by a screen reopened offline, so each helper reads the
     * current field rather than a captured value.
     */
    private VisualizationScreen screen;
    private ScreenshotatorFragment tools;

    /**
     * The screenshot generator's 3D screen on the stored catalog's table, as the app opens it from the datasheet's add
     * button, and the tools panel opened from the screen's tools button.
     */
    @Before
    public void start() throws Exception {
        // What the generator build's start sets (ServiceLocator.applyScreenshotatorSettings, feature_screenshot_generator on).
        ModelConfiguration.isScreenshotGenerator = true;
        // The accessories export writes this text as empty.g3dj. The export test then parses it as
        // a libGDX model and expects no nodes and no meshes.
        ModelConfiguration.screenshotatorEmptyG3dj = Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_G3DJ);
        // Furniture 100 is the table whose names the tests look for: tab-100, ST-100, "Oak table".
        screen = new VisualizationScreen(FurnitureAddClickTest.datasheetOf(100, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS,
            APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.ACCESSORIES, APIEndpoint.ASSEMBLY_LINKS, APIEndpoint.ASSEMBLY_LOCATIONS, APIEndpoint.ASSEMBLY_LOCATION_LINKS));
        // Every test starts with the panel already resumed over the 3D screen.
        tools = openTools();
    }

    /**
     * Undoes what setup and the tests change in static or persistent state, so a later test in the
     * same run starts from defaults.
     */
    @After
    public void stop() {
        // The detailed-report button in the possibilities test can leave this preference on;
        // resetting it keeps later reports in their plain form.
        TalrerelPreferences.INSTANCE.setBooleanAppParameter(RuntimeEnvironment.getApplication(), "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS", false);
        // Removing the script file keeps the from-file button disabled on the next opening, which
        // the ecolix test asserts.
        ScriptDriver.Companion.getScriptFile().delete();
        ModelConfiguration.isScreenshotGenerator = false;
        ModelConfiguration.screenshotatorEmptyG3dj = "";
        ContentServer.stop();
    }

    /**
     * Touches the screen's tools button and waits until the tagged fragment exists and is resumed.
     * Callers therefore get a panel whose view can be clicked at once.
     */
    private ScreenshotatorFragment openTools() throws InterruptedException {
        screen.touch(ButtonsManager.Buttons.SCREENSHOTATOR_TOOLS);
        // The null check guards the second lookup's isResumed call while the fragment is not yet
        // added.
        screen.settle(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("ScreenshotatorFragmentTag") != null
            && screen.activity.getSupportFragmentManager().findFragmentByTag("ScreenshotatorFragmentTag").isResumed());
        return (ScreenshotatorFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("ScreenshotatorFragmentTag");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolsButtonOpensThePanelOverThe3DScreenAndItsCloseButtonClosesIt() throws Exception {
        assertTrue(tools.isResumed());
        // The button touched shows its words whole in its square.
        TextView word = (TextView) ((ViewGroup) screen.fragment.getViewContent().getContent()
            .getButtonContainer(ButtonsManager.Buttons.SCREENSHOTATOR_TOOLS)).getChildAt(0);
        // The button's label must fit whole, not be cut, in its square.
        assertTrue(VisualizationScreen.readWhole(word));
        Button close = tools.requireView().findViewById(R.id.screenshotator_tools_close);
        assertEquals("Close", close.getText().toString());

        close.performClick();
        // Closing is done only when both sides agree: the Android fragment is gone, and the core
        // configurator has left its toolbox.
        screen.renderUntil(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("ScreenshotatorFragmentTag") == null
            && ServiceLocator.configurator().ui().currentToolbox() == ConfiguratorUI.Toolbox.NO_TOOLBOX);
        assertNull(screen.activity.getSupportFragmentManager().findFragmentByTag("ScreenshotatorFragmentTag"));
        assertEquals(ConfiguratorUI.Toolbox.NO_TOOLBOX, ServiceLocator.configurator().ui().currentToolbox());
        // The screen's button opens them again.
        assertNotNull(openTools());
    }

    @Test
    public void aMessageAfterThePanelClosedIsSeenOnThe3DScreen() throws Exception {
        // The close button is touched through the screen rather than clicked, so it goes through
        // the same touch path as a user's.
        screen.touch(tools.requireView().findViewById(R.id.screenshotator_tools_close));
        // The overlay container being hidden proves the panel is gone before the photo's message
        // is expected to show on its own.
        screen.settle(() -> !screen.activity.getOverlayContainer().isShown());
        // The photo's message, with its See screenshot button, drawn over the 3D screen.
        screen.click(ButtonsManager.Buttons.PHOTO);
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText appends to the list, so it is cleared on each pass. Requiring isShown
        // and a non-zero width and height means the message is laid out and visible, not merely
        // attached.
        screen.settle(() -> {
            shown.clear();
            screen.activity.getOverlayContainer().findViewsWithText(shown, "See screenshot", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty() && shown.get(0).isShown() && shown.get(0).getWidth() > 0 && shown.get(0).getHeight() > 0;
        });
    }

    @Test
    public void theModelsExportOfTheCatalogWritesAFolderForEachFurnitureWithItsStructure() throws Exception {
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "tab-100"));
        File description = new File(folder, "__ST-100.txt");
        // The tools run on a catalog whose files, the table's photos too, the user downloaded: the 3D screen left, Settings'
        // Download all; then, without connection, the table's datasheet's add button opens the 3D screen on the downloaded
        // files, and its tools button the tools.
        screen.controller.pause().stop().destroy();
        TalrerelPreferences.INSTANCE.setLoginPassword("demo@localhost", "secret");
        SettingsActivityTest.downloadAll();
        ContentServer.stop();
        screen = new VisualizationScreen(FurnitureAddClickTest.openDatasheet(100));
        tools = openTools();

        tools.getView().findViewById(R.id.screenshotator_export_models_all).performClick();
        // Polls at most 300 times at 10 ms, about 3 s, for the confirmation message.
        for (int wait = 0; wait < 300 && !"Configuration exported !".equals(MessageCenter.instance().getLastUserMessage()); wait++) {
            Thread.sleep(10);
        }

        assertEquals("Configuration exported !", MessageCenter.instance().getLastUserMessage());

        assertEquals("item_reference : ST-100\n", new String(Files.readAllBytes(description.toPath()), StandardCharsets.UTF_8));
        // The structure's documents are copied beside it: its model, its anchors file and its texture; its photos in a folder.
        assertEquals(5, folder.list().length);
        // The table's two photos.
        assertEquals(2, new File(folder, "_images").list().length);
        assertTrue(new File(folder, "oak.png").length() > 0);
        assertTrue(new File(folder, "table.g3dj").length() > 0);
        // The chair has its own structure, exported beside it.
        assertTrue(new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "cha-101"), "__ST-101.txt").exists());

        // The accessories export writes the furniture again with the empty model in place of its own.
        tools.getView().findViewById(R.id.screenshotator_export_models_accessories_all).performClick();
        File empty = new File(folder, "empty.g3dj");
        // Waits up to about 3 s for the empty model. The table's own model is then expected to
        // have been removed from the same folder.
        for (int wait = 0; wait < 300 && empty.length() == 0; wait++) Thread.sleep(10);
        assertFalse(new File(folder, "table.g3dj").exists());
        // A libGDX model holding nothing.
        ModelData model = new G3dModelLoader(new JsonReader()).parseModel(new FileHandle(empty));
        // Both sizes are non-negative, so a zero sum means no nodes and no meshes.
        assertEquals(0, model.nodes.size + model.meshes.size);
    }

    @Test
    public void theFurnituresScreenshotsShootEachFurnitureOfTheCatalogInTheScene() throws Exception {
        // Screenshots for furniture 100 go in a folder named from its reference and id.
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, "tab-100_100"));

        tools.getView().findViewById(R.id.screenshotator_photo_furniture_all).performClick();
        renderUntil(new File(folder, "tab-100_100.jpg"));
        // Beside the shot, the tool writes the furniture's reference as JSON.
        assertEquals("{\"reference\":\"tab-100\"}", new String(Files.readAllBytes(new File(folder, "reference.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theThemesScreenshotsShootTheDressedTableInEachOfItsThemes() throws Exception {
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, "tab-100_100"));

        tools.getView().findViewById(R.id.screenshotator_photo_themes_all).performClick();
        // Only the Dark theme's shot is waited for; the Natural one is expected to be written
        // already by then.
        renderUntil(new File(folder, "Dark_401.jpg"));
        assertTrue(new File(folder, "Natural_400.jpg").length() > 0);
    }

    @Test
    public void thePossibilitiesScreenshotsShootTheTableWithItsDrawerAndTheAccessoriesScreenshotsTheDrawerInTheScene() throws Exception {
        // An empty name gives the screenshots root, under which possibility and accessory shots
        // have their own subfolders.
        File screenshots = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, ""));

        tools.getView().findViewById(R.id.screenshotator_photo_possibilities_all).performClick();
        File possibility = new File(screenshots, "tab-100_100/drw-600/no_shades.jpg");
        renderUntil(possibility);
        // The accessory shot runs after the possibility shots have finished, with the drawer
        // present in the scene.
        tools.getView().findViewById(R.id.screenshotator_photo_accessories_current).performClick();
        File accessory = new File(screenshots, "drw-600_600/icone.jpg");
        renderUntil(accessory);
    }

    @Test
    public void theScriptFileScreenshotsShootEachProductOfItsBatchFromEachOfItsCameraPositions() throws Exception {
        File script = ScriptDriver.Companion.getScriptFile();
        script.getParentFile().mkdirs();
        // One batch for tab-100 with two camera positions. Each shot's name ends in the position's
        // naming_key, so two files are expected: _front and _side.
        Files.write(script.toPath(), ("{\"script\": \"catalog\", \"batches\": [{\"camera_positions\": ["
            + "{\"naming_key\": \"front\", \"horizontal_angle\": 0, \"vertical_angle\": 30, \"distance\": 1.5},"
            + "{\"naming_key\": \"side\", \"horizontal_angle\": 90, \"vertical_angle\": 10, \"distance\": 2}],"
            + " \"products_to_include\": [\"tab-100\"]}]}").getBytes(StandardCharsets.UTF_8));
        // The panel opened on a script file offers its from-file button.
        tools.requireView().findViewById(R.id.screenshotator_tools_close).performClick();
        tools = openTools();
        View fromFile = tools.requireView().findViewById(R.id.screenshotator_tools_from_file);
        assertTrue(fromFile.isEnabled());

        fromFile.performClick();
        File folder = new File(Model.files().externalFileFor(ExternalDirectoryType.SCREENSHOTS, "tab-100_100"));
        // Waits for the last position's shot, then checks that the first one exists too.
        renderUntil(new File(folder, "tab-100_100_side.jpg"));
        assertTrue(new File(folder, "tab-100_100_front.jpg").length() > 0);
    }

    @Test
    public void thePossibilitiesReportsListThePossibilitiesOfEachFurnitureWithItsStructure() throws Exception {
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "possibilities_report.html"));

        tools.getView().findViewById(R.id.screenshotator_report_possibilities_all).performClick();
        waitFor(report);
        // One possibility, shown as X-drw-600, heads the table's section; the same text is
        // expected in both the plain and the detailed report.
        String table = "<h3>Oak table (ref tab-100, id 100) : 1 possibilites</h3><p>X-drw-600</p>";
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains(table));

        // Detailed, every combination of the table's parts: its one slot takes the drawer alone.
        assertTrue(report.delete());
        // Toggles detailed mode before the same report is run again.
        tools.getView().findViewById(R.id.screenshotator_report_detailed).performClick();
        tools.getView().findViewById(R.id.screenshotator_report_possibilities_all).performClick();
        waitFor(report);
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains(table));
    }

    @Test
    public void theJsonExportWritesTheProjectInTheSceneAsAProjectFile() throws Exception {
        File exported = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "tab-100.json"));

        tools.getView().findViewById(R.id.screenshotator_export_project_current).performClick();

        // The export is read right after the click, with no wait.
        String json = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("{\"project_export_version\":1,\"project\":{"));
        assertTrue(json, json.contains("\"furniture_id\":100"));
        // The user is told on the screen the tools run on.
        ArrayList<View> shown = new ArrayList<>();
        // The list is not cleared between passes; any match found on any pass ends the wait.
        settle(() -> {
            screen.activity.getOverlayContainer().findViewsWithText(shown, "Project exported !", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
    }

    @Test
    public void theEcolixReportListsTheFurnituresThatBreakTheCatalogRules() throws Exception {
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "ecolix_report.html"));
        // No script file exists here, so the from-file button stays off.
        assertFalse(tools.getView().findViewById(R.id.screenshotator_tools_from_file).isEnabled());

        tools.getView().findViewById(R.id.screenshotator_report_ecolix).performClick();
        waitFor(report);

        // The report's headings are in French. The chair is listed under furniture without a
        // default theme, and the no-problem line is absent.
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The chair has a dressing but no default theme; every furniture has its structure.
        assertTrue(html, html.contains("<h3>Meubles sans theme par defaut</h3><p>Oak chair (ref CHA-101, id 101, catalogue 1)</p>"));
        assertFalse(html, html.contains("Meubles sans structure"));
        assertFalse(html, html.contains("Aucun probleme"));
    }

    @Test
    public void theDimensionCheckerListsTheFurnituresWhoseModelDiffersFromTheirCatalogDimensions() throws Exception {
        File report = new File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, "dimensions_report.html"));

        // The table's model is 1000 x 500 x 400 mm, its catalog dimensions 80 x 75 x 60 cm.
        tools.getView().findViewById(R.id.screenshotator_report_dimensions_all).performClick();
        // This report is awaited with scene frames rendered, unlike the other reports, which only
        // pump the looper.
        renderUntil(report);
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The model's 1000 x 500 x 400 mm is reported as 100 x 50 x 40 cm against the catalog's 80
        // x 75 x 60 cm.
        assertTrue(html, html.contains("<p>Oak table (ref tab-100, id 100) : catalogue 80 x 75 x 60 cm, modele 100 x 50 x 40 cm</p>"));

        // Given its model's dimensions in the catalog, the table is not listed any more.
        DBInsert matching = new DBInsert();
        matching.put("x", 100.0);
        matching.put("y", 50.0);
        matching.put("z", 40.0);
        Database.cache().database().update(Collections.singletonList(new DBInsertList("furnitures", Collections.singletonList(matching))),
            SQLBuilder.simpleCondition("furnitures", "_id", 100L));
        // Removed so the rerun's wait sees only the new report.
        assertTrue(report.delete());
        tools.getView().findViewById(R.id.screenshotator_report_dimensions_all).performClick();
        renderUntil(report);
        html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertFalse(html, html.contains("Oak table"));
    }

    /** Runs the scene's frames until the script has written the file. */
    private void renderUntil(File file) throws InterruptedException {
        // At most 800 passes of 10 ms each. Every pass runs pending main-looper work, then renders
        // one scene frame, which is what advances the screenshot scripts.
        for (int frame = 0; frame < 800 && file.length() == 0; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen.scene.render();
            Thread.sleep(10);
        }
        // On failure, the last user message is added to the assertion to show what the tool
        // reported.
        assertTrue(file + " is not written: " + MessageCenter.instance().getLastUserMessage(), file.length() > 0);
    }

    /**
     * Like renderUntil, but for tools that need no frames: it only drains the main looper, for at
     * most 300 passes, about 3 s.
     */
    private static void waitFor(File file) throws InterruptedException {
        for (int wait = 0; wait < 300 && file.length() == 0; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(file + " is not written", file.length() > 0);
    }
}
