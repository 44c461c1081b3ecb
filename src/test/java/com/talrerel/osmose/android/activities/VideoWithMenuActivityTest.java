/*
 * Builds HomeActivity, fills its options menu through a RoboMenu and clicks the video entry, then
 * builds VideoWithMenuActivity from the intent home recorded. The home video help flag is checked
 * before and after, showing that reaching the video's end both finishes the activity and clears
 * that flag.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoWithMenuActivityTest {
    @Test
    public void homesVideoEntryPlaysTheVideoWhichClosesAtItsEndAndEndsTheHomeHelp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        // The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so its items
        // can be looked up and clicked.
        home.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_open_video));
        // Before the video plays, the home screen still needs its help.
        assertTrue(TalrerelPreferences.INSTANCE.needsHelp("HOME_SCREEN_VIDEO_ID"));
        shadowOf(home).clickMenuItem(R.id.menu_open_video);
        Intent intent = shadowOf(home).getNextStartedActivity();
        VideoWithMenuActivity video = Robolectric.buildActivity(VideoWithMenuActivity.class, intent).setup().get();
        // The player is hosted as a fragment in content_frame.
        assertNotNull(video.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        // The player's stand-in has an empty media: the video ends as soon as it plays.
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
        // Reaching the end of the video also marks the home video help as seen.
        assertFalse(TalrerelPreferences.INSTANCE.needsHelp("HOME_SCREEN_VIDEO_ID"));
    }
}
