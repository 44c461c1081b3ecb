/*
 * Callbacks to request a screenshot in a render mode and to announce that it is ready.
 */
package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer

interface ConfiguratorScreenshotListener {
    fun onScreenshotReady()
    fun takeScreenshot(mode: ScreenshotRenderer.RenderMode)
}
