package com.talrerel.osmose.android.database

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The screen the user sees, as the screens that report themselves tell it: set when one resumes,
 * cleared when that one stops.
 */
object ActivityTracker {
    private var visible: WeakReference<Activity>? = null

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        visible = WeakReference(activity)
    }

    @JvmStatic
    fun onActivityStopped(activity: Activity) {
        if (visible?.get() === activity) visible = null
    }
}
