/*
 * Adapts a Kotlin function that takes the dialog and the clicked button index into a
 * DialogInterface.OnClickListener, passing each click straight through.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.DialogInterface

internal class DialogClickListener(private val listener: Function2<DialogInterface, Int, Unit>) :
    DialogInterface.OnClickListener {
    override fun onClick(dg: DialogInterface, which: Int) {
        listener(dg, which)
    }
}
