package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout.Position
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.util.EnumMap
import java.util.EnumSet

/**
 * Keeps the 3D screen's buttons: the slots of the button bars and what each slot shows, which
 * buttons are displayed, and the view built for each button.
 */
class ButtonsManager {

    /**
     * Every button of the 3D screen. [buttonInput] is the input a click posts, [position] the bar
     * it sits in, [modes] the 3D modes it belongs to.
     */
    enum class Buttons(
            val buttonInput: Inputs,
            val position: Position,
            val modes: Set<Mode3d>,
            @DrawableRes val icon: Int = 0,
            private val flag: ((Resources) -> Boolean)? = null,
            private val contextFlag: ((Context) -> (Resources) -> Boolean)? = null,
    ) {
        PREVIOUS_PRODUCT(Inputs.PREVIOUS_PRODUCT, Position.LEFT, MAIN, flag = NavigationFlagAltProvider),
        ADD_FURNITURE(Inputs.ADD_FURNITURE, Position.BOTTOM, MAIN, R.drawable.ic_action_add),
        REMOVE_FURNITURE(Inputs.REMOVE_FURNITURE, Position.BOTTOM, MAIN, R.drawable.ic_action_delete),
        REPLACE_FURNITURE(Inputs.REPLACE_FURNITURE, Position.BOTTOM, MAIN, R.drawable.ic_action_duplicate),
        THEMES(Inputs.THEMES, Position.BOTTOM, MAIN),
        POIC(Inputs.POIC, Position.BOTTOM, MAIN),
        POII(Inputs.POII, Position.BOTTOM, MAIN),
        DATASHEET(Inputs.DATASHEET, Position.BOTTOM, MAIN),
        BOOKMARKS(Inputs.BOOKMARKS, Position.BOTTOM, MAIN),
        WEB(Inputs.WEB, Position.BOTTOM, MAIN),
        PRICE_TOGGLE(Inputs.PRICE_TOGGLE, Position.BOTTOM, MAIN, flag = PriceToggleFlagProvider),
        MULTI_SELECTION(Inputs.PROJECT_TOP_MULTISELECTION, Position.BOTTOM, MAIN, flag = MultiSelectionFlagProvider),
        CART(Inputs.CART, Position.BOTTOM, MAIN),
        DIRECT_SEND(Inputs.DIRECT_SEND, Position.BOTTOM, MAIN, contextFlag = ::ContextBoundProvider),
        NEXT_PRODUCT(Inputs.NEXT_PRODUCT, Position.RIGHT, MAIN, flag = NavigationFlagProvider),
        PHOTO(Inputs.PHOTO, Position.RIGHT, MAIN, flag = PhotoEnabledFlagProvider),
        PHOTO_SHARE(Inputs.PHOTO, Position.RIGHT, MAIN, flag = PhotoAsShareFlagProvider),
        /** The screenshot generator's tools (their panel), in its build alone. */
        SCREENSHOTATOR_TOOLS(Inputs.SCREENSHOTATOR_TOOLS_OPENING, Position.RIGHT, EnumSet.of(Mode3d.VIEWER), R.drawable.ic_action_screenshot_tools,
                { ModelConfiguration.isScreenshotGenerator }),
        RESET(Inputs.RESET, Position.RIGHT, EnumSet.complementOf(EnumSet.of(Mode3d.AR)).also { it.retainAll(MAIN) }, R.drawable.ic_action_reset, ResetFlagProvider),
        RESET_AR(Inputs.RESET, Position.RIGHT, EnumSet.of(Mode3d.AR), R.drawable.ic_action_reset, ResetFlagProvider),
        SWITCH_AR(Inputs.SWITCH_3D, Position.RIGHT, EnumSet.complementOf(EnumSet.of(Mode3d.AR)).also { it.retainAll(MAIN) }),
        SWITCH_360(Inputs.SWITCH_3D, Position.RIGHT, EnumSet.of(Mode3d.AR), R.drawable.ic_visualization),
        CAMERA_MODES(Inputs.SWITCH_3D, Position.RIGHT, MAIN),
        CAMERA_MODES_OPENED(Inputs.SWITCH_3D, Position.RIGHT, MAIN),
        PROJECT_CREATE_ROOM(Inputs.PROJECT_CREATE, Position.TOP, MAIN),
        PROJECT_CREATE_CAPTURE(Inputs.WHITEPAGE_OPEN_CAMERA, Position.TOP, MAIN, flag = UserCapturesFlagProvider),
        PROJECT_SAVE(Inputs.PROJECT_SAVE, Position.TOP, MAIN),
        PROJECT_EDIT(Inputs.PROJECT_EDIT, Position.TOP, MAIN),
        CAPTURE_EDIT(Inputs.PROJECT_EDIT, Position.TOP, MAIN, flag = CapturesOrFlagProvider),
        DRAWING_UNDO(Inputs.DRAWING_UNDO, Position.BOTTOM, EnumSet.of(Mode3d.MASK_EDITOR), R.drawable.ic_action_mask),
        DRAWING_REDO(Inputs.DRAWING_REDO, Position.BOTTOM, EnumSet.of(Mode3d.MASK_EDITOR), R.drawable.ic_action_mask),
        DRAWING_CLEAR(Inputs.DRAWING_CLEAR, Position.BOTTOM, EnumSet.of(Mode3d.MASK_EDITOR), R.drawable.ic_action_delete),
        DRAWING_VALIDATE(Inputs.DRAWING_VALIDATE, Position.RIGHT, EnumSet.of(Mode3d.MASK_EDITOR)),
        ERASER_CORRECTION_APPLY(Inputs.ERASER_FIX_APPLY, Position.BOTTOM, EnumSet.of(Mode3d.ERASER), R.drawable.ic_action_eraser),
        ERASER_CORRECTION_RESET(Inputs.ERASER_FIX_RESET, Position.BOTTOM, EnumSet.of(Mode3d.ERASER), R.drawable.ic_action_reset),
        ERASER_CORRECTION_CANCEL(Inputs.ERASER_FIX_CANCEL, Position.LEFT, EnumSet.of(Mode3d.ERASER)),
        ERASER_CORRECTION_VALIDATE(Inputs.ERASER_FIX_VALIDATE, Position.RIGHT, EnumSet.of(Mode3d.ERASER)),
        EXPOSURE_CORRECTION_APPLY(Inputs.EXPOSURE_FIX_APPLY, Position.BOTTOM, EnumSet.of(Mode3d.EXPOSURE_FIX), R.drawable.ic_action_exposure),
        EXPOSURE_CORRECTION_RESET(Inputs.EXPOSURE_FIX_RESET, Position.BOTTOM, EnumSet.of(Mode3d.EXPOSURE_FIX), R.drawable.ic_action_reset),
        EXPOSURE_CORRECTION_CANCEL(Inputs.EXPOSURE_FIX_CANCEL, Position.LEFT, EnumSet.of(Mode3d.EXPOSURE_FIX)),
        EXPOSURE_CORRECTION_VALIDATE(Inputs.EXPOSURE_FIX_VALIDATE, Position.RIGHT, EnumSet.of(Mode3d.EXPOSURE_FIX)),
        LINE_EDITOR_CLEAR(Inputs.LINE_EDITOR_CLEAR, Position.BOTTOM, EnumSet.of(Mode3d.LINE_EDITOR), R.drawable.ic_action_lines),
        LINE_EDITOR_VALIDATE_RESULT(Inputs.LINE_EDITOR_VALIDATE_RESULT, Position.RIGHT, EnumSet.of(Mode3d.LINE_EDITOR)),
        VERTICALITY_VALIDATE(Inputs.VERTICALITY_VALIDATE, Position.RIGHT, EnumSet.of(Mode3d.VERTICALITY), R.drawable.ic_action_verticality),
        WHITEPAGE_OPEN_CAMERA(Inputs.WHITEPAGE_OPEN_CAMERA, Position.BOTTOM, EnumSet.of(Mode3d.WHITEPAGE_EDITOR), R.drawable.ic_action_whitepage),
        WHITEPAGE_TAKE_PHOTO(Inputs.WHITEPAGE_TAKE_PHOTO, Position.BOTTOM, EnumSet.of(Mode3d.WHITEPAGE_CAMERA), R.drawable.ic_action_whitepage),
        WHITEPAGE_CANCEL(Inputs.WHITEPAGE_CANCEL, Position.LEFT, EnumSet.of(Mode3d.WHITEPAGE_CAMERA, Mode3d.WHITEPAGE_EDITOR));

        /** Kept on the constant so it outlives the button's view. */
        var isActivated: Boolean = false
            private set

        fun setIsActivated(activated: Boolean) {
            isActivated = activated
        }

        /** False when the app's settings leave the button out. */
        fun isAvailable(context: Context): Boolean =
                (flag ?: contextFlag?.invoke(context))?.invoke(context.resources) ?: true
    }

