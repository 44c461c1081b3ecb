package com.talrerel.osmose.android.activities.fragments.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogController;
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The 3D screen's catalog panel, with the controllers the 3D screen starts for it: it opens on
 * the catalog in the visualization mode, and its bookmarks button switches it to the bookmarks.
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
}
