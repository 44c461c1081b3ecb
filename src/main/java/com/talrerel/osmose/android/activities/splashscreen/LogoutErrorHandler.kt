/*
 * Handles every reported error by passing it, together with the held splash screen activity, to
 * the activity's logout routine.
 */
package com.talrerel.osmose.android.activities.splashscreen

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.common.ErrorHandler

class LogoutErrorHandler(private val activity: SplashScreenActivity) : ErrorHandler {
    override fun onError(error: ErrorBuilder.TalrerelError) {
        SplashScreenActivity.logout(activity, error)
    }
}
