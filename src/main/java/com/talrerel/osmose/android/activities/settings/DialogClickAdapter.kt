package com.talrerel.osmose.android.activities.settings

import android.content.DialogInterface

/**
 * Adapter for on-click listeners on dialogs.
 */
internal class DialogClickAdapter(/**
                                  * Adapted handler for dialog on-click events.
                                  */
                                 private val handler: (dialog: DialogInterface, id: Int) -> Unit) : DialogInterface.OnClickListener {

    /**
     * Forwards the click to the handler. See
     * [DialogInterface.OnClickListener.onClick].
     *
     * @param dialog The dialog that was clicked.
     * @param id     The item index that was clicked.
     */
    override fun onClick(dialog: DialogInterface, id: Int) = handler(dialog, id)

}
