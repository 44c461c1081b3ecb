package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talrerel.osmose.android.mensodemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewChatActivityTest {
    @Test
    public void theChatPageLoadsAndATapBesideItClosesIt() {
        WebViewChatActivity chat = Robolectric.buildActivity(WebViewChatActivity.class).setup().get();
        WebView webView = chat.findViewById(R.id.webview);
        assertEquals(chat.getString(R.string.chat_url), shadowOf(webView).getLastLoadedUrl());
        assertFalse(chat.isFinishing());

        chat.findViewById(R.id.webview_background).performClick();
        assertTrue(chat.isFinishing());
    }
}
