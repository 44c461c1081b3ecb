package com.talrerel.osmose.android.runtimeObjects.settings

import com.talrerel.osmose.core.utils.ObjectUtils

/**
 * Subtitle inside a section of the settings list (a catalog's name in the price section).
 */
class SettingsSubtitle(position: Int, val title: String) : SettingsItem(ItemType.SUBTITLE, position) {
    override fun equals(other: Any?): Boolean =
        super.equals(other) && other is SettingsSubtitle && ObjectUtils.areEqual(title, other.title)

    override fun hashCode(): Int = ObjectUtils.hash(super.hashCode(), title)
}
