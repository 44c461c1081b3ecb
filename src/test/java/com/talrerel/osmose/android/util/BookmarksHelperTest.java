package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrerel.osmose.android.database.LocalDatabase;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.DatabaseApp;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bookmark button: one toggle adds a furniture to the local bookmarks, the next removes it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHelperTest {

    /** The platform answers empty texts, false flags and an enum's first value. */
    @SuppressWarnings("unchecked")
    private static <T> T blank(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
            method.getReturnType() == String.class ? "" : method.getReturnType() == boolean.class ? Boolean.FALSE
                : method.getReturnType().isEnum() ? method.getReturnType().getEnumConstants()[0] : null);
    }

    private static Furniture furniture(long id, boolean room) {
        Furniture.FurnitureTempData data = new Furniture.FurnitureTempData();
        data.initAsEmpty();
        data.id = id;
        data.isRoom = room;
        return new Furniture(data);
    }

    @Test
    public void theToggleAddsThenRemovesAFurnitureAndNeverBookmarksARoom() throws Exception {
        for (Class<?> type : new Class<?>[] {Database.class, LocalDatabase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Model.initialize(blank(ModelApp.class), null, ServiceLocator.initialize((TalrerelApplication) RuntimeEnvironment.getApplication()));
        Database.initialize(new DatabaseApp() {
            @Override
            public boolean isDownloaded() {
                return true;
            }

            @Override
            public boolean useServerDiff() {
                return false;
            }
        });
        LocalDatabase.initialize(RuntimeEnvironment.getApplication());
        SubscriptionHelper subscriptions = new SubscriptionHelper();
        List<Boolean> results = new ArrayList<>();
        Furniture wardrobe = furniture(4, false);

        BookmarksHelper.updateBookmark(wardrobe, subscriptions, results::add, Throwable::printStackTrace);
        assertTrue(BookmarksHelper.isFurnitureBookmarked(wardrobe));
        BookmarksHelper.updateBookmark(wardrobe, subscriptions, results::add, Throwable::printStackTrace);
        assertFalse(BookmarksHelper.isFurnitureBookmarked(wardrobe));

        Furniture room = furniture(6, true);
        BookmarksHelper.updateBookmark(room, subscriptions, results::add, Throwable::printStackTrace);
        assertFalse(BookmarksHelper.isFurnitureBookmarked(room));
        assertEquals(Arrays.asList(true, false, true), results);
    }
}
