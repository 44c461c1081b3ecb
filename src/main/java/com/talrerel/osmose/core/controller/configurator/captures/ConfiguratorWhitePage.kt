package com.talrerel.osmose.core.controller.configurator.captures

import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint

/**
 * The white page capture of the configurator, as [ConfiguratorCaptures.whitePage] hands it out.
 */
interface ConfiguratorWhitePage : ConfiguratorCaptureEditor {
    /** A tap on the page's photo in the white page editor, in the photo's pixels (rows from the bottom). */
    fun onClick(point: IntPoint)
}
