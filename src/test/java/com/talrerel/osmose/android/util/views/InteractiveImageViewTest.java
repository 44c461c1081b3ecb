/*
 * Drives the image view with synthetic taps over one point of information and records every
 * selection change its listener reports. An adapter holding the single point is set on the view
 * before the listener is added. Four taps follow, three on the point and one far from it. They
 * must give exactly four notifications that alternate between selected and cleared, and the first
 * one must carry the point's id.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.geometry.CameraSetup;
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractiveImageViewTest {

    /**
     * A tap is an ACTION_DOWN and an ACTION_UP at the same coordinates, sharing one down time,
     * with the up 10 ms later. Both go through dispatchTouchEvent, so the view's own touch
     * handling decides the outcome.
     */
    private static void tap(final InteractiveImageView view, final float x, final float y) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsSelectTogglesAndClearTheInterestPoint() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final InteractiveImageView view = new InteractiveImageView(activity, null);
        // The point has id 7 and sits at camera setup (50, 50), the coordinates used by the first
        // three taps; (90, 90) lies away from it.
        final PhotoPointOfInformation point =
            new PhotoPointOfInformation(7, new CameraSetup(50, 50), 3L);
        final InteractiveImageView.PointOfInformationAdapter adapter =
            new InteractiveImageView.PointOfInformationAdapter();
        adapter.addPoints(Collections.singletonList(point));
        view.setAdapter(adapter);
        final List<Optional<PhotoPointOfInformation>> selections = new ArrayList<>();
        // Only selection changes are recorded; the tap and release callbacks are left empty.
        view.addListener(new ImageViewListener() {
            @Override public void onSelectionChanged(
                final Optional<PointOfInformationListener> source,
                final Optional<PhotoPointOfInformation> selection) {
                selections.add(selection);
            }

            @Override public void onPointTapped(final PointOfInformationListener target) {}

            @Override public void onPointReleased(final PointOfInformationListener target) {}
        });

        tap(view, 50, 50);
        tap(view, 50, 50);
        tap(view, 50, 50);
        tap(view, 90, 90);

        assertEquals(4, selections.size());
        assertTrue(selections.get(0).isPresent());
        assertEquals(7, selections.get(0).get().getId());
        // A second tap on the activated point turns it off.
        assertFalse(selections.get(1).isPresent());
        assertTrue(selections.get(2).isPresent());
        // A tap away from every point clears the selection.
        assertFalse(selections.get(3).isPresent());
    }
}
