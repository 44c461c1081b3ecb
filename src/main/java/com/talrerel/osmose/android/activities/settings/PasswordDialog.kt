package com.talrerel.osmose.android.activities.settings

/**
 * The settings' password dialogs, told apart by what the typed password unlocks.
 */
object PasswordDialog {
    enum class Purpose {
        PASSWORD_UNLOCK,
        PASSWORD_STORE_MODE
    }
}