    /** A step run once the containers are reset. */
    fun interface ContainerAction {
        fun execute()
    }

    /** 1: landscape tablet, the bottom bar goes to the left side; 2: every other screen. */
    var layoutMode = 2

    /** The buttons laid out now, with their views. */
    internal val visibleButtons: MutableList<ButtonWrapper> = ArrayList()

    /** The slots laid out now, by key. */
    internal val enabledButtons: MutableMap<Buttons, ButtonGroup> = EnumMap(Buttons::class.java)

    private val wrappers = EnumMap<Buttons, ButtonWrapper>(Buttons::class.java)

    /** The buttons each laid-out slot shows, whose views are in its bar. */
    private val laidOut = EnumMap<Buttons, List<Buttons>>(Buttons::class.java)
    private var mode = Mode3d.VIEWER

    private fun wrapper(button: Buttons): ButtonWrapper = wrappers.getOrPut(button) { ButtonWrapper(button) }

    private fun positionOf(button: Buttons): Position =
            if (layoutMode == 1 && button.position == Position.BOTTOM) Position.LEFT else button.position

    /**
     * Lays out on [layout] every slot of the current mode that sits there and shows a displayed
     * button; [after] runs once the layout has changed.
     * @return true if the layout holds some button.
     */
    fun updateLayout(layout: TalrerelButtonLayout, after: Runnable?): Boolean {
        val keys = ArrayList<Buttons>()
        layout.collectKeys(keys)
        for (key in keys) {
            if (positionOf(key) != layout.position || mode !in key.modes) remove(layout, key)
        }
        var result = false
        for (key in Buttons.values()) {
            if (positionOf(key) != layout.position || mode !in key.modes || isMember(key) || !key.isAvailable(layout.context)) continue
            val group = enabledButtons[key] ?: ButtonGroup(key, listOf(key))
            val shown = group.members.filter { wrapper(it).isDisplayed && it.isAvailable(layout.context) }
            if (shown.isEmpty()) {
                if (layout.hasItem(key)) remove(layout, key)
                continue
            }
            enabledButtons[key] = group
            result = true
            // Views leaving the bar fade out while still attached: a slot that changes gets new ones.
            val previous = laidOut.put(key, shown)
            if (previous != null && previous != shown) previous.forEach(::drop)
            val views = shown.map { TalrerelButtonLayout.ItemView(viewOf(layout, wrapper(it), group), it) }
            val item = TalrerelButtonLayout.ItemGroup(key, views)
            if (layout.hasItem(key)) layout.replaceItem(key, item, null) else layout.addItem(item)
        }
        after?.run()
        return result
    }

