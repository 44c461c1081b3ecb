/*
 * Robolectric tests of two list adapters that have no screen test of their own: PhotoAdapter, and
 * ChooserContentAdapter in both its full and its mini form. A shared helper hosts a fragment in a
 * fresh activity and puts the adapter in a RecyclerView as the activity's content. It then fills
 * the adapter, runs the main looper and lays the list out so its rows exist as children. The
 * chooser tests first open the local data store and load the endpoints the themes depend on, then
 * read a table configuration and two of its themes from the data layer.
 */
package com.talrerel.osmose.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.adapters.chooser.ChooserContentAdapter;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list adapters not covered by a screen's test (photos, a chooser's content), each in a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    @After
    public void stop() {
        // Stops the ContentServer stub after each test so that nothing it holds carries over into
        // the next test.
        ContentServer.stop();
    }

    /**
     * commitNow attaches the fragment at once, so requireActivity works in the helper below.
     */
    private static Fragment host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        return fragment;
    }

    /** The adapter's items laid out in a list of the fragment's activity. */
    private static RecyclerView show(Fragment fragment, RecyclerView.Adapter<?> adapter, Runnable fill) {
        // The adapter is set before fill runs, so the update reaches an adapter that is already
        // attached to the list.
        RecyclerView recycler = new RecyclerView(fragment.requireActivity());
        recycler.setLayoutManager(new LinearLayoutManager(fragment.requireActivity()));
        recycler.setAdapter(adapter);
        fragment.requireActivity().setContentView(recycler);
        fill.run();
        // Idling the paused main looper runs any work the update posted, before measuring starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 400 by 2000 pixels makes the RecyclerView create and bind
        // its rows as children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 2000);
        return recycler;
    }

    /**
     * Wraps a Document with the given url into a Photo; only the url differs between the test's
     * photos.
     */
    private static Photo photo(String url) {
        return new Photo(new Document(1, 1, url, 10, 0, 0, "photo", 1, "furniture", Optional.absent(), false));
    }

    @Test
    public void photosAreListedInTheirOrderAtTheGivenSizeAndATapReportsItsUrlAndPosition() {
        Fragment fragment = host();
        List<String> tapped = new ArrayList<>();
        // setItemSize and addListener both return the adapter, so it is configured in one chain;
        // each tap is recorded as its position followed by its url.
        PhotoAdapter adapter = new PhotoAdapter(fragment).setItemSize(50).addListener((url, position) -> tapped.add(position + " " + url));
        // b.png is created with position 1 and a.png with position 0; the tap on row 1 below
        // reports b.png, which shows that rows follow these positions.
        RecyclerView recycler = show(fragment, adapter, () -> adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.createItem(1, photo("http://localhost/b.png")), adapter.createItem(0, photo("http://localhost/a.png"))))));

        assertEquals(2, recycler.getChildCount());
        // The item size of 50 becomes each row's layout height.
        assertEquals(50, recycler.getChildAt(0).getLayoutParams().height);
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById(R.id.item_selection).getVisibility());
        recycler.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1 http://localhost/b.png"), tapped);
    }

    @Test
    public void aChoosersThemesShowUnderTheirSectionHeaderWithTheirPriceAndATapReportsTheChoice() throws Exception {
        // The theme lookups below read from the local store, so it is opened and filled first with
        // the languages, catalogs, categories, furnitures, themes and theme links.
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES,
                APIEndpoint.THEMES, APIEndpoint.THEME_LINKS);
        // Configuration 100 is the table whose themes 400 and 401 are looked up next.
        Configuration table = DataLayer.configurationData().configurationFor(100, Optional.absent());
        Fragment fragment = host();
        ChooserContentAdapter adapter = new ChooserContentAdapter(fragment, table, false);
        List<PartChooserItem> chosen = new ArrayList<>();
        adapter.getMListeners().add(chosen::add);
        PartChooserItem natural = new PartChooserItem(1, (Theme) DataLayer.dressings().specificTheme(400, table).get());
        PartChooserItem dark = new PartChooserItem(1, (Theme) DataLayer.dressings().specificTheme(401, table).get());
        // Both theme items share this header, which becomes the first row of the list.
        ChooserContentAdapter.ChooserHeader header = adapter.contentHeader(new PartChooserItem(1, "Themes"));
        // Dark is passed before Natural, yet the expected rows put Natural first after the header.
        RecyclerView recycler = show(fragment, adapter, () -> adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.contentItem(dark, Optional.of(header)), adapter.contentItem(natural, Optional.of(header))))));

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.item_part_chooser_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Themes", "Natural", "Dark"), titles);
        TextView price = recycler.getChildAt(1).findViewById(R.id.item_part_chooser_price);
        // Row 1 is Natural, which shows its price; Dark, in row 2, hides its price view entirely.
        assertEquals("5.00 EUR", price.getText().toString());
        assertEquals(View.GONE, recycler.getChildAt(2).findViewById(R.id.item_part_chooser_price).getVisibility());

        // Tapping Dark reports it, while tapping the header row afterwards reports nothing, so the
        // list holds only Dark.
        recycler.getChildAt(2).performClick();
        recycler.getChildAt(0).performClick();
        assertEquals(Arrays.asList(dark), chosen);
    }

    @Test
    public void aMiniChoosersThemesShowTheirNames() throws Exception {
        LocalDataStart.open();
        LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOGS, APIEndpoint.CATEGORIES, APIEndpoint.FURNITURES,
                APIEndpoint.THEMES, APIEndpoint.THEME_LINKS);
        Configuration table = DataLayer.configurationData().configurationFor(100, Optional.absent());
        Fragment fragment = host();
        ChooserContentAdapter adapter = new ChooserContentAdapter(fragment, table, false);
        // Mini content is switched on before any item is added, and the item comes without a
        // header, so row 0 is expected to be the theme itself.
        adapter.setMiniContent(true);
        PartChooserItem natural = new PartChooserItem(1, (Theme) DataLayer.dressings().specificTheme(400, table).get());
        RecyclerView recycler = show(fragment, adapter, () -> adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.contentItem(natural, Optional.absent())))));

        assertEquals("Natural", ((TextView) recycler.getChildAt(0).findViewById(R.id.item_part_chooser_title)).getText().toString());
    }
}
