package com.talrerel.osmose.android.activities.settings;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter.FurnitureDescViews;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter;
import com.talrerel.osmose.android.presentation.loading.LoadingCallback;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A furniture's datasheet through the datasheet controllers a screen starts (in its own screen
 * and in the 3D screen): its configuration loaded with the tabs its catalog lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DatasheetControllerTest {
    public static class DatasheetScreen extends BaseActivity {
        @Override
        public List<ViewKey> startedControllers() {
            List<ViewKey> keys = super.startedControllers();
            keys.add(ViewKey.DATASHEET_IN_ACTIVITY);
            keys.add(ViewKey.DATASHEET_IN_VISUALIZATION);
            return keys;
        }
    }

    @After
    public void stop() {
        ContentServer.stop();
    }

    private static List<FurnitureDescTabs> tabsOf(AlbumPresenter datasheet) {
        List<FurnitureDescTabs> tabs = new ArrayList<>();
        for (FurnitureDescViews item : datasheet.getData().getItems()) tabs.add(item.getType());
        return tabs;
    }

    @Test
    public void aFurnituresDatasheetLoadsItsConfigurationAndTheCatalogsTabs() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.STRUCTURES);
        DatasheetScreen screen = Robolectric.buildActivity(DatasheetScreen.class).setup().get();
        AlbumPresenter datasheet = (AlbumPresenter) screen.controllerFor(ViewKey.DATASHEET_IN_ACTIVITY);
        int[] retries = {0};
        datasheet.attachListener((LoadingCallback) () -> retries[0]++);

        datasheet.setFurnitureId(100, null);
        settle(() -> datasheet.getData().isLoaded());
        assertEquals("Oak table", datasheet.getData().configuration.furniture().name());
        // The stand-in's catalog lists the album (the table has no photo here), details and more details tabs: a divider, the
        // details, the values (its reference, dimensions), the description (its collection), a divider.
        List<FurnitureDescTabs> tabs = List.of(FurnitureDescTabs.DIVIDER, FurnitureDescTabs.DETAILS, FurnitureDescTabs.DETAILS_MORE,
            FurnitureDescTabs.FULL_DESC, FurnitureDescTabs.DIVIDER);
        assertEquals(tabs, tabsOf(datasheet));
        assertEquals(1, retries[0]);

        // The 3D button shows in the datasheet's own screen, not in the 3D screen's.
        assertTrue(datasheet.authorize3dButton());
        assertFalse(((AlbumPresenter) screen.controllerFor(ViewKey.DATASHEET_IN_VISUALIZATION)).authorize3dButton());

        // Its saved state reopens the same furniture, its tabs rebuilt rather than added again.
        Bundle saved = new Bundle();
        ((DatasheetControllerImpl) datasheet).onSave(saved);
        ((DatasheetControllerImpl) datasheet).onRestore(saved);
        settle(() -> datasheet.getData().isLoaded());
        assertEquals(Long.valueOf(100), datasheet.getData().getFurnitureId());
        assertEquals(tabs, tabsOf(datasheet));
    }
}
