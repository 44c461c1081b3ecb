package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem

/** The buttons of a cart row; the position is the row's in the list. */
interface OnCartItemButtonCliked {
    fun onCartItemDeleteClicked(item: ConfigRecapItem, position: Int)

    fun onCartItemDeleteClicked(item: ProjectRecapItem, position: Int)

    fun onCartItemVisualizeClicked(item: ConfigRecapItem, position: Int)

    fun onCartItemVisualizeClicked(item: ProjectRecapItem, position: Int)

    /** The row's quantity was changed (its recap view holds the new one). */
    fun onCartItemQuantityChanged(item: ConfigRecapItem, position: Int)

    /** Another variant was chosen for the row's furniture. */
    fun onCartItemVariantChanged(item: ConfigRecapItem, position: Int)
}
