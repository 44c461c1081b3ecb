package com.talrerel.osmose.android.interfaces.activities.cart

import com.talrerel.osmose.android.interfaces.controllers.SenderController

/** Hears the cart controller load the cart's rows. */
interface CartListener {
    fun onLoadingStarted()

    /** The controller's items changed. */
    fun onCartDataChanged()

    /** The sender the cart is sent through, once the screen has one. */
    fun linkedSender(): SenderController?
}
