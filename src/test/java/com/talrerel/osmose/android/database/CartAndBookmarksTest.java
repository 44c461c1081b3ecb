/*
 * Exercises the bookmark and cart storages on the local database that LocalDataStart.open
 * prepares. Bookmarks are added, checked and removed by furniture id. Then catalog endpoints are
 * stored and the content server stopped, and a project's configuration is put in the cart, its
 * quantity updated and the cart cleared. The single test relies on this order, since the cart
 * needs furniture 100 from the stored catalog.
 */
package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.database.storage.BookmarkStorage;
import com.talrerel.osmose.core.database.storage.CartStorage;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's bookmarks and cart, kept in the local database the app's start opens. */
@RunWith(RobolectricTestRunner.class)
public class CartAndBookmarksTest {

    @Test
    public void bookmarksAndCartItemsAreSavedListedUpdatedAndDeleted() throws Exception {
        // open must run before any storage is requested.
        LocalDataStart.open();

        BookmarkStorage bookmarks = BookmarkService.bookmarkStorage();
        bookmarks.addBookmarks(Arrays.asList(3L, 5L)).blockingAwait();
        // The ids come back in insertion order: 3 then 5.
        assertEquals(Arrays.asList(3L, 5L), bookmarks.getBookmarks().toList().blockingGet());
        // A furniture bookmarked twice fails the whole batch.
        assertTrue(bookmarks.addBookmarks(Arrays.asList(7L, 5L)).blockingGet() != null);
        assertFalse(bookmarks.isInBookmarks(7L));
        bookmarks.removeBookmarks(Collections.singletonList(3L)).blockingAwait();
        assertFalse(bookmarks.isInBookmarks(3L));
        assertTrue(bookmarks.isInBookmarks(5L));

        // The cart keeps configurations of the catalog's furniture, downloaded from the content server's stand-in.
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.FURNITURE_VARIANTS, APIEndpoint.FURNITURE_VARIANT_LINKS);
        // The server is stopped once the endpoints are stored, so everything below reads only the
        // database.
        ContentServer.stop();
        Configuration configuration = DataLayer.configurationData().configurationFor(100, Optional.absent());
        Project project = new Project();
        project.setName("Bedroom");
        // addConfiguration returns the id the project gives the configuration, which is then used
        // to fetch it back for the recap view.
        long instanceId = project.addConfiguration(configuration);
        ProjectRecapView item = ProjectRecapView.classicUsage(project.getConfiguration(instanceId, false).get(), project);
        // The quantity starts at 1; the later change to 3 shows that update rewrites the stored
        // item instead of adding a second one.
        item.setQuantity(1);

        CartStorage cart = Database.storage().cart$mensodemo();
        cart.create(Collections.singletonList(new RecapViewsByProject(project, Collections.singletonList(item))),
            Optional.absent(), false).blockingAwait();
        item.setQuantity(3);
        cart.update(item).blockingAwait();
        // Exactly one item with quantity 3 is expected after the update.
        List<ProjectRecapView> items = cart.items().toList().blockingGet();
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).getQuantity());

        cart.clearCart().blockingAwait();
        assertTrue(cart.items().toList().blockingGet().isEmpty());
        // The cart's hidden project goes with its last item.
        assertNull(DataLayer.projects().getProjectNow(project.id()));
    }
}
