package com.talrerel.osmose.android.adapters

import com.talrerel.osmose.android.listeners.ItemCountListener
import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem
import com.talrerel.osmose.core.utils.callbacks.Callback

/**
 * Notifies every listener of the cart adapter about the given recap item and its position.
 */
internal class NotifyListenersCallback(
    private val cartAdapter: CartAdapter,
    private val recapItem: ConfigRecapItem,
    private val position: Int
) : Callback {
    override fun call() {
        // Listeners are read from the adapter at call time, so ones added after construction are
        // notified too.
        CartAdapter.getCartListeners(cartAdapter).forEach {
            it.onCartItemQuantityChanged(
                recapItem,
                position
            )
        }
    }
}
