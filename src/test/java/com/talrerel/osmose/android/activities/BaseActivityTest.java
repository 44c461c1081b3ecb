/*
 * Exercises BaseActivity through an empty subclass and a fragment that records every
 * refreshContent call. Setting the fragment puts it in the content frame and refreshes it once
 * with nothing named. applyFilters then passes its named contents on, and destroying the screen
 * detaches the fragment. Further tests cover the shouldRefresh rule, the timed overlay message and
 * back on an empty stack.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class ScreenActivity extends BaseActivity {
    }

    public static class ListFragment extends BaseFragment {
        /**
         * One entry per refreshContent call, kept in call order, so a test can check both how many
         * refreshes came and what each one named.
         */
        final List<List<Refreshable>> refreshes = new ArrayList<>();

        @Override
        public void refreshContent(Refreshable... refreshables) {
            refreshes.add(Arrays.asList(refreshables));
        }
    }

    @Test
    public void theScreenShowsItsFragmentAndPassesRefreshesToIt() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        ListFragment fragment = new ListFragment();
        activity.setFragment(fragment, "list");
        // Runs the work posted to the main looper, so the fragment set above is in place before it
        // is looked up.
        ShadowLooper.idleMainLooper();

        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertSame(activity, fragment.getBaseController());
        assertEquals(1, fragment.refreshes.size());
        // The first refresh, which comes from showing the fragment, names no contents and arrives
        // as an empty list.
        assertTrue(fragment.refreshes.get(0).isEmpty());

        activity.applyFilters(Refreshable.CART);
        assertEquals(Arrays.asList(Refreshable.CART), fragment.refreshes.get(1));

        controller.pause().stop().destroy();
        assertFalse(fragment.isAttached());
    }

    @Test
    public void aRefreshConcernsTheNamedContentsOrEverythingWhenNoneIsNamed() {
        // The first argument is the content being asked about and the rest are the contents named.
        // When none are named everything refreshes, so CART alone and null alone are both true.
        assertTrue(BaseActivity.shouldRefresh(Refreshable.CART));
        assertTrue(BaseActivity.shouldRefresh(null));
        assertTrue(BaseActivity.shouldRefresh(Refreshable.CART, Refreshable.PROJECTS, Refreshable.CART));
        // With names given, the content must be among them: CART is missing from just PROJECTS,
        // and a null content does not match PROJECTS either.
        assertFalse(BaseActivity.shouldRefresh(Refreshable.CART, Refreshable.PROJECTS));
        assertFalse(BaseActivity.shouldRefresh(null, Refreshable.PROJECTS));
    }

    @Test
    public void aMessageIsShownOverTheContentUntilItsTimeIsOver() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        activity.showText("No network");
        ViewGroup overlay = activity.getOverlayContainer();
        assertEquals(1, overlay.getChildCount());
        assertEquals("No network", ((TextView) overlay.getChildAt(0)).getText().toString());

        // Advancing the looper's clock 8 s runs the message's timed removal; this only holds while
        // its display time stays under 8 s.
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void backWithNothingToPopLeavesTheScreen() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        // With no fragment back stack to pop, back finishes the activity itself.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
