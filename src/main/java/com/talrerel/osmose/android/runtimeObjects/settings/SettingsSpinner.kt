/*
 * Backs a spinner settings row: changeListener forwards each selection event to the listener given
 * at construction, then re-reads the stored index through selection into cachedSelection, which
 * refresh also updates.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

class SettingsSpinner constructor(
    initContext: Context,
    position: Int,
    val label: String,
    private val selection: (Context) -> Int,
    val adapter: ArrayAdapter<*>,
    changeListener: AdapterView.OnItemSelectedListener
) : SettingsItem(SettingsItem.ItemType.SPINNER, position) {
    /**
     * Evaluated once with initContext; later values come only from refresh or the listener
     * callbacks.
     */
    var cachedSelection: Int = selection(initContext)
    val changeListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            pos: Int,
            id: Long
        ) {
            // Here changeListener is the constructor parameter, which shadows the property being
            // declared, so this delegates to the caller's listener rather than recursing.
            changeListener.onItemSelected(parent, view, pos, id)
            cachedSelection = selection.invoke(parent.context)
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            changeListener.onNothingSelected(parent)
            // Re-read on nothing-selected too, so the cache follows the stored index after either
            // callback.
            cachedSelection = selection.invoke(parent.context)
        }
    }

    override fun refresh(context: Context) {
        cachedSelection = selection(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is SettingsSpinner) return false
        if (label != other.label) return false
        if (selection !== other.selection) return false
        if (changeListener != other.changeListener) return false
        return true
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        hashCode = hashCode * 31 + label.hashCode()
        hashCode = hashCode * 31 + selection.hashCode()
        hashCode = hashCode * 31 + changeListener.hashCode()
        return hashCode
    }
}
