/*
 * Adds the label and value to the type-and-position equality and hash of a settings row.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import com.talrerel.osmose.core.utils.ObjectUtils

/**
 * Read-only row showing a label and its value.
 */
class SettingsInfo(position: Int, val label: String, val value: String?) : SettingsItem(ItemType.TEXT_VALUE, position) {
    override fun equals(other: Any?): Boolean =
        super.equals(other) && other is SettingsInfo && ObjectUtils.areEqual(label, other.label) &&
            ObjectUtils.areEqual(value, other.value)

    /**
     * Folds the label, then the value, into the base hash, so rows that compare equal also hash
     * alike.
     */
    override fun hashCode(): Int = ObjectUtils.hash(ObjectUtils.hash(super.hashCode(), label), value)
}
