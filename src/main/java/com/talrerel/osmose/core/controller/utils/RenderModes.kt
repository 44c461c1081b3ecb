package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode

/**
 * The engine's render mode for the configurator's 3D mode: the viewer, AR, a frozen capture (the
 * photo's or the white page's), the 2D editors on a capture and the verticality (y up) edition. The
 * white page camera (the device's camera shown over the 3D view; no AR, no capture, no editor) keeps the viewer.
 */
fun Mode3d.toRenderMode(): RenderMode = when (this) {
    Mode3d.SERVER_DEFAULT, Mode3d.USE_COMPANY_VALUE, Mode3d.VIEWER, Mode3d.WHITEPAGE_CAMERA -> RenderMode.RENDER_MODE_VIEWER
    Mode3d.AR -> RenderMode.RENDER_MODE_AR
    Mode3d.FREEZE, Mode3d.FREEZE_PRECOMPUTED -> RenderMode.RENDER_MODE_FREEZE
    Mode3d.FREEZE_WHITE_PAGE -> RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
    Mode3d.ERASER, Mode3d.EXPOSURE_FIX, Mode3d.MASK_EDITOR -> RenderMode.RENDER_MODE_EDITOR
    Mode3d.LINE_EDITOR -> RenderMode.RENDER_MODE_LINE_EDITOR
    Mode3d.VERTICALITY -> RenderMode.RENDER_MODE_Y_UP_EDITION
    Mode3d.WHITEPAGE_EDITOR -> RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR
}
