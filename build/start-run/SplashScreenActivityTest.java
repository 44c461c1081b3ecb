package com.talrerel.osmose.android.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void withoutCredentialsTheStartAsksForThemAndConnectsOnlyWithALogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashscreen_credentials).getVisibility());
        Button main = splash.findViewById(R.id.splashscreen_main_button);
        assertEquals("Validate", main.getText().toString());

        main.performClick();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertFalse(TalrerelPreferences.INSTANCE.getLogin().isPresent());

        ((EditText) splash.findViewById(R.id.splashscreen_login)).setText("store42");
        ((EditText) splash.findViewById(R.id.splashscreen_password)).setText("secret");
        main.performClick();
        assertEquals(SplashScreenActivity.SplashScreenState.STORED_CREDENTIALS, splash.getState());
        assertEquals("store42", TalrerelPreferences.INSTANCE.getLogin().get());
        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_credentials).getVisibility());
    }

    @Test
    public void aLogoutStartForgetsTheStoredCredentials() {
        TalrerelPreferences.INSTANCE.setLoginPassword("store42", "secret");
        android.content.Intent logout = new android.content.Intent(
                androidx.test.core.app.ApplicationProvider.getApplicationContext(), SplashScreenActivity.class);
        logout.putExtra("com.talrerel.osmose.android.mensodemoLOGOUT_MODE", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, logout).setup().get();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertFalse(TalrerelPreferences.INSTANCE.getLogin().isPresent());
        assertTrue(splash.findViewById(R.id.splashscreen_credentials).isShown());
    }
}
