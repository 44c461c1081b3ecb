package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.osmose.android.util.AppOpeningManager

/**
 * Opened by a link (a deep link or a scanned code): hands its intent to the AppOpeningManager,
 * which opens the screen the link names, or ends in an error when it names none.
 */
class LinkActivity : AppCompatActivity() {

    private val appOpening = AppOpeningManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appOpening.attach(this, AppOpeningManager.Origin.DEEP_LINK)
        appOpening.onPermissionReady()
        appOpening.onAppUpdateReady()
    }

    override fun onDestroy() {
        appOpening.detach()
        super.onDestroy()
    }

    companion object {
        /** Opens the given link in the app. */
        fun startLink(activity: Activity, link: String) {
            activity.startActivity(Intent(activity, LinkActivity::class.java).setData(Uri.parse(link)))
        }

        /** A screen opened from a link starts a task of its own, in place of the link's. */
        fun processOpeningIntent(activity: Activity, intent: Intent) {
            if (activity is LinkActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }
}