    private fun remove(layout: TalrerelButtonLayout, key: Buttons) {
        enabledButtons.remove(key)
        laidOut.remove(key)?.forEach(::drop)
        layout.replaceItem(key, null, null)
    }

    private fun drop(button: Buttons) {
        val wrapper = wrapper(button)
        wrapper.clearViews()
        visibleButtons.remove(wrapper)
    }

    /** True for a button that only stands in another button's slot. */
    private fun isMember(button: Buttons): Boolean =
            SUBSTITUTES.any { (slot, members) -> slot != button && button in members }

    private fun viewOf(layout: TalrerelButtonLayout, wrapper: ButtonWrapper, group: ButtonGroup): View {
        wrapper.associateToGroup(group)
        wrapper.container?.let { return it }
        // The button's name is its word, under its icon when it has one; it shows the states the
        // screen sets on its container (activated, enabled).
        val button = AppCompatTextView(layout.context)
        button.text = wrapper.key.name.replace('_', '\n').lowercase().replaceFirstChar { it.uppercase() }
        button.setTextColor(Color.WHITE)
        // A word a line, read whole: 9sp, smaller where the words (a line each) and the icon don't fit the 48dp square.
        button.maxLines = button.text.lines().size
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 4, 9, 1, TypedValue.COMPLEX_UNIT_SP)
        button.includeFontPadding = false
        val padding = (2 * layout.resources.displayMetrics.density).toInt()
        button.setPadding(padding, padding, padding, padding)
        button.gravity = Gravity.CENTER
        button.setCompoundDrawablesWithIntrinsicBounds(0, wrapper.key.icon, 0, 0)
        button.setBackgroundResource(R.drawable.visualization_button)
        button.isDuplicateParentStateEnabled = true
        button.contentDescription = wrapper.key.name
        button.setOnClickListener(ButtonInputClickListener(wrapper.key))
        val container = FrameLayout(layout.context)
        container.addView(button)
        // A 48dp square: the bars wrap their buttons, the slot's others beside its first one.
        val size = (48 * layout.resources.displayMetrics.density).toInt()
        container.layoutParams = ViewGroup.MarginLayoutParams(size, size)
        container.isActivated = wrapper.key.isActivated
        wrapper.button = button
        wrapper.container = container
        visibleButtons.add(wrapper)
        return container
    }

    /** Shows or hides [button] where it is laid out, without laying the bars out again. */
    fun setButtonDisplayed(button: Buttons, display: Boolean) {
        wrapper(button).isEnabled = display
    }

    /** Displays or hides [button] and lays its bar out again. */
    fun setDisplayed(container: TalrerelButtonContainer, button: Buttons, display: Boolean) {
        val wrapper = wrapper(button)
        wrapper.isDisplayed = display
        wrapper.isEnabled = display
        relayout(container, button)
    }

    /** The slot [slot] shows [buttons] in place of what it showed. */
    fun setButtonsDisplayed(container: TalrerelButtonContainer, slot: Buttons, buttons: List<Buttons>, enabled: Boolean = true) {
        enabledButtons[slot] = ButtonGroup(slot, buttons)
        buttons.forEach { wrapper(it).setDisplayedAndEnabled(); wrapper(it).isEnabled = enabled }
        relayout(container, slot)
    }

    /** The slot keyed by the first of [buttons] shows [button] alone. */
    fun setButtonsDisplayed(container: TalrerelButtonContainer, buttons: List<Buttons>, button: Buttons, enabled: Boolean) =
            setButtonsDisplayed(container, buttons[0], listOf(button), enabled)

    /** The container of [button] while it is laid out, else null. */
    fun getButtonView(button: Buttons): View? =
            visibleButtons.firstOrNull { it.key == button && it.isVisibleAndEnabled }?.container

    private fun relayout(container: TalrerelButtonContainer, button: Buttons) {
        val position = positionOf(enabledButtons.values.firstOrNull { button in it.members }?.buttons ?: button)
        container.buttons.filter { it.position == position }.forEach { updateLayout(it, null) }
    }

    /** Empties every bar, with [reset] every button is displayed again, and lays the bars out. */
    fun resetContainers(container: TalrerelButtonContainer, reset: Boolean) {
        visibleButtons.forEach { it.clearViews() }
        visibleButtons.clear()
        enabledButtons.clear()
        laidOut.clear()
        if (reset) wrappers.values.forEach { it.setDisplayedAndEnabled() }
        for (layout in container.buttons) {
            layout.removeAllViews()
            updateLayout(layout, null)
        }
    }

    /** Lays the bars out for the buttons of [mode]. */
    fun resetContainers(container: TalrerelButtonContainer, mode: Mode3d) {
        this.mode = mode
        resetContainers(container, false)
    }

    companion object {
        /** The project buttons, room creation first: the slot it keys shows all of them for a saved project. */
        @JvmStatic
        fun all(): List<Buttons> = listOf(Buttons.PROJECT_CREATE_ROOM, Buttons.PROJECT_CREATE_CAPTURE, Buttons.PROJECT_SAVE, Buttons.PROJECT_EDIT)

        /** The buttons each slot can show in place of its key. */
        private val SUBSTITUTES: Map<Buttons, List<Buttons>> = mapOf(
                Buttons.ADD_FURNITURE to listOf(Buttons.REMOVE_FURNITURE, Buttons.REPLACE_FURNITURE),
                Buttons.PROJECT_CREATE_ROOM to all() + Buttons.CAPTURE_EDIT,
                Buttons.CAMERA_MODES to listOf(Buttons.CAMERA_MODES_OPENED))
    }
}

/** The modes showing the main buttons: the 3D view, AR and the captures. */
private val MAIN: Set<Mode3d> = EnumSet.of(Mode3d.VIEWER, Mode3d.AR, Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED, Mode3d.FREEZE_WHITE_PAGE)
