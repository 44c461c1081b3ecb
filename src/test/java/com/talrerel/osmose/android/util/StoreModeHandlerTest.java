package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.talrerel.osmose.android.activities.BarcodeActivity;
import com.talrerel.osmose.android.activities.HomeActivity;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Store mode, as every screen reports its resumes, pauses and the user's touches to it. */
@RunWith(RobolectricTestRunner.class)
public class StoreModeHandlerTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // The preferences keep what they read in memory for the whole run: store mode and the help
        // it turned off are set back, so the next tests read their own settings.
        TalrerelPreferences.INSTANCE.setStoreMode(RuntimeEnvironment.getApplication(), false);
        TalrerelPreferences.INSTANCE.setHelpEnabled(true);
    }

    @Test
    public void inStoreHoursTheScreenStaysOnAndTheAppRestartsAfterIdleTimeOnly() {
        // A zone where it is now noon, inside the store's hours (9:00 to 20:59).
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        TalrerelPreferences.INSTANCE.setStoreMode(RuntimeEnvironment.getApplication(), true);

        BarcodeActivity screen = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // A touch four minutes in starts the five idle minutes again.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        screen.onUserInteraction();
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertNull(shadowOf(screen).getNextStartedActivity());

        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Intent restarted = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restarted.getComponent().getClassName());
        assertTrue(TalrerelPreferences.INSTANCE.getBooleanAppParameter(screen, TalrerelPreferences.STORE_MODE));
    }
}
