package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.fragments.datasheet.FurnitureAddClickTest;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorOpeningTest;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler;
import com.talrerel.stubs.ContentServer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The table opened in the 3D screen: a shade picked in the chooser panel its shade point opens, and a theme picked
 * in the panel of the themes button, go on the table, which the scene shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooserPanelPickTest {

    @After
    public void stop() {
        ContentServer.stop();
    }

    @Test
    public void aShadeAndAThemePickedInTheChooserPanelsGoOnTheTable() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.THEMES, APIEndpoint.THEME_LINKS, APIEndpoint.SHADES,
            APIEndpoint.DRESSING_SHADE_LINKS, APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.PRICE_CONFIGURATION,
            APIEndpoint.PRICE_CONFIGURATION_LINK);
        VisualizationScreen screen = ConfiguratorOpeningTest.freeze(new VisualizationScreen(catalog));
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);

        // The table tapped, then its shade point: the panel lists the top's shades; dark oak picked goes on it.
        ConfiguratorOpeningTest.tapOn(screen.scene, table);
        CommandFactory.instance.engine.objectTree.gridHelper.descriptors.add(ConfiguratorOpeningTest.point(table, PoiEventHandler.PoiDisplayType.SHADE));
        int shown = screen.displayed();
        pick(screen, "Dark oak");
        screen.settle(() -> screen.displayed() == shown + 1 && table.shades().values().stream().anyMatch(shade -> shade.name().equals("Dark oak")));
        assertEquals(Collections.singletonList("Dark oak"), table.shades().values().stream().map(Shade::name).collect(Collectors.toList()));

        // The themes button's panel: the dark theme picked becomes the table's.
        screen.click(ButtonsManager.Buttons.THEMES);
        pick(screen, "Dark");
        screen.settle(() -> screen.displayed() == shown + 2 && table.themeInstance().theme().isPresent()
            && "Dark".equals(table.themeInstance().theme().get().name()));
        assertEquals("Dark", table.themeInstance().theme().get().name());
    }

    /** Native graphics: the rows' texts take their font's real height, as the user sees them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShadePointsPanelShowsItsShadesOnTheScreen() throws Exception {
        CatalogActivity catalog = FurnitureAddClickTest.datasheetOf(100, APIEndpoint.SHADES, APIEndpoint.DRESSING_SHADE_LINKS,
            APIEndpoint.ZONES, APIEndpoint.ZONE_LINKS, APIEndpoint.PRICE_CONFIGURATION, APIEndpoint.PRICE_CONFIGURATION_LINK);
        VisualizationScreen screen = ConfiguratorOpeningTest.freeze(new VisualizationScreen(catalog));
        Configuration table = ServiceLocator.configurator().data().getProject().allConfigurations().get(0);
        ConfiguratorOpeningTest.tapOn(screen.scene, table);
        CommandFactory.instance.engine.objectTree.gridHelper.descriptors.add(ConfiguratorOpeningTest.point(table, PoiEventHandler.PoiDisplayType.SHADE));

        // The panel as the screen lays it out: its list shows both shades, each with a size the user can tap.
        Rect shown = new Rect();
        View[] dark = new View[1];
        screen.settle(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            View panel = screen.panel("PartChooserFragmentTag") == null ? null : screen.panel("PartChooserFragmentTag").getView();
            if (panel == null) return false;
            ViewGroup list = panel.findViewById(R.id.fragment_part_chooser_recycler);
            List<String> texts = new ArrayList<>();
            dark[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).getGlobalVisibleRect(shown) && shown.height() > 0) RecapPricesTest.texts(list.getChildAt(i), texts);
                if (texts.contains("Dark oak") && dark[0] == null) dark[0] = list.getChildAt(i);
            }
            // Dark oak's photo, name and price seen whole.
            return texts.contains("Light oak") && dark[0] != null && seenWhole(dark[0], R.id.item_chooser_photo)
                && seenWhole(dark[0], R.id.item_part_chooser_title) && seenWhole(dark[0], R.id.item_part_chooser_price);
        });
        // On the panel's plain background, which lies over none of the screen's buttons.
        View panel = screen.panel("PartChooserFragmentTag").requireView();
        assertEquals(PixelFormat.OPAQUE, panel.getBackground().getOpacity());
        assertTrue(screen.clearOfTheButtons(panel));
        // Touched, dark oak goes on the table.
        screen.touch(dark[0]);
        screen.settle(() -> table.shades().values().stream().anyMatch(shade -> shade.name().equals("Dark oak")));
    }

    /** True when the row's part is seen whole on the screen. */
    private static boolean seenWhole(View row, int part) {
        Rect shown = new Rect();
        View seen = row.findViewById(part);
        return seen.getGlobalVisibleRect(shown) && shown.height() == seen.getHeight() && seen.getHeight() > 0;
    }

    /** The panel's list, laid out on a phone's screen once published, and its item of the text clicked as the user taps it. */
    static void pick(VisualizationScreen screen, String text) throws InterruptedException {
        View[] item = new View[1];
        screen.settle(() -> {
            // The list is published after the panel's animation time, posted on the main looper: its clock moves on.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            View panel = screen.panel("PartChooserFragmentTag") == null ? null : screen.panel("PartChooserFragmentTag").getView();
            if (panel == null) return false;
            panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 480, 800);
            ViewGroup list = panel.findViewById(R.id.fragment_part_chooser_recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                RecapPricesTest.texts(list.getChildAt(i), texts);
                if (texts.contains(text)) item[0] = list.getChildAt(i);
            }
            return item[0] != null;
        });
        item[0].performClick();
        screen.frames();
    }
}
