package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.navigation.NavigationDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewClassicActivityTest {
    @Test
    public void theSitePageLoadsFromItsSettingAndBackStepsThroughItsHistory() {
        WebViewClassicActivity site = Robolectric.buildActivity(WebViewClassicActivity.class).setup().get();
        WebView webView = site.findViewById(R.id.webview);
        assertEquals("http://localhost/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(NavigationDrawerItem.WEB_LINK, site.getDestination().getItem());

        shadowOf(webView).setCanGoBack(true);
        assertTrue(site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(site.isFinishing());
    }
}
