package com.talrerel.osmose.android.interfaces.controllers

/** A view of a recap, attached to its [RecapController]. */
interface RecapListener {
    /** The recap's view state or displayed configuration changed. */
    fun requestViewUpdate()

    /** The selection or the prices changed. */
    fun requestTotalPriceUpdate()

    /** The selection changed; global when it went from none selected to some, or back. */
    fun selectionStateChanged(globalSelectionChanged: Boolean)

    /** The sender this view sends through, if any. */
    fun linkedSender(): SenderController?
}
