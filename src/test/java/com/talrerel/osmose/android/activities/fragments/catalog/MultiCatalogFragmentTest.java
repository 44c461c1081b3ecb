package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 3D screen's catalog panel, with the controllers the 3D screen starts for it: it opens on
 * the catalog in the visualization mode, and its bookmarks button switches it to the bookmarks. Opened by the 3D
 * screen's Add furniture from the app's start, as the user touches it: its words read whole (native graphics, the
 * texts' real sizes), and a table's cell buttons reached above its Back/Search bar; its search's result seen and
 * touched below its open fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCatalogFragmentTest {
    public static class PanelScreen extends BaseActivity {
        @Override
        public List<ViewKey> startedControllers() {
            List<ViewKey> keys = super.startedControllers();
            keys.add(ViewKey.BOOKMARKS_IN_VISUALIZATION);
            keys.add(ViewKey.CATALOG_IN_VISUALIZATION);
            keys.add(ViewKey.COLLECTION_IN_VISUALIZATION);
            keys.add(ViewKey.MULTI_CATALOG_IN_VISUALIZATION);
            return keys;
        }
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    @Test
    public void thePanelOpensOnTheCatalogAndItsButtonSwitchesToTheBookmarks() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.COMPANIES, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        PanelScreen screen = Robolectric.buildActivity(PanelScreen.class).setup().get();
        MultiCatalogFragment panel = new MultiCatalogFragment();
        Bundle arguments = new Bundle();
        BaseFragment.initializeArgs(arguments, BaseFragment.FragmentOpeningMode.NORMAL, ViewKey.MULTI_CATALOG_IN_VISUALIZATION);
        panel.setArguments(arguments);
        screen.setFragment(panel, "MultiCatalogFragmentTag");
        ShadowLooper.idleMainLooper();

        NavigationView catalog = (NavigationView) screen.controllerFor(ViewKey.CATALOG_IN_VISUALIZATION);
        assertEquals(NavigationView.NavigationMode.VISUALIZATION, catalog.getNavigationMode());
        assertTrue(catalog.data().navigation.getCurrentItem() != null);
        // Opened on no collection: no collection tab.
        assertEquals(View.GONE, screen.findViewById(R.id.multi_catalog_collection_button).getVisibility());
        assertTrue(screen.findViewById(R.id.multi_catalog_main_button).isActivated());

        screen.findViewById(R.id.multi_catalog_bookmarks_button).performClick();
        ShadowLooper.idleMainLooper();
        MultiCatalogController multi = (MultiCatalogController) screen.controllerFor(ViewKey.MULTI_CATALOG_IN_VISUALIZATION);
        assertEquals(MultiCatalogTab.BOOKMARKS, multi.getTab());
        NavigationView bookmarks = (NavigationView) screen.controllerFor(ViewKey.BOOKMARKS_IN_VISUALIZATION);
        assertEquals(NavigationItem.DisplayMode.BOOKMARKS, bookmarks.data().navigation.getCurrentItem().displayMode);
        assertTrue(screen.findViewById(R.id.multi_catalog_bookmarks_button).isActivated());
    }

    /** The panel's list once it shows laid out rows holding the view of the id (its navigation reached them). */
    private static RecyclerView listOf(VisualizationScreen screen, int rowPart) throws InterruptedException {
        RecyclerView[] list = {null};
        screen.settle(() -> {
            View panel = screen.panel("MultiCatalogFragmentTag") == null ? null : screen.panel("MultiCatalogFragmentTag").getView();
            list[0] = panel == null ? null : panel.findViewById(R.id.recycler);
            return list[0] != null && list[0].getChildCount() > 0 && list[0].getChildAt(0).findViewById(rowPart) != null
                && !list[0].isLayoutRequested();
        });
        return list[0];
    }

    /** True when the view is seen whole on the screen, not under the panel's Back/Search bar. */
    private static boolean seenWhole(VisualizationScreen screen, View view) {
        Rect seen = new Rect(), bar = new Rect();
        return view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight() && !(screen.activity.findViewById(
            R.id.fragment_catalog_buttons).getGlobalVisibleRect(bar) && Rect.intersects(seen, bar));
    }

    /**
     * The 3D screen's Add furniture panel touched to the first catalog's categories (both rows, and the bar's words, seen
     * whole), then to its tables, whose list a finger scrolls to its end: the table's cell button of the id, seen whole.
     */
    public static View tableCellButton(VisualizationScreen screen, int id) throws InterruptedException {
        screen.touch(ButtonsManager.Buttons.ADD_FURNITURE);
        screen.touch(listOf(screen, R.id.item_catalog_name).getChildAt(0));
        RecyclerView categories = listOf(screen, R.id.item_category_name);
        screen.settle(() -> categories.getChildCount() == 2 && seenWhole(screen, categories.getChildAt(0))
            && seenWhole(screen, categories.getChildAt(1)) && VisualizationScreen.readWhole(screen.activity.findViewById(R.id.fragment_catalog_see_all_button))
            && VisualizationScreen.readWhole(screen.activity.findViewById(R.id.fragment_catalog_search_button)));
        screen.touch(categories.getChildAt(0));
        RecyclerView tables = listOf(screen, id);
        screen.dragUp(tables, tables.getHeight() / 2);
        View button = tables.getChildAt(0).findViewById(id);
        screen.settle(() -> tables.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && seenWhole(screen, button) && VisualizationScreen.readWhole((TextView) button));
        return button;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTablesDisplayIn3dInTheAddFurniturePanelAddsItToTheProject() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        screen.touch(tableCellButton(screen, R.id.item_category_child_visualize));
        screen.settle(() -> ServiceLocator.configurator().data().getProject().allConfigurations().size() == 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTablesAddToCartInTheAddFurniturePanelTellsItIsAdded() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        screen.touch(tableCellButton(screen, R.id.item_category_child_cart));
        ViewGroup overlay = screen.activity.getOverlayContainer();
        screen.settle(() -> overlay.getChildCount() == 1);
        assertEquals("Added to cart", ((TextView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** A second of frames drawn 16 ms apart, as the display draws them: Robolectric draws none, so a scroll's fling never ends. */
    private static void drawFrames(VisualizationScreen screen) {
        View root = screen.activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /**
     * The Add furniture panel's search from its bar's Search on the first catalog: a name typed in its field, the fields
     * dragged up to their own Search (its word whole) and that touched; the one furniture found is seen below the fields
     * still open, and touched there opens its datasheet.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSearchInTheAddFurniturePanelShowsItsResultBelowItsOpenFieldsWhereItIsTouched() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        screen.touch(ButtonsManager.Buttons.ADD_FURNITURE);
        screen.touch(listOf(screen, R.id.item_catalog_name).getChildAt(0));
        listOf(screen, R.id.item_category_name);
        screen.touch(screen.activity.findViewById(R.id.fragment_catalog_search_button));
        View fields = screen.activity.findViewById(R.id.search_panel);
        ViewGroup grid = screen.activity.findViewById(R.id.search_panel_fields);
        screen.settle(() -> fields.isShown() && grid.getChildCount() == 2);
        ((TextView) grid.getChildAt(1)).setText("chair");
        screen.dragUp(fields, fields.getHeight());
        drawFrames(screen);
        TextView search = screen.activity.findViewById(R.id.search_panel_apply);
        screen.settle(() -> seenWhole(screen, search) && VisualizationScreen.readWhole(search));
        screen.touch(search);

        RecyclerView[] results = {null};
        screen.settle(() -> {
            results[0] = screen.panel("MultiCatalogFragmentTag").getView().findViewById(R.id.recycler);
            return results[0].getChildCount() == 1 && !results[0].isLayoutRequested() && "Oak chair".contentEquals(
                ((TextView) results[0].getChildAt(0).findViewById(R.id.item_category_child_name)).getText());
        });
        screen.dragUp(results[0], results[0].getHeight());
        TextView chair = results[0].getChildAt(0).findViewById(R.id.item_category_child_name);
        screen.settle(() -> results[0].getScrollState() == RecyclerView.SCROLL_STATE_IDLE && seenWhole(screen, chair));
        screen.touch(chair);
        screen.settle(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        CatalogActivity datasheet = Robolectric.buildActivity(CatalogActivity.class, shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        screen.settle(() -> datasheet.findViewById(R.id.fragment_datasheet_name) != null
            && "Oak chair".contentEquals(((TextView) datasheet.findViewById(R.id.fragment_datasheet_name)).getText()));
        assertTrue(fields.isShown());
    }
}
