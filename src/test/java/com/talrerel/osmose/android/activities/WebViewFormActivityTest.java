/*
 * Robolectric test of the web form screen. Started through its companion's start with quote
 * parameters, it loads the form address with the query appended and shows the two names joined as
 * its title. A navigation to the success address turns its main button into Close, and a click on
 * it finishes the screen.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewFormActivityTest {
    @Test
    public void theFormLoadsItsAddressAndItsSuccessComesBack() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the parent's started activities, so the form is built with
        // exactly the extras start put into it.
        WebViewFormActivity.Companion.start(parent, new QuoteController.WebFormParameters("?quote=7", "Quote", "Kitchen"));
        Intent intent = shadowOf(parent).getNextStartedActivity();
        WebViewFormActivity form = Robolectric.buildActivity(WebViewFormActivity.class, intent).setup().get();

        WebView webView = form.findViewById(R.id.webview);
        assertEquals("http://localhost/form?quote=7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Quote - Kitchen", ((TextView) form.findViewById(R.id.webviewform_title)).getText().toString());

        // The client's override hook is called by hand with the success address, as the page's own
        // navigation would call it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/form/success");
        TextView main = form.findViewById(R.id.webviewform_button_main_button);
        assertEquals(form.getString(R.string.close), main.getText().toString());
        main.performClick();
        assertTrue(form.isFinishing());
    }
}
