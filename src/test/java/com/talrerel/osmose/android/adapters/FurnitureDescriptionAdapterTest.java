/*
 * Robolectric test of FurnitureDescriptionAdapter. Four content sections with different tabs, plus
 * a header, are handed over out of order and the list is laid out. A bind callback given to the
 * adapter records, for each bound section, which holder class bound it and the section's tab. The
 * recorded list therefore shows both the order of the sections and the holder chosen for each tab;
 * the header adds to the item count but never reaches the callback. The test also checks that
 * FurnitureDescViews compare equal only when both tab and index match.
 */
package com.talrerel.osmose.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter.FurnitureDescViews;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FurnitureDescriptionAdapterTest {

    @Test
    public void sectionsAreOrderedByIndexAndBoundThroughTheHolderOfTheirType() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        List<Object> bound = new ArrayList<>();
        // The callback receives the holder and the section view; recording the holder's class and
        // the view's type is enough to tell which holder type each tab gets.
        FurnitureDescriptionAdapter adapter = new FurnitureDescriptionAdapter(fragment,
                (holder, view) -> bound.add(Arrays.asList(holder.getClass(), view.getType())));
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        // Indexes run 3, 0, 1, 2 here; the expected bound order follows the indexes 0, 1, 2, 3
        // rather than the order given.
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.contentItem(new FurnitureDescViews(FurnitureDescTabs.FULL_DESC, 3)),
                adapter.contentItem(new FurnitureDescViews(FurnitureDescTabs.DETAILS, 0)),
                adapter.contentItem(new FurnitureDescViews(FurnitureDescTabs.DIVIDER, 1)),
                adapter.contentItem(new FurnitureDescViews(FurnitureDescTabs.DETAILS_MORE, 2)),
                adapter.header(10))));
        shadowOf(Looper.getMainLooper()).idle();
        // A height of 2000 pixels lets every section be laid out and so bound by the RecyclerView.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 2000);

        assertEquals(Arrays.asList(
                Arrays.asList(FurnitureDescriptionAdapter.DetailsView.class, FurnitureDescTabs.DETAILS),
                Arrays.asList(FurnitureDescriptionAdapter.DividerView.class, FurnitureDescTabs.DIVIDER),
                Arrays.asList(FurnitureDescriptionAdapter.DetailsMoreInfoView.class, FurnitureDescTabs.DETAILS_MORE),
                Arrays.asList(FurnitureDescriptionAdapter.FullDescView.class, FurnitureDescTabs.FULL_DESC)), bound);
        // Five items means the four sections plus the header, which is counted even though it is
        // absent from the bound list.
        assertEquals(5, adapter.getItemCount());
        // Same tab and same index are equal; the next line shows that the same index with a
        // different tab is not.
        assertTrue(new FurnitureDescViews(FurnitureDescTabs.ALBUM, 4).equals(new FurnitureDescViews(FurnitureDescTabs.ALBUM, 4)));
        assertTrue(!new FurnitureDescViews(FurnitureDescTabs.ALBUM, 4).equals(new FurnitureDescViews(FurnitureDescTabs.DIVIDER, 4)));
    }
}
