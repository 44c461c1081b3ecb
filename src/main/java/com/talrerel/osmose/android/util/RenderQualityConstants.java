/*
 * Default quality presets for the visualization engine: high render quality, and medium for the
 * trackball camera controller's quality setting.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController.Quality;

public interface RenderQualityConstants {
  RenderQuality HIGH_RENDER_QUALITY = RenderQuality.HIGH;
  Quality MEDIUM_TEXTURE_QUALITY = Quality.MEDIUM;
}
