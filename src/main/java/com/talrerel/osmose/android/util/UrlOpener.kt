package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * Opens web links in the device's browser.
 */
object UrlOpener {
    /** Returns false when no application can show the url. */
    @JvmStatic
    fun openUrl(activity: Activity, url: String): Boolean {
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
