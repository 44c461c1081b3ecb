package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.core.database.storage.BookmarkStorage;
import com.talrerel.osmose.core.database.storage.StorageManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's bookmarks and cart, kept in the local database. */
@RunWith(RobolectricTestRunner.class)
public class CartAndBookmarksTest {

    @Test
    public void bookmarksAreSavedListedAndDeleted() {
        StorageManager storage = new StorageManager();
        new DatabaseHelper(RuntimeEnvironment.getApplication(), storage, "local.db", 36, true);
        BookmarkStorage bookmarks = storage.bookmarks();

        bookmarks.addBookmarks(Arrays.asList(3L, 5L)).blockingAwait();
        assertEquals(Arrays.asList(3L, 5L), bookmarks.getBookmarks().toList().blockingGet());
        // A furniture bookmarked twice fails the whole batch.
        assertTrue(bookmarks.addBookmarks(Arrays.asList(7L, 5L)).blockingGet() != null);
        assertFalse(bookmarks.isInBookmarks(7L));

        bookmarks.removeBookmarks(Collections.singletonList(3L)).blockingAwait();
        assertFalse(bookmarks.isInBookmarks(3L));
        assertTrue(bookmarks.isInBookmarks(5L));
    }
}
