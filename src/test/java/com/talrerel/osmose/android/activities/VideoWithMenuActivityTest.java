package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoWithMenuActivityTest {
    @Test
    public void theVideoPlayedToItsEndClosesAndEndsTheHomeHelp() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(TalrerelPreferences.INSTANCE.needsHelp("HOME_SCREEN_VIDEO_ID"));
        VideoWithMenuActivity.Companion.start(parent, "http://localhost/video.mp4");
        Intent intent = shadowOf(parent).getNextStartedActivity();
        VideoWithMenuActivity video = Robolectric.buildActivity(VideoWithMenuActivity.class, intent).setup().get();
        assertNotNull(video.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // The player's stand-in has an empty media: the video ends as soon as it plays.
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
        assertFalse(TalrerelPreferences.INSTANCE.needsHelp("HOME_SCREEN_VIDEO_ID"));
    }
}
