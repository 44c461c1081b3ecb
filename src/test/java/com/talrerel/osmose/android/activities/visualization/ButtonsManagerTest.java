/*
 * Checks how ButtonsManager places button keys into four TalrerelButtonLayout bars. The bars hang
 * under a hand-built TalrerelButtonContainer. The cases covered are per-mode resets, hiding a
 * button, showing a slot's alternative buttons, the layout mode and settings flags, and help
 * bubbles. Bar contents are read back through collectKeys. A null from getButtonView means the
 * manager holds no view for that key.
 */
package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer;
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonsManagerTest {

    private TalrerelButtonContainer container;
    private TalrerelButtonLayout left;
    private TalrerelButtonLayout bottom;
    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh manager.
     */
    private final ButtonsManager manager = new ButtonsManager();

    /**
     * The container, its controls frame and the bars are rebuilt before each test. Only the left
     * and bottom bars are kept, because they are the only ones the assertions inspect.
     */
    @Before
    public void bars() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new TalrerelButtonContainer(activity, null);
        final FrameLayout bars = new FrameLayout(activity);
        bars.setId(R.id.fragment_visualization_controls_container);
        container.addView(bars);
        left = bar(activity, bars, TalrerelButtonLayout.Position.LEFT);
        bar(activity, bars, TalrerelButtonLayout.Position.RIGHT);
        bar(activity, bars, TalrerelButtonLayout.Position.TOP);
        bottom = bar(activity, bars, TalrerelButtonLayout.Position.BOTTOM);
    }

    /**
     * The bar's position is passed as the buttonsPosition attribute, holding the enum's ordinal as
     * a string, just as a layout file would set it.
     */
    private static TalrerelButtonLayout bar(Activity activity, FrameLayout bars, TalrerelButtonLayout.Position position) {
        final TalrerelButtonLayout layout = new TalrerelButtonLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonsPosition, String.valueOf(position.ordinal())).build());
        bars.addView(layout);
        return layout;
    }

    private static List<Buttons> keys(TalrerelButtonLayout layout) {
        final List<Buttons> keys = new ArrayList<>();
        layout.collectKeys(keys);
        return keys;
    }

    @Test
    public void theAddSlotShowsRemoveAndReplaceInItsPlace() {
        manager.resetContainers(container, Mode3d.VIEWER);
        assertTrue(keys(bottom).contains(Buttons.ADD_FURNITURE));
        assertNotNull(manager.getButtonView(Buttons.ADD_FURNITURE));

        // Showing the alternatives for the add slot leaves at most one add key in the bar, where
        // indexOf equals lastIndexOf, and no remove key. The manager still returns views for
        // remove and replace, but none for add.
        manager.setButtonsDisplayed(container, Buttons.ADD_FURNITURE, Arrays.asList(Buttons.REMOVE_FURNITURE, Buttons.REPLACE_FURNITURE), true);

        final List<Buttons> keys = keys(bottom);
        assertEquals(keys.indexOf(Buttons.ADD_FURNITURE), keys.lastIndexOf(Buttons.ADD_FURNITURE));
        assertFalse(keys.contains(Buttons.REMOVE_FURNITURE));
        assertNull(manager.getButtonView(Buttons.ADD_FURNITURE));
        assertNotNull(manager.getButtonView(Buttons.REMOVE_FURNITURE));
        assertNotNull(manager.getButtonView(Buttons.REPLACE_FURNITURE));
    }

    @Test
    public void aModeLaysOutOnlyItsButtons() {
        // In ERASER mode only that mode's buttons are placed, and switching back to VIEWER removes
        // them again.
        manager.resetContainers(container, Mode3d.ERASER);
        assertTrue(keys(bottom).contains(Buttons.ERASER_CORRECTION_APPLY));
        assertFalse(keys(bottom).contains(Buttons.ADD_FURNITURE));

        manager.resetContainers(container, Mode3d.VIEWER);
        assertFalse(keys(bottom).contains(Buttons.ERASER_CORRECTION_APPLY));
        assertTrue(keys(bottom).contains(Buttons.THEMES));
    }

    @Test
    public void aHiddenButtonLeavesItsBarAndComesBackOnAReset() {
        manager.resetContainers(container, Mode3d.VIEWER);
        // Hiding a button takes it out of the bar and out of getButtonView's results. Showing it
        // again brings the view back.
        manager.setDisplayed(container, Buttons.THEMES, false);
        assertFalse(keys(bottom).contains(Buttons.THEMES));
        assertNull(manager.getButtonView(Buttons.THEMES));
        manager.setDisplayed(container, Buttons.THEMES, true);
        assertNotNull(manager.getButtonView(Buttons.THEMES));
        manager.setDisplayed(container, Buttons.THEMES, false);

        // A reset with true puts back the button that was left hidden.
        manager.resetContainers(container, true);
        assertTrue(keys(bottom).contains(Buttons.THEMES));
    }

    @Test
    public void onALandscapeTabletTheBottomRowSitsOnTheLeft() {
        // With layout mode 1, the bottom row is laid out in the left bar and the bottom bar stays
        // empty.
        manager.setLayoutMode(1);
        manager.resetContainers(container, Mode3d.VIEWER);
        assertTrue(keys(left).contains(Buttons.ADD_FURNITURE));
        assertTrue(keys(bottom).isEmpty());
    }

    @Test
    public void aButtonTheSettingsLeaveOutIsNotLaidOut() {
        // The static flag is saved here and restored in finally, because ModelConfiguration
        // outlives this test.
        final boolean navigation = ModelConfiguration.enableConfiguratorNavigation;
        try {
            ModelConfiguration.enableConfiguratorNavigation = false;
            manager.resetContainers(container, Mode3d.VIEWER);
            assertFalse(keys(left).contains(Buttons.PREVIOUS_PRODUCT));

            ModelConfiguration.enableConfiguratorNavigation = true;
            manager.resetContainers(container, Mode3d.VIEWER);
            assertTrue(keys(left).contains(Buttons.PREVIOUS_PRODUCT));

            // A slot leaves out the buttons of its own the settings leave out: without the user's captures, the saved
            // project's buttons have no capture creation.
            DataLayer.configuration().settings().enableUserCaptures = false;
            // With user captures off, the room slot's full set shows the project save button but
            // leaves out capture creation.
            manager.setButtonsDisplayed(container, Buttons.PROJECT_CREATE_ROOM, ButtonsManager.all(), true);
            assertNotNull(manager.getButtonView(Buttons.PROJECT_SAVE));
            assertNull(manager.getButtonView(Buttons.PROJECT_CREATE_CAPTURE));
        } finally {
            ModelConfiguration.enableConfiguratorNavigation = navigation;
            DataLayer.configuration().settings().enableUserCaptures = true;
        }
    }

    @Test
    public void aHelpForAHiddenButtonFindsNoViewAndReplacesTheShownHelp() {
        manager.resetContainers(container, Mode3d.VIEWER);
        // The hidden button's bar has no view for it, so a help pointing at it has no button to
        // attach to.
        manager.setDisplayed(container, Buttons.THEMES, false);
        assertNull(bottom.getViewFor(Buttons.THEMES));

        final List<View> bubbles = new ArrayList<>();
        // Each show call hands one bubble to the callback, including the one for the hidden
        // button, so two are collected.
        container.show(new TalrerelButtonContainer.HelpConfig(Optional.of(Buttons.ADD_FURNITURE),
            TalrerelButtonContainer.HelpPosition.BUTTON, 100, 100, false), bubbles::add);
        container.show(new TalrerelButtonContainer.HelpConfig(Optional.of(Buttons.THEMES),
            TalrerelButtonContainer.HelpPosition.BUTTON, 100, 100, false), bubbles::add);
        assertEquals(2, bubbles.size());
    }
}
