/*
 * Caches the flavor key string resource on first use; later calls return the cached value without
 * reading resources.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R

object FlavorUtils {
    private var currentFlavorKey: String? = null

    internal fun flavorKey(context: Context): String {
        var result: String? = currentFlavorKey
        if (result == null) {
            result = context.getString(R.string.flavor_key)
        }
        if (currentFlavorKey == null) {
            currentFlavorKey = result
        }

        // Safe to assert non-null here because getString returns a non-null String.
        return result!!
    }
}
