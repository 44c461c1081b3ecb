/*
 * Toggles a furniture's bookmark twice through BookmarksHelper.updateBookmark, and checks both the
 * stored state (isFurnitureBookmarked) and each Boolean handed to the result callback. It then
 * toggles a room the same way. The bookmarks go to the local database, which the test opens before
 * any toggle.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmark button: one toggle adds a furniture to the local bookmarks, the next removes it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHelperTest {

    /**
     * Starts from empty temp data so that the only fields that differ are the id and the room
     * flag.
     */
    private static Furniture furniture(long id, boolean room) {
        Furniture.FurnitureTempData data = new Furniture.FurnitureTempData();
        data.initAsEmpty();
        data.id = id;
        data.isRoom = room;
        return new Furniture(data);
    }

    @Test
    public void theToggleAddsThenRemovesAFurnitureAndNeverBookmarksARoom() throws Exception {
        // The local data store is opened first, since updateBookmark and isFurnitureBookmarked
        // read and write it.
        LocalDataStart.open();
        SubscriptionHelper subscriptions = new SubscriptionHelper();
        List<Boolean> results = new ArrayList<>();
        Furniture wardrobe = furniture(4, false);

        // Each toggle hands one Boolean to results::add; errors only get printed, so a failure
        // shows up in the assertions that follow.
        BookmarksHelper.updateBookmark(wardrobe, subscriptions, results::add, Throwable::printStackTrace);
        assertTrue(BookmarksHelper.isFurnitureBookmarked(wardrobe));
        BookmarksHelper.updateBookmark(wardrobe, subscriptions, results::add, Throwable::printStackTrace);
        assertFalse(BookmarksHelper.isFurnitureBookmarked(wardrobe));

        Furniture room = furniture(6, true);
        // The room goes through the same call, but no bookmark is stored for it.
        BookmarksHelper.updateBookmark(room, subscriptions, results::add, Throwable::printStackTrace);
        assertFalse(BookmarksHelper.isFurnitureBookmarked(room));
        // The values are add gives true, remove gives false, and the room gives true even though
        // nothing was stored, so the callback value alone does not give the stored state.
        assertEquals(Arrays.asList(true, false, true), results);
    }
}
