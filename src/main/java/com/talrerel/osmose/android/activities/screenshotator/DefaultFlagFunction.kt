package com.talrerel.osmose.android.activities.screenshotator

import com.talrerel.osmose.android.activities.screenshotator.SettingsFragment.SettingsView

// Consumes the view's one-shot flag; otherwise defers to the supplied default.
internal object DefaultFlagFunction : (SettingsView, () -> Boolean) -> Boolean {
    override fun invoke(it: SettingsView, defaultValue: () -> Boolean): Boolean =
            if (it.checked) {
                // Clearing before returning true makes the flag one-shot, so the next call falls
                // back to the default.
                it.checked = false
                true
            } else {
                // The default is a lambda, evaluated only when the flag is not set.
                defaultValue()
            }
}
