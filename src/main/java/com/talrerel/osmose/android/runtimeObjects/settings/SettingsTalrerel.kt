/*
 * Settings row of type TALREREL holding only its position.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

class SettingsTalrerel(position: Int) : SettingsItem(SettingsItem.ItemType.TALREREL, position)
