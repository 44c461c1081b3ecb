/*
 * Selects a fixed adapter position, recording it in the adapter's selection field before calling
 * selectItem.
 */
package com.talrerel.osmose.android.activities.screenshotator

import com.google.common.base.Optional
import com.talrerel.osmose.core.utils.callbacks.Callback

internal class SelectionCallback(
    private val fragment: SettingsFragment,
    private val position: Int
) : Callback {
    override fun call() {
        fragment.adapter!!.run {
            selection = Optional.of(position)
            selectItem(position)
        }
    }
}
