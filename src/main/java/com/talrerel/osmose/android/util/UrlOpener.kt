package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.activities.WebViewChatActivity

/**
 * Opens web links in the device's browser; the chat's address (ChatUtils.chatUrl) opens the app's
 * chat screen.
 */
object UrlOpener {
    /** Returns false when no application can show the url. */
    @JvmStatic
    fun openUrl(activity: Activity, url: String): Boolean {
        return try {
            activity.startActivity(
                if (ChatUtils.isChatEnabled(activity) && url == ChatUtils.chatUrl(activity)) Intent(activity, WebViewChatActivity::class.java)
                else Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
