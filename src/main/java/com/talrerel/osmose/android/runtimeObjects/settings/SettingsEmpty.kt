/*
 * Blank settings row carrying only its type and position.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

class SettingsEmpty(
    position: Int
) : SettingsItem(SettingsItem.ItemType.EMPTY, position)
