/*
 * Turns a scanned barcode into an opened link. The first non-empty value that arrives while
 * scanning is enabled is stored as the query and passed to LinkActivity.startLink. Scanning is
 * then switched off, and onResume switches it back on.
 */
package com.talrerel.osmose.android.activities.settings

import android.app.Activity
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.ConfigurationView

class BarcodesControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), ConfigurationView {
    private val data = ConfigurationView.ViewState()

    override fun init() {
        fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
        ready = true
    }

    override fun onConfigured() = init()

    override fun onResume() {
        super.onResume()
        this.data.enabled = true
    }

    override fun onPause() {
        super.onPause()
        this.data.enabled = true
    }

    override fun onBarcodeScanned(barcodeValue: String?) {
        if (data.enabled && barcodeValue != null && !barcodeValue.isEmpty()) {
            // Cleared before the link starts so that further scan callbacks are ignored until the
            // controller resumes.
            data.enabled = false
            data.query = Optional.of(barcodeValue)
            LinkActivity.Companion.startLink(baseActivity as Activity, barcodeValue)
        }
    }
}
