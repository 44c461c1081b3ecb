/*
 * Runs a recap screen over the configurations of one project state, and finishes it either by
 * adding to the cart or by a direct send. initFromState copies the state, builds a map of
 * configuration to selected flag and picks a view state; every change then asks the listeners to
 * redraw and to update the total price. onProjectFinalize records the origin and the pending
 * creation info, and may first ask for a project name. takeFinishAction then routes by origin, and
 * both routes run projectPreparation inside a keyed subscription that onStop cancels.
 * initFromState must run before anything that reads state, because those reads use !!.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.DialogInterface
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.dialogs.AbstractDialogFragment
import com.talrerel.osmose.android.activities.dialogs.SaveProjectDialogFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapController.RecapViewState
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.DirectSendHelper
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.projects.SenderVersion
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.Completable
import java.io.File
import java.util.concurrent.ConcurrentMap

class RecapControllerImpl(instanceKey: ViewKey) :
    BaseControllerImpl(instanceKey),
    RecapController {

    /**
     * Holds the preparation work started by the finish paths, keyed by RecapSubscription; onStop
     * unsubscribes it.
     */
    private var subscriptions = SubscriptionHelper()

    /**
     * Listeners that redraw, reprice and supply the sender; being a set, adding the same listener
     * twice keeps one entry.
     */
    private val listeners = HashSet<RecapListener>()

    private var viewState = RecapViewState.LIST
    /**
     * Every configuration of the project, mapped to whether it is selected; its size decides the
     * view state and the detail mode.
     */
    private val configurations: ConcurrentMap<Configuration, Boolean> = Maps.newConcurrentMap()
    /**
     * Absent while the list or the empty state is shown.
     */
    private var displayedConfig = Optional.absent<Configuration>()

    /**
     * Creation info built up across onProjectFinalize and the name dialog, read by
     * projectPreparation, and its photo is deleted by onSendingError.
     */
    private val pendingData = ProjectCreationInfo()
    /**
     * Decides the finish route in takeFinishAction and associatedSenderVersion; any Inputs value
     * other than the three handled there throws.
     */
    private var pendingDataOrigin = Inputs.ADD_TO_CART
    /**
     * Null until initFromState runs.
     */
    private var state: ProjectState? = null

    /**
     * Merges what the name dialog returns into pendingData, then resumes the finish that
     * onProjectFinalize paused.
     */
    private val projectNameListener = CallbackAdapter { creationInfo: ProjectCreationInfo ->
        val pendingInfo = pendingData
        val optional = Optional.of(creationInfo)
        if (optional.isPresent) {
            pendingInfo.project = optional.get().project
            val photo = optional.get().projectPhoto
            if (photo != null) {
                pendingInfo.projectPhoto = optional.get().projectPhoto
            }
            // An empty name or a null photo, customer or login tag from the dialog keeps the value
            // already pending, while the project itself is always overwritten.
            if (optional.get().name.isNotEmpty()) {
                pendingInfo.name = optional.get().name
            }
            if (optional.get().customerTag != null) {
                pendingInfo.customerTag = optional.get().customerTag
            }
            if (optional.get().loginTag != null) {
                pendingInfo.loginTag = optional.get().loginTag
            }
        }
        takeFinishAction()
    }

    /**
     * Only the negative button matters here: it drops the pending photo through onSendingError,
     * and other buttons do nothing.
     */
    private val projectNameCancelListener = DialogClickAdapter { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onSendingError()
        }
    }

    override fun onStart() {
        super.onStart()
        // A name dialog still held by the fragment manager under this controller's tag gets its
        // callbacks pointed at this instance, so its result still reaches projectNameListener.
        var dialog = baseActivity.supportFragmentManager.findFragmentByTag(RecapDialog.PROJECT_NAME.tag(this))
        dialog = dialog as SaveProjectDialogFragment?
        if (null != dialog) {
            dialog.setCallback(projectNameListener)
            dialog.setClickListener(projectNameCancelListener)
        }
    }

    override fun onStop() {
        // Pending preparation is cancelled first, then each recap dialog found under its tag is
        // reset.
        subscriptions.unsubscribe()
        for (dialog in RecapDialog.values()) {
            val dialogFragment = baseActivity.supportFragmentManager.findFragmentByTag(
                dialog.tag(this)
            ) as AbstractDialogFragment?
            dialogFragment?.reset()
        }
        super.onStop()
    }

    override fun init() {
        initAndAttach(null)
    }

    /**
     * The listener is added on every call, but the opening mode and the ready flag are set only
     * when not yet attached.
     */
    override fun initAndAttach(listener: RecapListener?) {
        if (listener != null) {
            listeners.add(listener)
        }
        if (!isAttached()) {
            fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
            ready = true
        }
    }

    override fun detachListener(listener: RecapListener) {
        listeners.remove(listener)
    }

    /**
     * Works on a copy of the given state. If the state lists no instance ids, every configuration
     * starts selected; with ids [a], only the configuration whose instanceId is a starts selected.
     */
    override fun initFromState(originalState: ProjectState) {
        configurations.clear()
        this.state = originalState.copy()
        val list = this.state!!.instanceIds()

        val empty = list.isEmpty()
        for (configuration in this.state!!.project.basicConfigurations()) {
            configurations[configuration] = empty || list.contains(configuration.instanceId())
        }
        // Zero configurations give EMPTY, one gives DETAILS_SINGLE, three give LIST.
        viewState = RecapViewState.EMPTY
        if (configurations.size > 1) {
            viewState = RecapViewState.LIST
        }
        if (configurations.size == 1) {
            viewState = RecapViewState.DETAILS_SINGLE
        }
        // When the chosen state shows no list but has content, the first key of the map becomes
        // the displayed configuration; otherwise none is.
        displayedConfig = if (!viewState.displayList() && viewState.hasContent()) {
            Optional.of(configurations.keys.iterator().next())
        } else {
            Optional.absent()
        }
        notifyUpdateView()
    }

    override fun configurations(): Map<Configuration, Boolean> = configurations

    override fun project() = state!!.project

    override fun displayedConfiguration(): Optional<Configuration> = displayedConfig

    /**
     * Listeners learn whether the any-selected status flipped. With one item selected, deselecting
     * it moves hasSelectedConfigs from true to false, so they receive true.
     */
    override fun setConfigurationSelected(configuration: Configuration, selected: Boolean) {
        val wasLoading = hasSelectedConfigs()
        configurations[configuration] = selected
        for (item in listeners) {
            item.selectionStateChanged(wasLoading != hasSelectedConfigs())
            item.requestTotalPriceUpdate()
        }
    }

    override fun viewState() = viewState

    override fun hasSelectedConfigs() = configurations.values.contains(true)

    /**
     * Finish buttons need at least one selected configuration. On the RECAP_SEND key, when the
     * main direct send is FURNITURE_LINK, they also need the state to have a URL.
     */
    override fun finishButtonsState(): Boolean {
        if (!hasSelectedConfigs()) {
            return false
        } else if (instanceKey === ViewKey.RECAP_SEND) {
            val mainSendType = DirectSendHelper.getMainDirectSend(baseActivity)
            if (mainSendType != null && mainSendType === SenderVersion.FURNITURE_LINK) {
                return state!!.hasUrl()
            }
        }
        return true
    }

    override fun displayDetailsFor(configuration: Configuration) {
        // More than one configuration means the details were reached from the list, so the list
        // can be shown again.
        viewState = if (configurations.size > 1) {
            RecapViewState.DETAILS_FROM_LIST
        } else {
            RecapViewState.DETAILS_SINGLE
        }
        displayedConfig = Optional.of(configuration)
        notifyUpdateView()
    }

    override fun displayConfigurationsList() {
        viewState = RecapViewState.LIST
        displayedConfig = Optional.absent()
        notifyUpdateView()
    }

    override fun goToCart() {
        baseActivity.startActivity(CartActivity.newIntent(baseActivity))
    }

    override fun onVariantChanged() {
        for (item in listeners) {
            item.requestTotalPriceUpdate()
        }
    }

    override fun onProjectFinalize(projectPhoto: Optional<File>, origin: Inputs) {
        // Set first, because associatedSenderVersion below reads pendingDataOrigin.
        pendingDataOrigin = origin
        pendingData.setProject(state!!.project)
        if (projectPhoto.isPresent) {
            pendingData.projectPhoto = projectPhoto.get().absolutePath
        } else {
            pendingData.projectPhoto = null
        }
        if (!state!!.project.isSavedForUser) {
            // A project not saved for the user starts with no name, so the dialog can ask for one
            // or projectPreparation can fill in the default.
            pendingData.setName("")
        }
        val senderVersion = associatedSenderVersion()
        // With a FURNITURE_LINK sender, addToCart and offline are both false, so no cart lookup or
        // dialog happens and finishSend opens the URL.
        val directSend = senderVersion.isPresent && senderVersion.get() === SenderVersion.FURNITURE_LINK
        val addToCart = if (directSend) false else origin === Inputs.ADD_TO_CART
        val offline = if (directSend) false else Database.instance().isCached()
        var shouldOpenDialog = false
        // Recap views of the selected configurations are grouped by the cart; if any group has
        // multiple items, a name is asked for.
        if (addToCart || offline) {
            val list = Lists.newArrayList<ProjectRecapView>()
            for ((key, value) in configurations) {
                if (value) {
                    list.add(ProjectRecapView.classicUsage(key, state!!.project))
                }
            }
            val recaps = ServiceLocator.cart().cartItemsByProject(list)
            shouldOpenDialog = recaps.any { obj -> obj.hasMultipleItems() }
        }
        // Ask for a project name when a recap holds several items and none is set yet
        if (shouldOpenDialog && pendingData.name.isEmpty()) {
            // Returning here pauses the finish; projectNameListener calls takeFinishAction once
            // the dialog delivers a result.
            var dialog = SaveProjectDialogFragment.newInstance(baseActivity, state!!.project)
            dialog.setCallback(projectNameListener)
            dialog.setClickListener(projectNameCancelListener)
            dialog.show(baseActivity.supportFragmentManager, RecapDialog.PROJECT_NAME.tag(this))
            return
        }
        takeFinishAction()
    }

    private fun associatedSenderVersion(): Optional<SenderVersion> {
        // The ADD_TO_CART origin gives absent. The direct-send origins need the helper to return a
        // version, since takeFinishAction calls get() on the result.
        val senderVersion: SenderVersion? = when (pendingDataOrigin) {
            Inputs.ADD_TO_CART -> null
            Inputs.DIRECT_SEND_BUTTON_MAIN ->
                DirectSendHelper.getMainDirectSend(baseActivity)
            Inputs.DIRECT_SEND_BUTTON_SECONDARY ->
                DirectSendHelper.getSecondaryDirectSend(baseActivity)
            else ->
                throw IllegalArgumentException("Unsuported origin : " + pendingDataOrigin.name)
        }
        return Optional.fromNullable(senderVersion)
    }

    private fun takeFinishAction() {
        when (pendingDataOrigin) {
            Inputs.ADD_TO_CART -> finishAddToCart()
            Inputs.DIRECT_SEND_BUTTON_MAIN, Inputs.DIRECT_SEND_BUTTON_SECONDARY ->
                finishSend(associatedSenderVersion().get())
            else ->
                throw IllegalArgumentException("Unsuported origin : " + pendingDataOrigin.name)
        }
    }

    /**
     * A copy of the project goes to the cart. On success, the session takes that copy and the cart
     * opens, with the app origin set to CART if the app state is dirty. Failures at either step
     * are shown as text built by ErrorBuilder.
     */
    private fun finishAddToCart() {
        val items = Lists.newArrayList<ProjectRecapView>()
        val optional = Optional.of(state!!.project.copy())
        // projectPreparation fills items before addToCart runs, because addToCart is called only
        // from the success callback.
        subscriptions.set(RecapSubscription.PROJECT_PREPARATION) {
            projectPreparation(items).subscribe(
                {
                    ServiceLocator.cart().addToCart(
                        subscriptions,
                        {
                            update3DProject(optional)
                            if (ServiceLocator.controllerApp().hasDirtyState()) {
                                ServiceLocator.controllerApp().origin = Inputs.CART
                            }
                            goToCart()
                        },
                        { throwable: Throwable ->
                            baseActivity.showText(ErrorBuilder.Builder.build(throwable).message)
                        },
                        items,
                        optional,
                        !state!!.project.isSavedForUser
                    )
                },
                { throwable ->
                    baseActivity.showText(ErrorBuilder.Builder.build(throwable).message)
                }
            )
        }
    }

    /**
     * A FURNITURE_LINK send only opens the state's URL, and does nothing without one. Other
     * versions prepare items and hand them to the first linked sender found; if no listener
     * supplies one, nothing is sent.
     */
    private fun finishSend(senderVersion: SenderVersion) {
        if (senderVersion === SenderVersion.FURNITURE_LINK) {
            if (state!!.hasUrl()) {
                UrlOpener.openUrl(baseActivity, state!!.url())
            }
        } else {
            val items = Lists.newArrayList<ProjectRecapView>()
            subscriptions.set(RecapSubscription.PROJECT_PREPARATION) {
                projectPreparation(items).subscribe(
                    {
                        linkedSender()?.startDirectSendProcess(
                            items,
                            senderVersion,
                            { onSendingError() }
                        ) { onSendingSuccessfull(items) }
                    },
                    { throwable: Throwable ->
                        baseActivity.showText(ErrorBuilder.Builder.build(throwable).message)
                    }
                )
            }
        }
    }

    /**
     * An absent project changes nothing. Otherwise the saved id is copied into the session's
     * project state, and the session and this state both take the saved project.
     */
    private fun update3DProject(savedProject: Optional<Project>) {
        if (savedProject.isPresent) {
            ServiceLocator.controllerApp().session().projectState.project.setId(savedProject.get().id())
            ServiceLocator.controllerApp().session().project = savedProject.get()
            state!!.project = savedProject.get()
        }
    }

    /**
     * Every view change asks each listener to redraw and to update the total price.
     */
    private fun notifyUpdateView() {
        for (item in listeners) {
            item.requestViewUpdate()
            item.requestTotalPriceUpdate()
        }
    }

    /**
     * The action runs only when subscribed. An empty name becomes the flavor string my_project.
     * Each selected configuration has its id reset to -1 before it is wrapped with the project
     * carrying the creation info.
     */
    private fun projectPreparation(output: MutableList<ProjectRecapView>) = Completable.fromAction {
        pendingData.setName(if (pendingData.name.isEmpty()) getFlavorString(R.string.my_project) else pendingData.name)
        val creationState = state!!.withCreationInfo(pendingData)
        for ((key, value) in configurations) {
            if (value) {
                key.setId(-1L)
                val view = ProjectRecapView.classicUsage(key, creationState.project)
                output.add(view)
            }
        }
    }

    /**
     * Returns the first non-null sender in iteration order, which a HashSet does not fix.
     */
    private fun linkedSender(): SenderController? {
        var recapView: SenderController? = null
        for (item in listeners) {
            recapView = item.linkedSender()
            if (recapView != null) {
                break
            }
        }
        return recapView
    }

    /**
     * Deletes the pending photo file and clears the reference, so a later finish does not use it.
     */
    private fun onSendingError() {
        val photo = pendingData.projectPhoto
        if (photo != null) {
            FileManager.deleteFileIfExist(Optional.of(photo))
            pendingData.projectPhoto = null
        }
    }

    /**
     * Each cart grouping of the sent items passes its project to handleProjectFinishNow. The
     * projects filter refreshes only while attached, and the returned project updates the session
     * and the state.
     */
    private fun onSendingSuccessfull(items: List<ProjectRecapView>) {
        for (recap in ServiceLocator.cart().cartItemsByProject(items)) {
            val notSaved = !state!!.project.isSavedForUser
            val projectData = DataLayer.projects()
            val project = recap.project()
            val optional = Optional.of(state!!.project)
            val optional1 = projectData.handleProjectFinishNow(project, optional, notSaved)
            if (isAttached()) {
                baseActivity.applyFilters(Refreshable.PROJECTS)
            }
            update3DProject(optional1)
        }
    }

    private enum class RecapSubscription {
        PROJECT_PREPARATION
    }

    private enum class RecapDialog {
        PROJECT_NAME;

        /**
         * The tag is built from the enum name, so onStart, onStop and onProjectFinalize all
         * address the same dialog fragment.
         */
        fun tag(controller: BaseControllerImpl) = controller.convertSavedStateTag("RecapControllerDialog-" + this.name)
    }
}
