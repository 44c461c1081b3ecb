/*
 * Backs an on/off settings row: changeListener runs the caller's callback for each toggle, then
 * re-reads the stored flag through value into cachedValue, which refresh also updates from a
 * supplied Context.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import android.widget.CompoundButton

class SettingsSwitch constructor(
    initContext: Context,
    position: Int,
    val label: String,
    private val value: (Context) -> Boolean,
    changeListener: (CompoundButton, Boolean) -> Unit
) : SettingsItem(SettingsItem.ItemType.SWITCH, position) {
    var cachedValue: Boolean = value(initContext)
    val changeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // Resolves to the constructor's lambda parameter, not the property, so the caller's
            // code runs before the cache is re-read.
            changeListener.invoke(buttonView, isChecked)
            cachedValue = value.invoke(buttonView.context)
        }
    }

    override fun refresh(context: Context) {
        cachedValue = value(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is SettingsSwitch) return false
        if (label != other.label) return false
        // Function references are compared by identity, so two switches built from equal but
        // separate lambdas differ.
        if (value !== other.value) return false
        if (changeListener != other.changeListener) return false
        return true
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        hashCode = hashCode * 31 + label.hashCode()
        hashCode = hashCode * 31 + value.hashCode()
        hashCode = hashCode * 31 + changeListener.hashCode()
        return hashCode
    }
}
