/*
 * Checks two guards of ViewContentFragment through a minimal subclass. A withViewOrSkip block runs
 * only once the fragment has a view. A childFragmentTransaction block runs only while the
 * fragment's state has not been saved.
 */
package com.talrerel.osmose.android.activities.screenshotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.activities.BaseActivityTest.ScreenActivity;
import com.talrerel.osmose.android.util.views.FragmentViewContent;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewContentFragmentTest {

    /**
     * A content holder with nothing to bind, enough for initView to wrap the root.
     */
    public static class Content extends FragmentViewContent {
        public Content(View root) {
            super(root);
        }

        @Override
        public void bindViews(Bundle savedState) {
        }
    }

    /**
     * Builds a bare FrameLayout root and hands it to initView; createViewInternal wraps that root
     * in Content. count adds one to runs each time its block actually executes.
     */
    public static class ToolsFragment extends ViewContentFragment<Content> {
        int runs;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View root = new FrameLayout(inflater.getContext());
            initView(root, savedInstanceState);
            return root;
        }

        @Override
        public Content createViewInternal(View root) {
            return new Content(root);
        }

        void count() {
            withViewOrSkip(content -> {
                runs++;
                return Unit.INSTANCE;
            });
        }
    }

    @Test
    public void blocksRunOnlyOnAViewAndChildTransactionsOnlyWhileSafe() {
        final ToolsFragment fragment = new ToolsFragment();
        // With no view created yet, the block is skipped and runs stays at 0.
        fragment.count();
        assertEquals(0, fragment.runs);

        final ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        controller.get().setFragment(fragment, "tools");
        // Idling the main looper lets the fragment's view be created, so the next count runs its
        // block once.
        ShadowLooper.idleMainLooper();
        fragment.count();
        assertEquals(1, fragment.runs);

        fragment.childFragmentTransaction(transaction -> {
            transaction.add(new Fragment(), "shown");
            return Unit.INSTANCE;
        });
        // The child fragment is findable only after the queued transaction has run on the looper.
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("shown"));

        // After the state is saved, the transaction block is not even invoked, so the counter
        // stays at 0.
        controller.pause().stop().saveInstanceState(new Bundle());
        final int[] blocks = {0};
        fragment.childFragmentTransaction(transaction -> {
            blocks[0]++;
            return Unit.INSTANCE;
        });
        assertEquals(0, blocks[0]);
    }
}
