/*
 * Connects an activity's lifecycle to the shared configurator from ServiceLocator, and shows or
 * hides that screen's dialogs for it. bind opens a main-thread event queue, makes this controller
 * the ActivityTracker owner, attaches the navigation and starts the configurator lifecycle; unbind
 * undoes these steps in reverse order. onStart, onResume, onPause and onStop forward to the
 * lifecycle's create, resume, pause and destroy. displayDialog and hideDialog never touch views
 * directly: they check isReady() and then push closures onto orderedEvents, which the bind
 * subscription runs one by one on the main thread. Saved state goes through the Bundle keyed by
 * SavedStateKeys names.
 */
package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.dialogs.AbstractDialogFragment
import com.talrerel.osmose.android.activities.dialogs.ConfirmationDialogFragment as ConfirmationDialog
import com.talrerel.osmose.android.activities.dialogs.InfoDialogFragment as InformationDialog
import com.talrerel.osmose.android.activities.dialogs.WaitingDialog
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationDialog
import com.talrerel.osmose.android.database.ActivityTracker
import com.talrerel.osmose.android.interfaces.controllers.AppConfiguratorController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs.DialogType
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.utils.ObjectUtils as EqualityHelper
import com.talrerel.osmose.core.tools.interfaces.Action0
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.Serializable

