/*
 * Drives the 3D visualization screen's overlay views from one root view: the button bars around
 * the 3D view, a center area that shows guidance for the AR and white-page phases, a collapsible
 * top banner, a screenshot preview, a full-screen image for effect results and a
 * points-of-interest popup. bindViews must run first, because it fills every lateinit field that
 * the other methods read. bind then wires the fragment's buttons. updateButtons reads a fresh
 * ProjectStateProvider and pushes each button's displayed and activated state through a shared
 * ButtonsManager. The AR guidance is posted on a handler that onStop clears. The companion holds
 * fragment-manager helpers that open and close side tools.
 */
package com.talrerel.osmose.android.activities.visualization

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.print.PrintHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.screenshotator.ScreenshotatorFragment
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.util.ChatUtils
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.StepByStepHelp
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.screenshotFolder
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.popup.ItemPopup as PopUpBasic
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.state.BookmarkState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.callbacks.TrackingStates as ARStatesInterface
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.adapters.BannerRecapAdapter
import com.talrerel.osmose.android.runtimeObjects.CartRow
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener.TopBannerState
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeCategory
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem
import java.io.File

/**
 * Holds views only: each state it shows is read from ServiceLocator, UserContext or
 * ProjectStateProvider when a method is called, so any update method can be called again to
 * redraw.
 */
class VisualizationMainFragmentView(root: View) : FragmentViewContent(root) {
    /**
     * Handler() takes the looper of the thread that builds this view; onStop drops whatever is
     * queued on it.
     */
    private val uiHandler = Handler()

    override fun bindViews(savedState: Bundle?) {
        // A tablet in landscape gets layout mode 1; a phone in any orientation, or a tablet in
        // portrait, gets mode 2. The mode is set before any bar is laid out.
        mButtonsManager.layoutMode = if (isTablet && isLandscape) 1 else 2
        closeButton = root.findViewById(R.id.fragment_visualization_close)
        helpButton = root.findViewById(R.id.fragment_visualization_help)
        settingsButton = root.findViewById(R.id.fragment_visualization_settings)
        // The settings button is made visible only when this resource flag is true; otherwise it
        // keeps the visibility set in the layout.
        if (resources.getBoolean(R.bool.enable_configurator_settings)) {
            settingsButton.visibility = View.VISIBLE
        }
        chatButton = root.findViewById(R.id.fragment_visualization_chat)
        // The chat button is made visible only when chat is enabled; otherwise it keeps the
        // visibility set in the layout.
        if (ChatUtils.isChatEnabled(context)) {
            chatButton.visibility = View.VISIBLE
        }
        // The top bar looks up its own views under the same root, so it is bound right here with
        // the same saved state.
        topBar = VisualizationTopBarView(root)
        topBar.bindViews(savedState)
        rightContainer = root.findViewById(R.id.visualization_toolbox_right_container)
        leftContainer = root.findViewById(R.id.visualization_toolbox_left_container)
        this.occultationView = root.findViewById(R.id.fragment_visualization_occultation)
        this.touchInterceptView = root.findViewById(R.id.fragment_visualization_touch_intercept)
        this.buttonContainers = root.findViewById(R.id.fragment_visualization_controls)
        this.bottomBarBackground = root.findViewById(R.id.fragment_visualization_bottom_background)
        // The background behind the bottom bar is shown and sized only when this resource flag is
        // true.
        if (resources.getBoolean(R.bool.configurator_menu_enable_background)) {
            this.bottomBarBackground.visibility = View.VISIBLE
            // On every layout pass of the bottom button layout, its measured cross-axis size is
            // copied into the background's height, so the background follows the bar when buttons
            // are added or removed.
            buttonContainers.findButton(TalrerelButtonLayout.Position.BOTTOM).addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int -> this.bottomBarBackground.layoutParams.height = (v as TalrerelButtonLayout).measureCrossAxis() }
        }
        // The center view and the screenshot holder share the root and find their own children
        // under it.
        this.centerview = CenterView(root)
        this.centerview.bindViews(savedState)
        this.screenshot = ScreenshotViewHolder(root)
        this.screenshot.bindViews(savedState)

        // The left bar's size becomes the center view's left margin. updateMargins applies it only
        // while the current content uses margins, so the guidance is not covered by the side bars.
        buttonContainers.findButton(TalrerelButtonLayout.Position.LEFT).setSizeListener(TalrerelButtonLayout.SizeListener { size: Int ->
            this.centerview.marginLeft = size
            this.centerview.updateMargins()
        })
        // Same as the left bar, for the right margin.
        buttonContainers.findButton(TalrerelButtonLayout.Position.RIGHT).setSizeListener(TalrerelButtonLayout.SizeListener { size: Int ->
            this.centerview.marginRight = size
            this.centerview.updateMargins()
        })

