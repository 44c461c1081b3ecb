/*
 * Plays one video, given as a URL in an intent extra, and closes the activity when the player
 * reports that it was closed. The companion's start builds the intent that onCreate reads back
 * under URL_KEY.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

class VideoWithMenuActivity : BaseActivity(), VideoPlayer.VideoPlayerListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")

        // A null savedInstanceState means this is a first creation, so after a recreation a second
        // player is not started.
        if (intent.getStringExtra(URL_KEY) != null && savedInstanceState == null) {
            VideoPlayer.play(supportFragmentManager, findViewById(R.id.content_frame), intent.getStringExtra(URL_KEY))
        }
    }

    override fun onPlayerClosed() {
        // The fixed help id is passed to the preferences before the activity finishes.
        TalrerelPreferences.afterHelpDisplay("HOME_SCREEN_VIDEO_ID")
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object {
        internal const val URL_KEY = "url_key"

        /**
         * Opens the player on the video at this URL.
         */
        fun start(parent: Activity, url: String) {
            parent.startActivity(Intent(parent, VideoWithMenuActivity::class.java).putExtra(URL_KEY, url))
        }
    }
}