class AppConfiguratorControllerImpl(instanceKey: ViewKey) :
    BaseControllerImpl(instanceKey), AppConfiguratorController {
    /**
     * Holds the single ORDERED_EVENTS subscription made in bind; unbind ends it through
     * unsubscribe().
     */
    private val subscriptions: SubscriptionHelper = SubscriptionHelper()

    /**
     * Serialized queue of UI events; while bound, they are run in order on the main thread.
     */
    private val orderedEvents: Subject<() -> Unit>

    /**
     * Aggregate and handle all dialogs to display
     */
    private val dialogs: VisualizationDialog

    /** The screen as the configurator drives it, attached to the configurator while bound. */
    private val navigation = ConfiguratorNavigation(this)

    init {
        // toSerialized lets onNext be called from several threads at once while events still go
        // out one at a time; as a PublishSubject, it drops events pushed while nothing is
        // subscribed, such as before bind or after unbind.
        orderedEvents = PublishSubject.create<() -> Unit>().toSerialized()
        dialogs = VisualizationDialog()
    }

    override fun bind(activity: BaseActivity) {
        super.bind(activity)
        // Every queued closure runs on the main thread in push order, so a hide queued after a
        // show always runs after that show.
        subscriptions.set("ORDERED_EVENTS") { ->
            orderedEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { consumer -> consumer() }
        }
        // Marked ready before the configurator lifecycle starts; isReady() still needs
        // ServiceLocator.configurator().isReady, so dialogs cannot be requested until both are
        // true.
        ready = true
        // The controller becomes the owner of the tracker's delegate; unbind clears this only if
        // it is still the owner.
        val tracker = ActivityTracker
        ActivityTracker.setOwner(tracker.delegate(), Optional.of(this))
        // The navigation is attached before the lifecycle starts, and unbind detaches it only
        // after the lifecycle detaches.
        ServiceLocator.configurator().attach(navigation)
        ServiceLocator.configurator().lifecycle().start()
        ServiceLocator.configurator().lifecycle().attachTo()
    }

    override fun onStart() {
        super.onStart()
        // The overlay is always cleared, but it gets a container and is shown only when the
        // activity provides an overlay container; otherwise the overlay keeps no container.
        val overlayContainer: ViewGroup? = baseActivity.overlayContainer
        dialogs.overlay.clear()
        if (overlayContainer != null) {
            dialogs.overlay.container = overlayContainer
            dialogs.overlay.show()
        }
        // Queued display closures read this flag; while it is false they show nothing and drop the
        // request.
        dialogs.attached = true
        ServiceLocator.configurator().lifecycle().create()
    }

    override fun onResume() {
        super.onResume()
        ServiceLocator.configurator().lifecycle().resume()
    }

    /**
     * Restores one value per SavedStateKeys entry, read under key.name, and skips missing keys; a
     * null bundle yields Optional.absent(), while a bundle with none of the keys yields a present,
     * empty map.
     */
    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        val openingState: HashMap<ConfiguratorController.SavedStateKeys, Serializable>?
        openingState = if (savedState != null) {
            val map = Maps.newHashMap<ConfiguratorController.SavedStateKeys, Serializable>()
            for (key in ConfiguratorController.SavedStateKeys.values()) {
                val value = savedState.getSerializable(key.name)
                if (value != null) map[key] = value
            }
            map ?: null
        } else null
        val openingStateOptional = Optional.fromNullable(openingState)
        ServiceLocator.configurator().lifecycle().setOpeningState(openingStateOptional)
    }

    /**
     * Keys are written under key.name, the same names onRetrieveInstanceState reads, so a saved
     * state comes back under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The lifecycle fills this map; an empty map writes nothing to the bundle.
        val stateMap = Maps.newHashMap<ConfiguratorController.SavedStateKeys, Serializable>()
        ServiceLocator.configurator().lifecycle().saveState(stateMap)
        for ((key, value) in stateMap) {
            outState.putSerializable(key.name, value)
        }
    }

    override fun onPause() {
        super.onPause()
        ServiceLocator.configurator().lifecycle().pause()
    }

    override fun onStop() {
        // Cleared first, so display closures that are still queued and run after stop skip showing
        // anything.
        dialogs.attached = false
        dialogs.overlay.clear()
        ServiceLocator.configurator().lifecycle().destroy()
        // Super runs last here, the reverse of onStart, so the lifecycle is torn down while the base
        // controller is still started.
        super.onStop()
    }

    override fun unbind() {
        // Teardown runs in the reverse order of bind: lifecycle detach, navigation detach, owner
        // release, and the subscription last.
        ServiceLocator.configurator().lifecycle().detach()
        ServiceLocator.configurator().detach(navigation)
        val tracker = ActivityTracker
        // The owner is cleared only when it is still this controller, so ownership taken by
        // another controller bound later is kept.
        if (EqualityHelper.areEqual(ActivityTracker.owner(tracker.delegate()).current(), this)) ActivityTracker.setOwner(
            tracker.delegate(),
            Optional.absent()
        )
        // After this point, closures that are still queued or pushed later do not run.
        subscriptions.unsubscribe()
        super.unbind()
    }

    override fun isReady(): Boolean {
        // Both the base readiness and the configurator's own isReady must hold; setting ready in
        // bind alone is not enough.
        return super.isReady() && ServiceLocator.configurator().isReady
    }

    /**
     * Checks readiness on the caller's thread and throws at once, but builds and shows the dialog
     * later on the main thread. An unsupported type therefore throws only when the queued closure
     * runs.
     */
    fun displayDialog(
        dialogType: DialogType,
        onCancel: Optional<Action0>
    ) {
        if (!isReady()) throw IllegalStateException("The controller is not ready")
        orderedEvents.onNext { ->
            val baseActivity: BaseActivity = baseActivity
            val supportFragmentManager = baseActivity.supportFragmentManager
            // A local copy, because alert dialogs replace it with a wrapping cancel action.
            var onCancel = onCancel
            if (dialogs.attached) {
                // The requested type is mapped to a concrete one. The switch and the fragment tag
                // use the concrete type, while the cancel wrapper keeps the type the caller
                // requested.
                val concreteType = VisualizationDialog.resolveType(baseActivity, dialogType)
                if (concreteType == DialogType.LOADING_WITH_AR_HELP) {
                    // This type has no fragment: an action is posted to the overlay container. The
                    // !! throws if onStart found no overlay container.
                    dialogs.overlay.container!!.post(
                        VisualizationDialog.OverlayPostAction(dialogs, baseActivity)
                    )
                } else {
                    val dialogFragment: AbstractDialogFragment
                    // Ends up as isCancelable. Only the five project, price and limit alerts set
                    // it to true, so every waiting dialog stays up until hideDialog dismisses it.
                    var isFinishable = false
                    val isAlertDialog: Boolean
                    when (concreteType) {
                        // The waiting dialogs differ only in their title: CAPTURE uses
                        // screen_shot, WHITE_PAGE_PHOTO and SCREENSHOT share saving_picture, and
                        // all of them use please_wait as the message.
                        DialogType.CAPTURE -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.screen_shot),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.WHITE_PAGE_PHOTO -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.saving_picture),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.SCREENSHOT -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.saving_picture),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.LOADING -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.loading),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.PROCESSING -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.processing),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.PROCESSING_CANCELABLE -> {
                            // The only waiting dialog built with newCancelableInstance; like the
                            // other waiting dialogs, it leaves isFinishable false.
                            dialogFragment = WaitingDialog.newCancelableInstance(
                                baseActivity.getString(R.string.processing),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.SAVING -> {
                            dialogFragment = WaitingDialog.newInstance(
                                baseActivity.getString(R.string.saving),
                                baseActivity.getString(R.string.please_wait)
                            )
                            isAlertDialog = false
                        }
                        DialogType.PROJECT_SAVED -> {
                            // This branch and the four alert branches below build information or
                            // confirmation dialogs, each with its own click listener.
                            isFinishable = true
                            dialogFragment = InformationDialog.newInstance(
                                baseActivity.getFlavorString(R.string.project),
                                baseActivity.getString(R.string.sentence_success_saved),
                                baseActivity.getString(android.R.string.ok)
                            )
                            dialogFragment.setClickListener(VisualizationDialog.ProjectSavedListener)
                            isAlertDialog = true
                        }
                        DialogType.PROJECT_NEEDS_SAVING -> {
                            isFinishable = true
                            dialogFragment = ConfirmationDialog.newInstance(
                                false,
                                baseActivity.getFlavorString(R.string.project),
                                baseActivity.getString(R.string.sentence_project_needs_saving),
                                baseActivity.getString(R.string.save),
                                baseActivity.getString(R.string.close)
                            )
                            dialogFragment.setClickListener(
                                VisualizationDialog.SaveProjectListener(
                                    baseActivity
                                )
                            )
                            isAlertDialog = true
                        }
                        DialogType.PROJECT_NEEDS_CREATION -> {
                            isFinishable = true
                            dialogFragment = ConfirmationDialog.newInstance(
                                false,
                                baseActivity.getFlavorString(R.string.project),
                                baseActivity.getFlavorString(R.string.sentence_project_needs_creation),
                                baseActivity.getString(R.string.save),
                                baseActivity.getString(R.string.close)
                            )
                            dialogFragment.setClickListener(
                                VisualizationDialog.CreateProjectListener(
                                    baseActivity
                                )
                            )
                            isAlertDialog = true
                        }
                        DialogType.PRICE_DETAILS -> {
                            isFinishable = true
                            dialogFragment = InformationDialog.newInstance(
                                baseActivity.getString(R.string.price),
                                baseActivity.getFlavorString(R.string.sentence_price_info),
                                baseActivity.getString(android.R.string.ok)
                            )
                            // The closing listener is given the PRICE_DETAILS type explicitly.
                            dialogFragment.setClickListener(VisualizationDialog.ClosingListener(DialogType.PRICE_DETAILS))
                            isAlertDialog = true
                        }
                        DialogType.MAXIMUM_CONFIG_REACHED -> {
                            dialogFragment = InformationDialog.newInstance(
                                baseActivity.getString(R.string.warning),
                                baseActivity.getString(R.string.sentence_furniture_limit),
                                baseActivity.getString(android.R.string.ok)
                            )
                            dialogFragment.setClickListener(VisualizationDialog.NoOpClickListener)
                            isFinishable = true
                            isAlertDialog = true
                        }
                        else -> throw IllegalArgumentException("Unsupported dialog type : $concreteType")
                    }
                    dialogFragment.isCancelable = isFinishable
                    // Every alert dialog gets a cancel action that wraps the requested dialogType
                    // and the caller's onCancel, even when onCancel is absent. A waiting dialog
                    // gets a cancel listener only when the caller passed one.
                    if (isAlertDialog) onCancel = Optional.of<Action0>(
                        VisualizationDialog.CancelActionWrapper(
                            dialogType, onCancel
                        )
                    )
                    if (onCancel.isPresent) dialogFragment.setCancelListener(
                        VisualizationDialog.DialogCancelListener(
                            onCancel
                        )
                    )
                    // The tag comes from the concrete type, and hideDialog looks the fragment up
                    // by that same tag.
                    dialogFragment.show(supportFragmentManager, VisualizationDialog.tagOf(concreteType))
                    // Commits the show right away, so a hide queued just after it can find the
                    // fragment by its tag.
                    supportFragmentManager.executePendingTransactions()
                }
            }
        }
    }

    /**
     * Like displayDialog, it throws on the caller's thread when the controller is not ready and
     * does the work later on the main thread. It does not check dialogs.attached.
     */
    fun hideDialog(dialogType: DialogType) {
        if (!isReady()) throw IllegalStateException("The controller is not ready")
        orderedEvents.onNext { ->
            val baseActivity: BaseActivity = baseActivity
            val concreteType = VisualizationDialog.resolveType(baseActivity, dialogType)
            // For the overlay type, the fade-out is posted only when the overlay has a container
            // holding the loading-image view; otherwise nothing happens.
            if (concreteType == DialogType.LOADING_WITH_AR_HELP) {
                val container: ViewGroup? = dialogs.overlay.container
                val checkBox: View? =
                    container?.findViewById(R.id.fragment_visualization_help_ar_loadingimage)
                if (checkBox != null) checkBox.post(
                    VisualizationDialog.FadeOutAndClearRunnable(
                        container,
                        checkBox
                    )
                )
            } else {
                val fragmentManager = baseActivity.supportFragmentManager
                // Null when no dialog with this tag is shown; in that case nothing is dismissed.
                val dialogFragment = fragmentManager
                    .findFragmentByTag(VisualizationDialog.tagOf(concreteType)) as AbstractDialogFragment?
                if (dialogFragment != null) if (dialogFragment.isResumed) dialogFragment.dismiss()
                else dialogFragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Returns true unless the overlay has a checkbox that is unchecked. In that case it posts a
     * cross-fade on the overlay container and returns false.
     */
    fun shouldCloseARLoadingOnFinish(): Boolean {
        if (!isReady()) throw IllegalStateException("The controller is not ready")
        val checkBox: CheckBox? = dialogs.overlay.checkBox
        if (checkBox != null && !checkBox.isChecked) {
            dialogs.overlay.container!!.post(VisualizationDialog.CrossFadeRunnable(dialogs))
            return false
        }
        return true
    }

    fun onError(error: ErrorBuilder.TalrerelError) {
        // Unlike the dialog methods, errors that arrive while the controller is not ready are
        // dropped silently instead of throwing.
        if (isReady()) {
            val baseActivity = baseActivity
            baseActivity.onError(error)
        }
    }

    /** The configurator's screen view leaves: the configurator no longer tells it anything. */
    fun detachView(view: Any) = ServiceLocator.configurator().detach(view)

    /** Shows the activity's toolbar, or hides it. */
    fun setToolbarVisible(visible: Boolean) {
        // Does nothing when the activity has no view with the toolbar id.
        baseActivity.findViewById<View>(R.id.toolbar)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Back on the 3D screen: its main fragment closes what it shows first; with nothing left to
     * close, the screen leaves once the configurator lets it (no dialog open).
     */
    override fun exit() {
        // The tag must match the one the main visualization fragment was added with; if it does
        // not, back always goes straight to the configurator check.
        val screen = baseActivity.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag") as BaseFragment?
        if (screen != null && screen.onBackPressed()) return
        // When canCloseConfigurator() is false, back is consumed without any effect.
        if (ServiceLocator.configurator().canCloseConfigurator()) baseActivity.finish()
    }
}
