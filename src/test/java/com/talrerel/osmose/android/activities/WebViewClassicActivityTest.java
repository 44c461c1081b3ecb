/*
 * Robolectric tests of the web-view screen. Built alone, it loads the address its setting gives
 * and reports the web-link drawer item as its destination; the back key steps back through the
 * page history rather than closing the screen. Opened from home's drawer, the screen's previous
 * and next buttons show whole below the page, and they step back and forward once the client's
 * commit callback has reported a page.
 */
package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.database.LocalDataStart;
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
        // setup() runs the screen through create, start and resume, so its first load has already
        // been asked of the web view when the shadow is read.
        WebViewClassicActivity site = Robolectric.buildActivity(WebViewClassicActivity.class).setup().get();
        WebView webView = site.findViewById(R.id.webview);
        assertEquals("http://localhost/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(NavigationDrawerItem.WEB_LINK, site.getDestination().getItem());

        // The shadow reports no history until told otherwise, so the back key can only take the
        // history branch after this; the key is then consumed (true), goBack runs once and the
        // screen does not finish.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(site.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(site.isFinishing());
    }

    @Test
    public void homesDrawerOpensTheSiteWhosePageHasTheRoomAboveItsPreviousAndNextButtonsTouchedWhereDrawn() throws Exception {
        LocalDataStart.open();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView drawer = home.findViewById(R.id.navigation_drawer_list);
        // Entry 6 may lie below the drawer's visible rows and have no view holder yet, so the list
        // is scrolled to it and the test waits until a holder is bound there before reading it.
        drawer.scrollToPosition(6);
        settle(() -> drawer.findViewHolderForAdapterPosition(6) != null);
        View entry = drawer.findViewHolderForAdapterPosition(6).itemView;
        assertEquals(home.getString(R.string.website_in_menu), ((TextView) entry.findViewById(R.id.item_drawer_title)).getText().toString());
        // The entry is touched at the place it is drawn, not clicked, so it only opens the site if
        // it is really reachable on screen.
        HomeActivityTest.touch(home, entry);
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The intent home started is passed to the builder, so the screen runs with whatever the
        // drawer entry put into it.
        WebViewClassicActivity site = Robolectric.buildActivity(WebViewClassicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // Each button shows its placeholder (a word on a solid shape) whole, the page taking the room above them.
        WebView webView = site.findViewById(R.id.webview);
        ImageButton previous = site.findViewById(R.id.webview_previous), next = site.findViewById(R.id.webview_next);
        Rect seen = new Rect();
        for (ImageButton button : new ImageButton[] {previous, next}) {
            // Waits until the button is shown, laid out, and its visible rectangle covers its
            // whole height, so a button clipped at the screen's bottom never passes.
            settle(() -> button.isShown() && !button.isLayoutRequested() && button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight());
            assertTrue(button.getDrawable() != null && button.getDrawable().getIntrinsicHeight() > 0
                && button.getDrawable().getBounds().height() <= button.getHeight() - button.getPaddingTop() - button.getPaddingBottom());
        }
        // (Robolectric's web view keeps no frame of its own: its measured height is the room it is given.)
        assertTrue(webView.getMeasuredHeight() > 0 && webView.getTop() + webView.getMeasuredHeight() == Math.min(previous.getTop(), next.getTop()));

        // The web view, once a link of the page was followed, shows the second page: the screen lets the user go back.
        shadowOf(webView).pushEntryToHistory("http://localhost/");
        // Both history entries are pushed before the commit callback, so the history the screen
        // can read at that callback already holds a page before the current one.
        shadowOf(webView).pushEntryToHistory("http://localhost/next");
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, "http://localhost/next");
        HomeActivityTest.touch(site, previous);
        // The touch is handled on the main thread, so the go-back count is waited on rather than
        // read at once.
        settle(() -> shadowOf(webView).getGoBackInvocations() == 1);
        // Back on the first page, the user can go forward again.
        shadowOf(webView).getWebViewClient().onPageCommitVisible(webView, "http://localhost/");
        HomeActivityTest.touch(site, next);
        settle(() -> shadowOf(webView).getGoForwardInvocations() == 1);
    }
}
