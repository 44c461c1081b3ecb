/*
 * Shows a recap of configurations: a child list or single-item fragment inside a container, a
 * total price area, a back-to-list button and a bar of action buttons whose set depends on the
 * targeted ViewKey. onAttach registers with the configurator and fetches a RecapController and a
 * SenderController. onCreate seeds the recap from the session's project state, and onCreateView
 * inflates, sizes and configures the layout. The recap controller then drives updates through the
 * RecapListener callbacks. onDetach unregisters and nulls both controllers, so every recap!! call
 * assumes the fragment is between onAttach and onDetach.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.VisualizationActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.DirectSendHelper
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.SenderHelper
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.TintableView as ButtonTheme
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices
import com.talrerel.osmose.core.utils.ComparisonUtils

class ToolRecap : BaseFragmentKt<ToolRecap.RecapView>(), RecapListener {

    /**
     * Identifies each action button the bar can hold; the same keys index RecapView.recapButtons,
     * so the finish-button refresh can find buttons that were actually created.
     */
    internal enum class RecapButtons {
        ADD_TO_CART, OPEN_CART, OPEN_LINK, DIRECT_SEND_MAIN, DIRECT_SEND_SECONDARY,
    }

    private var recap: RecapController? = null
    private var sender: SenderController? = null
    /**
     * Set once in onCreateView from the number of buttons created; requestViewUpdate reads it to
     * keep the dividers shown even when no back button is displayed.
     */
    private var hasButtonsOnList: Boolean = false

    // True while no child fragment is shown in the recap container
    private val isFirstLoad: Boolean
        get() = childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null

    override fun createViewInternal(root: View): RecapView {
        return RecapView(root)
    }

    /**
     * Holds the views of fragment_recap; all lateinit fields are assigned in bindViews, so they
     * must not be read before the base class has bound the view.
     */
    class RecapView(root: View) : FragmentViewContent(root) {
        internal lateinit var buttonBack: Button

        internal lateinit var totalPrice: TextView

        internal lateinit var totalPriceLabel: TextView

        internal lateinit var totalEcotax: TextView

        /**
         * The button style and divider colour are chosen together from the
         * recap_buttons_with_color flag, so both dividers match the top colour of whichever style
         * the two bar buttons get.
         */
        override fun bindViews(savedState: Bundle?) {
            emptyView = root.findViewById(R.id.fragment_recap_empty)
            title = root.findViewById(R.id.fragment_recap_title)
            aboveButtonsDivider = root.findViewById(R.id.fragment_recap_bottom_above_buttons_divider)
            belowButtonsDivider = root.findViewById(R.id.fragment_recap_bottom_below_buttons_divider)
            totalPrice = root.findViewById(R.id.fragment_recap_price)
            totalPriceLabel = root.findViewById(R.id.fragment_recap_price_label)
            totalPriceLabel.text = ComparisonUtils.capitalize(resources.getString(R.string.total))
            totalEcotax = root.findViewById(R.id.fragment_recap_ecotax)
            totalPriceContainer = root.findViewById(R.id.fragment_recap_price_container)
            buttonBack = root.findViewById(R.id.fragment_recap_backtolist)
            buttonsCart = root.findViewById(R.id.fragment_recap_buttons_cart)
            firstButton = root.findViewById(R.id.fragment_recap_first_button)
            secondButton = root.findViewById(R.id.fragment_recap_second_button)
            val style: ButtonTheme.ViewStyle
            val dividerColor: Int
            if (resources.getBoolean(R.bool.recap_buttons_with_color)) {
                style = ButtonTheme.ViewStyle.THEMABLE_NEUTRAL
                dividerColor = ResourcesUtils.getColorCompat(context, R.color.button_themable_neutral_top_color)
            } else {
                style = ButtonTheme.ViewStyle.OPAQUE_INVERSE
                dividerColor = ResourcesUtils.getColorCompat(context, R.color.button_opaque_inverse_top_color)
            }
            ViewUtils.applyButtonStyle(firstButton, style, ButtonTheme.ViewShape.DEFAULT_SHAPE)
            ViewUtils.applyButtonStyle(secondButton, style, ButtonTheme.ViewShape.DEFAULT_SHAPE)
            aboveButtonsDivider.setBackgroundColor(dividerColor)
            belowButtonsDivider.setBackgroundColor(dividerColor)
        }

        /**
         * Only the button map is cleared; the lateinit view references stay until bindViews runs
         * again on a new view.
         */
        override fun free() = recapButtons.clear()

        internal lateinit var buttonsCart: LinearLayout

        internal lateinit var emptyView: View

        internal lateinit var title: View

        internal lateinit var aboveButtonsDivider: View

        internal lateinit var belowButtonsDivider: View

        /**
         * Filled by initButton and emptied by free; a key is absent when its button was never set
         * up for the current controller.
         */
        internal val recapButtons = Maps.newHashMap<RecapButtons, Button>()

        internal lateinit var firstButton: TalrerelButton

        internal lateinit var secondButton: TalrerelButton

        internal lateinit var totalPriceContainer: View
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers this fragment with the configurator; onDetach undoes this with detach, so the
        // two calls stay paired.
        ServiceLocator.configurator().attach(this)
        // The recap controller is chosen by the targeted view key, and initAndAttach registers
        // this fragment as its listener before any callback can use the view.
        recap = baseController.controllerFor(targetedController!!) as RecapController
        recap!!.initAndAttach(this)
        sender = baseController.controllerFor(ViewKey.SENDER_IN_ACTIVITY) as SenderController
        // The sender controller is set up with this fragment's opening mode; linkedSender later
        // hands the same instance out.
        sender!!.initController(openingMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after onAttach, so recap is already set when it is loaded from the current project
        // state.
        recap!!.initFromState(ServiceLocator.controllerApp().session().projectState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_recap, container, false)
        // Only the side panel variants are resized: full width when the configurator bottom UI is
        // used, otherwise the fixed recap width. RECAP_PROJECT keeps the inflated width.
        if (targetedController !== ViewKey.RECAP_PROJECT) {
            view.layoutParams.width = if (useConfiguratorBottomUI()) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
            }
        }
        initView(view, savedInstanceState)
        withViewOrSkip {
            val isRecapProject = targetedController === ViewKey.RECAP_PROJECT
            title.visibility = if (isRecapProject) View.GONE else View.VISIBLE
            // Sets up the buttons for the controller type and counts them. RECAP_CART always gives
            // 2, so weightSum becomes 2 and hasButtonsOnList is true. RECAP_SEND counts only the
            // direct-send options that are configured. Any other key throws.
            val numberOfButtons = when (targetedController) {
                ViewKey.RECAP_ONLY, ViewKey.RECAP_PROJECT -> {
                    0
                }
                ViewKey.RECAP_CART -> {
                    initButton(RecapButtons.ADD_TO_CART)
                    initButton(RecapButtons.OPEN_CART)
                    2
                }
                ViewKey.RECAP_SEND -> {
                    var buttonsCount = 0
                    if (DirectSendHelper.getMainDirectSend(context) != null) {
                        initButton(RecapButtons.DIRECT_SEND_MAIN)
                        buttonsCount += 1
                    }
                    if (DirectSendHelper.getSecondaryDirectSend(context) != null) {
                        initButton(RecapButtons.DIRECT_SEND_SECONDARY)
                        buttonsCount += 1
                    }
                    if (DirectSendHelper.getDirectSendMode(context) === DirectSendHelper.DirectSendMode.LINK) {
                        initButton(RecapButtons.OPEN_LINK)
                        buttonsCount += 1
                    }
                    buttonsCount
                }
                else -> throw IllegalArgumentException("Unsuported controller : " + targetedController!!.name)
            }
            hasButtonsOnList = numberOfButtons > 0
            buttonsCart.weightSum = numberOfButtons.toFloat()
            // The back button always returns to the configurations list; its visibility is handled
            // in requestViewUpdate.
            buttonBack.setOnClickListener { recap!!.displayConfigurationsList() }
            view.setBackgroundColor(
                ResourcesUtils.getColorCompat(
                    context,
                    if (useConfiguratorBottomUI()) R.color.background_darker else R.color.background_transparent
                )
            )
            // The back-to-3D button is shown only in the bottom UI, and never for the project
            // recap.
            VisualizationActivity.initializeBackTo3dButton(
                view,
                belowButtonsDivider,
                useConfiguratorBottomUI() && !isRecapProject
            )
            // Both updates run once the buttons and hasButtonsOnList are set, because the view
            // update reads that flag and the finish-button refresh reads the button map.
            requestViewUpdate()
            requestTotalPriceUpdate()
        }
        return view
    }

    override fun onDetach() {
        // Detaches in reverse order of onAttach. Callbacks arriving after this point would find
        // recap null and fail on recap!!.
        ServiceLocator.configurator().detach(this)
        recap!!.detachListener(this)
        recap = null
        sender = null
        super.onDetach()
    }

    /**
     * When the item view shows its back button, the back press returns to the list and is
     * consumed; otherwise the base class decides.
     */
    override fun onBackPressed(): Boolean {
        if (recap != null && recap!!.viewState().displayBackButton()) {
            recap!!.displayConfigurationsList()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Adds a total price refresh after the base refresh, because price text can change without a
     * view state change.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        requestTotalPriceUpdate()
    }

    override fun requestViewUpdate() {
        withViewOrSkip {
            // Read before any transaction in this call: an empty container means the first fill,
            // which fades in, while later switches slide.
            val isFragmentEmpty: Boolean = isFirstLoad
            val mode = recap!!.viewState()
            refreshFinishButtonState()
            // The dividers stay visible when either the back button or some action buttons are
            // present, and fade out only when neither is.
            val listVisibility = if (mode.displayBackButton() || hasButtonsOnList) {
                ViewUtils.AnimationType.ALPHA_IN
            } else {
                ViewUtils.AnimationType.ALPHA_OUT
            }
            ViewUtils.AnimationBuilder.forView(aboveButtonsDivider, listVisibility).keepVisible().start()
            ViewUtils.AnimationBuilder.forView(belowButtonsDivider, listVisibility).keepVisible().start()
            // The back button and the button bar are shown in opposite states: item mode shows
            // back and hides the bar, and list mode does the reverse.
            ViewUtils.AnimationBuilder.forView(buttonBack, if (mode.displayBackButton()) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
            ViewUtils.AnimationBuilder.forView(buttonsCart, if (mode.displayBackButton()) ViewUtils.AnimationType.ALPHA_OUT else ViewUtils.AnimationType.ALPHA_IN).start()
            if (mode.hasContent()) {
                ViewUtils.AnimationBuilder.forView(emptyView, ViewUtils.AnimationType.ALPHA_OUT).start()
                if (mode.displayList()) {
                    showError {
                        setCustomAnimations(
                            if (isFragmentEmpty) android.R.anim.fade_in else R.anim.slide_in_right,
                            if (isFragmentEmpty) android.R.anim.fade_out else R.anim.slide_out_right
                        )
                        // The list enters sliding from the right and the item view from the left,
                        // unless this is the first fill, which uses plain fades.
                        replace(R.id.fragment_recap_container, ToolRecapList.newInstance(targetedController!!))
                    }
                } else {
                    showError {
                        setCustomAnimations(
                            if (isFragmentEmpty) android.R.anim.fade_in else R.anim.slide_in_left,
                            if (isFragmentEmpty) android.R.anim.fade_out else R.anim.slide_out_left
                        )
                        // displayedConfiguration() is unwrapped with get(), so item mode assumes a
                        // displayed configuration exists whenever displayList() is false.
                        replace(
                            R.id.fragment_recap_container,
                            ToolRecapItem.newInstance(targetedController!!, recap!!.displayedConfiguration().get())
                        )
                    }
                }
            } else {
                // With no content, any child fragment is removed and the empty view is faded in;
                // when the container is already empty, only the fade runs.
                val previousFragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (previousFragment != null) {
                    showError {
                        setCustomAnimations(
                            if (isFragmentEmpty) android.R.anim.fade_in else R.anim.slide_in_left,
                            if (isFragmentEmpty) android.R.anim.fade_out else R.anim.slide_out_left
                        )
                        remove(previousFragment)
                    }
                }
                ViewUtils.AnimationBuilder.forView(emptyView, ViewUtils.AnimationType.ALPHA_IN).start()
            }
        }
    }

    /**
     * Price visibility depends on all configurations, selected or not. For example, if one
     * configuration has furniture and displayPrice() is true, the container shows even though no
     * selection exists, and it then displays "-".
     */
    override fun requestTotalPriceUpdate() {
        val mode = recap!!.viewState()
        var hasPrice = false
        // Only the key of each entry is used here; in the loop below the value tells whether that
        // configuration is selected.
        for ((key) in recap!!.configurations()) {
            if (key.hasFurniture() && key.displayPrice()) {
                hasPrice = true
                break
            }
        }
        onVisualizeRequested {
            // With no priced configuration the whole container is hidden and its texts are left
            // untouched.
            totalPriceContainer.visibility = if (hasPrice) View.VISIBLE else View.GONE
            if (hasPrice) {
                // These defaults remain when there is no content, when nothing is selected in list
                // mode, or when the displayed item hides its price.
                var price = "-"
                var ecotax = ""
                if (mode.hasContent()) {
                    if (mode.displayList()) {
                        // The summed total is only computed while some configuration is selected;
                        // otherwise the list mode shows "-" and an empty ecotax.
                        if (recap!!.hasSelectedConfigs()) {
                            val displayedConfigurations: MutableList<Configuration> = Lists.newArrayList()
                            for ((key, value) in recap!!.configurations()) {
                                if (value) {
                                    displayedConfigurations.add(key)
                                }
                            }
                            // The selected configurations are totalled together. An empty total
                            // price or ecotax string keeps the "-" or empty default, so a blank
                            // result is never shown.
                            val totals = ConfigurationPrices.totalPriceAndEcotax(displayedConfigurations)
                            val totalPrice = totals.first
                            if (totalPrice.isNotEmpty()) {
                                price = totalPrice
                            }
                            val totalEcotax = totals.second
                            if (totalEcotax.isNotEmpty()) {
                                ecotax = totalEcotax
                            }
                        }
                    } else {
                        // In item mode the totals come from the single displayed configuration,
                        // and only when that configuration allows its price to be shown.
                        val configuration = recap!!.displayedConfiguration().get()
                        if (configuration.displayPrice()) {
                            price = configuration.prices().totalAsString()
                            ecotax = configuration.prices().totalEcotaxAsString()
                        }
                    }
                }
                ViewUtils.setTextWithFade(totalPrice, price)
                ViewUtils.setTextWithFade(totalEcotax, ecotax)
                // The label is set again on every update, with the same capitalised text used in
                // bindViews.
                ViewUtils.setTextWithFade(
                    totalPriceLabel,
                    ComparisonUtils.capitalize(getString(R.string.total))
                )
            }
        }
    }

    /**
     * Only a global selection change can alter whether the finish buttons are enabled; other
     * selection changes are handled by the price and view updates.
     */
    override fun selectionStateChanged(globalSelectionChanged: Boolean) {
        withViewOrSkip {
            if (globalSelectionChanged) {
                refreshFinishButtonState()
            }
        }
    }

    /**
     * Hands out the sender obtained in onAttach; it returns null after onDetach.
     */
    override fun linkedSender(): SenderController? {
        return sender
    }

    /**
     * Maps a button key to one of the two bar buttons, its text and its click action, then makes
     * it visible and records it in recapButtons. The work is skipped when there is no view.
     */
    private fun initButton(recapButton: RecapButtons) {
        var button: Button? = null
        var text: String? = null
        var action: ((View) -> Unit)? = null
        withViewOrSkip {
            when (recapButton) {
                RecapButtons.ADD_TO_CART -> {
                    button = secondButton
                    text = getString(R.string.add_to_cart)
                    // Adding to the cart goes through the configurator as an input rather than
                    // through the recap controller.
                    action = { ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.ADD_TO_CART) }
                }
                RecapButtons.OPEN_CART -> {
                    button = firstButton
                    text = getString(R.string.display_cart)
                    action = { recap!!.goToCart() }
                }
                RecapButtons.OPEN_LINK -> {
                    button = secondButton
                    text = getString(R.string.seller_list)
                    // Opens the link taken from a string resource; the click assumes the fragment
                    // is still attached to an activity.
                    action = { UrlOpener.openUrl(activity!!, getString(R.string.recap_direct_send_link_value)) }
                }
                RecapButtons.DIRECT_SEND_MAIN -> {
                    button = firstButton
                    text = SenderHelper.getFlavorString(
                        context,
                        DirectSendHelper.getMainDirectSend(context)!!,
                        SenderHelper.SenderStrings.SEND
                    )
                    action = { ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN) }
                }
                RecapButtons.DIRECT_SEND_SECONDARY -> {
                    button = secondButton
                    text = SenderHelper.getFlavorString(
                        context,
                        DirectSendHelper.getSecondaryDirectSend(context)!!,
                        SenderHelper.SenderStrings.SEND
                    )
                    action = { ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY) }
                }
                else -> throw IllegalArgumentException("Unsuported button : " + recapButton.name)
            }
            button!!.visibility = View.VISIBLE
            button!!.text = text
            button!!.setOnClickListener(action)
            // Recorded so refreshFinishButtonState can later enable or disable it by key.
            recapButtons[recapButton] = button
        }
    }

    /**
     * Applies the controller's finish state only to ADD_TO_CART and the two direct-send buttons.
     * Keys that were never set up are skipped by the safe call, and OPEN_CART and OPEN_LINK stay
     * enabled.
     */
    private fun refreshFinishButtonState() {
        withViewOrSkip {
            val enabled = recap!!.finishButtonsState()
            for (button in Lists.newArrayList(RecapButtons.ADD_TO_CART, RecapButtons.DIRECT_SEND_MAIN, RecapButtons.DIRECT_SEND_SECONDARY)) {
                recapButtons[button]?.setEnabled(enabled)
            }
        }
    }

    companion object {

        /**
         * Stores the opening mode NORMAL and the targeted controller in the arguments. The
         * fragment relies on that key, because onAttach and onCreateView read targetedController.
         */
        fun newInstance(targetedController: ViewKey): ToolRecap {
            val fragment = ToolRecap()
            val arguments = Bundle()
            BaseFragment.initializeArgs(arguments, BaseFragment.FragmentOpeningMode.NORMAL, targetedController)
            fragment.arguments = arguments
            return fragment
        }
    }
}
