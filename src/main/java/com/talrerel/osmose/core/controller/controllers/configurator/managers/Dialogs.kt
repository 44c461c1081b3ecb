/*
 * Keeps the record of which configurator dialogs are on screen and forwards show and hide requests
 * to the controller's UI. Each display request raises the type's count in openingStack, and only
 * the first request actually shows the dialog, after closing every other open dialog. Each close
 * request lowers the count and hides the dialog only when the count was one or less. Both paths
 * run under dialogsLock and do nothing while the controller's lock manager is locked. controller
 * must be set before any call, and closes take effect only once isStarted is true.
 */
package com.talrerel.osmose.core.controller.controllers.configurator.managers

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.configurator.loading.ConfiguratorModel
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.tools.interfaces.Action0
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

class Dialogs {
    enum class DialogType {
        CAPTURE, LOADING, LOADING_WITH_AR_HELP, MAXIMUM_CONFIG_REACHED, PRICE_DETAILS, PROCESSING, PROCESSING_CANCELABLE,
        PROJECT_NEEDS_CREATION, PROJECT_NEEDS_SAVING, PROJECT_SAVED, SAVING, SCREENSHOT, WHITE_PAGE_PHOTO
    }

    /** Need to be set when controller is build.  */
    var controller: ConfiguratorControllerImpl? = null
    var isStarted = false
    /** Set close to true if a close is to be executed while the controller isn't started.  */
    var shouldCloseDialogsOnRestart = false

    /**
     * Dialogs currently shown; a concurrent skip-list set, so closeDialogs can remove entries
     * while iterating over it.
     */
    val dialogs = ConcurrentSkipListSet<DialogType>()
    /**
     * Per type, how many display requests are still outstanding; a missing key means zero.
     */
    val openingStack = ConcurrentHashMap<DialogType, Int>()
    /**
     * Cleared once LOADING_WITH_AR_HELP is hidden, so later camera modes get the plain LOADING
     * dialog.
     */
    var isARFirstLaunch = true

    private val dialogsLock = Object()

    val isDisplayed: Boolean
        get() = !dialogs.isEmpty()

    private val is3DLoaded: Boolean
        get() = controller!!.model.m3dState === ConfiguratorModel.View3DState.LOADED

    fun displayProcessingDialog(isCancelable: Boolean) {
        displayDialog(
            if (isCancelable) DialogType.PROCESSING_CANCELABLE else DialogType.PROCESSING,
            Optional.absent()
        )
    }

    fun displaySavingDialog() {
        displayDialog(DialogType.SAVING, Optional.absent<Action0>())
    }

    fun displayMaximumConfigDialog() {
        displayDialog(DialogType.MAXIMUM_CONFIG_REACHED, Optional.absent<Action0>())
        // If the dialog was already open, display raises its count to 2 without showing it again,
        // and this close only lowers the count to 1, so the dialog stays up.
        closeDialog(DialogType.MAXIMUM_CONFIG_REACHED)
    }

    fun displayLoadingDialog(newMode: Mode3d, onCancel: Optional<Action0>) {
        if (isARFirstLaunch && newMode.useCamera()) {
            displayDialog(DialogType.LOADING_WITH_AR_HELP, Optional.absent<Action0>())
        } else {
            // Dropping the LOADING count on close lets the next loading request show the dialog
            // again instead of counting it as a repeat.
            val onClose = Optional.of<Action0>(object : Action0 {
                override fun call() {
                    synchronized(dialogsLock) {
                        openingStack.remove(DialogType.LOADING)
                        if (onCancel.isPresent) {
                            onCancel.get().call()
                        }
                    }
                }
            })
            displayDialog(DialogType.LOADING, onClose)
        }
    }

    fun setLoadingFinished() {
        if (dialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
            // The AR help dialog stays open unless the UI reports that it can be closed.
            if (controller!!.ui.isArHelpClosable()) {
                closeDialog(DialogType.LOADING_WITH_AR_HELP)
            }
        } else {
            closeDialog(DialogType.LOADING)
        }
    }

    fun displayDialog(dialogType: DialogType, onClose: Optional<Action0>) {
        synchronized(dialogsLock) {
            // While locked, the request is dropped without touching openingStack.
            if (controller!!.lockManager.isLocked) {
                return
            }

            if (shouldDisplay(dialogType)) {
                // closeDialogExcept takes dialogsLock again; JVM monitors are reentrant, so this
                // does not deadlock.
                closeDialogExcept(dialogType)
                is3DLoaded
                controller!!.ui.showDialog(dialogType, onClose)
                dialogs.add(dialogType)
            }
        }
    }

    fun closeDialogs() {
        for (dialogType in dialogs) {
            closeDialog(dialogType)
        }
    }

    fun closeDialog(dialogType: DialogType) {
        // Before start nothing is hidden and no count changes; only the restart flag is set.
        if (isStarted) {
            synchronized(dialogsLock) {
                if (controller!!.lockManager.isLocked) {
                    return
                }

                if (shouldClose(dialogType)) {
                    closeDialogsInternal(dialogType)
                }
            }
        } else {
            shouldCloseDialogsOnRestart = true
        }
    }

    private fun closeDialogExcept(exception: DialogType) {
        if (isStarted) {
            synchronized(dialogsLock) {
                for (dialog in dialogs) {
                    if (dialog != exception && shouldClose(dialog)) {
                        closeDialogsInternal(dialog)
                    }
                }
            }
        } else {
            shouldCloseDialogsOnRestart = true
        }
    }

    /** Ensure that if an action need to close a dialog, the dialog is closed only once the last action has finished  */
    fun shouldClose(type: DialogType): Boolean {
        // Example: after two display requests the count is 2, so the first close returns false and
        // leaves 1; the second close returns true and removes the key.
        val nbOpening = openingStack[type] ?: 0
        val closeOK = nbOpening <= 1
        if (nbOpening - 1 > 0) openingStack[type] = nbOpening - 1 else openingStack.remove(type)
        return closeOK
    }

    private fun closeDialogsInternal(toClose: DialogType) {
        if (toClose == DialogType.LOADING_WITH_AR_HELP) isARFirstLaunch = false
        controller!!.ui.hideDialog(toClose)
        // Clearing the count means a close that goes through discards any requests still pending
        // for this type.
        openingStack.remove(toClose)
        dialogs.remove(toClose)
    }

    /** Counts the openings; the dialog is only displayed if it isn't already open  */
    private fun shouldDisplay(dialogType: DialogType): Boolean {
        val nbOpening = openingStack[dialogType] ?: 0
        val displayOK = nbOpening == 0
        // The count rises even when the dialog is already shown, so each display needs a matching
        // close before the dialog is hidden.
        openingStack[dialogType] = nbOpening + 1
        return displayOK
    }
}
