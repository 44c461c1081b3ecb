package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.ObjectUtils

/**
 * A row of the settings list: the kind of view that shows it and its place in the list.
 */
abstract class SettingsItem(val type: ItemType, val position: Int) {
    enum class ItemType {
        BUTTONS, BUTTON_WITH_LABEL, DECIMAL, EDIT_TEXT, EMPTY, LICENSE, TALREREL, SLIDER, SEPARATOR,
        SPINNER, SUBTITLE, SWITCH, TEXT_VALUE, TITLE
    }

    /** Re-reads a value the row caches; rows that cache nothing have nothing to do. */
    open fun refresh(context: Context) {}

    override fun equals(other: Any?): Boolean =
        other is SettingsItem && type == other.type && position == other.position

    override fun hashCode(): Int = ObjectUtils.hash(ObjectUtils.hash(0, type), position)
}
