package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.interfaces.activities.cart.CartListener
import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem

/**
 * The cart screen's controller: an [ItemsView] over the cart's rows (projects and their
 * configurations) that tells its [CartListener] when they are loaded, and acts on a row.
 */
interface CartController : ItemsView {
    fun setListener(listener: CartListener)

    fun removeListener(listener: CartListener)

    fun deleteItem(item: ConfigRecapItem, position: Int)

    fun deleteItem(item: ProjectRecapItem, position: Int)

    fun visualizeItem(item: ConfigRecapItem, position: Int)

    fun visualizeItem(item: ProjectRecapItem, position: Int)

    /** Keeps the row's new quantity. */
    fun changeQuantity(item: ConfigRecapItem, position: Int)

    /** Keeps the variant now chosen for the row's furniture. */
    fun changeVariant(item: ConfigRecapItem, position: Int)
}
