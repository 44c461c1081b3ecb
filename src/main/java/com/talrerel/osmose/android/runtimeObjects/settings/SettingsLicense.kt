/*
 * Settings row with a label and an integer licenseFileId, compared by value.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import com.talrerel.osmose.core.utils.ObjectUtils

class SettingsLicense(position: Int, val label: String, val licenseFileId: Int) : SettingsItem(SettingsItem.ItemType.LICENSE, position) {
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) {
            return false
        }
        if (other !is SettingsLicense) {
            return false
        }
        // After the base check, label and licenseFileId both compare by value; hashCode mixes them
        // in the same order.
        return ObjectUtils.areEqual(label, other.label) &&
            ObjectUtils.areEqual(licenseFileId, other.licenseFileId)
    }

    override fun hashCode(): Int {
        var output = ObjectUtils.hash(super.hashCode(), label)
        return ObjectUtils.hash(output, licenseFileId)
    }
}
