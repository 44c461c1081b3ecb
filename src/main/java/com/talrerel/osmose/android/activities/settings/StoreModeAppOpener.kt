/*
 * Acts as an RxJava Action that opens the app, using the activity reached through the timer
 * starter's StoreModeStarter and its dialogs.
 */
package com.talrerel.osmose.android.activities.settings

import com.talrerel.osmose.android.util.AppOpeningManager
import io.reactivex.functions.Action

class StoreModeAppOpener(
        private val timerStarter: StoreModeTimerStarter
) : Action {
    override fun run() {
        AppOpeningManager.openApp(timerStarter.starter.dialogs.activity())
    }
}
