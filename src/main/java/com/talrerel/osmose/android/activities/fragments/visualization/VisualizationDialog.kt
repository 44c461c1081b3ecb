package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs.DialogType
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.tools.interfaces.Action0

/**
 * The 3D screen's dialogs as its controller (AppConfiguratorControllerImpl) shows them: the AR
 * help shown while the AR view loads, an overlay over the activity rather than a fragment, and the
 * tags and button listeners of the dialog fragments.
 */
class VisualizationDialog {
    /** The activity's overlay container, and the AR help's "don't show again" box once shown. */
    class Overlay {
        var container: ViewGroup? = null
        var checkBox: CheckBox? = null

        /** Removes the help from the container and forgets both. */
        fun clear() {
            container?.removeAllViews()
            container = null
            checkBox = null
        }

        fun show() {
            container?.visibility = View.VISIBLE
        }
    }

    val overlay = Overlay()

    /** True from the controller's start to its stop: dialog events are handled only then. */
    var attached = false

    /**
     * Puts the AR help in the overlay: the loading image over the help, and the box that keeps it
     * from showing again (TalrerelPreferences.closeARBigHelp).
     */
    class OverlayPostAction(private val dialogs: VisualizationDialog, private val activity: BaseActivity) : Runnable {
        override fun run() {
            val container = dialogs.overlay.container ?: return
            container.removeAllViews()
            LayoutInflater.from(activity).inflate(R.layout.fragment_visualization_help_ar, container, true)
            val checkBox = container.findViewById<CheckBox>(R.id.fragment_visualization_help_ar_checkbox)
            checkBox.isChecked = TalrerelPreferences.closeARBigHelp
            checkBox.setOnCheckedChangeListener { _, checked -> TalrerelPreferences.closeARBigHelp = checked }
            dialogs.overlay.checkBox = checkBox
        }
    }

    /** Fades the view out, then empties the container. */
    class FadeOutAndClearRunnable(private val container: ViewGroup, private val view: View) : Runnable {
        override fun run() {
            view.animate().alpha(0f).withEndAction { container.removeAllViews() }.start()
        }
    }

    /**
     * The loading is over but the help stays for the user to read: its loading image fades out,
     * and a touch on the help then closes it.
     */
    class CrossFadeRunnable(private val dialogs: VisualizationDialog) : Runnable {
        override fun run() {
            val container = dialogs.overlay.container ?: return
            val loadingImage = container.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)
            loadingImage?.animate()?.alpha(0f)?.start()
            container.setOnClickListener {
                container.setOnClickListener(null)
                dialogs.overlay.clear()
            }
        }
    }

    /** The dialog cancelled (back, a touch outside): the configurator no longer lists it; then its cancel action, if any. */
    class CancelActionWrapper(private val type: DialogType, private val onCancel: Optional<Action0>) : Action0 {
        override fun call() {
            ServiceLocator.configurator().dialogManager.closeDialog(type)
            if (onCancel.isPresent) onCancel.get().call()
        }
    }

    class DialogCancelListener(private val onCancel: Optional<Action0>) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            onCancel.get().call()
        }
    }

    /**
     * A button of the dialog of the type, which then dismisses itself: the configurator no longer lists it (else
     * canCloseConfigurator stays false and the 3D screen can't be left).
     */
    open class ClosingListener(private val type: DialogType) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ServiceLocator.configurator().dialogManager.closeDialog(type)
        }
    }

    /** "Save" saves the shown project; "close" leaves the 3D screen without saving it. */
    class SaveProjectListener(private val activity: BaseActivity) : ClosingListener(DialogType.PROJECT_NEEDS_SAVING) {
        override fun onClick(dialog: DialogInterface, which: Int) {
            super.onClick(dialog, which)
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ServiceLocator.configurator().onInput(Inputs.PROJECT_SAVE)
            } else {
                activity.finish()
            }
        }
    }

    /** "Save" creates a project of what is shown; "close" leaves the 3D screen without it. */
    class CreateProjectListener(private val activity: BaseActivity) : ClosingListener(DialogType.PROJECT_NEEDS_CREATION) {
        override fun onClick(dialog: DialogInterface, which: Int) {
            super.onClick(dialog, which)
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ServiceLocator.configurator().onInput(Inputs.PROJECT_CREATE)
            } else {
                activity.finish()
            }
        }
    }

    /** The project is saved: the screens listing projects show it. */
    object ProjectSavedListener : ClosingListener(DialogType.PROJECT_SAVED) {
        override fun onClick(dialog: DialogInterface, which: Int) {
            super.onClick(dialog, which)
            ServiceLocator.controllerApp().refresh(Refreshable.PROJECTS)
        }
    }

    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {}
    }

    companion object {
        /** The AR help is a plain loading once the user chose not to see it again. */
        fun resolveType(context: Context, dialogType: DialogType): DialogType =
            if (dialogType == DialogType.LOADING_WITH_AR_HELP && TalrerelPreferences.closeARBigHelp) DialogType.LOADING
            else dialogType

        fun tagOf(dialogType: DialogType): String = "VisualizationDialog-" + dialogType.name
    }
}
