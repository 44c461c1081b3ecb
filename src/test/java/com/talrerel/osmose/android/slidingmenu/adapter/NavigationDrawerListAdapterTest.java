/*
 * Puts a drawer adapter holding a header and two entries into a RecyclerView inside a running
 * activity, lays the list out, and checks each row's label and icon and how clicks reach
 * listeners. One listener is added twice and records every item it receives, so its list shows
 * both which clicks were forwarded and how often.
 */
package com.talrerel.osmose.android.slidingmenu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.interfaces.objects.OnDrawerItemClickedListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.navigation.NavigationDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerListAdapterTest {

    @Test
    public void entriesShowTheirLabelAndIconAndClicksReachEachListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        NavigationDrawerListAdapter adapter = new NavigationDrawerListAdapter(activity);
        List<NavigationDrawerItem> clicked = new ArrayList<>();
        OnDrawerItemClickedListener listener = clicked::add;
        adapter.addListener(listener);
        // The same listener again; the single recorded click below shows it is still called once.
        adapter.addListener(listener);
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        adapter.updateItems(new ArrayList<>(Arrays.asList(
                NavigationDrawerListAdapter.Companion.header(12),
                NavigationDrawerListAdapter.Companion.contentItem(NavigationDrawerItem.HOME),
                NavigationDrawerListAdapter.Companion.contentItem(NavigationDrawerItem.SEARCH))));
        // Runs queued main-looper work before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 400×800 measure and layout makes the RecyclerView bind all three rows, so
        // getChildAt(0) to getChildAt(2) are the header, HOME and SEARCH.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 400, 800);

        assertEquals(3, adapter.getItemCount());
        // The header row has no title view.
        assertNull(recycler.getChildAt(0).findViewById(R.id.item_drawer_title));
        TextView home = recycler.getChildAt(1).findViewById(R.id.item_drawer_title);
        TextView search = recycler.getChildAt(2).findViewById(R.id.item_drawer_title);
        assertEquals(activity.getString(R.string.home), home.getText().toString());
        assertEquals(activity.getString(R.string.search), search.getText().toString());
        // Index 0 of the compound drawables is the left icon: HOME shows none, SEARCH shows one.
        assertNull(home.getCompoundDrawables()[0]);
        assertNotNull(search.getCompoundDrawables()[0]);

        // onItemClick returns false in both cases; the SEARCH click is forwarded, while the header
        // click at position 0 records nothing.
        assertFalse(adapter.onItemClick(recycler.getChildAt(2), 2));
        assertFalse(adapter.onItemClick(recycler.getChildAt(0), 0));
        assertEquals(Arrays.asList(NavigationDrawerItem.SEARCH), clicked);
    }
}
