/*
 * Maps screenshot overlay choices between three keys: a layout resource id, a string id saved in
 * app preferences, and a spinner position. init builds all three maps from one list of six
 * OverlayMode entries. Every getter and setter calls init first, so callers need no setup order.
 * setOverlay saves the string id for a spinner position, and getSelectedScreenshotOverlay turns
 * that saved string back into an OverlayMode.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import androidx.annotation.IdRes
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.utils.CaptureHelper

object ScreenshotOverlayHelper {

    /**
     * Each of spinnerOrder, resourceId and stringId is a key in one lookup map, so each must be
     * unique across entries or a later entry replaces an earlier one.
     */
    class OverlayMode(
        val spinnerOrder: Int,
        @IdRes val resourceId: Int,
        val stringId: String,
        val overlayMode: CaptureHelper.ScreenshotOverlay
    )

    //region Fields
    private val byId = Maps.newHashMap<Int, OverlayMode>()
    private val byString = Maps.newHashMap<String, OverlayMode>()
    /**
     * Unlike the other maps this one is public, and it stays empty until init has run.
     */
    val bySpinnerPosition = Maps.newHashMap<Int, OverlayMode>()
    //endregion

    // Fills the lookup maps once
    fun init() {
        /**
         * Once the maps hold entries, later calls do nothing.
         */
        if (byId.isEmpty() || byString.isEmpty()) {
            val OverlayModes = Lists.newArrayList<OverlayMode>()
            OverlayModes.add(
                OverlayMode(
                    0,
                    R.id.screenshot_overlay_mode_none,
                    "screenshot_overlay_mode_none",
                    CaptureHelper.ScreenshotOverlay.NONE
                )
            )
            OverlayModes.add(
                OverlayMode(
                    1,
                    R.id.screenshot_overlay_mode_customer_project,
                    "screenshot_overlay_mode_customer_project",
                    CaptureHelper.ScreenshotOverlay.CUSTOMER_PROJECT
                )
            )
            OverlayModes.add(
                OverlayMode(
                    2,
                    R.id.screenshot_overlay_mode_furnitures,
                    "screenshot_overlay_mode_furnitures",
                    CaptureHelper.ScreenshotOverlay.FURNITURES
                )
            )
            OverlayModes.add(
                OverlayMode(
                    3,
                    R.id.screenshot_overlay_mode_furniture_themes,
                    "screenshot_overlay_mode_furniture_themes",
                    CaptureHelper.ScreenshotOverlay.FURNITURE_THEMES
                )
            )
            OverlayModes.add(
                OverlayMode(
                    4,
                    R.id.screenshot_overlay_mode_shade_oriented,
                    "screenshot_overlay_mode_shade_oriented",
                    CaptureHelper.ScreenshotOverlay.SHADE_ORIENTED
                )
            )
            OverlayModes.add(
                OverlayMode(
                    5,
                    R.id.screenshot_overlay_mode_simple_text,
                    "screenshot_overlay_mode_simple_text",
                    CaptureHelper.ScreenshotOverlay.SIMPLE_TEXT
                )
            )

            // For example, the entry with spinnerOrder 2 goes into bySpinnerPosition[2],
            // byString["screenshot_overlay_mode_furnitures"] and
            // byId[R.id.screenshot_overlay_mode_furnitures].
            for (overlayMode in OverlayModes) {
                byId[overlayMode.resourceId] = overlayMode
                byString[overlayMode.stringId] = overlayMode
                bySpinnerPosition[overlayMode.spinnerOrder] = overlayMode
            }
        }
    }

    /***** GETTER *****/
    fun getDefaultStringId(context: Context): String {
        init()
        val mode = byId[ResourcesUtils.getResourceId2(
            context,
            R.id.screenshot_overlay_mode
        )]
        // The !! throws when the id from getResourceId2 matches none of the six registered
        // resource ids.
        return mode!!.stringId
    }

    /***** PUBLIC METHODS *****/
    /** Keeps the overlay at the given spinner position as the selected one. */
    fun setOverlay(context: Context, position: Int) {
        init()
        TalrerelPreferences.setStringAppParameter(
            context,
            "CONFIGURATOR_SCREENSHOT_OVERLAY",
            bySpinnerPosition[position]!!.stringId
        )
    }

    fun getSelectedScreenshotOverlay(context: Context): OverlayMode? {
        init()
        val id = TalrerelPreferences.getStringAppParameter(
            context,
            "CONFIGURATOR_SCREENSHOT_OVERLAY"
        )
        // Returns null when nothing has been saved yet or when the saved string matches no entry.
        return byString[id]
    }
}
