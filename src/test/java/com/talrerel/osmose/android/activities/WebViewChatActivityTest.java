/*
 * Opens the 3D screen from VisualizationScreen, clicks its chat button, builds WebViewChatActivity
 * from the intent that was recorded, and checks the chat window's theme, the page it loads and how
 * it closes. The stub content server is stopped after each test.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.webkit.WebView;

import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat, opened from the 3D screen's chat button (this build's chat_url is set): its page over the screen, closed by a tap beside it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewChatActivityTest {
    @After
    public void stop() {
        // @After runs even when the test fails, so the server never stays up for later tests.
        ContentServer.stop();
    }

    @Test
    public void theThreeDScreensChatButtonOpensTheChatPageAndATapBesideItClosesIt() throws Exception {
        VisualizationActivity screen = new VisualizationScreen().activity;
        View button = screen.findViewById(R.id.fragment_visualization_chat);
        // isShown requires the button and all of its parents to be visible, and a height above
        // zero shows it was laid out with a size.
        assertTrue(button.isShown() && button.getHeight() > 0);
        button.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewChatActivity.class.getName(), started.getComponent().getClassName());
        WebViewChatActivity chat = Robolectric.buildActivity(WebViewChatActivity.class, started).setup().get();
        // Its window shows the 3D screen under the dim, without a title bar.
        TypedArray window = chat.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        // No action bar means the window has no title bar.
        assertNull(chat.getSupportActionBar());
        WebView webView = chat.findViewById(R.id.webview);
        // The web view's shadow records the last URL passed to it, which must be the chat_url
        // resource.
        assertEquals(chat.getString(R.string.chat_url), shadowOf(webView).getLastLoadedUrl());
        assertFalse(chat.isFinishing());

        // A click on the background view around the page closes the chat.
        chat.findViewById(R.id.webview_background).performClick();
        assertTrue(chat.isFinishing());
    }
}
