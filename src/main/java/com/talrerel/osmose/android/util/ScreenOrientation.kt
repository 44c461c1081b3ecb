package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.pm.ActivityInfo
import com.talrerel.osmose.android.mensodemo.R

/**
 * Keeps the activity in the orientation the app is laid out for (landscape where is_landscape says
 * so, portrait otherwise); an activity shown over another one takes the orientation of the one
 * beneath it instead.
 */
fun lockScreenOrientation(activity: Activity, overlay: Boolean = false) {
    activity.requestedOrientation = when {
        overlay -> ActivityInfo.SCREEN_ORIENTATION_BEHIND
        activity.resources.getBoolean(R.bool.is_landscape) -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }
}
