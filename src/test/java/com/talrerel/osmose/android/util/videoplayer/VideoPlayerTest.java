/*
 * Opens VideoPlayer on a FragmentActivity, which adds a fragment tagged "VideoPlayer" whose
 * loading view is visible at first. Once the queued main-thread tasks have run, the fragment is
 * gone.
 */
package com.talrerel.osmose.android.util.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.mensodemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void showsLoadingWhileBufferingAndClosesAtTheEnd() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is added through the activity's support fragment manager, under the tag
        // looked up below.
        VideoPlayer.Companion.play(activity, "file:///sdcard/intro.mp4");
        // Runs the pending add now, so the fragment and its view exist before the lookup.
        activity.getSupportFragmentManager().executePendingTransactions();

        final Fragment player = activity.getSupportFragmentManager().findFragmentByTag("VideoPlayer");
        assertEquals(View.VISIBLE, player.requireView().findViewById(R.id.video_fragment_loadingview).getVisibility());

        // Runs the tasks queued on the main thread. By then the fragment has been removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VideoPlayer"));
    }
}
