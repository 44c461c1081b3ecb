/*
 * Shows the QR code screen. On creation it hosts a single BarcodeFragment under a fixed tag, sets
 * its title and a back-style home behavior, and adds the barcodes key to the base set of started
 * controllers. Each visible period is reported to ActivityTracker from onResume to onStop, and
 * every resume also logs a page hit. The nested action lets other screens open it through a plain
 * no-argument call.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talrerel.osmose.android.activities.screenshotator.BarcodeFragment
import com.talrerel.osmose.android.database.ActivityTracker
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R

class BarcodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create fragment only if it doesn't already exist.
        if (supportFragmentManager.findFragmentByTag(BARCODE_FRAGMENT_TAG) == null) {
            // After recreation the fragment manager restores the tagged fragment itself, so adding
            // one here every time would leave two copies.
            setFragment(
                BarcodeFragment.newInstance(),
                BARCODE_FRAGMENT_TAG
            )
        }
        setTitle(R.string.qrcode)
        homeBehavior = HomeBehavior.BACK
    }

    override fun startedControllers(): MutableList<ViewKey> {
        // apply adds to the list built by the base class and returns that same list, so the base
        // keys stay in it.
        return super.startedControllers().apply {
            add(ViewKey.BARCODES)
        }
    }

    override fun onStart() {
        // This runs before super.onStart and passes no drawer destination, while the other screens
        // pass one.
        showActivity(null)
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.onActivityResumed(this)
        Analytics.trackPage(Analytics.AnalyticsPage.QRCODE)
    }

    override fun onStop() {
        super.onStop()
        ActivityTracker.onActivityStopped(this)
    }

    // Opens the barcode screen from the given activity.
    class StartBarcodeActivityAction(private val activity: Activity) : (() -> Unit) {
        override fun invoke() {
            // Each call builds a fresh explicit intent with no extras and starts it from the
            // stored activity.
            val intent = Intent(activity, BarcodeActivity::class.java)
            activity.startActivity(intent)
        }
    }

    companion object {
        private const val BARCODE_FRAGMENT_TAG = "barcode_fragment_tag"
    }
}
