/*
 * Checks the pager with its arrow controls and with a null adapter. Arrow visibility is saved into
 * a Bundle from one AlbumArrows instance and restored into a second instance over the same two
 * image views. That second instance is attached to a pager of three plain pages, and clicking the
 * arrows must move the current page and stop at either end.
 */
package com.talrerel.osmose.android.util.views.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrerel.osmose.android.util.ViewUtils.AnimationMode;
import com.talrerel.osmose.android.util.popup.AlbumArrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FixedViewPagerTest {

    /**
     * A minimal adapter of count empty views. Each page is added to the container when created and
     * removed when destroyed, and is matched to its view by identity.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override public int getCount() {
                return count;
            }

            @Override public Object instantiateItem(final ViewGroup container, final int position) {
                final View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override public void destroyItem(final ViewGroup container, final int position,
                final Object object) {
                container.removeView((View) object);
            }

            @Override public boolean isViewFromObject(final View view, final Object object) {
                return view == object;
            }
        };
    }

    @Test
    public void arrowsPageWithinBoundsAndTakeTheirSavedState() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout root = new FrameLayout(activity);
        final ImageView next = new ImageView(activity);
        final ImageView previous = new ImageView(activity);
        next.setId(View.generateViewId());
        previous.setId(View.generateViewId());
        root.addView(next);
        root.addView(previous);

        final AlbumArrows saved = new AlbumArrows("arrows", root, next.getId(), previous.getId());
        // Only the next arrow is shown, and that state is saved. Showing both arrows afterwards
        // changes the same views, so the alphas asserted below can only come from the restored
        // Bundle.
        saved.showNextOnly(AnimationMode.INSTANT);
        final Bundle state = new Bundle();
        saved.saveState(state);
        saved.showAll(AnimationMode.INSTANT);

        final FixedViewPager pager = new FixedViewPager(activity, null);
        pager.setAdapter(pages(3));
        final AlbumArrows arrows = new AlbumArrows("arrows", root, next.getId(), previous.getId());
        // Restored before it is attached, with the same key and view ids as the instance that
        // saved it. Attaching it then leaves next at alpha 1 and previous at alpha 0.
        arrows.restoreState(state);
        pager.setAlbumArrows(arrows);
        assertEquals(1f, next.getAlpha(), 0f);
        assertEquals(0f, previous.getAlpha(), 0f);

        // Starting from page 0, two clicks on next reach page 2, the last of the three pages.
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // Manual next stops at the last page instead of wrapping.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        previous.performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aNullAdapterClearsThePager() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FixedViewPager pager = new FixedViewPager(activity, null);
        // An adapter is set first, so that setting null replaces a real adapter.
        pager.setAdapter(pages(3));
        pager.setAdapter(null);
        assertNull(pager.getAdapter());
    }
}
