/*
 * Reports DirectSendHelper.isEnabled for the Context captured at construction, ignoring the
 * Resources passed to invoke.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.content.res.Resources
import com.talrerel.osmose.android.util.DirectSendHelper

class ContextBoundProvider(private val context: Context) : (Resources) -> Boolean {
    override fun invoke(resources: Resources): Boolean {
        return DirectSendHelper.isEnabled(context)
    }
}
