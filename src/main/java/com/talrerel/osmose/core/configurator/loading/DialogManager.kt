package com.talrerel.osmose.core.configurator.loading

/**
 * The configurator's blocking dialogs, shown and closed by the application around long work.
 */
interface DialogManager {

    enum class DialogType {
        LOADING,
        LOADING_WITH_AR_HELP,
        SAVING,
    }

    fun displaySavingDialog()

    /** Whether the dialog telling that the maximum number of configurations is reached is shown. */
    fun displayMaximumConfigDialog(): Boolean

    fun closeDialog(type: DialogType)

    fun closeDialogs()
}
