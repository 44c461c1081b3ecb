/*
 * Builds an ordered list of help steps for the visualization screen and returns one step, with its
 * title and text, by index. Each request rebuilds the list from scratch. It starts with an
 * optional photo or animation step chosen by the 3D mode, then adds the button steps declared in a
 * resource array, keeping only the buttons the caller reports as active, and falls back to every
 * active button when none are left. The chosen step's button selects a pair of flavor strings, and
 * a step with no pair is reported and skipped by moving on to the next index. The companion builds
 * the instance that holds the list, and callers reach it through getStep.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import android.util.TypedValue
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.toolskt.SingletonHolder
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.Serializable

/**
 * Only the companion's factory lambda can call the private constructor, so the list below lives in
 * the instance that factory builds.
 */
class StepByStepHelp private constructor() {
    /**
     * Working list that every getHelpStep pass clears and refills. A returned Step keeps its own
     * StepData and the list size at that moment, so later calls that rebuild the list do not
     * change it.
     */
    private val stepList = Lists.newArrayList<StepData>()

    // Rebuilds the step list, then skips forward past steps that have no help text
    private tailrec fun getHelpStep(context: Context, index: Int, buttonsGetter: () -> List<Buttons>): Step? {
        // The parameter is copied to a var so the skip branch at the end can advance it before the
        // tail call. Because tailrec turns that call into a loop, each skipped index costs one
        // full rebuild of the list rather than stack depth.
        var index = index
        stepList.clear()
        // The resource array lists the help targets in display order. The finally block recycles
        // it, including when an unknown entry throws partway through.
        val helpStepTypedArray = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        try {
            // The leading step depends on the configured 3D mode. AR adds a CENTER_PHOTO step only
            // when the stored IS_AR_CORE_AVAILABLE flag is false, VIEWER always adds a GIF step,
            // and any other mode adds none.
            when (ServiceLocator
                .configurator()
                .data().mode) {
                Mode3d.AR -> {
                    val isArCoreAvailable: Boolean = TalrerelPreferences.getBooleanAppParameter(context, "IS_AR_CORE_AVAILABLE")
                    if (!isArCoreAvailable) {
                        stepList.add(
                            StepData(
                                StepType.CENTER_PHOTO,
                                null
                            )
                        )
                    }
                }
                Mode3d.VIEWER -> stepList.add(
                    StepData(
                        StepType.GIF,
                        null
                    )
                )
                else -> {
                }
            }
            // The active buttons are fetched once per pass and serve both to filter the declared
            // steps and as the fallback list.
            val activeButtonList = buttonsGetter()
            // This is the size after the mode step, so 0 or 1, and the later comparison counts
            // only button steps. In VIEWER mode it is 1, so if every declared button is filtered
            // out the size stays at 1 and the fallback runs.
            val previousCount = stepList.size
            // An empty array skips both the mapping and the filter, which leaves the size equal to
            // previousCount and makes the fallback add all active buttons.
            if (helpStepTypedArray.length() > 0) {
                val value = TypedValue()
                for (i in 0 until helpStepTypedArray.length()) {
                    helpStepTypedArray.getValue(i, value)
                    // Entries are matched by resource id. The project and reset entries each
                    // expand into two button steps, and any id not listed here throws, ending the
                    // whole call with no step.
                    when (value.resourceId) {
                        R.id.fragment_visualization_help_step_poic -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.POIC
                            )
                        )
                        R.id.fragment_visualization_help_step_poii -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.POII
                            )
                        )
                        R.id.fragment_visualization_help_step_direct_send -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.DIRECT_SEND
                            )
                        )
                        R.id.fragment_visualization_help_step_themes -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.THEMES
                            )
                        )
                        R.id.fragment_visualization_help_step_project -> {
                            stepList.add(
                                StepData(
                                    StepType.BUTTON,
                                    Buttons.PROJECT_CREATE_ROOM
                                )
                            )
                            stepList.add(
                                StepData(
                                    StepType.BUTTON,
                                    Buttons.PROJECT_CREATE_CAPTURE
                                )
                            )
                        }
                        R.id.fragment_visualization_help_step_switchar -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.SWITCH_AR
                            )
                        )
                        R.id.fragment_visualization_help_step_switch360 -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.SWITCH_360
                            )
                        )
                        R.id.fragment_visualization_help_step_screenshot -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.PHOTO
                            )
                        )
                        R.id.fragment_visualization_help_step_catalog -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.ADD_FURNITURE
                            )
                        )
                        R.id.fragment_visualization_help_step_cart -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                Buttons.CART
                            )
                        )
                        R.id.fragment_visualization_help_step_reset -> {
                            stepList.add(
                                StepData(
                                    StepType.BUTTON,
                                    Buttons.RESET
                                )
                            )
                            stepList.add(
                                StepData(
                                    StepType.BUTTON,
                                    Buttons.RESET_AR
                                )
                            )
                        }
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }

                //Delete step if disabled
                val optionToRemove: MutableList<StepData> = ArrayList()
                for (step in stepList) {
                    // Only BUTTON steps are filtered, so the mode step, whose target is null,
                    // always stays. For example, with declared [poic, project] and active [POIC,
                    // PROJECT_CREATE_ROOM], the mapped list holds POIC, PROJECT_CREATE_ROOM and
                    // PROJECT_CREATE_CAPTURE, and only PROJECT_CREATE_CAPTURE is dropped.
                    if (step.type === StepType.BUTTON && !activeButtonList.contains(step.target)) {
                        optionToRemove.add(step)
                    }
                }
                // Removals are collected first and applied after the loop, since removing from an
                // ArrayList inside its for-each loop throws ConcurrentModificationException.
                // StepData does not override equals, so removeAll matches exactly the objects
                // collected above.
                stepList.removeAll(optionToRemove)
            }

            //If there is no mandatory step, add all buttons as step
            if (stepList.size <= previousCount) {
                for (button in activeButtonList) {
                    when (button) {
                        // CAMERA_MODES_OPENED is the one active button that never becomes a
                        // fallback step.
                        Buttons.CAMERA_MODES_OPENED -> {
                        }
                        else -> stepList.add(
                            StepData(
                                StepType.BUTTON,
                                button
                            )
                        )
                    }
                }
            }
        } finally {
            // A TypedArray must be recycled once read, and the finally block makes that happen on
            // both the normal path and the throwing path.
            helpStepTypedArray.recycle()
        }
        // Returns null once the index passes the last step. This is also where a chain of skips
        // stops when no later step has text. The index is expected to be zero or more.
        if (index > stepList.size - 1) {
            return null
        }
        val stepData = stepList[index]

        //Build info about step
        var title: String? = null
        var text: String? = null
        when (stepData.type) {
            // Photo and animation steps use empty strings, so they never trigger the skip.
            StepType.CENTER_PHOTO, StepType.GIF -> {
                title = ""
                text = ""
            }
            // A BUTTON step whose target is null, or whose target falls to the else branch, keeps
            // both strings null.
            StepType.BUTTON -> if (stepData.target != null) {
                when (stepData.target) {
                    // Both reset variants share the center-product text, so the two steps added by
                    // one reset entry read the same.
                    Buttons.RESET, Buttons.RESET_AR -> {
                        title = getFlavorString(context, R.string.help_3d_center_product_title)
                        text = getFlavorString(context, R.string.help_3d_center_product)
                    }
                    Buttons.PHOTO_SHARE, Buttons.PHOTO -> {
                        title = getFlavorString(context, R.string.screen_shot)
                        text = getFlavorString(context, R.string.help_3d_screenshot)
                    }
                    // PROJECT_EDIT, PROJECT_SAVE, PROJECT_CREATE_CAPTURE, PROJECT_CREATE_ROOM and
                    // CAPTURE_EDIT all show the same project title and text. When both project
                    // buttons are active, the two steps from one project entry therefore look
                    // identical.
                    Buttons.PROJECT_EDIT -> {
                        title = getFlavorString(context, R.string.tuto_project_title)
                        text = getFlavorString(context, R.string.tuto_project_text)
                    }
                    Buttons.PROJECT_SAVE -> {
                        title = getFlavorString(context, R.string.tuto_project_title)
                        text = getFlavorString(context, R.string.tuto_project_text)
                    }
                    Buttons.PROJECT_CREATE_CAPTURE -> {
                        title = getFlavorString(context, R.string.tuto_project_title)
                        text = getFlavorString(context, R.string.tuto_project_text)
                    }
                    Buttons.PROJECT_CREATE_ROOM -> {
                        title = getFlavorString(context, R.string.tuto_project_title)
                        text = getFlavorString(context, R.string.tuto_project_text)
                    }
                    Buttons.CAPTURE_EDIT -> {
                        title = getFlavorString(context, R.string.tuto_project_title)
                        text = getFlavorString(context, R.string.tuto_project_text)
                    }
                    Buttons.SWITCH_360 -> {
                        title = getFlavorString(context, R.string.tuto_3d_title)
                        text = getFlavorString(context, R.string.tuto_3d_text)
                    }
                    // The AR switch takes its title from the tutorial strings and its text from
                    // the help strings.
                    Buttons.SWITCH_AR -> {
                        title = getFlavorString(context, R.string.tuto_ar_title)
                        text = getFlavorString(context, R.string.help_3d_switch_ar)
                    }
                    Buttons.CAMERA_MODES -> {
                        title = getFlavorString(context, R.string.see_at_home)
                        text = getFlavorString(context, R.string.tuto_ar_text)
                    }
                    Buttons.REPLACE_FURNITURE -> {
                        title = getFlavorString(context, R.string.replace)
                        text = getFlavorString(context, R.string.help_3d_replace_product)
                    }
                    Buttons.REMOVE_FURNITURE -> {
                        title = getFlavorString(context, R.string.delete)
                        text = getFlavorString(context, R.string.help_3d_remove_product)
                    }
                    Buttons.NEXT_PRODUCT -> {
                        title = getFlavorString(context, R.string.next)
                        text = getFlavorString(context, R.string.help_3d_next_product)
                    }
                    Buttons.PREVIOUS_PRODUCT -> {
                        title = getFlavorString(context, R.string.previous)
                        text = getFlavorString(context, R.string.help_3d_previous_product)
                    }
                    Buttons.DATASHEET -> {
                        title = getFlavorString(context, R.string.furniture_detail)
                        text = getFlavorString(context, R.string.tuto_datasheet_text)
                    }
                    Buttons.BOOKMARKS -> {
                        title = getFlavorString(context, R.string.tuto_favorite_title)
                        text = getFlavorString(context, R.string.tuto_favorite_text)
                    }
                    Buttons.POIC -> {
                        title = getFlavorString(context, R.string.tuto_option_title)
                        text = getFlavorString(context, R.string.tuto_option_text)
                    }
                    Buttons.POII -> {
                        title = getFlavorString(context, R.string.help_3d_poii_title)
                        text = getFlavorString(context, R.string.help_3d_poii)
                    }
                    Buttons.ADD_FURNITURE -> {
                        title = getFlavorString(context, R.string.tuto_catalog_title)
                        text = getFlavorString(context, R.string.tuto_catalog_text)
                    }
                    Buttons.THEMES -> {
                        title = getFlavorString(context, R.string.help_3d_change_shade_title)
                        text = getFlavorString(context, R.string.help_3d_change_shade)
                    }
                    Buttons.WEB -> {
                        title = getFlavorString(context, R.string.website)
                        text = getFlavorString(context, R.string.help_3d_weblink)
                    }
                    Buttons.ERASER_CORRECTION_APPLY -> {
                        title = getFlavorString(context, R.string.erase)
                        text = getFlavorString(context, R.string.help_3d_start_eraser)
                    }
                    Buttons.ERASER_CORRECTION_VALIDATE -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_validate_and_save)
                    }
                    Buttons.ERASER_CORRECTION_CANCEL -> {
                        // The cancel buttons take their title from the platform's
                        // android.R.string.cancel rather than from an app string.
                        title = getFlavorString(context, android.R.string.cancel)
                        text = getFlavorString(context, R.string.help_3d_cancel_changes)
                    }
                    Buttons.ERASER_CORRECTION_RESET -> {
                        title = getFlavorString(context, R.string.reset)
                        text = getFlavorString(context, R.string.help_3d_reset_picture)
                    }
                    Buttons.EXPOSURE_CORRECTION_APPLY -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_start_exposure)
                    }
                    Buttons.EXPOSURE_CORRECTION_VALIDATE -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_validate_and_save)
                    }
                    Buttons.EXPOSURE_CORRECTION_CANCEL -> {
                        title = getFlavorString(context, android.R.string.cancel)
                        text = getFlavorString(context, R.string.help_3d_cancel_changes)
                    }
                    Buttons.EXPOSURE_CORRECTION_RESET -> {
                        title = getFlavorString(context, R.string.reset)
                        text = getFlavorString(context, R.string.help_3d_reset_picture)
                    }
                    Buttons.DRAWING_VALIDATE -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_mask_validate)
                    }
                    Buttons.DRAWING_CLEAR -> {
                        title = getFlavorString(context, R.string.delete)
                        text = getFlavorString(context, R.string.help_3d_delete_mask)
                    }
                    Buttons.DRAWING_UNDO -> {
                        // Undo uses the app's own R.string.cancel as its title, unlike the cancel
                        // buttons above, which use the platform string.
                        title = getFlavorString(context, R.string.cancel)
                        text = getFlavorString(context, R.string.help_3d_undo)
                    }
                    Buttons.DRAWING_REDO -> {
                        title = getFlavorString(context, R.string.redo)
                        text = getFlavorString(context, R.string.help_3d_redo)
                    }
                    Buttons.LINE_EDITOR_VALIDATE_RESULT -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_validate_lines)
                    }
                    Buttons.LINE_EDITOR_CLEAR -> {
                        title = getFlavorString(context, R.string.help_3d_clear_lines_title)
                        text = getFlavorString(context, R.string.help_3d_clear_lines)
                    }
                    Buttons.VERTICALITY_VALIDATE -> {
                        title = getFlavorString(context, R.string.validate)
                        text = getFlavorString(context, R.string.help_3d_validate_and_save)
                    }
                    Buttons.MULTI_SELECTION -> {
                        title = getFlavorString(context, R.string.multiselection)
                        text = getFlavorString(context, R.string.help_3d_multiselection)
                    }
                    Buttons.CART -> {
                        title = getFlavorString(context, R.string.help_3d_validate_project_title)
                        text = getFlavorString(context, R.string.help_3d_validate_project)
                    }
                    Buttons.DIRECT_SEND -> {
                        title = getFlavorString(context, R.string.help_3d_validate_send_title)
                        text = getFlavorString(context, R.string.help_3d_validate_send)
                    }
                    Buttons.PRICE_TOGGLE -> {
                        title = getFlavorString(context, R.string.price)
                        text = getFlavorString(context, R.string.help_3d_price_toggle)
                    }
                    Buttons.WHITEPAGE_OPEN_CAMERA -> {
                        title = getFlavorString(context, R.string.help_3d_open_whitepage_title)
                        text = getFlavorString(context, R.string.help_3d_open_whitepage)
                    }
                    Buttons.WHITEPAGE_TAKE_PHOTO -> {
                        title = getFlavorString(context, R.string.help_3d_take_photo_whitepage_title)
                        text = getFlavorString(context, R.string.help_3d_take_photo_whitepage)
                    }
                    Buttons.WHITEPAGE_CANCEL -> {
                        title = getFlavorString(context, android.R.string.cancel)
                        text = getFlavorString(context, R.string.help_3d_cancel_whitepage)
                    }
                    else -> {
                    }
                }
            }
            else -> throw IllegalArgumentException("Unsuported step type : " + stepData.type)
        }
        // A step without text is reported through ErrorBuilder and the next index is tried. The
        // Step that comes back carries the index actually used, and its count still includes the
        // skipped step. For example, in a 3-step list whose index 1 has no text, a request for
        // index 1 returns the step at index 2 with stepIndex 2 and stepCount 3.
        if (title == null || text == null) {
            ErrorBuilder.build(IllegalArgumentException("Unsupported help step : " + stepData.target)).error.send()
            index++
            return getHelpStep(context, index, buttonsGetter)
        }
        // stepCount is the size of the whole rebuilt list, including the mode step and any steps
        // that were skipped.
        return Step(stepData, title, text, index, stepList.size)
    }

    /* enums */
    enum class StepType {
        /**
         * Only BUTTON steps carry a target. CENTER_PHOTO and GIF are added only by the mode
         * branch, always with a null target.
         */
        BUTTON, CENTER_PHOTO, GIF
    }

    /* classes */
    class StepData(val type: StepType, val target: Buttons?) : Serializable
    /**
     * This is the result handed to callers: the chosen StepData, its resolved strings, and its
     * position within the list built on that call.
     */
    class Step(
        val data: StepData,
        val helpTitle: String,
        val helpText: String,
        val stepIndex: Int,
        val stepCount: Int
    )

    /**
     * The holder is given a factory that calls the private constructor, which makes the companion
     * the only place that creates instances.
     */
    companion object : SingletonHolder<StepByStepHelp>({ StepByStepHelp() }) {
        // The instance is passed in explicitly and the call is forwarded to its private
        // getHelpStep, so each call clears and rebuilds that instance's step list.
        fun getStep(
            stepByStepHelp: StepByStepHelp,
            context: Context,
            stepIndex: Int,
            buttonsGetter: () -> List<Buttons>
        ): Step? {
            return stepByStepHelp.getHelpStep(context, stepIndex, buttonsGetter)
        }
    }
}
