package com.talrerel.osmose.android.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.dialogs.TermsOfUseDialog
import com.talrerel.osmose.android.mensodemo.R

// What the settings screen asks of the app: the store mode's permission, the offline mode's
// button, the terms of use.

/**
 * Store mode brings the app back to the front on its own after idle time, which needs the
 * permission to draw over other apps. True when it is given; otherwise opens the system screen
 * where it is given, runs [onGranted] once [activity] is back with it given, and returns false.
 */
fun checkAndRequire(activity: Activity, onGranted: Runnable): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
        return true
    }
    activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(resumed: Activity) {
            if (resumed !== activity) return
            activity.application.unregisterActivityLifecycleCallbacks(this)
            if (Settings.canDrawOverlays(activity)) onGranted.run()
        }

        override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(started: Activity) {}
        override fun onActivityPaused(paused: Activity) {}
        override fun onActivityStopped(stopped: Activity) {}
        override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(destroyed: Activity) {
            if (destroyed === activity) activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    })
    activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    return false
}

/** Whether the app offers its offline mode (downloading everything at once). */
fun displayOfflineMode(resources: Resources): Boolean = resources.getBoolean(R.bool.display_offline_mode)

/** Shows the terms of use with the analytics and crash reporting switches; [listener] gets its buttons. */
fun presentTermsOfUse(
    context: Context,
    fragmentManager: FragmentManager,
    listener: DialogInterface.OnClickListener,
    forceEnable: Boolean,
) {
    val dialog = TermsOfUseDialog.newInstance(
        context.getFlavorString(R.string.terms_of_use),
        context.getFlavorString(R.string.validate),
        context.getFlavorString(R.string.close),
        forceEnable,
    )
    dialog.setClickListener(listener)
    dialog.show(fragmentManager, "TermsOfUseDialog")
}
