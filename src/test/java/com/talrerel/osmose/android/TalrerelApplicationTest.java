/*
 * Checks the application as Robolectric starts it. The shared HTTP client has a 30 s connect
 * timeout and a 60 s read timeout. The head-request, dry-run and SDK modes are all off, and no one
 * is signed in. A token stored under EXTERNAL_TOKEN_ID in the default shared preferences then
 * becomes the signed-in user once AuthState.refresh has read it.
 */
package com.talrerel.osmose.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalrerelApplicationTest {

    @Test
    public void startsWithItsClientAndSettingsAndSignsInTheDeepLinkUser() {
        final TalrerelApplication app = (TalrerelApplication) RuntimeEnvironment.getApplication();
        assertEquals(30_000, TalrerelApplication.client.connectTimeoutMillis());
        assertEquals(60_000, TalrerelApplication.client.readTimeoutMillis());
        assertFalse(TalrerelApplication.isHeadRequestMode() || TalrerelApplication.isDryRun());
        assertFalse(TalrerelApplication.isSdkMode(app));
        assertFalse(TalrerelApplication.isAuthenticated());

        // commit() writes synchronously, so the preferences already hold the token when refresh
        // reads them on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("EXTERNAL_TOKEN_ID", "token-7").commit();
        TalrerelApplication.AuthState.refresh(app);
        assertTrue(TalrerelApplication.isAuthenticated());
        assertEquals("token-7", TalrerelApplication.currentUser());
    }
}
