package com.talrerel.osmose.android.activities.settings

import android.app.Activity
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper

/**
 * What the store mode's starter needs from the screen showing the password dialogs: its activity,
 * and the subscriptions that end with it.
 */
interface PasswordDialogs {
    fun activity(): Activity

    val disposables: SubscriptionHelper
}
