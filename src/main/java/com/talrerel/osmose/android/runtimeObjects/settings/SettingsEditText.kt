/*
 * Describes a text-entry settings row, optionally a password field, whose String value is read
 * through a provider and written through a listener. The cached text is read at construction,
 * again after each change through changeListener, and on refresh.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.ObjectUtils

class SettingsEditText(
        initContext: Context,
        position: Int,
        val label: String,
        val isPassword: Boolean,
        private val valueProvider: (Context) -> String,
        changeListener: (Context, String) -> Unit
) : SettingsItem(SettingsItem.ItemType.EDIT_TEXT, position) {
    // Forwards the change, then re-reads the stored value so the cache stays in sync
    val changeListener: (Context, String) -> Unit = { context, value ->
        changeListener(context, value)
        cachedValue = valueProvider(context)
    }

    /**
     * Set from initContext once at construction; later updates come through changeListener and
     * refresh.
     */
    var cachedValue: String = valueProvider(initContext)

    override fun refresh(context: Context) {
        cachedValue = valueProvider(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) {
            return false
        }
        if (other !is SettingsEditText) {
            return false
        }
        // Label compares by value and the provider by reference; isPassword and cachedValue play
        // no part in equality.
        if (label != other.label ||
                valueProvider !== other.valueProvider ||
                changeListener != other.changeListener) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var output = ObjectUtils.hash(super.hashCode(), label)
        output = ObjectUtils.hash(output, valueProvider)
        return ObjectUtils.hash(output, changeListener)
    }
}
