/*
 * Saves the store mode flag, hides the keyboard, and registers a StoreModeTimerStarter in the
 * dialogs' disposables, in that order.
 */
package com.talrerel.osmose.android.activities.settings

import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ViewUtils

class StoreModeStarter(
    val dialogs: PasswordDialogs,
    val enabled: Boolean,// Boolean to start or stop the mode
) : () -> Unit {
    override fun invoke() {
        TalrerelPreferences.setStoreMode(dialogs.activity(), enabled)
        ViewUtils.hideKeyboard(dialogs.activity())
        // The timer function is registered under the name StoreModeStarter and keeps this starter
        // so it can reach the activity later.
        dialogs.disposables.set("StoreModeStarter", StoreModeTimerStarter(this))
    }
}
