package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

/**
 * Caches render position values from ServiceLocator.controllerApp() on first read; later changes in the
 * gate are not seen once cached.
 */
object RenderPositionUtils {
    private var markerPosition: Model3D.MarkerCenter? = null
    private var positionOffset: Vector3? = null
    private var xAxisPosition: Model3D.AxisPosition? = null
    private var yAxisPosition: Model3D.AxisPosition? = null
    private var zAxisPosition: Model3D.AxisPosition? = null

    /**
     * Defines the center of the marker.
     */
    @JvmStatic
    fun markerPosition(): Model3D.MarkerCenter {
        // If the gate returns null the cache stays empty and the following !! throws.
        if (markerPosition == null) markerPosition = ServiceLocator.controllerApp().markerCenter
        return markerPosition!!
    }

    /**
     * 3D position offset to apply on 3D objects.
     */
    @JvmStatic
    fun positionOffset(): Vector3 {
        // The same Vector3 instance is handed to every caller, so changes made through it affect
        // all of them.
        if (positionOffset == null) positionOffset = ServiceLocator.controllerApp().positionOffset
        return positionOffset!!
    }

    /**
     * Represents the respective positions of the x, y and z axis
     * of the marker.
     */
    @JvmStatic
    fun axisPositionX(): Model3D.AxisPosition {
        // Each axis is cached separately, so reading one does not load the others.
        if (xAxisPosition == null) xAxisPosition = ServiceLocator.controllerApp().xAxisPosition
        return xAxisPosition!!
    }

    @JvmStatic
    fun axisPositionY(): Model3D.AxisPosition {
        if (yAxisPosition == null) yAxisPosition = ServiceLocator.controllerApp().yAxisPosition
        return yAxisPosition!!
    }

    @JvmStatic
    fun axisPositionZ(): Model3D.AxisPosition {
        if (zAxisPosition == null) zAxisPosition = ServiceLocator.controllerApp().zAxisPosition
        return zAxisPosition!!
    }
}
