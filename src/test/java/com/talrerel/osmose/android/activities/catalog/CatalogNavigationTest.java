/*
 * Robolectric tests that walk the catalog screens. Each test first stores the catalog data through
 * storeCatalog, either directly or through tables(), then opens home or the catalog screen. It
 * follows the category, furniture, datasheet, search, see-all, parametric and catalog-list paths,
 * checking the navigation's current item and the names the recycler lists show. Lists bind their
 * rows after the calls that change them, so the helpers wait with settle for adapter counts, bound
 * view holders and replaced list views. next() checks which screen the previous one started and
 * builds it from that intent, so each screen gets the extras its caller set.
 */
package com.talrerel.osmose.android.activities.catalog;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.activities.HomeActivity;
import com.talrerel.osmose.android.activities.HomeActivityTest;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CatalogNavigationTest {
    /** The stand-in's catalogs, categories and furnitures stored, as the splash screen's download leaves them. */
    private static void storeCatalog() throws Exception {
        // The local data is opened before anything is stored in it.
        LocalDataStart.open();
        try {
            LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.COMPANIES, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        } finally {
            // The finally block stops the content server and clears the API's server url even when
            // storing throws, so the tests that follow never reach the server and only read what
            // was stored.
            ContentServer.stop();
            Api.setServerUrl(null);
        }
    }

    /** The names the list shows, once it shows the given count, each scrolled to. */
    private static List<String> names(RecyclerView list, int count, int nameId) throws InterruptedException {
        // Waits until the adapter holds exactly the given count, so rows left from the list's
        // previous content are never read; with a count of 0 the loop reads nothing, and the call
        // only waits for the list to empty.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The loop index changes on each turn and can't be captured by the lambda, so it is
            // copied into an effectively final local.
            int at = i;
            // Rows off screen have no view holder, so each row is scrolled to and waited on before
            // its name is read.
            list.scrollToPosition(at);
            settle(() -> list.findViewHolderForAdapterPosition(at) != null);
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /** The screen's list once it is another than the one given (its navigation showed another item). */
    private static RecyclerView listAfter(Activity screen, RecyclerView previous) throws InterruptedException {
        // A navigation step shows its item in a new RecyclerView, so the test waits for a list
        // instance other than the previous one, comparing by reference; a list merely rebound in
        // place would never end the wait.
        settle(() -> screen.findViewById(R.id.recycler) != null && screen.findViewById(R.id.recycler) != previous);
        return screen.findViewById(R.id.recycler);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the started intent; the class-name check fails plainly
        // if another screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void homeShowsTheCatalogsWhoseCategoriesOpenTheirFurnituresThenTheDatasheetWhichTheScreenLeaves() throws Exception {
        storeCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Button primary = home.findViewById(R.id.fragment_home_primary_button);
        assertEquals("Kitchens", primary.getText().toString());
        assertEquals("Living rooms", ((Button) home.findViewById(R.id.fragment_home_secondary_button)).getText().toString());

        // The primary button opens the first catalog's categories in a panel on home itself,
        // without starting another screen.
        primary.performClick();
        View panel = home.findViewById(R.id.fragment_home_primary_container);
        RecyclerView categories = panel.findViewById(R.id.recycler);
        assertEquals(List.of("Tables", "Chairs"), names(categories, 2, R.id.item_category_name));
        assertTrue(panel.isShown());

        // From home, the category opens in the catalog screen, on its furnitures.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The controller is kept so the screen can be paused, stopped and destroyed at the end
        // while it shows the datasheet.
        ActivityController<CatalogActivity> screen = Robolectric.buildActivity(CatalogActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CatalogActivity catalog = screen.get();
        RecyclerView furnitures = catalog.findViewById(R.id.recycler);
        assertEquals(List.of("Oak table"), names(furnitures, 1, R.id.item_category_child_name));

        // In the catalog screen, the furniture's datasheet is pushed on its navigation.
        furnitures.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The datasheet is added after the click is handled, so the test waits both for its name
        // view and for that view to hold the furniture's name.
        settle(() -> catalog.findViewById(R.id.fragment_datasheet_name) != null
            && "Oak table".contentEquals(((TextView) catalog.findViewById(R.id.fragment_datasheet_name)).getText()));
        NavigationView controller = (NavigationView) catalog.controllerFor(BaseView.ViewKey.CATALOG_IN_ACTIVITY);
        assertEquals(NavigationItem.DisplayMode.DATASHEET, controller.data().navigation.getCurrentItem().displayMode);
        // Two navigation items: the category's furnitures the screen started on, and the datasheet
        // pushed above them.
        assertEquals(2, controller.data().navigation.items.size());

        // The screen is left from the datasheet.
        screen.pause().stop().destroy();
    }

    @Test
    public void homesSearchButtonOpensTheSearchResultsWhoseFieldNarrowsThemAsTyped() throws Exception {
        storeCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fragment_home_search_button).performClick();
        CatalogActivity catalog = next(home, CatalogActivity.class);
        RecyclerView furnitures = catalog.findViewById(R.id.recycler);
        // With no search text the results hold both furnitures of the catalog.
        assertEquals(List.of("Oak table", "Oak chair"), names(furnitures, 2, R.id.item_category_child_name));
        // The results show the catalog's search fields, the simple search first, and the bar's search button.
        assertTrue(catalog.findViewById(R.id.search_panel).isShown());
        assertTrue(catalog.findViewById(R.id.fragment_catalog_search_button).isShown());
        ViewGroup fields = catalog.findViewById(R.id.search_panel_fields);
        // The fields' first child is the label and the second the simple search field, which the
        // test then types into.
        assertEquals("Search", ((TextView) fields.getChildAt(0)).getText().toString());
        TextView simple = (TextView) fields.getChildAt(1);

        simple.setText("chair");
        catalog.findViewById(R.id.search_panel_apply).performClick();
        assertEquals(List.of("Oak chair"), names(furnitures, 1, R.id.item_category_child_name));
        simple.setText("bed");
        catalog.findViewById(R.id.search_panel_apply).performClick();
        // The return value is dropped: with a count of 0 this call only waits until the list is
        // empty, since no furniture matches that text.
        names(furnitures, 0, R.id.item_category_child_name);
        catalog.findViewById(R.id.search_panel_reset).performClick();
        // Reset drops the search text's effect, bringing back both furnitures.
        assertEquals(2, names(furnitures, 2, R.id.item_category_child_name).size());

        // The search button closes the fields, then opens them again.
        catalog.findViewById(R.id.fragment_catalog_search_button).performClick();
        // The main looper is run after each click so that the panel's change of visibility has
        // taken effect when isShown is read.
        ShadowLooper.idleMainLooper();
        assertFalse(catalog.findViewById(R.id.search_panel).isShown());
        catalog.findViewById(R.id.fragment_catalog_search_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(catalog.findViewById(R.id.search_panel).isShown());
    }

    @Test
    public void seeAllListsTheCatalogsFurnituresAndBackStepsThroughItsNavigationThenLeaves() throws Exception {
        storeCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer is opened without animation and the looper run, so its rows are bound and can
        // be read without scrolling.
        home.<DrawerLayout>findViewById(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        RecyclerView drawer = home.findViewById(R.id.navigation_drawer_list);
        // Position 1 of the drawer list is the Catalog entry; it is bound at once, as it lies
        // within the drawer's visible rows.
        assertEquals("Catalog", ((TextView) drawer.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_drawer_title)).getText().toString());
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        CatalogActivity catalog = next(home, CatalogActivity.class);
        NavigationView controller = (NavigationView) catalog.controllerFor(BaseView.ViewKey.CATALOG_IN_ACTIVITY);
        assertEquals(List.of("Tables", "Chairs"), names(catalog.findViewById(R.id.recycler), 2, R.id.item_category_name));

        // The catalog's see all button lists every furniture of its categories; back steps to the categories.
        RecyclerView categories = catalog.findViewById(R.id.recycler);
        catalog.findViewById(R.id.fragment_catalog_see_all_button).performClick();
        // See all replaces the categories list, so the new list is the one listAfter finds.
        RecyclerView all = listAfter(catalog, categories);
        assertEquals(NavigationItem.DisplayMode.ALL_CHILDREN, controller.data().navigation.getCurrentItem().displayMode);
        assertEquals(List.of("Oak table", "Oak chair"), names(all, 2, R.id.item_category_child_name));
        // Back pops the see-all item, and the categories come back in yet another list view.
        catalog.onBackPressed();
        categories = listAfter(catalog, all);
        assertEquals(List.of("Tables", "Chairs"), names(categories, 2, R.id.item_category_name));

        // A category, its furniture's datasheet, then back to the category, the catalog, and out.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        RecyclerView tables = listAfter(catalog, categories);
        assertEquals(List.of("Oak table"), names(tables, 1, R.id.item_category_child_name));
        // The furniture's datasheet is pushed above the category's list.
        tables.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(() -> catalog.findViewById(R.id.fragment_datasheet_name) != null);
        // Back from the datasheet shows the category's furnitures again in a new list.
        catalog.onBackPressed();
        tables = listAfter(catalog, tables);
        assertEquals(List.of("Oak table"), names(tables, 1, R.id.item_category_child_name));
        catalog.onBackPressed();
        assertEquals(List.of("Tables", "Chairs"), names(listAfter(catalog, tables), 2, R.id.item_category_name));
        // The screen still stands on the catalog's categories, the first item of its navigation,
        // so the next back press has nothing left to pop and finishes it.
        assertFalse(catalog.isFinishing());
        catalog.onBackPressed();
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void aParametricCategoryAsksItsDimensionsThenItsDoorCountThenListsTheFurnituresThatFit() throws Exception {
        storeCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The secondary catalog's only category, Sofas, is a parametric one.
        home.findViewById(R.id.fragment_home_secondary_button).performClick();
        RecyclerView categories = home.findViewById(R.id.fragment_home_secondary_container).findViewById(R.id.recycler);
        assertEquals(List.of("Sofas"), names(categories, 1, R.id.item_category_name));
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        CatalogActivity catalog = next(home, CatalogActivity.class);
        NavigationView controller = (NavigationView) catalog.controllerFor(BaseView.ViewKey.CATALOG_IN_ACTIVITY);
        // A parametric category opens on its dimensions grid first; the test waits for the grid
        // before reading the mode.
        settle(() -> catalog.findViewById(R.id.fragment_parametric_dimensions_grid) != null);
        assertEquals(NavigationItem.DisplayMode.PARAMETRIC_DIMENSIONS, controller.data().navigation.getCurrentItem().displayMode);
        ViewGroup grid = catalog.findViewById(R.id.fragment_parametric_dimensions_grid);
        // The grid's first child is the width input.
        TextInputLayout width = (TextInputLayout) grid.getChildAt(0);
        // The inputs start on the catalog's defaults.
        assertEquals("2000", width.getEditText().getText().toString());

        // A width beyond the catalog's range is refused, with its error.
        width.getEditText().setText("5000");
        // Validating a width beyond the range leaves the navigation on the dimensions item and
        // sets the input's error, so no count step is pushed.
        catalog.findViewById(R.id.fragment_parametric_validate).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavigationItem.DisplayMode.PARAMETRIC_DIMENSIONS, controller.data().navigation.getCurrentItem().displayMode);
        assertTrue(width.getError() != null);

        width.getEditText().setText("2000");
        catalog.findViewById(R.id.fragment_parametric_validate).performClick();
        // A width inside the range moves on to the door-count grid.
        settle(() -> catalog.findViewById(R.id.fragment_parametric_itemcount_grid) != null);
        ViewGroup counts = catalog.findViewById(R.id.fragment_parametric_itemcount_grid);
        // 2000 mm with doors of 500 to 1000 mm: 2 to 4 doors.
        assertEquals(3, counts.getChildCount());
        // The first count button holds the lowest count the width allows.
        assertEquals("2", ((Button) counts.getChildAt(0).findViewById(R.id.item_parametric_itemcount_button)).getText().toString());
        counts.getChildAt(0).findViewById(R.id.item_parametric_itemcount_button).performClick();
        // Choosing a count and validating again lists the furnitures that fit these dimensions.
        catalog.findViewById(R.id.fragment_parametric_validate).performClick();

        settle(() -> catalog.findViewById(R.id.recycler) != null);
        assertEquals(List.of("Sofa"), names(catalog.findViewById(R.id.recycler), 1, R.id.item_category_child_name));
        // The controller keeps the choice made: the width typed and the door count tapped.
        ParametricInformation chosen = controller.getParametricInformation().get();
        // A delta of 0 requires the stored width to be exactly the typed value.
        assertEquals(2000, chosen.width, 0);
        assertEquals(2, chosen.doorPanelCount);
    }

    @Test
    public void theCatalogScreenStartingOnTheCatalogListOpensACatalogInPlaceAndGoesBackToTheList() throws Exception {
        storeCatalog();
        // A plain activity is the parent, so the catalog screen is started outside home.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // createStartDisplay makes the catalog screen begin on the list of catalogs.
        CatalogActivity.Navigator.start(parent, NavigationItem.createStartDisplay(parent));
        CatalogActivity catalog = next(parent, CatalogActivity.class);
        RecyclerView catalogs = catalog.findViewById(R.id.recycler);
        // The catalogs, between the list's header and its footer.
        settle(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getItemCount() == 4 && catalogs.findViewHolderForAdapterPosition(2) != null);
        // The wait above also made position 2 bound, so both catalog rows are read without
        // scrolling.
        assertEquals("Kitchens", ((TextView) catalogs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_catalog_name)).getText().toString());
        assertEquals("Living rooms", ((TextView) catalogs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_catalog_name)).getText().toString());

        // Outside home, the catalog is pushed on the screen's own navigation.
        catalogs.findViewHolderForAdapterPosition(2).itemView.performClick();
        NavigationView controller = (NavigationView) catalog.controllerFor(BaseView.ViewKey.CATALOG_IN_ACTIVITY);
        assertEquals(NavigationItem.DisplayMode.DIRECT_CHILDREN, controller.data().navigation.getCurrentItem().displayMode);
        // The catalog's categories appear in a list view other than the catalogs list, which is
        // waited on before names are read.
        settle(() -> catalog.findViewById(R.id.recycler) != catalogs);
        assertEquals(List.of("Sofas"), names(catalog.findViewById(R.id.recycler), 1, R.id.item_category_name));
        // No screen was started by the click: the catalog opened in place.
        assertEquals(null, shadowOf(catalog).getNextStartedActivity());

        // pop returns true when it removed an item; afterwards the catalogs list is the current
        // item again.
        assertTrue(controller.data().navigation.pop());
        assertEquals(NavigationItem.DisplayMode.CATALOGS, controller.data().navigation.getCurrentItem().displayMode);
    }

    /** The catalog screen opened from home on the first category, once its list shows the table. */
    private static CatalogActivity tables() throws Exception {
        storeCatalog();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fragment_home_primary_button).performClick();
        RecyclerView categories = home.findViewById(R.id.fragment_home_primary_container).findViewById(R.id.recycler);
        // The categories are waited on before the first one is clicked, so the click reaches a
        // bound row.
        names(categories, 2, R.id.item_category_name);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        CatalogActivity catalog = next(home, CatalogActivity.class);
        assertEquals(List.of("Oak table"), names(catalog.findViewById(R.id.recycler), 1, R.id.item_category_child_name));
        return catalog;
    }

    /** The given button of the list's first cell, null while the list lays its cells out again. */
    private static View cellButton(RecyclerView list, int id) {
        // The cell is looked up again on each call because rebinding may give position 0 a new
        // view holder, or none for a moment.
        RecyclerView.ViewHolder cell = list.findViewHolderForAdapterPosition(0);
        return cell == null ? null : cell.itemView.findViewById(id);
    }

    @Test
    public void aCellsBookmarkButtonShowsTheBookmarkAddedThenRemovedAsTapped() throws Exception {
        RecyclerView furnitures = tables().findViewById(R.id.recycler);
        // The furniture starts without a bookmark.
        assertFalse(cellButton(furnitures, R.id.item_category_child_bookmark).isSelected());
        cellButton(furnitures, R.id.item_category_child_bookmark).performClick();
        // Each click rebinds the cell, so the test waits for a button to be present before reading
        // its selected state; the second click turns the mark off again.
        settle(() -> cellButton(furnitures, R.id.item_category_child_bookmark) != null && cellButton(furnitures, R.id.item_category_child_bookmark).isSelected());
        cellButton(furnitures, R.id.item_category_child_bookmark).performClick();
        settle(() -> cellButton(furnitures, R.id.item_category_child_bookmark) != null && !cellButton(furnitures, R.id.item_category_child_bookmark).isSelected());
    }

    @Test
    public void aCellsCartButtonTellsTheFurnitureIsAddedOnAPlainBackground() throws Exception {
        CatalogActivity catalog = tables();
        cellButton(catalog.findViewById(R.id.recycler), R.id.item_category_child_cart).performClick();
        ViewGroup overlay = catalog.getOverlayContainer();
        // The cart message is added to the overlay as its only child.
        settle(() -> overlay.getChildCount() == 1);
        ViewGroup message = (ViewGroup) overlay.getChildAt(0);
        assertEquals("Added to cart", ((TextView) message.getChildAt(0)).getText().toString());
        // An opaque background means the message's backing has no transparency for the screen
        // beneath to show through.
        assertTrue(message.getBackground() != null && message.getBackground().getOpacity() == PixelFormat.OPAQUE);
    }

    /** Runs the main thread, the screen drawn at each turn as its frames are (they move the drawer), until done. */
    private static void drawnUntil(Activity screen, BooleanSupplier done) throws InterruptedException {
        View window = screen.getWindow().getDecorView();
        // The bitmap is sized once to the window as it stands at the call, so the window must
        // already be laid out; a zero size makes createBitmap fail.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        settle(() -> {
            // The whole window is drawn before each check of the condition, and the same canvas is
            // reused for every turn.
            window.draw(frame);
            return done.getAsBoolean();
        });
    }

    @Test
    public void theCatalogScreensTitleIsBackOnceTheDrawersProjectsPanelCloses() throws Exception {
        CatalogActivity catalog = tables();
        // The screen's own title is read before the drawer changes it.
        String title = catalog.getTitle().toString();
        DrawerLayout drawerLayout = catalog.findViewById(R.id.drawer_layout);
        // A finger from the screen's left edge opens the drawer, whose Projects entry shows the projects panel, so titled.
        HomeActivityTest.finger(catalog, 1, 200, 250);
        drawnUntil(catalog, () -> drawerLayout.isDrawerOpen(GravityCompat.START));
        // Position 5 of the drawer list is the Projects entry, read without scrolling once the
        // drawer is open.
        View projects = ((RecyclerView) catalog.findViewById(R.id.navigation_drawer_list)).findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Projects", ((TextView) projects.findViewById(R.id.item_drawer_title)).getText().toString());
        HomeActivityTest.touch(catalog, projects);
        // The title becomes Projects once the projects panel is shown.
        settle(() -> "Projects".equals(catalog.getTitle().toString()));

        // A tap beside the drawer closes it: the screen's own title is back.
        HomeActivityTest.finger(catalog, drawerLayout.getWidth() - 10, 200, drawerLayout.getWidth() - 10);
        // The wait ends only when the title read at the start is back.
        drawnUntil(catalog, () -> title.equals(catalog.getTitle().toString()));
        // isDrawerVisible is false only when the drawer is fully closed, not while it is still
        // sliding out.
        assertFalse(drawerLayout.isDrawerVisible(GravityCompat.START));
    }
}
