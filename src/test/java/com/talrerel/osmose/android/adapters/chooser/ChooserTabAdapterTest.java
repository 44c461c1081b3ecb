/*
 * Checks, under Robolectric, that the chooser tab adapter lays out its tabs in the order of the
 * configuration types, whatever order it receives them in, and passes a clicked tab to its
 * listener. A fragment hosted in a real activity backs the adapter. A RecyclerView with a linear
 * layout manager renders it. The test measures and lays out the list by hand so its child views
 * exist before their texts are read.
 */
package com.talrerel.osmose.android.adapters.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.runtimeObjects.ChooserTab;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ConfigurationType;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.PartLoadingInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooserTabAdapterTest {

    /**
     * Builds a section with no parts, an absent optional value and a false flag; only the number
     * and name differ between the sections made here.
     */
    private static ChooserSection section(int number, String name) {
        return new ChooserSection(number, Collections.emptyList(), name, Optional.absent(), false);
    }

    @Test
    public void tabsAreOrderedShowTheirSectionOrTheChoiceGuidanceAndReportClicks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added to the activity
        // when the adapter takes it as its host.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        List<ChooserTab> clicked = new ArrayList<>();
        // The listener is a method reference onto the clicked list, so every tab the adapter
        // reports is appended there in order.
        ChooserTabAdapter adapter = new ChooserTabAdapter(fragment, clicked::add);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);

        ChooserSection doors = section(1, "Doors");
        ChooserSection handles = section(2, "Handles");
        // THEMES gets two sections and a guidance text, ACCESSORIES one section and a null
        // guidance, and SHADES two sections and its own guidance.
        ChooserConfiguration themes = ChooserConfiguration.Companion.from(ConfigurationType.THEMES,
                new PartLoadingInfo(), Arrays.asList(doors, handles), "Pick a theme");
        ChooserConfiguration accessories = ChooserConfiguration.Companion.from(ConfigurationType.ACCESSORIES,
                new PartLoadingInfo(), Collections.singletonList(section(1, "Extras")), null);
        ChooserConfiguration shades = ChooserConfiguration.Companion.from(ConfigurationType.SHADES,
                new PartLoadingInfo(), Arrays.asList(doors, handles), "Pick a shade");
        ChooserTab handlesTab = new ChooserTab(themes, handles);
        // The items are given out of order (themes with handles, shades, themes with doors,
        // accessories) so the test shows the adapter reorders them. A tab with a null section is
        // expected to show its configuration's guidance, or an empty text when that guidance is
        // null.
        adapter.updateItems(new ArrayList<>(Arrays.asList(
                adapter.contentItem(handlesTab),
                adapter.contentItem(new ChooserTab(shades, null)),
                adapter.contentItem(new ChooserTab(themes, doors)),
                adapter.contentItem(new ChooserTab(accessories, null)))));
        // Running the main looper lets any posted list update land before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 600 by 2000 measure specs leave room for all four rows, so every item gets a child
        // view that can be read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 2000);

        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // The expected texts follow the declaration order of ConfigurationType, so the test holds
        // whatever order the enum gives THEMES, SHADES and ACCESSORIES. Within THEMES, Doors
        // (section 1) comes before Handles (section 2).
        for (ConfigurationType type : ConfigurationType.values()) {
            if (type == ConfigurationType.THEMES) expected.addAll(Arrays.asList("Doors", "Handles"));
            if (type == ConfigurationType.SHADES) expected.add("Pick a shade");
            if (type == ConfigurationType.ACCESSORIES) expected.add("");
        }
        assertEquals(expected, texts);

        // The click targets the row that shows Handles, and the listener must receive the very tab
        // object built for it, not an equal copy.
        int handlesPosition = expected.indexOf("Handles");
        assertTrue(adapter.onItemClick(recycler.getChildAt(handlesPosition), handlesPosition));
        assertEquals(Collections.singletonList(handlesTab), clicked);
    }
}