        // The popup is attached to its container in this root, and it gets the saved state so it
        // can restore what it showed. Its own animations are turned off.
        this.pois = PopUpBasic("VisualisationPOIPopup")
        this.pois.onAttach2(root.findViewById(R.id.visualization_poi_container), savedState)
        this.pois.setAnimationEnabled(false)
    }

    /**
     * Releases the sub-holders and detaches the popup. It then empties the manager's visible and
     * enabled sets, so no stale button survives into a later bind.
     */
    override fun free() {
        centerview.free()
        screenshot.free()
        topBar.free()
        pois.onDetach2()
        mButtonsManager.visibleButtons.clear()
        mButtonsManager.enabledButtons.clear()
    }

    /**
     * The POI popup bound in bindViews, for callers outside this class.
     */
    fun poiPopup(): PopUpBasic {
        return pois
    }

    /**
     * Lays out the buttons on every layout of the button container.
     * @return true if there's some button on one of the layouts.
     */
    fun potentiallyVisibleButtons(): Boolean {
        // Uses `or` and not `||`, so updateLayout runs for every layout even after an earlier one
        // has returned true.
        var result = false
        for (l in buttonContainers.buttons) {
            result = result or mButtonsManager.updateLayout(l, null)
        }
        return result
    }

    /**
     * Updates the editor buttons.
     */
    fun editorStateChanged() {
        // Acts only while the configurator state holds a capture; otherwise the drawing buttons
        // are left untouched. The configurator must be a ConfiguratorControllerImpl, or the cast
        // throws.
        if (!(ServiceLocator.configurator() as ConfiguratorControllerImpl).state.capture.isPresent) {
            return
        }
        // The possible actions are read on the calling thread. The button changes are posted to
        // the root so they run on the UI thread.
        val actions = (ServiceLocator.configurator() as ConfiguratorControllerImpl).state.possibleActions()
        root.post {
            // Each drawing button is shown exactly when its polyline action is possible. For
            // example, with nothing to redo, REDO is hidden while UNDO and CLEAR stay as the
            // actions say.
            mButtonsManager.setButtonDisplayed(ButtonsManager.Buttons.DRAWING_CLEAR, actions.contains(PolylineHandler.Action.CLEAR_ALL))
            mButtonsManager.setButtonDisplayed(ButtonsManager.Buttons.DRAWING_REDO, actions.contains(PolylineHandler.Action.REDO))
            mButtonsManager.setButtonDisplayed(ButtonsManager.Buttons.DRAWING_UNDO, actions.contains(PolylineHandler.Action.UNDO))
        }
    }

    fun updateButtons(vararg buttons: ButtonsManager.Buttons) {
        // An empty argument list refreshes every button group, because each block below runs when
        // `updates` is empty or names its button. For example, updateButtons(BOOKMARKS) runs only
        // the bookmarks block.
        val updates = listOf(*buttons)
        // A new provider is made on each call, so each block reads the project state as it is now.
        val state = ProjectStateProvider()
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.MULTI_SELECTION)) {
            val multiSelState = state.multiSelectionState
            // HIDDEN hides the button and ENABLED activates it. Any other state shows the button
            // but leaves it not activated.
            val displayed = multiSelState != ProjectState.MultiSelectionState.HIDDEN
            val activated = multiSelState == ProjectState.MultiSelectionState.ENABLED
            val v = getButtonContainer(ButtonsManager.Buttons.MULTI_SELECTION)
            // The activated flag is stored on the enum constant. It is copied to the view only
            // when the manager has a view for that button.
            ButtonsManager.Buttons.MULTI_SELECTION.setIsActivated(activated)
            v?.setActivated(ButtonsManager.Buttons.MULTI_SELECTION.isActivated)
            setButtonDisplayed(ButtonsManager.Buttons.MULTI_SELECTION, displayed)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.PRICE_TOGGLE)) {
            val v = getButtonContainer(ButtonsManager.Buttons.PRICE_TOGGLE)
            // The price toggle is never hidden here; only its activation follows isPriceEnabled.
            ButtonsManager.Buttons.PRICE_TOGGLE.setIsActivated(state.isPriceEnabled)
            v?.setActivated(ButtonsManager.Buttons.PRICE_TOGGLE.isActivated)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.THEMES)) {
            setButtonDisplayed(ButtonsManager.Buttons.THEMES, state.isThemesEnabled)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.SWITCH_AR)) {
            setButtonDisplayed(ButtonsManager.Buttons.SWITCH_AR, state.isArEnabled)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.ADD_FURNITURE)) {
            // The furniture action decides which of the three furniture buttons appear; the
            // ADD_FURNITURE button is passed as the first argument in both displayed cases.
            val furnitureAction = state.getFurnitureAction()
            when (furnitureAction) {
                // ADD shows only ADD_FURNITURE.
                ProjectState.FurnitureAction.ADD ->
                    mButtonsManager.setButtonsDisplayed(buttonContainers, ButtonsManager.Buttons.ADD_FURNITURE, Lists.newArrayList(ButtonsManager.Buttons.ADD_FURNITURE))
                // REMOVE_OR_REPLACE gives [REMOVE_FURNITURE, REPLACE_FURNITURE], REMOVE gives
                // [REMOVE_FURNITURE] and REPLACE gives [REPLACE_FURNITURE]; the list is then
                // handed to the manager with ADD_FURNITURE.
                ProjectState.FurnitureAction.REMOVE_OR_REPLACE, ProjectState.FurnitureAction.REMOVE, ProjectState.FurnitureAction.REPLACE -> {
                    val toShow = mutableListOf<ButtonsManager.Buttons>()
                    if (furnitureAction == ProjectState.FurnitureAction.REMOVE || furnitureAction == ProjectState.FurnitureAction.REMOVE_OR_REPLACE) {
                        toShow.add(ButtonsManager.Buttons.REMOVE_FURNITURE)
                    }
                    if (furnitureAction == ProjectState.FurnitureAction.REPLACE || furnitureAction == ProjectState.FurnitureAction.REMOVE_OR_REPLACE) {
                        toShow.add(ButtonsManager.Buttons.REPLACE_FURNITURE)
                    }
                    mButtonsManager.setButtonsDisplayed(buttonContainers, ButtonsManager.Buttons.ADD_FURNITURE, toShow)
                }
                // DISABLED and every other action hide all three furniture buttons the same way.
                ProjectState.FurnitureAction.DISABLED -> {
                    setButtonDisplayed(ButtonsManager.Buttons.ADD_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REMOVE_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REPLACE_FURNITURE, false)
                }
                else -> {
                    setButtonDisplayed(ButtonsManager.Buttons.ADD_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REMOVE_FURNITURE, false)
                    setButtonDisplayed(ButtonsManager.Buttons.REPLACE_FURNITURE, false)
                }
            }
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.PROJECT_EDIT)) {
            // The two branches pass PROJECT_CREATE_ROOM and ButtonsManager.all() in opposite
            // order, depending on whether the project is saved for the user. Both pass whether the
            // project is editable.
            if (state.project.isSavedForUser) {
                mButtonsManager.setButtonsDisplayed(buttonContainers, ButtonsManager.Buttons.PROJECT_CREATE_ROOM, ButtonsManager.all(), state.isProjectEditable)
            } else {
                mButtonsManager.setButtonsDisplayed(buttonContainers, ButtonsManager.all(), ButtonsManager.Buttons.PROJECT_CREATE_ROOM, state.isProjectEditable)
            }
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.POIC)) {
            setButtonDisplayed(ButtonsManager.Buttons.POIC, state.isPoicEnabled)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.POII)) {
            setButtonDisplayed(ButtonsManager.Buttons.POII, state.isPoiiEnabled)
        }
        // Asking for either NEXT_PRODUCT or PREVIOUS_PRODUCT refreshes both from the same flag, so
        // the pair is always shown or hidden together.
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.NEXT_PRODUCT) || updates.contains(ButtonsManager.Buttons.PREVIOUS_PRODUCT)) {
            val enabled = state.isProductNavigable
            setButtonDisplayed(ButtonsManager.Buttons.NEXT_PRODUCT, enabled)
            setButtonDisplayed(ButtonsManager.Buttons.PREVIOUS_PRODUCT, enabled)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.WEB)) {
            setButtonDisplayed(ButtonsManager.Buttons.WEB, state.isWebEnabled)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.BOOKMARKS)) {
            val bookmarkState = state.bookmarkState
            val v = getButtonContainer(ButtonsManager.Buttons.BOOKMARKS)
            // The button is activated only for BookmarkState.Enabled. Its view is activated only
            // when the state also shows the button, and the state alone decides whether the button
            // is displayed.
            ButtonsManager.Buttons.BOOKMARKS.setIsActivated(bookmarkState == BookmarkState.Enabled)
            if (v != null && bookmarkState.isButtonDisplayed) {
                v.setActivated(ButtonsManager.Buttons.BOOKMARKS.isActivated)
            }
            setButtonDisplayed(ButtonsManager.Buttons.BOOKMARKS, bookmarkState.isButtonDisplayed)
        }
        if (updates.isEmpty() || updates.contains(ButtonsManager.Buttons.DATASHEET)) {
            setButtonDisplayed(ButtonsManager.Buttons.DATASHEET, state.isDatasheetEnabled)
        }
    }

    /**
     * Each of these wrappers refreshes a single block of updateButtons.
     */
    fun updateBookmarkButton() = updateButtons(ButtonsManager.Buttons.BOOKMARKS)

    fun updatePriceToggle() = updateButtons(ButtonsManager.Buttons.PRICE_TOGGLE)

    fun updateMultiselectionStatus() = updateButtons(ButtonsManager.Buttons.MULTI_SELECTION)

    fun updateProjectRelatedButtons() = updateButtons(ButtonsManager.Buttons.PROJECT_EDIT)

    /** The buttons that follow the selected configuration. */
    fun updateConfigRelatedButtons() = updateButtons(
            ButtonsManager.Buttons.ADD_FURNITURE, ButtonsManager.Buttons.THEMES, ButtonsManager.Buttons.POIC,
            ButtonsManager.Buttons.POII, ButtonsManager.Buttons.NEXT_PRODUCT, ButtonsManager.Buttons.WEB,
            ButtonsManager.Buttons.DATASHEET)

    /**
     * Both go through displayEffectResult; a null file fades the effect image out.
     */
    fun showEffectResult(effectResult: File) = displayEffectResult(effectResult)

    fun hideEffectResult() = displayEffectResult(null)

    /**
     * The center view follows the user context: the AR phases' guidance and the white page's
     * steps; idle, or tracking with furniture, shows nothing there.
     */
    fun userContextChanged(activity: Activity) {
        // Maps the configurator's user context to the center content. Every context not listed
        // here, and none at all, gives EMPTY, which clears the center.
        val content = when (UserContext.configuratorState.userContext) {
            UserContext.UserContextState.AR_INITIALIZING -> CenterViewContent.AR_MARKER_INITIALIZING
            UserContext.UserContextState.AR_SEARCHING -> CenterViewContent.AR_MARKER_SEARCH
            UserContext.UserContextState.AR_NEEDS_FURNIURE -> CenterViewContent.AR_NEEDS_FURNITURE
            UserContext.UserContextState.AR_TRACKING_NEEDS_CLICK -> CenterViewContent.AR_MARKERLESS_NEEDS_CLICK
            UserContext.UserContextState.WHITE_PAGE_CAMERA -> CenterViewContent.WHITEPAGE_CAMERA
            UserContext.UserContextState.WHITE_PAGE_EDITION_STEP1 -> CenterViewContent.WHITEPAGE_EDITION_STEP1
            UserContext.UserContextState.WHITE_PAGE_EDITION_STEP2 -> CenterViewContent.WHITEPAGE_EDITION_STEP2
            else -> CenterViewContent.EMPTY
        }
        // display does nothing when the content is already the one shown, so calling this again is
        // cheap.
        centerview.display(activity, content)
    }

    /** The AR switch button follows the AR state. */
    fun arStateChanged() = updateButtons(ButtonsManager.Buttons.SWITCH_AR)

    /** The AR initialization's guidance follows the distance from the marker and the device's orientation. */
    fun distanceFromMarkerChanged() = updateARInitializationStates()

    /**
     * Takes the same path as a distance change, because the guidance depends on both values.
     */
    fun deviceOrientationChanged() = updateARInitializationStates()

    private fun updateARInitializationStates() {
        val state = UserContext.configuratorState
        val distance = state.distanceState
        val orientation = state.orientationState
        // Nothing is shown until both the distance and the orientation have been reported at least
        // once.
        if (distance != null && orientation != null) setARInitializationStates(distance, orientation)
    }

    /**
     * These only change the activation of the POI buttons, never whether they are displayed.
     */
    fun onPointOfInformationEnabled(enabled: Boolean) = setButtonActivated(ButtonsManager.Buttons.POII, enabled)

    fun onPointOfConfigurationEnabled(enabled: Boolean) = setButtonActivated(ButtonsManager.Buttons.POIC, enabled)

    /**
     * The flag is set on the enum constant first, then read back into the view. The view part is
     * skipped when the manager has no view for the button.
     */
    private fun setButtonActivated(button: ButtonsManager.Buttons, activated: Boolean) {
        button.setIsActivated(activated)
        getButtonContainer(button)?.isActivated = button.isActivated
    }

    fun setCaptureButtonEnabled(enabled: Boolean) {
        // Does nothing when no PHOTO button view exists in the current bars.
        getButtonContainer(ButtonsManager.Buttons.PHOTO)?.isEnabled = enabled
    }

    fun hidePoii() {
        // Hides the popup with an animation and ignores whether it was open.
        pois.hide(ViewUtils.AnimationMode.ANIMATE)
    }

    /** Back closes what the center view shows (the marker actions), else the POI popup; false when neither is open. */
    fun onBackPressed(): Boolean {
        // A handle set by the center view, such as the open marker actions, takes precedence. For
        // example, with the marker actions open, back closes them and returns true without
        // touching the popup.
        val handle = centerview.backPressedHandle
        if (handle != null) {
            handle()
            return true
        }
        // Otherwise back closes the popup. The result is whatever hide returns, which the method's
        // comment reads as whether something was open.
        return pois.hide(ViewUtils.AnimationMode.ANIMATE)
    }

    /**
     * The step-by-step help's step after the given one (the first one without), for the buttons
     * shown; null after the last.
     */
    fun nextHelpStep(currentStep: Optional<StepByStepHelp.Step>): StepByStepHelp.Step? =
        StepByStepHelp.getStep(
            StepByStepHelp.instance,
            context,
            if (currentStep.isPresent) currentStep.get().stepIndex + 1 else 0
        ) { mButtonsManager.visibleButtons.map { it.key } }.also { helpStep = it }

    /** The step-by-step help's bubble over the buttons fades out. */
    fun hideHelpStep() = buttonContainers.hide()

    /** The help step [nextHelpStep] gave last, which [showHelpStep] shows. */
    private var helpStep: StepByStepHelp.Step? = null

    /**
     * Shows the bubble of the help step given last: beside its button, the photos in the middle.
     * @return the bubble, for its content to be filled.
     */
    fun showHelpStep(): View {
        // helpStep must already hold a step from nextHelpStep; otherwise the `!!` throws.
        val target = helpStep!!.data.target
        val size = resources.getDimensionPixelSize(R.dimen.visualization_help_step_size)
        // A step with a target is placed beside that button; a step without one is placed in the
        // center. The bubble is square, with the same dimension for width and height.
        val config = TalrerelButtonContainer.HelpConfig(Optional.fromNullable(target),
                if (target != null) TalrerelButtonContainer.HelpPosition.BUTTON else TalrerelButtonContainer.HelpPosition.CENTER,
                size, size, false)
        // show must call its callback before it returns, since the bubble is read right afterwards
        // through `!!`.
        var bubble: View? = null
        buttonContainers.show(config) { bubble = it }
        return bubble!!
    }

    /** The submenus over the 3D view (the marker actions, the POI popup) close; false when none was open. */
    fun closeConfiguratorSubmenus(): Boolean = onBackPressed()

    /** An input the configurator took: the buttons posting it show the state it leaves. */
    fun onInput(input: ConfiguratorInputsListener.Inputs) {
        // Finds the buttons whose buttonInput is this input.
        val buttons = ButtonsManager.Buttons.values().filter { it.buttonInput == input }
        // The isNotEmpty check is needed because updateButtons with no arguments would refresh
        // every button.
        if (buttons.isNotEmpty()) updateButtons(*buttons.toTypedArray())
    }

    /** The screenshot preview is hidden at once. */
    fun resetScreenshot() = hideScreenshot(ViewUtils.AnimationMode.INSTANT)

    /**
     * Ties the fragment to the top buttons: close goes back through the activity, help toggles
     * the configurator help, settings is the configurator's input, chat opens the chat; the
     * screenshot panel's close closes it as back does.
     */
    fun bind(fragment: VisualizationMainFragment, view: View, savedState: Bundle?) {
        // Close routes through the activity's back handling instead of finishing anything
        // directly.
        closeButton.setOnClickListener { fragment.requireActivity().onBackPressed() }
        helpButton.setOnClickListener { fragment.openHelp("CONFIGURATOR_SCREEN_ID") }
        settingsButton.setOnClickListener { ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.SETTINGS) }
        chatButton.setOnClickListener { ChatUtils.openChat(fragment.requireActivity()) }
        // The screenshot panel's close asks the fragment to close the top view, and does not hide
        // the preview itself.
        screenshot.close.setOnClickListener { fragment.closeConfiguratorTopView() }
    }

    /** The buttons take the state reached while the screen was away. */
    fun onResume() = updateButtons()

    /** Drops what is still posted for the screen. */
    fun onStop() {
        // A null token removes every queued callback and message, including AR guidance still
        // waiting to run.
        uiHandler.removeCallbacksAndMessages(null)
        arInitHandler.removeCallbacksAndMessages(null)
    }

    /** The POI popup keeps what it shows. */
    fun onSaveInstanceState(outState: Bundle) = pois.saveState(outState)

    /**
     * Lays the button bars out again for the 3D mode shown, once faded out, then the buttons'
     * states and the center view's content, and fades the bars back in.
     */
    fun initViews(activity: Activity, animType: ViewUtils.AnimationMode) {
        // The mode is read once, before the fade, so the layout rebuilt at the end uses the mode
        // current at the time of the call.
        val mode = ServiceLocator.configurator().data().mode
        ViewUtils.AnimationBuilder.forView(buttonContainers, ViewUtils.AnimationType.ALPHA_OUT)
                .setMode(animType)
                .setEndAction(Runnable {
                    // Order matters. The containers are rebuilt for the mode first, updateButtons
                    // then acts on the new button views, the center content follows, and only then
                    // are the bars faded back in.
                    mButtonsManager.resetContainers(buttonContainers, mode)
                    updateButtons()
                    userContextChanged(activity)
                    // With INSTANT the bars reappear at once; any other mode fades them in.
                    displayButtons(animType == ViewUtils.AnimationMode.INSTANT)
                })
                .start()
    }

    /** Fades the button bars out. */
    fun hideButtons() {
        // Uses the builder's default mode, since no mode is set here.
        ViewUtils.AnimationBuilder.forView(buttonContainers, ViewUtils.AnimationType.ALPHA_OUT).start()
    }

    /** Shows the button bars, at once when [now] is set, else with a fade. */
    fun displayButtons(now: Boolean) {
        ViewUtils.AnimationBuilder.forView(buttonContainers, ViewUtils.AnimationType.ALPHA_IN)
                .setMode(if (now) ViewUtils.AnimationMode.INSTANT else ViewUtils.AnimationMode.ANIMATE)
                .start()
    }

    /**
     * Shows or hides a single button in the current containers through the manager.
     */
    fun setButtonDisplayed(button: ButtonsManager.Buttons, display: Boolean) {
        mButtonsManager.setDisplayed(buttonContainers, button, display)
    }

    /**
     * Returns null when the manager holds no view for the button, which callers test with `?.`.
     */
    fun getButtonContainer(button: ButtonsManager.Buttons): View? {
        return mButtonsManager.getButtonView(button)
    }

    fun topBar(): VisualizationTopBarView {
        return this.topBar
    }

    /**
     * The transaction is returned without being committed, so the caller must add its fragment and
     * commit it.
     */
    @SuppressLint("CommitTransaction")
    fun toolboxTransaction(fm: FragmentManager, isLeft: Boolean, forceBottomAnim: Boolean = false): FragmentTransaction {
        // On a tablet, or when forced, the transaction slides in and out from the bottom.
        // Otherwise the side decides: a left toolbox enters with slide_in_right and exits with
        // slide_out_left, and a right one uses the mirror pair.
        val fromBottom = isTablet || forceBottomAnim
        return fm.beginTransaction().setCustomAnimations(
                if (fromBottom) R.anim.slide_from_bottom else if (isLeft) R.anim.slide_in_right else R.anim.slide_in_left,
                if (fromBottom) R.anim.slide_to_bottom else if (isLeft) R.anim.slide_out_left else R.anim.slide_out_right)
    }

    /**
     * Shows the last screenshot taken (the newest of the screenshot folder), to share or delete.
     */
    fun showScreenshot(animType: ViewUtils.AnimationMode) {
        // Picks the file with the latest lastModified among plain files. The `!!` calls throw when
        // the folder cannot be listed or holds no file, so a screenshot must exist first.
        val file = screenshotFolder(context).listFiles { f: File -> f.isFile }!!.maxByOrNull { it.lastModified() }!!
        // These options skip both Glide's memory cache and its disk cache, so a file that was
        // overwritten is loaded again rather than served from a cache.
        screenshot.screenshotImage.set(Glide.with(context).load(file).apply(GLIDE_SCREENSHOTS_OPTIONS))
        screenshot.share.setOnClickListener {
            // Shares a content URI from the file provider, not a file path. The read grant lets
            // the chosen app open it.
            val send = Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUriForFile(context, file.path))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(send, null))
        }
        // Deletes the file and then hides the preview. The result of delete is not checked.
        screenshot.delete.setOnClickListener {
            file.delete()
            hideScreenshot(ViewUtils.AnimationMode.ANIMATE)
        }
        // The preview fades in only after its image and listeners are set.
        ViewUtils.AnimationBuilder.forView(screenshot.screenshotContainer, ViewUtils.AnimationType.ALPHA_IN)
                .setMode(animType)
                .start()
    }

    /**
     * Animate out the screenshot preview.
     */
    fun hideScreenshot(animType: ViewUtils.AnimationMode) {
        // Fades the preview out with the given mode.
        ViewUtils.AnimationBuilder.forView(screenshot.screenshotContainer, ViewUtils.AnimationType.ALPHA_OUT)
                .setMode(animType)
                .start()

        // The share and delete listeners are removed, so a later tap cannot act on a file that is
        // no longer shown.
        screenshot.share.setOnClickListener(null)
        screenshot.delete.setOnClickListener(null)
    }

    fun displayEffectResult(file: File?) {
        // A null file fades the occultation out and clears its children when the fade ends.
        if (file == null) {
            ViewUtils.AnimationBuilder.forView(occultationView, ViewUtils.AnimationType.ALPHA_OUT).setEndAction(Runnable { occultationView.removeAllViews() }).start()
            return
        }
        // An existing image view in the occultation is reused. Otherwise the occultation is
        // cleared and a fresh one is inflated, so at most one image is held there.
        var view = occultationView.findViewById<TalrerelImageView>(R.id.item_big_room_capture_image)
        if (view == null) {
            occultationView.removeAllViews()
            val inflater = LayoutInflater.from(context)
            // It is inflated with the occultation as parent but attachToRoot false, so the layout
            // params are taken from the parent and the view is added by hand on the next line.
            view = inflater.inflate(R.layout.item_big_room_capture, occultationView, false) as TalrerelImageView
            occultationView.addView(view)
        }
        // The fade-in starts before the image load is set, so the image appears inside a view that
        // is already fading in.
        ViewUtils.AnimationBuilder.forView(occultationView, ViewUtils.AnimationType.ALPHA_IN).start()
        view.set(Glide.with(context).load(file).apply(GLIDE_SCREENSHOTS_OPTIONS))
    }

    /**
     * A separate handler for the AR guidance, so it can be cleared without touching uiHandler.
     */
    private val arInitHandler = Handler()

    fun setARInitializationStates(distance: ARStatesInterface.DistanceState, orientation: ARStatesInterface.OrientationState) {
        arInitHandler.removeCallbacksAndMessages(null) //cancel any overlay waiting to be displayed.
        // The center view is captured now; the checks below run later, when the posted runnable
        // executes.
        val centerView = this.centerview
        arInitHandler
                .post(Runnable {
                    // The guidance is dropped if, by the time it runs, the center no longer shows
                    // the initializing arrows or the user context has left AR_INITIALIZING.
                    if (centerView.currentContent != CenterViewContent.AR_MARKER_INITIALIZING
                            || UserContext.configuratorState.userContext != UserContext.UserContextState.AR_INITIALIZING) {
                        return@Runnable
                    }
                    when (distance) {
                        // Too close to the marker: both arrows fade in and the text asks the user
                        // to step back.
                        ARStatesInterface.DistanceState.DISTANCE_NOT_ENOUGH -> {
                            ViewUtils.AnimationBuilder.forView(
                                    centerView.distanceLeftArrow,
                                    ViewUtils.AnimationType.ALPHA_IN
                            ).start()
                            ViewUtils.AnimationBuilder.forView(
                                    centerView.distanceRightArrow,
                                    ViewUtils.AnimationType.ALPHA_IN
                            ).start()
                            ViewUtils.setTextAnimated(
                                    centerView.arTutoText,
                                    resources.getString(R.string.guidance_3d_step_back)
                            )
                        }
                        // Far enough: if the orientation is not yet enough, the arrows fade out
                        // but stay laid out, and the text asks to tilt up. Far enough and well
                        // oriented changes nothing.
                        ARStatesInterface.DistanceState.DISTANCE_ENOUGH -> {
                            if (orientation == ARStatesInterface.OrientationState.ORIENTATION_NOT_ENOUGH) {
                                ViewUtils.AnimationBuilder.forView(
                                        centerView.distanceLeftArrow,
                                        ViewUtils.AnimationType.ALPHA_OUT
                                ).keepVisible().start()
                                ViewUtils.AnimationBuilder.forView(
                                        centerView.distanceRightArrow,
                                        ViewUtils.AnimationType.ALPHA_OUT
                                ).keepVisible().start()
                                ViewUtils.setTextAnimated(
                                        centerView.arTutoText,
                                        resources.getString(R.string.guidance_3d_tip_up)
                                )
                            }
                        }
                        else -> {
                        }
                    }
                })
    }

    /**
     * Every lateinit field here is filled by bindViews or by the holder it creates, and reading
     * one before that throws.
     */
    private lateinit var topBar: VisualizationTopBarView
    lateinit var closeButton: View
    lateinit var helpButton: View
    lateinit var settingsButton: View
    lateinit var chatButton: View
    lateinit var leftContainer: ViewGroup
    lateinit var rightContainer: ViewGroup
    lateinit var occultationView: ViewGroup
    lateinit var touchInterceptView: ViewGroup

    lateinit var buttonContainers: TalrerelButtonContainer
    lateinit var bottomBarBackground: View
    lateinit var centerview: CenterView
    lateinit var screenshot: ScreenshotViewHolder
    lateinit var pois: PopUpBasic
    /**
     * One manager per view. It keeps the visible and enabled button sets that free clears and
     * nextHelpStep reads.
     */
    private val mButtonsManager = ButtonsManager()

    /**
     * isSimpleTextView marks the three contents that share the message layout. displaySimpleText
     * uses it to swap only the text when it moves between them.
     */
    enum class CenterViewContent @JvmOverloads constructor(val isSimpleTextView: Boolean = false) {
        /**
         * Empty. Cleans all children.
         */
        EMPTY,

        /**
         * AR Initialization arrows.
         */
        AR_MARKER_INITIALIZING,

        /**
         * AR Marker search.
         */
        AR_MARKER_SEARCH,
        AR_NEEDS_FURNITURE(true),
        AR_MARKERLESS_INIT(true),
        AR_MARKERLESS_NEEDS_CLICK(true),
        WHITEPAGE_CAMERA,

        /**
         * Retake.
         */
        WHITEPAGE_EDITION_STEP1,

        /**
         * Retake / Finalize.
         */
        WHITEPAGE_EDITION_STEP2,
    }

    /**
     * Shows one CenterViewContent at a time in a single container. Each content is inflated into
     * `main` by displayStart and put in place by displayEnd.
     */
    class CenterView(root: View) : FragmentViewContent(root) {
        /**
         * Updated only after the new content is built, so the builders can still read the previous
         * content.
         */
        var currentContent = CenterViewContent.EMPTY
        private lateinit var container: ViewGroup
        /**
         * Set by each content: the AR contents use the side bars' margins, while the white-page
         * contents do not.
         */
        private var usesMargins: Boolean = false
        var marginLeft: Int = 0
        var marginRight: Int = 0

        // Common actions.
        var backPressedHandle: (() -> Unit)? = null

        // Whitepage actions.
        private lateinit var whitepageRetakePhoto: View
        /**
         * Bound only by step 2, which also binds the retake button.
         */
        private lateinit var whitepageFinalize: View

        //AR Searching specifics.
        lateinit var arTutoText: TextView
        /**
         * Filled only while the initializing arrows are shown. setARInitializationStates reads
         * them only after checking that this content is current.
         */
        lateinit var distanceLeftArrow: TalrerelAnimatedView
        lateinit var distanceRightArrow: TalrerelAnimatedView
        /**
         * The content inflated last; the display methods find their children in it.
         */
        private lateinit var main: View

        /**
         * Only the container is bound here; content views are inflated on demand.
         */
        override fun bindViews(savedState: Bundle?) {
            container = root.findViewById(R.id.fragment_visualization_centerview)
        }

        /**
         * For example, with a 120 px left bar and AR content, leftMargin becomes 120; with
         * white-page content it becomes 0. Only the params object is changed.
         */
        fun updateMargins() {
            val lp = container.layoutParams as ViewGroup.MarginLayoutParams
            if (usesMargins) {
                lp.leftMargin = marginLeft
                lp.rightMargin = marginRight
            } else {
                lp.leftMargin = 0
                lp.rightMargin = 0
            }
        }

        /**
         * When asked to remove views, the container fades out and is emptied only if the content
         * is still EMPTY when the fade ends. Otherwise running animations are just stopped, so the
         * old views stay until the next content replaces them.
         */
        private fun reset(removeViews: Boolean) {
            // Any back action of the previous content is dropped first.
            backPressedHandle = null
            if (removeViews) {
                if (container.childCount > 0) {
                    ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_OUT)
                            .setEndAction(Runnable {
                                //check we're not quickly re-opening that view.
                                if (currentContent == CenterViewContent.EMPTY) {
                                    container.removeAllViews()
                                }
                            })
                            .start()
                }
            } else {
                // Stops the container's running animations so a fade-out still in progress does
                // not hide the content coming next.
                ViewUtils.stopAnimations(container)
            }
        }

        /**
         * Rounds the feedback background. The last two corner flags are set only on a tablet.
         */
        private fun initARFeedback() {
            ViewUtils.setCornerRadii2(
                    main.findViewById(R.id.fragment_visualization_feedback_background),
                    resources.getDimensionPixelOffset(
                            R.dimen.button_rounded_radius
                    ).toFloat(),
                    true,
                    true,
                    isTablet,
                    isTablet
            )
            // The bottom margin is 100 dp on a tablet in landscape, 80 dp on a tablet in portrait
            // and 0 on a phone.
            val lp = main.layoutParams as ViewGroup.MarginLayoutParams
            lp.bottomMargin = ResourcesUtils.dpToPx(
                    context, if (isTablet) if (isLandscape) 100 else 80 else 0
            )
        }

        /**
         * The activity passed in is used for inflation and for the marker actions' intents and
         * printing.
         */
        fun display(context: Activity, content: CenterViewContent) {
            // Asking for the content already shown does nothing, so repeated context events do not
            // rebuild it.
            if (content != currentContent) {
                when (content) {
                    CenterViewContent.AR_MARKER_INITIALIZING -> displayARArrowView(context)
                    CenterViewContent.AR_MARKER_SEARCH -> displayARSearchView(context)
                    // The three simple-text contents share one builder, which reuses the message
                    // layout when it is already shown.
                    CenterViewContent.AR_MARKERLESS_INIT, CenterViewContent.AR_MARKERLESS_NEEDS_CLICK, CenterViewContent.AR_NEEDS_FURNITURE -> displaySimpleText(context, content)
                    CenterViewContent.WHITEPAGE_CAMERA -> displayWhitepageCameraView(context)
                    CenterViewContent.WHITEPAGE_EDITION_STEP1 -> displayWhitePageEditionStep1(context)
                    CenterViewContent.WHITEPAGE_EDITION_STEP2 -> displayWhitePageEditionStep2(context)
                    else -> reset(true)
                }
                // Set after building, because displaySimpleText compares against the previous
                // value.
                currentContent = content
            }
        }

        /**
         * Displays 3D Arrows.
         */
        private fun displayARArrowView(context: Context) {
            // Uses the side bars' margins, then applies the AR feedback styling.
            displayStart(context, R.layout.fragment_visualization_tuto_ar_initializing, withMargins = true)
            initARFeedback()
            // The arrows and text are kept in fields so setARInitializationStates can animate them
            // later.
            this.distanceLeftArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_left)
            this.distanceRightArrow = main.findViewById(R.id.fragment_visualization_tuto_ar_arrow_right)
            this.arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)

            // Both arrows share one painter object.
            val painter = TalrerelAnimatedView.ArrowPainter(
                            resources.getDimensionPixelSize(
                                    R.dimen.visualization_feedback_arrow_thickness
                            )
            )
            this.distanceLeftArrow.setPainter(painter)
            this.distanceRightArrow.setPainter(painter)
            displayEnd()
        }

        /**
         * Displays a sight for AR Marker Search / Focus
         */
        private fun displayARSearchView(activity: Activity) {
            // Builds the search sight, with its size and thickness taken from dimensions.
            displayStart(activity, R.layout.fragment_visualization_tuto_ar_search, withMargins = true)
            initARFeedback()
            (main.findViewById(R.id.fragment_visualization_tuto_ar_search_sight) as TalrerelAnimatedView).setPainter(TalrerelAnimatedView.CornerBracketPainter(
                    activity.resources.getDimensionPixelSize(
                            R.dimen.visualization_feedback_search_marker_sight_size
                    ),
                    activity.resources.getDimensionPixelSize(
                            R.dimen.visualization_feedback_search_marker_sight_thickness
                    )))
            val markerActions = main.findViewById<View>(R.id.fragment_visualization_tuto_marker_actions)
            // The marker actions start moved off to the bottom; INSTANT places them there without
            // showing a motion.
            ViewUtils.AnimationBuilder.forView(markerActions, ViewUtils.AnimationType.TO_THE_BOTTOM).setMode(ViewUtils.AnimationMode.INSTANT).setChained().start()

            // Closing slides the actions away. It also makes `main` stop taking clicks and clears
            // the back handle, so back falls through to the popup again.
            val closeMarkerActions = fun() {
                ViewUtils.AnimationBuilder.forView(markerActions, ViewUtils.AnimationType.TO_THE_BOTTOM).start()
                main.setOnClickListener(null)
                main.isClickable = false
                backPressedHandle = null
            }

            // The marker button slides the actions in. While they are open, a tap on `main` or
            // back closes them.
            main.findViewById<View>(R.id.fragment_visualization_tuto_marker_button)
                    .setOnClickListener {
                        ViewUtils.AnimationBuilder.forView(markerActions, ViewUtils.AnimationType.FROM_SIDE_VERTICAL).start()
                        main.setOnClickListener { closeMarkerActions() }
                        backPressedHandle = closeMarkerActions
                    }
            // The back button, mail and print act on the actions panel.
            markerActions.findViewById<View>(R.id.fragment_visualization_tuto_back)
                    .setOnClickListener(backClickListener(closeMarkerActions))
            markerActions.findViewById<View>(R.id.fragment_visualization_tuto_mail)
                    .setOnClickListener(mailClickListener(activity))
            markerActions.findViewById<View>(R.id.fragment_visualization_tuto_print)
                    .setOnClickListener(printClickListener(activity))
            displayEnd()
        }

        /**
         * Simple text labels for the markerless AR and furniture selection states.
         */
        private fun displaySimpleText(context: Context, content: CenterViewContent) {
            // A new layout is inflated only when the previous content was not a simple text. For
            // example, going from AR_NEEDS_FURNITURE to AR_MARKERLESS_NEEDS_CLICK keeps the layout
            // and animates only the text.
            val fullInit = !currentContent.isSimpleTextView //If we're not already displaying a simple label, we'll set full view.
            if (fullInit) {
                displayStart(context, R.layout.fragment_visualization_tuto_ar_message, withMargins = true)
            }
            // The text is looked up again in `main`, which is the newly inflated layout or the one
            // kept from before.
            this.arTutoText = main.findViewById(R.id.fragment_visualization_tuto_ar_text)


            // Any other content throws here, since only the three simple-text contents reach this
            // builder.
            val label = context.getFlavorString(
                    when (content) {
                        CenterViewContent.AR_MARKERLESS_INIT -> R.string.sentence_ar_searching
                        CenterViewContent.AR_MARKERLESS_NEEDS_CLICK -> R.string.sentence_ar_needs_click
                        CenterViewContent.AR_NEEDS_FURNITURE -> R.string.choose_product
                        else -> throw IllegalArgumentException("Unsupported content $content")
                    }
            )
            // A freshly inflated text is set directly; a reused one changes with an animation.
            if (fullInit) {
                this.arTutoText.text = label
            } else {
                ViewUtils.setTextAnimated(this.arTutoText, label)
            }
            // AR_MARKERLESS_INIT is clickable but has no listener, NEEDS_CLICK is neither
            // clickable nor focusable, and NEEDS_FURNITURE opens furniture adding on tap.
            when (content) {
                CenterViewContent.AR_MARKERLESS_INIT -> {
                    this.arTutoText.setOnClickListener(null)
                    this.arTutoText.isClickable = true
                    this.arTutoText.isFocusable = true
                }
                CenterViewContent.AR_MARKERLESS_NEEDS_CLICK -> {
                    this.arTutoText.setOnClickListener(null)
                    this.arTutoText.isClickable = false
                    this.arTutoText.isFocusable = false
                }
                CenterViewContent.AR_NEEDS_FURNITURE -> {
                    this.arTutoText.setOnClickListener(arTextClickListener())
                    this.arTutoText.isClickable = true
                    this.arTutoText.isFocusable = true
                }
                else -> throw IllegalArgumentException("Unsupported content $content")
            }

            // displayEnd runs only when a layout was inflated; a reused layout is already in
            // place.
            if (fullInit) {
                displayEnd()
            }
        }

        /**
         * Displays whitepage camera UI (animated dotted line).
         */
        private fun displayWhitepageCameraView(context: Context) {
            // White-page contents ignore the side bars' margins.
            displayStart(context, R.layout.fragment_visualization_tuto_whitepage_camera, withMargins = false)
            (main.findViewById(R.id.fragment_visualization_whitepage_camera_sight) as TalrerelAnimatedView)
                .setPainter(TalrerelAnimatedView.DashedStrokePainter(context.resources.getDimensionPixelSize(R.dimen.visualization_whitepage_tuto_sight_thickness)))
            displayEnd()
        }

        /**
         * Display the whitepage edition mode for step 1.
         */
        private fun displayWhitePageEditionStep1(context: Context) {
            // Step 1 offers only retaking the photo.
            displayStart(context, R.layout.fragment_visualization_tuto_whitepage_edition_step1, withMargins = false)
            whitepageRetakePhoto = main.findViewById(R.id.fragment_visualization_whitepage_take_photo)
            whitepageRetakePhoto.setOnClickListener(retakeClickListener())
            displayEnd()
        }

        /**
         * Display the whitepage edition mode for step 2.
         */
        private fun displayWhitePageEditionStep2(context: Context) {
            // Step 2 offers finalizing as well as retaking.
            displayStart(context, R.layout.fragment_visualization_tuto_whitepage_edition_step2, withMargins = false)
            whitepageFinalize = main.findViewById(R.id.fragment_visualization_whitepage_finalize)
            whitepageFinalize.setOnClickListener(finalizeClickListener())
            whitepageRetakePhoto = main.findViewById(R.id.fragment_visualization_whitepage_take_photo)
            whitepageRetakePhoto.setOnClickListener(retakeClickListener())
            displayEnd()
        }

        /**
         * Reset & init.
         */
        private fun displayStart(context: Context, @LayoutRes layoutId: Int, withMargins: Boolean) {
            // The old views are not removed here; displayEnd swaps them for the new ones with a
            // fade.
            reset(false)
            this.usesMargins = withMargins
            val inflater = LayoutInflater.from(context)
            this.main = inflater.inflate(layoutId, container, false)
        }

        /**
         * Puts the inflated content in the container and fades it in.
         */
        private fun displayEnd() {
            // The swap comes first, then the container fades in. Margins are applied last, from
            // the new content's usesMargins.
            ViewUtils.replaceChildWithFade(container, main)
            ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_IN).start()
            updateMargins()
        }

        /** The marker actions' back button closes them. */
        private fun backClickListener(close: () -> Unit) = View.OnClickListener { close() }

        /** The AR marker's image is sent (by mail, or another app the user picks) to be printed elsewhere. */
        private fun mailClickListener(activity: Activity) = View.OnClickListener {
            // Sends the configurator's marker file as an image stream, using a content URI with
            // read permission granted.
            val marker = ServiceLocator.configurator().data().marker.get()
            val send = Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUriForFile(activity, marker.path))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, null))
        }

        /** The AR marker's image goes to the device's print service. */
        private fun printClickListener(activity: Activity) = View.OnClickListener {
            // Prints the marker file under the job name "marker" through PrintHelper.
            PrintHelper(activity).printBitmap("marker", Uri.fromFile(ServiceLocator.configurator().data().marker.get()))
        }

        /** The AR view without furniture opens the catalog to add one. */
        private fun arTextClickListener() = View.OnClickListener {
            // The tap is turned into the configurator's ADD_FURNITURE input.
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.ADD_FURNITURE)
        }

        /** The white page's photo is taken again with the camera. */
        private fun retakeClickListener() = View.OnClickListener {
            // The white-page buttons only post inputs to the configurator.
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_OPEN_CAMERA)
        }

        /** The white page's edition is done. */
        private fun finalizeClickListener() = View.OnClickListener {
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE)
        }
    }

    /**
     * The 3D screen's top bar: the banner recapping the selection's parts, in one line when collapsed
     * or as their list when expanded; a tap on it is the configurator's BANNER_COLLAPSE input.
     */
    class VisualizationTopBarView(root: View) : FragmentViewContent(root) {
        /**
         * The banner itself; it is faded in or out and carries the tap listener.
         */
        private lateinit var container: View
        private lateinit var recycler: RecyclerView
        private lateinit var banner: BannerController

        override fun bindViews(savedState: Bundle?) {
            container = root.findViewById(R.id.visualization_banner)
            recycler = root.findViewById(R.id.visualization_banner_recycler)
            // The recycler lists the parts horizontally.
            recycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            banner = BannerController(root)
            container.setOnClickListener(CollapseClickListener)
        }

        /**
         * Removes the listener and the adapter so neither keeps a reference to this screen.
         */
        override fun free() {
            container.setOnClickListener(null)
            recycler.adapter = null
        }

        /** Shows the banner in its state; its items are listed again when the content changed. */
        fun update(adapter: BannerRecapAdapter, state: TopBannerState, contentChanged: Boolean, data: TopBannerRecap?) {
            // A HIDDEN state or missing data fades the banner out and leaves its contents as they
            // were.
            if (state == TopBannerState.HIDDEN || data == null) {
                ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_OUT).start()
                return
            }
            val rows = CartRow.fromTopBanner(data)
            // The adapter is set again only when it is a different instance, so an unchanged
            // adapter keeps its scroll position.
            if (recycler.adapter !== adapter) recycler.adapter = adapter
            // Items are replaced only when the content changed; a collapse or expand keeps the
            // current list.
            if (contentChanged) adapter.updateItems(rows.map { adapter.RecapAdapterItem(it) })
            val expanded = state == TopBannerState.EXPANDED
            // The collapsed line joins the rows' labels. For example, rows "Oak" and "Blue" give
            // "Oak, Blue". Each row must carry an item, or the `!!` throws.
            CollapsedTextUpdater(banner, rows.joinToString(", ") { label(it.item!!) })(expanded)
            ExpandedTextUpdater(banner, ModelConfiguration.bannerChooserTitle)(expanded)
            // Collapsed shows only the one-line text; expanded shows the title and the list.
            banner.collapsedText.visibility = if (expanded) View.GONE else View.VISIBLE
            banner.expandedText.visibility = if (expanded) View.VISIBLE else View.GONE
            recycler.visibility = if (expanded) View.VISIBLE else View.GONE
            // The arrow fades out, takes the state's image, and fades in again.
            ViewUtils.AnimationBuilder.forView(banner.arrowImageView, ViewUtils.AnimationType.ALPHA_OUT)
                    .keepVisible().setEndAction(ArrowImageUpdater(banner, expanded)).start()
            // The banner fades in at the end of every visible update.
            ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_IN).start()
        }

        /** An item's name as the banner's list shows it. */
        private fun label(item: _ConfigurationViewItem): String = when (item) {
            is ConfigurationViewPart -> item.name(_ConfigurationViewItem.Usage.RECAP)
            is ConfigurationViewShadeCategory -> item.name(_ConfigurationViewItem.Usage.RECAP)
            is ConfigurationViewCategoryChooser -> item.name()
            else -> throw IllegalArgumentException("Unsupported banner item : " + item.type)
        }
    }

    /**
     * Holds the screenshot preview's views. showScreenshot and hideScreenshot set and clear the
     * listeners on share and delete.
     */
    class ScreenshotViewHolder(root: View) : FragmentViewContent(root) {
        override fun bindViews(savedState: Bundle?) {
            screenshotContainer = root.findViewById(R.id.fragment_visualization_screenshot_container)
            screenshotImage = root.findViewById(R.id.fragment_visualization_screenshot_image)
            delete = root.findViewById(R.id.fragment_visualization_screenshot_delete)
            share = root.findViewById(R.id.fragment_visualization_screenshot_share)
            close = root.findViewById(R.id.fragment_visualization_screenshot_close)
        }

        lateinit var screenshotContainer: View
        lateinit var screenshotImage: TalrerelImageView
        lateinit var share: View
        lateinit var delete: View
        lateinit var close: View
    }

    companion object {
        /**
         * Any recap style other than CART, DIRECT_SEND and NONE throws.
         */
        fun recapController(recapStyle: ConfiguratorUIListener.RecapStyle): ViewKey {
            return when (recapStyle) {
                ConfiguratorUIListener.RecapStyle.CART -> ViewKey.RECAP_CART
                ConfiguratorUIListener.RecapStyle.DIRECT_SEND -> ViewKey.RECAP_SEND
                ConfiguratorUIListener.RecapStyle.NONE -> ViewKey.RECAP_ONLY
                else -> throw IllegalArgumentException("Unsupported recap style : $recapStyle")
            }
        }

        @JvmStatic
        fun showAlbum(fm: FragmentManager) {
            // The album is created only when no fragment with its tag exists, so calling this
            // again reuses the one already added.
            var fragment = fm.findFragmentByTag("tool_album_tag") as ToolAlbum?
            if (fragment == null) {
                val args = Bundle()
                BaseFragment.initializeArgs(args, BaseFragment.FragmentOpeningMode.NORMAL, ViewKey.ALBUM)
                fragment = ToolAlbum()
                fragment.arguments = args
                // commitNow adds the fragment at once, so it exists when its updater is set below.
                fm.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.fragment_visualization_3d_sideview, fragment, "tool_album_tag")
                        .commitNow()
            }
            // The content updater is set again on every call, for a new fragment and for an
            // existing one.
            fragment!!.setContentUpdater(ToolAlbum.ContentUpdater(fragment))
        }

        @JvmStatic
        fun showScreenshotatorTools(activity: BaseActivity, fm: FragmentManager) {
            // A new screenshot fragment is added on each call; the overlay is emptied first.
            val fragment: Fragment = ScreenshotatorFragment()
            activity.overlayContainer.removeAllViews()
            fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(activity.overlayContainer.id, fragment, "ScreenshotatorFragmentTag")
                    .commitNow()
            ViewUtils.AnimationBuilder.forView(activity.overlayContainer, ViewUtils.AnimationType.ALPHA_IN).start()
        }

        @JvmStatic
        fun hideScreenshotatorTools(activity: BaseActivity, fm: FragmentManager) {
            // The fragment is removed only if present, but the overlay fades out in every case.
            val screenshotatorFragment = fm.findFragmentByTag("ScreenshotatorFragmentTag")
            if (screenshotatorFragment != null) {
                fm.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .remove(screenshotatorFragment)
                        .commitNow()
            }
            ViewUtils.AnimationBuilder.forView(activity.overlayContainer, ViewUtils.AnimationType.ALPHA_OUT).start()
        }

        @JvmStatic
        fun hideWhitePageCamera(fm: FragmentManager) {
            // Does nothing when no camera fragment is found under its tag.
            val fragment = fm.findFragmentByTag("camera_fragment_tag")
            if (fragment != null) {
                fm.beginTransaction()
                        .remove(fragment)
                        .commitNow()
            }
        }

        @JvmStatic
        fun toggleHelp(baseController: BaseActivity) {
            // Once the first load's tutorial has finished, the task handler starts; in any other
            // tutorial state, the step-by-step help opens.
            if (UserContext.configuratorState.tutorialState == UserContext.UserTutorialState.FIRST_LOAD_FINISHED) {
                UserContext.taskHandler.start()
            } else {
                baseController.openHelp("MainVisualizationFragmentStepByStepHelp")
            }
        }

        /**
         * Both option sets scale image size by the low-heap multiplier. The screenshot set also
         * skips the memory and disk caches, since the files can change or be deleted.
         */
        val GLIDE_EXPOSURE_OPTIONS = RequestOptions().sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
        val GLIDE_SCREENSHOTS_OPTIONS = RequestOptions().sizeMultiplier(ResourcesUtils.lowHeapMultiplier).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
    }
}
