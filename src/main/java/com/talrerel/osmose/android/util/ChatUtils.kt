/*
 * Reads the chat URL from string resources; chat counts as enabled only when that URL is not
 * blank, and opening is skipped otherwise.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import com.talrerel.osmose.android.mensodemo.R

object ChatUtils {
    @JvmStatic
    fun openChat(activity: Activity) {
        if (isChatEnabled(activity)) {
            UrlOpener.openUrl(activity, chatUrl(activity))
        }
    }

    @JvmStatic
    fun isChatEnabled(context: Context): Boolean = chatUrl(context).isNotBlank()

    @JvmStatic
    fun chatUrl(context: Context): String = context.getString(R.string.chat_url)
}
