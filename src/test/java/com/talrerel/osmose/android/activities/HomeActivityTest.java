package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.activities.fragments.home.HomePageFragment;
import com.talrerel.osmose.android.activities.fragments.home.TrendFragment;
import com.talrerel.osmose.android.adapters.HomeSlideAdapterBig;
import com.talrerel.osmose.android.api.AndroidDataManager;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.HomeController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.android.util.views.InteractiveImageView;
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager;
import com.talrerel.osmose.core.controller.api.CacheDownloader;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.server.Trend;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /** The stand-in's catalogs and the given items stored, as the splash screen's download leaves them. */
    private static void storeHome(APIEndpoint... home) throws Exception {
        LocalDataStart.open();
        try {
            LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.COMPANIES, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.DOCUMENTS);
            for (APIEndpoint endpoint : home) {
                AndroidDataManager.INSTANCE.refreshCache(RuntimeEnvironment.getApplication(), CacheDownloader.infoOf(endpoint), false)
                    .blockingSubscribe();
            }
        } finally {
            ContentServer.stop();
            Api.setServerUrl(null);
        }
    }

    /** The screen the activity started next, once its background work has started one. */
    private static Intent nextStarted(HomeActivity home) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            intent = shadowOf(home).getNextStartedActivity();
            if (intent == null) Thread.sleep(10);
        }
        assertTrue(intent != null);
        return intent;
    }

    /** Runs the main thread until the condition holds, 6 s at most; whether it holds. */
    private static boolean settle(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return condition.getAsBoolean();
    }

    /** A finger put down at (x, y), moved in steps to (toX, y) and lifted there: a tap where toX is x. */
    private static void finger(Activity home, float x, float y, float toX) {
        long now = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5 && toX != x; step++) {
            home.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 5, y, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A finger's tap at the middle of what is seen of the view, once it is shown and laid out (home, its drawer's screens, the catalog screen). */
    public static void touch(Activity home, View view) {
        Rect seen = new Rect();
        assertTrue(settle(() -> view.isShown() && !view.isLayoutRequested() && view.getGlobalVisibleRect(seen)));
        finger(home, seen.exactCenterX(), seen.exactCenterY(), seen.exactCenterX());
    }

    private static NavigationItem.DisplayMode displayMode(Intent catalog) {
        assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
        return ((NavigationItem) catalog.getSerializableExtra("CATALOG_ITEM_KEY")).displayMode;
    }

    @Test
    public void homeShowsItsSlidesWhoseShortcutsOpenTheirItemsAndTheDrawerOpensTheSections() throws Exception {
        storeHome(APIEndpoint.HOMEPAGES, APIEndpoint.TRENDS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The pager shows the home page, then the trend with its photo.
        FixedViewPager pager = home.findViewById(R.id.fragment_home_photopager);
        HomeSlideAdapterBig slides = (HomeSlideAdapterBig) pager.getAdapter();
        assertEquals(2, slides.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(slides.getItem(0) instanceof HomePageFragment);
        Fragment trend = slides.getItem(1);
        assertTrue(trend instanceof TrendFragment && trend.getView() instanceof InteractiveImageView);
        HomeController controller = (HomeController) home.controllerFor(BaseView.ViewKey.HOME);
        assertEquals(1, ((Trend) controller.getData().slides.get(0)).photos().size());

        LinearLayout shortcuts = slides.getItem(0).getView().findViewById(R.id.fragment_home_page_shortcuts);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < shortcuts.getChildCount(); i++) titles.add(((Button) shortcuts.getChildAt(i)).getText().toString());
        assertEquals(List.of("Tables", "Oak table", "Trends"), titles);

        // A category shortcut touched opens the catalog screen on the category, a furniture one on its datasheet.
        touch(home, shortcuts.getChildAt(0));
        assertEquals(NavigationItem.DisplayMode.DIRECT_CHILDREN, displayMode(nextStarted(home)));
        touch(home, shortcuts.getChildAt(1));
        assertEquals(NavigationItem.DisplayMode.DATASHEET, displayMode(nextStarted(home)));
        // The next page shortcut shows the next slide.
        touch(home, shortcuts.getChildAt(2));
        assertTrue(settle(() -> pager.getCurrentItem() == 1));

        // The opened drawer titles the screen "Back"; it lists the sections: the cart's and settings'
        // entries open their screens, home's stays on home.
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertEquals("Back", home.getTitle().toString());
        RecyclerView drawer = home.findViewById(R.id.navigation_drawer_list);
        View cart = drawer.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Cart", ((TextView) cart.findViewById(R.id.item_drawer_title)).getText().toString());
        cart.performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        drawer.scrollToPosition(8);
        ShadowLooper.idleMainLooper();
        drawer.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        drawerLayout.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertEquals("", home.getTitle().toString());
        drawer.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        drawer.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFreshHomesSlidesTurnWithATouchOfTheirArrowAndWithASwipe() throws Exception {
        storeHome(APIEndpoint.HOMEPAGES, APIEndpoint.TRENDS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FixedViewPager pager = home.findViewById(R.id.fragment_home_photopager);
        touch(home, home.findViewById(R.id.fragment_home_next_icon));
        assertTrue(settle(() -> pager.getCurrentItem() == 1));

        // A finger swiped from the slides' left to their right shows the previous slide.
        Rect slides = new Rect();
        pager.getGlobalVisibleRect(slides);
        finger(home, slides.left + slides.width() / 5f, slides.exactCenterY(), slides.right - slides.width() / 5f);
        assertTrue(settle(() -> pager.getCurrentItem() == 0));
    }

    @Test
    public void aPanelOfHomesButtonsClosesWithATapBesideIt() throws Exception {
        storeHome();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        touch(home, home.findViewById(R.id.fragment_home_secondary_button));
        View panel = home.findViewById(R.id.fragment_home_secondary_container);
        Rect at = new Rect(), dim = new Rect();
        assertTrue(settle(() -> panel.isShown() && panel.getTranslationY() == 0 && panel.getGlobalVisibleRect(at)));

        // The dimmed home above the panel, touched, closes it.
        home.findViewById(R.id.fragment_home_dim).getGlobalVisibleRect(dim);
        finger(home, dim.exactCenterX(), (dim.top + at.top) / 2f, dim.exactCenterX());
        assertTrue(settle(() -> !panel.isShown()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutHomePagesNorTrendsHomeShowsItsDefaultBackgroundInPlaceOfTheSlides() throws Exception {
        storeHome();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_home_photopager).getVisibility());
        assertTrue(home.findViewById(R.id.fragment_home_default_background).isShown());
    }

    @Test
    public void homesHelpMenuShowsItsHelpWhichItsCloseButtonCloses() throws Exception {
        storeHome();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_open_help);
        View screen = home.getWindow().getDecorView();
        TextView text = screen.findViewById(R.id.showcase_main_text);
        assertTrue(text != null && text.isShown());
        assertEquals(home.getString(R.string.sentence_help_home), text.getText().toString());

        screen.findViewById(R.id.showcase_close_button).performClick();
        assertNull(screen.findViewById(R.id.showcase_main_text));
    }
}
