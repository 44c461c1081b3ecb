/*
 * Divider row with no data beyond its type and position.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

class SettingsSeparator(position: Int) : SettingsItem(SettingsItem.ItemType.SEPARATOR, position)
