/*
 * Reports to TalrerelPreferences, through afterHelpDisplay, that the help case with this key was
 * dismissed.
 */
package com.talrerel.osmose.android.util.views

import com.talrerel.osmose.android.util.TalrerelPreferences
import me.toptas.fancyshowcase.DismissListener

internal class ShowCaseDismissListener internal constructor(
    private val helpId: String
) : DismissListener {

    override fun onDismiss() {
        TalrerelPreferences.afterHelpDisplay(helpId)
    }
}
