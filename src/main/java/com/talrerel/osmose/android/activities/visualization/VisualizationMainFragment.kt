/*
 * Hosts the visualization screen and routes configurator callbacks to its view wrapper or to child
 * fragments. It registers with the configurator in onAttach and unregisters in onDetach, so
 * callbacks can arrive before the view exists or after it is gone; most calls therefore go through
 * the withView helpers. Toolbox show and hide calls pass through toolboxChange, which holds the
 * latest change until the view is ready and replays it in onResume. A first display requested
 * before the fragment is resumed is remembered in viewInitializationPending and run from onResume.
 * ScreenshotManager tracks whether a screenshot is open, and updateToolbarVisibility reads that
 * flag.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.screenshotator.SettingsFragment
import com.talrerel.osmose.android.activities.camera.CameraFragment
import com.talrerel.osmose.android.activities.background.CatalogFragment
import com.talrerel.osmose.android.activities.settings.AppConfiguratorControllerImpl
import com.talrerel.osmose.android.activities.fragments.catalog.MultiCatalogFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.android.util.DirectSendHelper
import com.talrerel.osmose.android.util.ErrorConverter
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.StepByStepHelp
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.popup.ItemPopup as PopUpBasic
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TintableView as TalrerelTintedView
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.projects.SenderVersion as SendTarget
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import io.reactivex.functions.Consumer
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File

class VisualizationMainFragment :
    BaseFragmentKt<VisualizationMainFragmentView>(),
    ConfiguratorPoiListener,
    ConfiguratorContextualEventsListener,
    ConfiguratorScreenshotListener,
    ConfiguratorInputsListener,
    ConfiguratorButtonsListener,
    ConfiguratorProjectListener,
    ConfiguratorGlobalListener,
    PopUpBasic.ItemPopupListener,
    ConfiguratorUIListener {

    /**
     * Built in onCreate and dereferenced with !! in updateTopView, so a top view update that
     * arrives before onCreate throws.
     */
    private var bannerRecapAdapter: BannerRecapAdapter? = null
    /**
     * Read from resources on each attach and passed as the fullscreen flag to toolboxTransaction,
     * only by the catalog, replacement catalog and datasheet panels.
     */
    private var isForcedFullscreenCatalog: Boolean = false
    /**
     * Holds a single deferred toolbox change, so a newer deferred change overwrites an older one
     * that was never applied.
     */
    private var pendingToolboxChange: (VisualizationMainFragmentView.() -> Unit)? = null
    private val mScreenshotManager: ScreenshotManager = ScreenshotManager()
    /**
     * Mutated in place: first is true when displayTransition ran before the screen could show, and
     * second keeps the bundle to replay with it from onResume.
     */
    private val viewInitializationPending: Pair<Boolean, Bundle?> = Pair<Boolean, Bundle?>(false, null)

    val isVisualizationContainer: Boolean
        get() = true

    override fun createViewInternal(root: View) = VisualizationMainFragmentView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is taken from the attaching context before registering, so it is set by the
        // time any configurator callback opens a catalog.
        isForcedFullscreenCatalog = context!!.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog)
        // Registration makes this fragment receive all configurator listener callbacks until the
        // matching detach in onDetach.
        ServiceLocator.configurator().attach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        // Each banner item is at least a sixth of the display width. For example, a 1080 px wide
        // display gives 180; if the dimension resource is 200 px the width is 200, otherwise 180.
        val width = Math.max(
            resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
            point.x / 6
        )
        bannerRecapAdapter = BannerRecapAdapter(this, width)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Picks the layout with the side view when the configurator album is enabled in the model
        // configuration.
        return inflater.inflate(
            if (ModelConfiguration.enableConfiguratorAlbum) R.layout.fragment_visualization__with_sideview
            else R.layout.fragment_visualization,
            container,
            false
        ).also { initView(it, savedInstanceState) }.also { visualizationView ->
            withViewOrSkip { this.bind(this@VisualizationMainFragment, visualizationView, savedInstanceState) }
        }
    }

    override fun onResume() {
        super.onResume()

        // The order matters: the view resumes first, then a pending first display is replayed with
        // no animation, then a deferred toolbox change is applied on the initialized views.
        withViewOrSkip { this.onResume() }
        if (viewInitializationPending.first) {
            displayTransition(viewInitializationPending.second, ViewUtils.AnimationMode.INSTANT)
        }
        replayPendingToolboxChange()
    }

    override fun onStop() {
        // The view stops before the fragment's own onStop.
        withViewOrSkip { this.onStop() }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        withViewOrSkip { this.onSaveInstanceState(outState) }
    }

    override fun onDestroyView() {
        withViewOrSkip {
            // The view is detached from the visualization controller while it still exists, before
            // the base class tears it down.
            controllerFor().detachView(this)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        ServiceLocator.configurator().detach(this)
        super.onDetach()
    }

    /**
     * Does the first setup of the screen. When there is no view, or the fragment is not resumed
     * yet, it only stores the request and bundle in viewInitializationPending for onResume to
     * replay. When resumed, it clears the pending state, restores the configurator UI to its
     * current state, initializes the views with the requested animation, resets the screenshot
     * state and refreshes the toolbar.
     */
    private fun displayTransition(bundle: Bundle?, animType: ViewUtils.AnimationMode) {
        withViewAndDefaultBehavior({
            // Not displayable yet: remember to initialize the views once resumed
            viewInitializationPending.first = true
            viewInitializationPending.second = bundle
        }) { defaultBehavior ->
            if (!isResumed) {
                // defaultBehavior is the same storing block as the no view case, so a call made
                // before onResume is replayed later rather than lost.
                defaultBehavior()
            } else {
                viewInitializationPending.first = false
                viewInitializationPending.second = null

                val navigationHelper = ServiceLocator.configurator().ui()
                val topDestination = ServiceLocator.configurator().ui().currentState()
                // Restores the navigation helper to its own current state, so the views built next
                // reflect where the configurator already is.
                navigationHelper.restoreState(topDestination)
                initViews(this@VisualizationMainFragment.activity!!, animType)
                // Runs after initViews, so any previous screenshot display is reset and the
                // toolbar recomputed on the new views.
                mScreenshotManager.initialize()
                updateToolbarVisibility()
            }
        }
    }

    override fun displayAutomaticHelp() {
        super.displayAutomaticHelp()
        // Help opens automatically only when both the resource flag is on and the preferences
        // still report that this screen needs help.
        if (resources.getBoolean(R.bool.enable_configurator_auto_help)) {
            if (TalrerelPreferences.needsHelp("CONFIGURATOR_SCREEN_ID")) {
                baseController.openHelp("CONFIGURATOR_SCREEN_ID")
            }
        }
    }

    override fun autostartHelp() = false

    /**
     * Returns true only for the configurator screen key, which toggles the help overlay. The
     * step-by-step key tells the configurator UI that the tour finished but still returns false,
     * as does any other key.
     */
    override fun openHelp(key: Any): Boolean {
        return when (key) {
            "CONFIGURATOR_SCREEN_ID" -> {
                toggleVisualizationHelp()
                true
            }

            "MainVisualizationFragmentStepByStepHelp" -> {
                ServiceLocator.configurator().ui().stepByStepHelpFinished()
                false
            }

            else -> false
        }
    }

    override fun userContextChanged() {
        withViewOnUiThread {
            userContextChanged(this@VisualizationMainFragment.activity!!)
        }
    }

    override fun userTutorialChanged() {
        withViewOnUiThread {
            val tutorialState = ServiceLocator.configurator().data().tutorialState
            // When the first load has finished, the touch intercept view is shown and the
            // preferences record that help was displayed; any other state hides the intercept.
            when (tutorialState) {
                UserContext.UserTutorialState.FIRST_LOAD_FINISHED -> {
                    touchInterceptView.visibility = View.VISIBLE
                    TalrerelPreferences.afterHelpDisplay("CONFIGURATOR_SCREEN_ID")
                }

                else -> touchInterceptView.visibility = View.GONE
            }
            when (tutorialState) {
                // The first load starts the step-by-step help from its first step (absent current
                // step); any other state closes the help panel.
                UserContext.UserTutorialState.FIRST_LOAD_FINISHED -> displayNextHelpStep(Optional.absent())
                else -> displayHelpStep(null)
            }
        }
    }

    override fun arStateChanged() {
        // AR, POI and POC state changes go through the UI thread variant, while editor, marker
        // distance and orientation changes use the plain variant.
        withViewOnUiThread { this.arStateChanged() }
    }

    override fun editorStateChanged() {
        withViewOrSkip { this.editorStateChanged() }
    }

    override fun distanceFromMarkerChanged() {
        withViewOrSkip { this.distanceFromMarkerChanged() }
    }

    override fun deviceOrientationChanged() {
        withViewOrSkip { this.deviceOrientationChanged() }
    }

    override fun onPointOfInformationEnabled(enabled: Boolean) {
        withViewOnUiThread { this.onPointOfInformationEnabled(enabled) }
    }

    override fun onPointOfConfigurationEnabled(enabled: Boolean) {
        withViewOnUiThread { this.onPointOfConfigurationEnabled(enabled) }
    }

    override fun onInput(input: Inputs) {
        withViewOrSkip {
            // The three send related inputs start project preparation here; every other input is
            // forwarded to the view.
            when (input) {
                Inputs.ADD_TO_CART,
                Inputs.DIRECT_SEND_BUTTON_MAIN,
                Inputs.DIRECT_SEND_BUTTON_SECONDARY -> handleRecapButton(input)

                else -> this.onInput(input)
            }
        }
    }

    override fun on3DmodeChanged() {
        // Runs the first display on the UI thread with animation; while the fragment is not
        // resumed this only records the request.
        runOnUiThread { displayTransition(null, ViewUtils.AnimationMode.ANIMATE) }
    }

    override fun on3DmodeDisplayed() {
        // Called once the 3D mode has been displayed, to fade out the camera loading cover.
        hideLoading()
    }

    /** The camera's loading cover over the 3D view fades out. */
    private fun hideLoading() = withViewOrSkip {
        ViewUtils.AnimationBuilder.forView(root.findViewById(R.id.fragment_visualization_ar_camera_loading), ViewUtils.AnimationType.ALPHA_OUT).start()
    }

    /** The screen's controller (the configurator's, on the app side). */
    private fun controllerFor() = baseController.controllerFor(ViewKey.VISUALIZATION) as AppConfiguratorControllerImpl

    /**
     * Shows a confirmation crouton whose button opens the saved capture project. Opening is
     * tracked in subscriptions, and any failure is converted and passed to the base controller's
     * error handling.
     */
    override fun onCaptureProjectCreated(captureProject: Project) {
        val listener = View.OnClickListener {
            ConfiguratorOpener.displayProject(subscriptions, Consumer<Throwable> { e ->
                baseController.onError(ErrorConverter.toTalrerelError(e, baseController))
            }, captureProject)
        }

        baseController.showCrouton(
            CroutonBuilder.create()
                .setButton(this.getFlavorString(R.string.open_project), listener)
                .setMessage(this.getFlavorString(R.string.sentence_success_saved))
                .config
        )
    }

    override fun onProjectReadyToFinalize(photo: Optional<File>, source: Inputs?) {
        // ADD_TO_CART finalizes through the cart recap and both direct send buttons through the
        // send recap. A null or other source throws, so the source!! below never fails.
        val target: ViewKey = when (source) {
            Inputs.ADD_TO_CART -> ViewKey.RECAP_CART
            Inputs.DIRECT_SEND_BUTTON_MAIN,
            Inputs.DIRECT_SEND_BUTTON_SECONDARY -> ViewKey.RECAP_SEND

            else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
        }
        (baseController.controllerFor(target) as RecapController).onProjectFinalize(photo, source!!)
    }

    override fun hideButtons() {
        withViewOnUiThread { this.hideButtons() }
    }

    override fun displayButtons(now: Boolean) {
        withViewOnUiThread { this.displayButtons(now) }
    }

    override fun authorizeActivityClosing() = ServiceLocator.configurator().canCloseConfigurator()

    override fun onBackPressed(): Boolean {
        // The configurator UI gets the back press first; if it does not consume it, the view
        // decides, and without a view the press is not consumed.
        if (ServiceLocator.configurator().ui().onBackPressed()) {
            return true
        }
        return withViewAndDefaultBehavior({ false }) { this.onBackPressed() }
    }

    override fun closeConfiguratorTopView(): Boolean {
        // An open screenshot is closed and consumes the back press; otherwise the toolbar
        // visibility is refreshed and the press is not consumed.
        if (mScreenshotManager.onBackpressed()) {
            return true
        }
        updateToolbarVisibility()
        return false
    }

    override fun closeConfiguratorSubmenus(): Boolean {
        return withViewAndDefaultBehavior({ false }) { this.closeConfiguratorSubmenus() }
    }

    override fun pause3d() {
        set3dState(true)
    }

    override fun resume3d() {
        set3dState(false)
    }

    /**
     * Pauses or resumes the child 3D fragment. In a camera based mode with ARCore available it
     * returns without touching the 3D fragment. Otherwise the fragment's onPause or onResume runs
     * on the computation scheduler, and the subscription is stored under the key "3DState". If no
     * 3D fragment is attached, nothing happens.
     */
    private fun set3dState(isPaused: Boolean) {
        // With a camera based mode and ARCore available, the 3D rendering is left running
        if (ServiceLocator.configurator().data().mode.useCamera()) {
            if (TalrerelPreferences.getBooleanAppParameter(requireContext(), TalrerelPreferences.IS_AR_CORE_AVAILABLE)) {
                return
            }
        }
        val current3dFragment = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (current3dFragment != null) {
            subscriptions.set(
                "3DState",
                Completable.fromRunnable {
                    if (isPaused) current3dFragment.onPause() else current3dFragment.onResume()
                }.subscribeOn(Schedulers.computation()).subscribe()
            )
        }
    }

    override fun updateBookmarkButton() {
        withViewOrSkip { this.updateBookmarkButton() }
    }

    override fun updateConfigRelatedButtons() {
        withViewOrSkip { this.updateConfigRelatedButtons() }
    }

    override fun updateProjectRelatedButtons() {
        withViewOrSkip { this.updateProjectRelatedButtons() }
    }

    override fun updatePriceToggle() {
        withViewOrSkip { this.updatePriceToggle() }
    }

    override fun updateMultiselectionStatus() {
        withViewOrSkip { this.updateMultiselectionStatus() }
    }

    override fun updateTopView(
        bannerState: ConfiguratorUIListener.TopBannerState,
        bannerContentChanged: Boolean,
        bannerData: TopBannerRecap?
    ) {
        withViewOrSkip {
            // The adapter built in onCreate is reused for each banner update, with the state,
            // change flag and data passed through unchanged.
            topBar().update(bannerRecapAdapter!!, bannerState, bannerContentChanged, bannerData)
        }
    }

    private fun toggleVisualizationHelp() {
        withViewOrSkip {
            // The help overlay is toggled first, so the toolbar visibility is computed on the
            // updated state.
            VisualizationMainFragmentView.toggleHelp(baseController)
            updateToolbarVisibility()
        }
    }

    /**
     * The toolbar is visible only when the configurator has no toolbox open and no screenshot is
     * shown. For example, with NO_TOOLBOX and a screenshot displayed the result is false; with
     * NO_TOOLBOX and no screenshot it is true.
     */
    internal fun updateToolbarVisibility() {
        withViewOrSkip {
            val isNoToolbox = ServiceLocator.configurator().ui().currentToolbox() == ConfiguratorUI.Toolbox.NO_TOOLBOX
            val visible = if (mScreenshotManager.isDisplayed) false else isNoToolbox
            controllerFor().setToolbarVisible(visible)
        }
    }

    /**
     * Clears the pending change before applying it, so if the view is still not ready
     * toolboxChange stores the same change again instead of losing it.
     */
    private fun replayPendingToolboxChange() {
        val pending = pendingToolboxChange ?: return
        pendingToolboxChange = null
        toolboxChange(pending)
    }

    /**
     * Applies a toolbox change to the view at once when the view exists and is ready. Otherwise it
     * keeps the change in pendingToolboxChange, replacing any earlier one, until onResume replays
     * it.
     */
    private fun toolboxChange(change: VisualizationMainFragmentView.() -> Unit) {
        // Keeps the change for later when the view cannot take it now
        val keepPending = { pendingToolboxChange = change }
        withViewOrElse(keepPending) {
            if (isViewReady) {
                change()
            } else {
                keepPending()
            }
        }
    }

    override fun showWhitePageCamera() {
        toolboxChange {
            val fragmentManager: FragmentManager = childFragmentManager
            val cameraFragment = CameraFragment()
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // The camera fragment goes into the occultation view's container with a synchronous
            // commit, so it is attached before the toolbar update.
            fragmentTransaction.add(
                occultationView.id,
                cameraFragment,
                "camera_fragment_tag"
            ).commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideWhitePageCamera() {
        toolboxChange {
            VisualizationMainFragmentView.hideWhitePageCamera(childFragmentManager)
            updateToolbarVisibility()
        }
    }

    override fun showCatalog(configWithCollection: Optional<Configuration>, category: Optional<Category>) {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            // The collection item is passed only when a configuration with a collection is given;
            // otherwise the catalog opens without one.
            val collectionItem = if (configWithCollection.isPresent) {
                NavigationItem.forCollection(configWithCollection.get())
            } else {
                null
            }
            val targetController = ViewKey.MULTI_CATALOG_IN_VISUALIZATION
            val catalogFragment = MultiCatalogFragment()
            val arguments = Bundle()
            // The opening mode follows the target view key: drawer mode when that key lives in a
            // drawer, normal mode otherwise.
            val displayMode = if (targetController.isInDrawer) {
                BaseFragment.FragmentOpeningMode.DRAWER
            } else {
                BaseFragment.FragmentOpeningMode.NORMAL
            }
            BaseFragment.initializeArgs(arguments, displayMode, targetController)
            if (collectionItem != null) {
                arguments.putSerializable("COLLECTION_ITEM_KEY", collectionItem)
            }
            catalogFragment.arguments = arguments
            // Right panel transactions pass false as the second argument, while the recap and
            // project menu on the left pass true; the catalog panels also pass the fullscreen
            // flag.
            toolboxTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "MultiCatalogFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideCatalog() {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            // Removal looks the fragment up by the tag used when it was added; if nothing is
            // found, only the toolbar is refreshed.
            val fragment = fm.findFragmentByTag("MultiCatalogFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showReplacementCatalog(toReplace: Configuration) {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            // The replacement catalog and the datasheet share the same tag, so either hide method
            // removes whichever of the two was found under that tag.
            val catalogFragment = CatalogFragment.newInstance(
                0,
                ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION,
                NavigationItem.forCollectionReplacement(toReplace)
            )
            toolboxTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "CatalogFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideReplacementCatalog() {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            val fragment = fm.findFragmentByTag("CatalogFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showDatasheet(configuration: Configuration) {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            val catalogFragment = CatalogFragment.newInstance(
                0,
                ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION,
                NavigationItem.forFurniture(configuration.furniture(), Optional.absent())
            )
            toolboxTransaction(fm, false, fullscreen)
                .add(R.id.visualization_toolbox_right_container, catalogFragment, "CatalogFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideDatasheet() {
        toolboxChange {
            val fm = childFragmentManager
            val fullscreen = isForcedFullscreenCatalog
            val fragment = fm.findFragmentByTag("CatalogFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false, fullscreen).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        toolboxChange {
            val fm = childFragmentManager
            // The recap controller is chosen by the view wrapper from the requested style.
            val recapFragment = ToolRecap.newInstance(VisualizationMainFragmentView.recapController(recapStyle))
            toolboxTransaction(fm, true)
                .add(R.id.visualization_toolbox_left_container, recapFragment, "tooladdtocart_fragment_tag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideRecap(recapStyle: ConfiguratorUIListener.RecapStyle) {
        toolboxChange {
            val fm = childFragmentManager
            // The style argument is not used here; the recap is removed by its tag alone.
            val fragment = fm.findFragmentByTag("tooladdtocart_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, true).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showConfiguration(configuration: Configuration, configPointData: PoiEventHandler.PoiDescriptor) {
        toolboxChange {
            val fm = childFragmentManager
            // The configurator helper builds the chooser preload from the tapped point data and
            // the configuration.
            val preload = ServiceLocator.configurator().helper().chooserPreload(configPointData, configuration)
            val arguments = Bundle()
            arguments.putSerializable("ToolChooserPreloadKey", preload)
            val chooserFragment = Chooser_Container()
            chooserFragment.arguments = arguments
            // Unlike the other panels, this one replaces everything in the right container instead
            // of adding on top. It shares its tag with the theme chooser, so hideConfiguration and
            // hideThemeChooser each remove whichever chooser is present.
            toolboxTransaction(fm, false)
                .replace(R.id.visualization_toolbox_right_container, chooserFragment, "PartChooserFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideConfiguration() {
        toolboxChange {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("PartChooserFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showEffectResult(effectResult: File) {
        toolboxChange { this.showEffectResult(effectResult) }
    }

    override fun hideEffectResult() {
        toolboxChange { this.hideEffectResult() }
    }

    override fun showPoii(poii: PointOfInformation) {
        toolboxChange {
            // The POI popup is shown with this fragment as its popup listener, so onCloseRequested
            // and the other popup callbacks come back here.
            pois.show(
                this@VisualizationMainFragment,
                PopUpBasic.PointOfInterestPopupItem(poii),
                ViewUtils.AnimationMode.ANIMATE
            )
        }
    }

    override fun hidePoii() {
        toolboxChange { this.hidePoii() }
    }

    override fun showProjectMenu() {
        toolboxChange {
            val fm = childFragmentManager
            val projectMenu = ToolProjectMenu()
            toolboxTransaction(fm, true)
                .add(R.id.visualization_toolbox_left_container, projectMenu, "tool_project_menu_fragment_tag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideProjectMenu() {
        toolboxChange {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("tool_project_menu_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, true).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showSettings() {
        toolboxChange {
            val fm = childFragmentManager
            val settingsFragment = SettingsFragment.newInstance(
                ViewKey.SETTINGS_IN_VISUALIZATION,
                Optional.absent<SettingsController.SettingsSectionMarker>()
            )
            toolboxTransaction(fm, false)
                .add(R.id.visualization_toolbox_right_container, settingsFragment, "SettingsFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideSettings() {
        toolboxChange {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("SettingsFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showScreenshotatorTools() {
        toolboxChange {
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            // The screenshot tools are handled through this fragment's own fragment manager, not
            // the child manager used for the toolbox panels.
            VisualizationMainFragmentView.showScreenshotatorTools(baseActivity, this@VisualizationMainFragment.fragmentManager!!)
            updateToolbarVisibility()
        }
    }

    override fun hideScreenshotatorTools() {
        toolboxChange {
            val baseActivity = this@VisualizationMainFragment.activity as BaseActivity
            VisualizationMainFragmentView.hideScreenshotatorTools(baseActivity, this@VisualizationMainFragment.fragmentManager!!)
            updateToolbarVisibility()
        }
    }

    override fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser) {
        toolboxChange {
            val fm = childFragmentManager
            val chooserFragment = ToolShadeCategoryChooser()
            val arguments = Bundle()
            arguments.putSerializable("tool_shade_category_chooser_item_key", categoryChooser)
            chooserFragment.arguments = arguments
            toolboxTransaction(fm, false)
                .add(
                    R.id.visualization_toolbox_right_container,
                    chooserFragment,
                    "tool_shade_category_chooser_fragment_tag"
                )
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideShadeCategoryChooser() {
        toolboxChange {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("tool_shade_category_chooser_fragment_tag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun showThemeChooser() {
        toolboxChange {
            val fm = childFragmentManager
            val chooserFragment = Chooser_Container()
            val arguments = Bundle()
            arguments.putSerializable("ToolChooserPreloadKey", ServiceLocator.configurator().helper().chooserConfigurationForTheme())
            chooserFragment.arguments = arguments
            toolboxTransaction(fm, false)
                .add(R.id.visualization_toolbox_right_container, chooserFragment, "PartChooserFragmentTag")
                .commitNow()
            updateToolbarVisibility()
        }
    }

    override fun hideThemeChooser() {
        toolboxChange {
            val fm = childFragmentManager
            val fragment = fm.findFragmentByTag("PartChooserFragmentTag")
            if (fragment != null) {
                toolboxTransaction(fm, false).remove(fragment).commitNow()
            }
            updateToolbarVisibility()
        }
    }

    override fun updateAlbum() {
        toolboxChange {
            // Unlike the panel methods, this does not refresh the toolbar afterwards.
            VisualizationMainFragmentView.showAlbum(childFragmentManager)
        }
    }

    override fun setCaptureButtonEnabled(enabled: Boolean) {
        toolboxChange { this.setCaptureButtonEnabled(enabled) }
    }

    override fun onCloseRequested() {
        val optional = Optional.absent<PointOfInformation>()
        // Clearing the POI selection in the configurator UI is how a popup close request is
        // handled.
        ServiceLocator.configurator().ui().selectPoi(optional)
    }

    override fun onScreenshotReady() {
        mScreenshotManager.onScreenshotReady()
    }

    /**
     * Fills the step-by-step help panel for one step. A BUTTON step shows title and text over the
     * darker background, while CENTER_PHOTO and GIF steps hide the texts and load their drawable
     * into the photo view. Any other step type throws.
     */
    private fun createHelpView(parent: View, step: StepByStepHelp.Step) {
        val background = parent.findViewById<View>(R.id.fragment_visualization_step_help_background) as TalrerelTintedView
        val title = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_title)
        val text = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_text)
        val photo = parent.findViewById<TalrerelImageView>(R.id.fragment_visualization_step_help_photo)
        val close = parent.findViewById<View>(R.id.fragment_visualization_step_help_close)
        val progressTitle = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_progress_title)
        val progressBar = parent.findViewById<ProgressBar>(R.id.fragment_visualization_step_help_progress)
        val nextButton = parent.findViewById<TextView>(R.id.fragment_visualization_step_help_next)

        var backgroundColor = R.color.background
        when (step.data.type) {
            StepByStepHelp.StepType.BUTTON -> {
                title.visibility = View.VISIBLE
                text.visibility = View.VISIBLE
                photo.visibility = View.GONE
                title.text = step.helpTitle
                text.text = step.helpText
                backgroundColor = R.color.background_darker
            }

            StepByStepHelp.StepType.CENTER_PHOTO -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                photo.set(Glide.with(this).load(R.drawable.tuto_ar))
            }

            StepByStepHelp.StepType.GIF -> {
                title.visibility = View.GONE
                text.visibility = View.GONE
                photo.visibility = View.VISIBLE
                photo.set(Glide.with(this).load(R.drawable.tuto_360))
            }

            else -> throw IllegalArgumentException("Unsuported step type : " + step.data.type)
        }

        background.setBackgroundTint(ResourcesUtils.getColorStateList(context!!, backgroundColor))
        close.setOnClickListener { displayHelpStep(null) }

        // Step indexes are zero based. For example, index 1 of 3 steps gives progress "2/3" after
        // the step label, a bar at 2 of 3 and a next button; index 2 gives 3/3 and the close
        // label.
        val stepNumber = step.stepIndex + 1
        val progress = StringBuilder(16)
            .append(this.getFlavorString(R.string.step))
            .append(" ")
            .append(stepNumber)
            .append("/")
            .append(step.stepCount)
            .toString()
        progressTitle.text = progress
        progressBar.max = step.stepCount
        progressBar.progress = stepNumber
        nextButton.text = this.getFlavorString(if (stepNumber < step.stepCount) R.string.next else R.string.close)
        // The next button passes the current step, so the following step is worked out from it; a
        // null result from nextHelpStep closes the panel.
        nextButton.setOnClickListener { displayNextHelpStep(Optional.of(step)) }
    }

    private fun displayNextHelpStep(currentStep: Optional<StepByStepHelp.Step>) {
        withViewOrSkip { displayHelpStep(nextHelpStep(currentStep)) }
    }

    private fun displayHelpStep(step: StepByStepHelp.Step?) {
        withViewOrSkip {
            // A null step hides the panel; otherwise the panel view returned by showHelpStep is
            // filled with this step.
            if (step == null) {
                hideHelpStep()
            } else {
                createHelpView(showHelpStep(), step)
            }
        }
    }

    private fun handleRecapButton(input: Inputs) {
        // Maps the input to a send target, passes both to project preparation, and
        // onProjectReadyToFinalize later maps the same inputs to a recap controller. The direct
        // send helpers are dereferenced with !!, so a missing main or secondary direct send target
        // throws.
        val target: SendTarget = when (input) {
            Inputs.ADD_TO_CART -> SendTarget.CART
            Inputs.DIRECT_SEND_BUTTON_MAIN -> DirectSendHelper.getMainDirectSend(context!!)!!
            Inputs.DIRECT_SEND_BUTTON_SECONDARY -> DirectSendHelper.getSecondaryDirectSend(context!!)!!
            else -> throw IllegalArgumentException("Unsupported input : $input")
        }
        ServiceLocator.projects().prepareProjectForSend(target, input)
    }

    override fun showError(popupItem: PopUpBasic.PopupItem) {
    }

    override fun takeScreenshot(mode: ScreenshotRenderer.RenderMode) {
        // NOOP
    }

    override fun onVisualizeRequested(popupItem: PopUpBasic.PopupItem) {
    }

    companion object

    /**
     * Tracks whether the last screenshot is displayed over the visualization; the flag affects
     * back handling and toolbar visibility.
     */
    internal inner class ScreenshotManager {
        internal var isDisplayed: Boolean = false

        /**
         * Returns true and closes the screenshot only when one is displayed, which lets
         * closeConfiguratorTopView consume the back press.
         */
        internal fun onBackpressed(): Boolean {
            if (isDisplayed) {
                closeScreenshot()
                return true
            }
            return false
        }

        private fun closeScreenshot() {
            // Without a view only the flag is reset; with a view the screenshot is hidden with
            // animation and the toolbar is shown again if the toolbox allows it.
            withViewOnUiThreadOrElse({ isDisplayed = false }) {
                if (this@ScreenshotManager.isDisplayed) {
                    hideScreenshot(ViewUtils.AnimationMode.ANIMATE)
                    this@ScreenshotManager.isDisplayed = false
                    updateToolbarVisibility()
                }
                true
            }
        }

        /**
         * Called from displayTransition after the views are built: it resets the screenshot view
         * and flag, then recomputes the toolbar.
         */
        internal fun initialize() {
            withViewOrSkip { resetScreenshot() }
            isDisplayed = false
            updateToolbarVisibility()
        }

        internal fun onScreenshotReady() {
            // Shows a confirmation crouton whose button opens the last screenshot.
            baseController.showCrouton(
                CroutonBuilder.create()
                    .setButton(
                        this@VisualizationMainFragment.getFlavorString(R.string.see_screenshot),
                        View.OnClickListener { openLastScreenshot() }
                    )
                    .setMessage(this@VisualizationMainFragment.getFlavorString(R.string.screenshot_saved))
                    .config
            )
        }

        private fun openLastScreenshot() {
            // Marks the screenshot as displayed after showing it, so the toolbar update hides the
            // toolbar and the next back press closes the screenshot first.
            withViewOrSkip {
                showScreenshot(ViewUtils.AnimationMode.ANIMATE)
                this@ScreenshotManager.isDisplayed = true
                updateToolbarVisibility()
            }
        }
    }
}
