/*
 * While the STORE_MODE preference is on and the hour is between 9 and 20, keeps the screen on and
 * reopens the app after an idle delay. Activity callbacks share one Handler: onActivityResumed
 * schedules the restart, onUserInteraction pushes it back, and onActivityPaused cancels it. When
 * the delay runs out, AppRestartRunnable checks the hours and the no-restart flag again before it
 * reopens the app. All state lives in companion objects, so every activity shares it.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.os.Handler
import android.view.WindowManager
import com.talrerel.osmose.android.mensodemo.R
import java.lang.ref.WeakReference
import java.util.Calendar

class StoreModeHandler {

    companion object {
        /**************
         * MEMBERS
         **************/
        private val restartHandler = Handler()
        private val restartRunnable = AppRestartRunnable()
        private var restartDelay: Long = 0
        private var lastStoreMode: Boolean = false
        private var noRestartMode: Boolean = false

        /**************
         * PUBLIC
         **************/
        fun isNoRestartMode(): Boolean = noRestartMode

        fun onActivityResumed(activity: Activity) {
            val storeMode = TalrerelPreferences.getBooleanAppParameter(activity, "STORE_MODE")
            val storeModeSwitched = storeMode != lastStoreMode
            lastStoreMode = storeMode
            // Converts minutes to milliseconds: for example, a value of 5 gives 5 * 60 * 1000 =
            // 300000 ms.
            restartDelay = activity.resources.getInteger(R.integer.store_mode_minutes_before_restart).toLong() * 60 * 1000
            AppRestartRunnable.setContext(WeakReference(activity))

            // Clearing also when store mode has just been turned off stops an earlier scheduled
            // restart from firing.
            if (lastStoreMode || storeModeSwitched) {
                restartHandler.removeCallbacksAndMessages(null)
            }

            if (lastStoreMode && StoreModeHandler.isInStoreModeHours) {
                setScreenState(activity, true)
                restartHandler.postDelayed(restartRunnable, restartDelay)
            }
        }

        fun onActivityPaused() {
            restartHandler.removeCallbacksAndMessages(null)
        }

        /**
         * Each interaction starts the countdown again, so the restart happens only after
         * restartDelay with no interaction.
         */
        fun onUserInteraction() {
            if (lastStoreMode) {
                restartHandler.removeCallbacksAndMessages(null)
                restartHandler.postDelayed(restartRunnable, restartDelay)
            }
        }

        /**
         * Outside store hours this also lets the screen turn off; inside them only the flag
         * changes.
         */
        fun startNoRestartMode(activity: Activity) {
            noRestartMode = true
            if (!isInStoreModeHours) {
                setScreenState(activity, false)
            }
        }

        fun endNoRestartMode(activity: Activity) {
            noRestartMode = false
            if (!isInStoreModeHours) {
                setScreenState(activity, false)
            }
        }

        /**************
         * PRIVATE
         **************/
        private val isInStoreModeHours: Boolean
            get() {
                val c = Calendar.getInstance()
                val hours = c.get(Calendar.HOUR_OF_DAY)
                // Both bounds are inclusive on the hour, so 9:00 through 20:59 pass and 21:00
                // fails.
                return 9 <= hours && 20 >= hours
            }

        private fun setScreenState(activity: Activity, on: Boolean) {
            if (on) {
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private class AppRestartRunnable : Runnable {

        companion object {
            /**************
             * MEMBERS
             **************/
            private var activityRef: WeakReference<Activity>? = null

            internal fun setContext(context: WeakReference<Activity>) {
                activityRef = context
            }
        }

        /**************
         * PUBLIC
         **************/
        override fun run() {
            val activity = activityRef?.get()

            // Outside store hours no new restart is posted, so the timer stays stopped until the
            // next resume or interaction.
            if (!StoreModeHandler.isInStoreModeHours) {
                if (activity != null) {
                    StoreModeHandler.setScreenState(activity, false)
                }
                return
            }

            //No restart mode
            if (StoreModeHandler.isNoRestartMode()) {
                return
            }

            //Else restart
            if (activity != null) {
                TalrerelPreferences.setStoreMode(activity, true)
                AppOpeningManager.openApp(activity)
            }
        }
    }
}
