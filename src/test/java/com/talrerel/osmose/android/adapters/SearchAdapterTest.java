/*
 * Robolectric test of SearchAdapter. A search string field and a separator are set together with a
 * ShadeSearch, and the list is laid out. Text typed into the field's EditText is then expected to
 * become the field's value, switch the shade search on and call the adapter's change callback
 * exactly once.
 */
package com.talrerel.osmose.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemSeparator;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest {

    @Test
    public void showsTheSearchFieldsAndPushesTypedTextToTheShadeSearch() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // A one-element array lets the lambda count calls while the variable itself stays
        // effectively final.
        int[] changes = {0};
        SearchAdapter adapter = new SearchAdapter(fragment, () -> changes[0]++);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        SearchItemString reference = new SearchItemString("Reference", 2);
        ShadeSearch shadeSearch = new ShadeSearch(0);
        // The separator (1) comes before the Reference field (2) in the laid-out list even though
        // it is given after it, so rows follow these numbers.
        adapter.setItems(new ArrayList<>(Arrays.asList(
                adapter.createItem(reference), adapter.createItem(new SearchItemSeparator(1)))), shadeSearch);
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 2000);
        // The looper is idled a second time so that work posted while the rows were bound runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, recycler.getChildCount());
        assertEquals("Reference", ((TextView) recycler.getChildAt(1).findViewById(R.id.item_search_label)).getText().toString());
        // Nothing has been typed yet, so the shade search starts out inactive.
        assertFalse(shadeSearch.isActive());

        ((EditText) recycler.getChildAt(1).findViewById(R.id.item_search_user_string)).setText("oak");
        // The setText above takes effect without idling the looper: the field's value, the shade
        // search and the counter are already updated here.
        assertEquals(Optional.of("oak"), reference.value());
        assertTrue(shadeSearch.isActive());
        // One setText leads to exactly one call of the change callback.
        assertEquals(1, changes[0]);
    }
}
