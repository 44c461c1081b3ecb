/*
 * Builds the bookmarks screen over locally stored catalog data with furniture 100 bookmarked. It
 * checks that the cell shows the furniture's name, opens the catalog screen on its datasheet, and
 * removes the bookmark, emptying both storage and the list. A phone-sized run with native graphics
 * checks that the cell's cart and 3d buttons each fit their row on one line. Loading is awaited
 * with settle rather than assumed done.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
    /** The bookmarks screen of the table bookmarked, with its cell listed. */
    private static BookmarksActivity bookmarksOfTheTable() throws Exception {
        LocalDataStart.open();
        // Only the endpoints this list reads are stored; ContentServer is stopped once they are
        // in, before the screen is built.
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES);
        ContentServer.stop();
        // blockingAwait waits until the bookmark is written, so the screen's first load already
        // finds it.
        BookmarkService.bookmarkStorage().addBookmarks(Arrays.asList(100L)).blockingAwait();

        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class)).setup().get();
        RecyclerView recycler = bookmarks.findViewById(R.id.fragment_bookmarks_recycler);
        // The bookmarked furniture, then the list's footer.
        settle(() -> recycler.getAdapter().getItemCount() == 2 && recycler.findViewHolderForAdapterPosition(0) != null);
        return bookmarks;
    }

    @Test
    public void aBookmarkIsListedOpensItsDatasheetAndIsRemoved() throws Exception {
        BookmarksActivity bookmarks = bookmarksOfTheTable();
        RecyclerView recycler = bookmarks.findViewById(R.id.fragment_bookmarks_recycler);
        View cell = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Oak table", ((TextView) cell.findViewById(R.id.item_category_child_name)).getText().toString());

        cell.performClick();
        Intent opened = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Optional.of(100L), ((NavigationItem) opened.getSerializableExtra("CATALOG_ITEM_KEY")).getConfigurationId());

        cell.findViewById(R.id.item_category_child_bookmark).performClick();
        // Before the click the adapter has 2 rows (the cell and the footer); afterwards both the
        // stored bookmarks and the adapter must reach 0, so the footer goes too when nothing is
        // bookmarked.
        settle(() -> BookmarkService.bookmarkStorage().getBookmarks().toList().blockingGet().isEmpty()
            && recycler.getAdapter().getItemCount() == 0);
    }

    /**
     * The qualifiers give a 360 by 640 dp phone, and native graphics measures text as drawn, so
     * getLineCount reflects real wrapping.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookmarksCellShowsItsCartAnd3dButtonsReadableOnAPhone() throws Exception {
        RecyclerView recycler = bookmarksOfTheTable().findViewById(R.id.fragment_bookmarks_recycler);
        // Each of the two buttons of the first cell is awaited in turn until it is laid out, one
        // line high and inside its parent's width.
        for (int id : new int[] {R.id.item_category_child_cart, R.id.item_category_child_visualize}) {
            Button button = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
            // Laid out, its word on one line (text measured as drawn), the button whole in its cell's row.
            settle(() -> !button.isLayoutRequested() && button.isShown() && button.getWidth() > 0 && button.getLineCount() == 1
                && button.getRight() <= ((View) button.getParent()).getWidth());
        }
    }
}
