/*
 * Tests that a SettingsSwitch writes through its setter lambda when its checkbox changes, reads
 * through its getter lambda on refresh, and exposes the result as its cached value; the stored
 * field stands for the persisted setting both lambdas share.
 */
package com.talrerel.osmose.android.runtimeObjects.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchTest {
    private boolean stored;

    @Test
    public void checkingTheSwitchStoresTheValueThenCachesWhatWasStored() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsSwitch item = new SettingsSwitch(context, 3, "Store mode", c -> stored,
                (button, checked) -> {
                    stored = checked;
                    return Unit.INSTANCE;
                });
        assertFalse(item.getCachedValue());

        CheckBox box = new CheckBox(context);
        box.setOnCheckedChangeListener(item.getChangeListener());
        // Checking the box runs the switch's listener, which calls the setter; the cached value
        // then matches what was stored.
        box.setChecked(true);

        assertTrue(stored);
        assertTrue(item.getCachedValue());
    }

    @Test
    public void refreshReadsAValueChangedElsewhere() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsSwitch item = new SettingsSwitch(context, 3, "Store mode", c -> stored,
                (button, checked) -> Unit.INSTANCE);
        // Changed without going through the checkbox; refresh reads it through the getter into the
        // cached value.
        stored = true;
        item.refresh(context);
        assertTrue(item.getCachedValue());
    }
}
