/*
 * Drives the splash screen through its start paths under Robolectric. The paths are asking for
 * credentials, forgetting them on a logout start, failing a download against an unreachable
 * server, and downloading the catalog with a rising progress bar before opening home. The download
 * runs on its own threads, so waitFor and progressUntil poll the main looper with short sleeps
 * until a state is reached, and assert on it. startWithoutCatalog reopens the local data and binds
 * the cache service before a screen is built. Tests that point the API at a server reset the URL
 * to null in finally, and stop the server when one was started.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;


import com.talrerel.osmose.android.activities.HomeActivity;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.services.CacheService;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.stubs.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void withoutCredentialsTheStartAsksForThemAndConnectsOnlyWithALogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashscreen_credentials).getVisibility());
        Button main = splash.findViewById(R.id.splashscreen_main_button);
        assertEquals("Validate", main.getText().toString());

        // Clicking with both fields empty keeps the screen asking and stores no login.
        main.performClick();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertFalse(TalrerelPreferences.INSTANCE.getLogin().isPresent());

        ((EditText) splash.findViewById(R.id.splashscreen_login)).setText("store42");
        ((EditText) splash.findViewById(R.id.splashscreen_password)).setText("secret");
        // Once a login and password are filled in, the same click stores them and hides the
        // credentials panel.
        main.performClick();
        assertEquals(SplashScreenActivity.SplashScreenState.STORED_CREDENTIALS, splash.getState());
        assertEquals("store42", TalrerelPreferences.INSTANCE.getLogin().get());
        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_credentials).getVisibility());
    }

    @Test
    public void aLogoutStartForgetsTheStoredCredentials() {
        // Credentials are stored first, so the assertions below show that the logout start removed
        // them.
        TalrerelPreferences.INSTANCE.setLoginPassword("store42", "secret");
        android.content.Intent logout = new android.content.Intent(
                RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        // The boolean logout extra is set on the intent that starts the screen.
        logout.putExtra("com.talrerel.osmose.android.mensodemoLOGOUT_MODE", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, logout).setup().get();
        assertEquals(SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS, splash.getState());
        assertFalse(TalrerelPreferences.INSTANCE.getLogin().isPresent());
        // isShown also needs every ancestor to be visible, so the whole panel is on screen.
        assertTrue(splash.findViewById(R.id.splashscreen_credentials).isShown());
    }

    /** Runs the main looper until the screen reaches the state (the download runs on its own threads). */
    private static void waitFor(SplashScreenActivity splash, SplashScreenActivity.SplashScreenState state) throws InterruptedException {
        // At most 3000 rounds of 20 ms each, about 60 seconds, before the assertion below fails on
        // the last state seen.
        for (int i = 0; i < 3000 && splash.getState() != state; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(state, splash.getState());
    }

    /** Runs the main looper's tasks one at a time until the screen reaches the state: each value its bar showed. */
    private static List<Integer> progressUntil(SplashScreenActivity splash, SplashScreenActivity.SplashScreenState state) throws InterruptedException {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3000 && splash.getState() != state; i++) {
            // Tasks are run one by one and the bar is read after each, so every intermediate
            // progress value is captured. When the looper is idle, the sleep lets the download
            // threads post more tasks.
            while (!shadowOf(Looper.getMainLooper()).isIdle() && splash.getState() != state) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                shown.add(((ProgressBar) splash.findViewById(R.id.splashscreen_progress)).getProgress());
            }
            Thread.sleep(20);
        }
        assertEquals(state, splash.getState());
        return shown;
    }

    /** No catalog stored yet (the data start opened anew: an earlier test's may hold one), the cache service bound. */
    private static Application startWithoutCatalog() throws Exception {
        // Opening the local data anew drops any catalog that an earlier test stored.
        LocalDataStart.open();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, CacheService.class);
        // Robolectric hands back this built service's binder whenever the app binds to the
        // CacheService component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CacheService.class),
                Robolectric.buildService(CacheService.class, service).create().get().onBind(service));
        return app;
    }

    @Test
    public void withTheServerUnreachableTheDownloadFailsAndOffersARetry() throws Exception {
        startWithoutCatalog();
        // Port 0 lets the server take a free port. Stopping it right away leaves the API pointed
        // at an address where nothing listens.
        Api.setServerUrl(ContentServer.start(0));
        ContentServer.stop();
        try {
            TalrerelPreferences.INSTANCE.setLoginPassword("store42", "secret");
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // With no catalog stored, the screen waits for confirmation in its not-usable state.
            waitFor(splash, SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE);
            Button main = splash.findViewById(R.id.splashscreen_main_button);
            // The click starts the download. It fails, and the screen pauses with a failure status
            // and a retry label instead of finishing.
            main.performClick();
            waitFor(splash, SplashScreenActivity.SplashScreenState.PAUSED);

            assertEquals(splash.getString(R.string.download_failed), ((android.widget.TextView) splash.findViewById(R.id.splashscreen_status)).getText().toString());
            assertEquals(splash.getString(R.string.retry), main.getText().toString());
            assertFalse(splash.isFinishing());
        } finally {
            Api.setServerUrl(null);
        }
    }

    @Test
    public void theStartDownloadsTheCatalogFromTheServerWithItsProgressThenOpensHomeAndASecondStartGoesStraightOn() throws Exception {
        Application app = startWithoutCatalog();
        // Here the server stays up until finally, so both starts can reach it.
        Api.setServerUrl(ContentServer.start(0));
        try {
            TalrerelPreferences.INSTANCE.setLoginPassword("store42", "secret");
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            waitFor(splash, SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE);

            ((Button) splash.findViewById(R.id.splashscreen_main_button)).performClick();
            // The click switches to DOWNLOADING synchronously, before any looper task runs.
            assertEquals(SplashScreenActivity.SplashScreenState.DOWNLOADING, splash.getState());
            List<Integer> progress = progressUntil(splash, SplashScreenActivity.SplashScreenState.FINISHED);

            // The bar rises to its end without going back.
            for (int i = 1; i < progress.size(); i++) assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
            // The last recorded value is 1000, the bar's end.
            assertEquals(1000, (int) progress.get(progress.size() - 1));
            assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // A second start finds the catalog stored, with nothing to update: it goes straight on.
            SplashScreenActivity second = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The second screen reaches FINISHED without any click, because the catalog is already
            // stored.
            waitFor(second, SplashScreenActivity.SplashScreenState.FINISHED);
            assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ContentServer.stop();
            Api.setServerUrl(null);
        }
    }
}
