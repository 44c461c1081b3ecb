/*
 * Robolectric test of CatalogAdapter inside a real RecyclerView. Two catalogs built from temp data
 * are handed over in reverse id order, followed by a third item built from (true, 30), and the
 * list is laid out by hand. The test then checks the row order, the name bound to each row and the
 * last row's height. It also checks that a row click reaches the adapter's listeners with that
 * row's catalog.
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

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogAdapterTest {

    /**
     * Builds a Catalog through its CatalogTempData holder, setting only the id and the name that
     * the assertions depend on.
     */
    private static Catalog catalog(long id, String name) {
        Catalog.CatalogTempData data = new Catalog.CatalogTempData();
        data.id = id;
        data.name = name;
        return new Catalog(data);
    }

    @Test
    public void catalogsAreListedInIdOrderWithTheirNamesAndAClickReportsTheCatalog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it already belongs to the activity
        // when the adapter is given it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        CatalogAdapter adapter = new CatalogAdapter(fragment);
        List<Catalog> selected = new ArrayList<>();
        // Every catalog a row click reports is collected here; the list must end up holding only
        // the clicked catalog.
        adapter.listeners.add(selected::add);
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        Catalog kitchens = catalog(2, "Kitchens");
        Catalog bathrooms = catalog(1, "Bathrooms");
        // Kitchens (id 2) is passed before Bathrooms (id 1), but the assertions below expect them
        // swapped, so the adapter is expected to order catalogs by id, with the third item last.
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.new ListItem(kitchens), adapter.new ListItem(bathrooms), adapter.new ListItem(true, 30))));
        // Idling the paused main looper runs anything the update posted before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView only creates and binds children once it is measured and laid out; 800
        // pixels is tall enough for all three rows to become children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 800);

        assertEquals(3, recycler.getChildCount());
        assertEquals("Bathrooms", ((TextView) recycler.getChildAt(0).findViewById(R.id.item_catalog_name)).getText().toString());
        assertEquals("Kitchens", ((TextView) recycler.getChildAt(1).findViewById(R.id.item_catalog_name)).getText().toString());
        // The third item's row takes the height of 30 it was built with.
        assertEquals(30, recycler.getChildAt(2).getLayoutParams().height);

        // After sorting, row 1 is Kitchens, so its click must report kitchens even though kitchens
        // was passed in first.
        recycler.getChildAt(1).performClick();
        assertEquals(Arrays.asList(kitchens), selected);
    }
}
