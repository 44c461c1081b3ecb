/*
 * Opens a stored catalog's furniture in CatalogActivity's datasheet and checks its bookmark
 * button, its album's full-screen view, and its price, variant and value rows. datasheetOf stores
 * the local data and then calls openDatasheet, which reads the furniture, starts the catalog
 * screen from a plain parent activity and waits for the datasheet. Tests wait through settle for
 * views and stored state to appear before checking them. The content server is stopped after every
 * test.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.CatalogActivity;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.android.util.BookmarksHelper;
import com.talrerel.osmose.android.util.views.BookmarkButton;
import com.google.common.primitives.Ints;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.stubs.ContentServer;


import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A furniture's datasheet in the catalog screen: its bookmark button bookmarks the furniture, then
 * removes the bookmark; a photo of its album opens the album full screen. (Its add click, which
 * starts the 3D screen, is VisualizationScreen's, checked by VisualizationActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class FurnitureAddClickTest {
    @After
    public void stop() {
        // Runs after each test, so a server left running does not carry into the next one.
        ContentServer.stop();
    }

    /** The stored catalog's furniture of the id, in the catalog screen's datasheet; the endpoints given are stored too. */
    public static CatalogActivity datasheetOf(long furnitureId, APIEndpoint... more) throws Exception {
        // The nine base endpoints come first and ObjectArrays.concat appends the extra ones; with
        // the four extras of the prices test, thirteen endpoints are stored.
        LocalDataStart.open();
        LocalDataStart.store(com.google.common.collect.ObjectArrays.concat(new APIEndpoint[] {APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS,
            APIEndpoint.COMPANIES, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES,
            APIEndpoint.STRUCTURES, APIEndpoint.DOCUMENTS}, more, APIEndpoint.class));
        return openDatasheet(furnitureId);
    }

    /** The stored catalog's furniture of the id, in the catalog screen's datasheet. */
    public static CatalogActivity openDatasheet(long furnitureId) throws Exception {
        // Reads the furniture from the data layer, so its endpoints must already be stored, as
        // datasheetOf does first.
        Furniture table = DataLayer.Companion.furnitures().getFurniture(furnitureId);
        // A plain parent activity receives the catalog screen's start. Its intent is then taken
        // from the parent's shadow and used to build the CatalogActivity, since Robolectric
        // records started activities rather than launching them.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        CatalogActivity.Navigator.start(parent, NavigationItem.forFurniture(table, Optional.absent()));
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, shadowOf(parent).getNextStartedActivity()).setup().get();
        // Returns only once the datasheet's name view exists.
        settle(() -> catalog.findViewById(R.id.fragment_datasheet_name) != null);
        return catalog;
    }

    @Test
    public void theDatasheetsBookmarkButtonAddsTheBookmarkThenRemovesIt() throws Exception {
        CatalogActivity catalog = datasheetOf(100);
        Furniture table = DataLayer.Companion.furnitures().getFurniture(100);
        BookmarkButton button = catalog.findViewById(R.id.fragment_datasheet_bookmark);
        // After each click, both the stored bookmark and the button's state_bookmarked drawable
        // state are checked, so the button and the store must agree.
        button.performClick();
        settle(() -> BookmarksHelper.isFurnitureBookmarked(table) && Ints.contains(button.getDrawableState(), R.attr.state_bookmarked));
        // The bookmarked furniture's button now removes its bookmark.
        button.performClick();
        settle(() -> !BookmarksHelper.isFurnitureBookmarked(table) && !Ints.contains(button.getDrawableState(), R.attr.state_bookmarked));
    }

    @Test
    public void aPhotoOfTheDatasheetsAlbumOpensTheAlbumFullScreenAtItWhichATapCloses() throws Exception {
        CatalogActivity catalog = datasheetOf(100);
        settle(() -> catalog.findViewById(R.id.fragment_description_album_recycler) != null);
        RecyclerView album = catalog.findViewById(R.id.fragment_description_album_recycler);
        // The table's two photos (the second beside the first, out of the screen until scrolled to), each drawn.
        settle(() -> album.getAdapter().getItemCount() == 2);
        album.scrollToPosition(1);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder,
        // hence the wait after scrolling.
        settle(() -> album.findViewHolderForAdapterPosition(1) != null);
        ImageView photo = album.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_simple_photo_photo);
        // A BitmapDrawable marks the loaded photo; the size check then shows it was laid out with
        // room to show.
        settle(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertTrue(photo.getWidth() > 0 && photo.getHeight() > 0);

        album.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The full-screen album is found by its fragment tag; the later wait for the same tag to
        // be gone shows that the tap closed it.
        settle(() -> catalog.getSupportFragmentManager().findFragmentByTag("FullscreenAlbumFragmentTag") != null);
        Fragment fullScreen = catalog.getSupportFragmentManager().findFragmentByTag("FullscreenAlbumFragmentTag");
        ViewPager pager = fullScreen.requireView().findViewById(R.id.fragment_fullscreen_album_pager);
        // The album's two photos, paged at the one tapped.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager's page for position 1 is found by its tag 1, the tapped photo's position.
        ImageView page = pager.findViewWithTag(1).findViewById(R.id.item_simple_photo_photo);
        settle(() -> page.getDrawable() instanceof BitmapDrawable);
        // Opaque: the datasheet under it is not seen around the photo.
        Drawable background = fullScreen.requireView().getBackground();
        assertTrue(background != null && background.getOpacity() == PixelFormat.OPAQUE);

        // A click on the fragment's root view is expected to remove it.
        fullScreen.requireView().performClick();
        settle(() -> catalog.getSupportFragmentManager().findFragmentByTag("FullscreenAlbumFragmentTag") == null);
    }

    @Test
    public void theDatasheetShowsThePricesReferenceValuesAndVariantsOfTheFurniture() throws Exception {
        // Adds the variant and product-sheet endpoints to the stored data, which the price,
        // variant and value rows below are checked against.
        CatalogActivity catalog = datasheetOf(100, APIEndpoint.FURNITURE_VARIANTS, APIEndpoint.FURNITURE_VARIANT_LINKS,
            APIEndpoint.PRODUCT_SHEET_FIELDS, APIEndpoint.DYNAMIC_FIELD_LINKS);
        RecyclerView tabs = catalog.findViewById(R.id.fragment_description_recycler);
        // The catalog's tabs: the album, the price and variants, the values, the collection.
        settle(() -> tabs.getAdapter().getItemCount() == 7);
        // Position 3 is the row with the price, the variant spinner and the name; the spinner is
        // the first child of the first buttons container.
        tabs.scrollToPosition(3);
        settle(() -> tabs.findViewHolderForAdapterPosition(3) != null);
        View details = tabs.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("200.00 EUR", ((TextView) details.findViewById(R.id.fragment_description_details_price)).getText().toString());
        Spinner variants = (Spinner) ((ViewGroup) details.findViewById(R.id.fragment_description_details_buttons_container_1)).getChildAt(0);
        assertEquals(2, variants.getAdapter().getCount());
        assertEquals("Small", variants.getSelectedItem().toString());
        TextView name = details.findViewById(R.id.fragment_description_details_name);
        assertEquals("Oak table (Small)", name.getText().toString());
        // The variant chosen names the furniture.
        ShadowLooper.idleMainLooper();
        variants.setSelection(1);
        // Looks the row up again on each check rather than reusing details, so a rebound holder at
        // position 3 is still read.
        settle(() -> "Oak table (Large)".equals(((TextView) tabs.findViewHolderForAdapterPosition(3).itemView
            .findViewById(R.id.fragment_description_details_name)).getText().toString()));

        tabs.scrollToPosition(4);
        settle(() -> tabs.findViewHolderForAdapterPosition(4) != null);
        View values = tabs.findViewHolderForAdapterPosition(4).itemView;
        List<String> lines = new ArrayList<>();
        // The first column's rows are read before the second's, so the expected list is the first
        // column's lines followed by the second column's.
        for (int column : new int[] {R.id.fragment_description_details_moreinfo_container, R.id.fragment_description_details_moreinfo_container2}) {
            ViewGroup rows = values.findViewById(column);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                // A space between the label and its value.
                settle(() -> row.findViewById(R.id.fragment_description_details_moreinfo_value).getLeft()
                    > row.findViewById(R.id.fragment_description_details_moreinfo_label).getRight());
                // Each line is the label and the value joined by one space, e.g. "Width 80 cm".
                lines.add(((TextView) rows.getChildAt(i).findViewById(R.id.fragment_description_details_moreinfo_label)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.fragment_description_details_moreinfo_value)).getText());
            }
        }
        assertEquals(List.of("Reference TAB-100", "Width 80 cm", "Height 75 cm", "Depth 60 cm", "Wood Oak"), lines);
    }
}
