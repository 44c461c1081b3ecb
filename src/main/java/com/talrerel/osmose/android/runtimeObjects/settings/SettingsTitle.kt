/*
 * Compares and hashes a section title by its text, on top of the row's type and position.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import com.talrerel.osmose.core.utils.ObjectUtils

/**
 * Section title of the settings list.
 */
class SettingsTitle(position: Int, val title: String) : SettingsItem(ItemType.TITLE, position) {
    override fun equals(other: Any?): Boolean =
        super.equals(other) && other is SettingsTitle && ObjectUtils.areEqual(title, other.title)

    /**
     * Folds the title into the base hash, matching equals.
     */
    override fun hashCode(): Int = ObjectUtils.hash(super.hashCode(), title)
}
