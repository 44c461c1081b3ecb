package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
    /** Runs the main looper until the background work it waits for has come back. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aBookmarkIsListedOpensItsDatasheetAndIsRemoved() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        ContentServer.stop();
        BookmarkService.bookmarkStorage().addBookmarks(Arrays.asList(100L)).blockingAwait();

        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
        RecyclerView recycler = bookmarks.findViewById(R.id.fragment_bookmarks_recycler);
        // The bookmarked furniture, then the list's footer.
        settle(() -> recycler.getAdapter().getItemCount() == 2 && recycler.findViewHolderForAdapterPosition(0) != null);
        View cell = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Oak table", ((TextView) cell.findViewById(R.id.item_category_child_name)).getText().toString());

        cell.performClick();
        Intent opened = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Optional.of(100L), ((NavigationItem) opened.getSerializableExtra("CATALOG_ITEM_KEY")).getConfigurationId());

        cell.findViewById(R.id.item_category_child_bookmark).performClick();
        settle(() -> BookmarkService.bookmarkStorage().getBookmarks().toList().blockingGet().isEmpty()
            && recycler.getAdapter().getItemCount() == 0);
    }
}
