/*
 * Checks that three product details, added through the datasheet into a DETAILS_MORE row of
 * FurnitureDescriptionAdapter, are split between the row's two columns: the first two in the first
 * column and the last in the second. The adapter's bind callback adds the rows and records each
 * holder. After a real measure and layout, the test reads both columns back as "label value"
 * strings.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter;
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter.DetailsMoreInfoView;
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter.FurnitureDescViews;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatasheetFragmentViewTest {

    @Test
    public void productDetailsFillTheFirstColumnUpToTheMiddleThenTheSecond() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow adds the fragment synchronously, so it is already added to the activity when
        // the adapter is built with it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        DatasheetFragmentView datasheet = new DatasheetFragmentView();
        datasheet.attach(new FrameLayout(activity), null);
        List<String> labels = Arrays.asList("Width", "Height", "Depth");
        List<DetailsMoreInfoView> holders = new ArrayList<>();
        // Called with each bound holder: the holder is kept for the assertions and the three
        // details are added to it. Row i gets the value (i + 1) + "0 cm", giving Width 10 cm,
        // Height 20 cm and Depth 30 cm.
        FurnitureDescriptionAdapter adapter = new FurnitureDescriptionAdapter(fragment, (holder, view) -> {
            DetailsMoreInfoView details = (DetailsMoreInfoView) holder;
            holders.add(details);
            for (int i = 0; i < labels.size(); i++) {
                ViewGroup column = DatasheetFragmentView.Companion.getContainer(details, true, 1, i);
                datasheet.addDetailWithResIcon(column, labels.get(i), 0, (i + 1) + "0 cm", true);
            }
        });
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // The single item is wrapped in a resizable ArrayList rather than left as the fixed-size
        // Arrays.asList view.
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.contentItem(new FurnitureDescViews(FurnitureDescTabs.DETAILS_MORE, 0)))));
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView binds its holders only when it is laid out. Without this exact 600 by 2000
        // measure and layout the callback would not run, and holders.get(0) would fail.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 2000);

        DetailsMoreInfoView details = holders.get(0);
        assertEquals(Arrays.asList("Width 10 cm", "Height 20 cm"), texts(details.getMoreinfoContainer()));
        assertEquals(Arrays.asList("Depth 30 cm"), texts(details.getMoreinfoContainer2()));
    }

    /**
     * Reads each row of the column, in child order, as its label, a space and its value, e.g.
     * "Width 10 cm".
     */
    private static List<String> texts(ViewGroup column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            View row = column.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.fragment_description_details_moreinfo_label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.fragment_description_details_moreinfo_value)).getText());
        }
        return texts;
    }
}
