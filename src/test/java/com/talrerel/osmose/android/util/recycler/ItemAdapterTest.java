/*
 * Gives ItemAdapter a minimal item type, NameItem, which shows its string in android's
 * simple_list_item_1. NameItem also has a second constructor that makes a header or a footer with
 * a given height. The test hands the adapter an unordered list of two names, one header and one
 * footer, and lays the RecyclerView out. It then checks the sort order, the counts with and
 * without decorations, the bound text, the header's height and the values sent to the data
 * listener.
 */
package com.talrerel.osmose.android.util.recycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem.ItemType;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    /**
     * Only exposes FlexibleViewHolder's constructor. All item types use it.
     */
    static final class Holder extends FlexibleViewHolder {
        Holder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    static final class NameItem extends BaseItem<String, Holder> {
        NameItem(String name) {
            super(name);
        }

        /**
         * Makes a decoration item: in the test, false gives the header and true the footer, each
         * with the given height.
         */
        NameItem(boolean footer, int height) {
            super(footer, height);
        }

        @Override
        protected int getLayoutResInternal() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected Holder createViewHolderInternal(FlexibleAdapter adapter, View view) {
            return new Holder(view, adapter);
        }

        /**
         * Empty, header and footer items use the same holder as names.
         */
        @Override
        protected Holder createEmptyViewHolderInternal(FlexibleAdapter adapter, View view) {
            return new Holder(view, adapter);
        }

        /**
         * simple_list_item_1's root is a TextView, so the item view itself receives the content.
         */
        @Override
        protected void bindViewHolderInternal(FlexibleAdapter adapter, Holder holder, int position, List payloads) {
            ((TextView) holder.itemView).setText(content());
        }
    }

    static final class NameAdapter extends ItemAdapter<NameItem> {
        NameAdapter(Activity activity) {
            super(activity);
        }
    }

    @Test
    public void itemsAreSortedHeaderFirstFooterLastBoundAndReportedAsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        NameAdapter adapter = new NameAdapter(activity);
        // Collects every Boolean the adapter reports to its data listeners.
        List<Boolean> emptiness = new ArrayList<>();
        adapter.addDataListener(emptiness::add);
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        // Given unsorted, with pear before apple and the footer before the header, so the order
        // checked below comes from the adapter.
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                new NameItem("pear"), new NameItem(true, 7), new NameItem("apple"), new NameItem(false, 5))));
        // Idling runs any update the adapter posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring and laying out at 400x800 makes the RecyclerView create child views. Without
        // it, getChildAt would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 800);

        // getItemCount counts the header and footer, and getRealItemCount counts only the two
        // names.
        assertEquals(4, adapter.getItemCount());
        assertEquals(2, adapter.getRealItemCount());
        assertEquals(ItemType.HEADER, adapter.getItem(0).type());
        assertEquals("apple", adapter.getItem(1).content());
        assertEquals("pear", adapter.getItem(2).content());
        assertEquals(ItemType.FOOTER, adapter.getItem(3).type());
        // Child 0 is the header, so child 1 is the first name after sorting, apple.
        assertEquals("apple", ((TextView) recycler.getChildAt(1)).getText().toString());
        // The header's view takes the height of 5 given to its constructor.
        assertEquals(5, recycler.getChildAt(0).getLayoutParams().height);
        // The listener got exactly two values, true then false.
        assertEquals(Arrays.asList(true, false), emptiness);
    }
}
