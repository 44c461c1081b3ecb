package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.geometry.DrawingResults
import com.talrerel.osmose.core.geometry.LineResults
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.geometry.Quaternion2
import com.talrerel.osmose.core.geometry.Transform
import com.talrerel.osmose.core.geometry.Vector32
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineSnapshot
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

/**
 * Converts the values the 3D engine reports into the core model's types, and back.
 */
object TypeConverter {
    @JvmStatic
    fun toLongList(ids: LongArray): List<Long> = ids.toArray().toList()

    @JvmStatic
    fun toCoreVector(vector: Vector3): Vector32 = Vector32(vector.x, vector.y, vector.z)

    @JvmStatic
    fun toGdxVector(vector: Vector32): Vector3 = Vector3(vector.x, vector.y, vector.z)

    /** The engine's pose of each moved configuration, by configuration id, as core transforms. */
    @JvmStatic
    fun toTransformationsMap(poses: Map<Long, Model3D.Pose>): Map<Long, Transform> =
        poses.mapValues { (_, pose) ->
            Transform(
                toCoreVector(pose.position),
                Quaternion2(pose.rotation.x, pose.rotation.y, pose.rotation.z, pose.rotation.w)
            )
        }

    /** The line editor's lines, kept as the text the editor serialized them to. */
    @JvmStatic
    fun toLineResults(lines: LineSnapshot): LineResults = LineResults().apply { linesAsString = lines.name }

    /** The fill editor's mask: the text it serialized it to, and its image written as a file among the masks. */
    @JvmStatic
    fun toMaskData(mask: ImageSnapshot): DrawingResults = DrawingResults().apply {
        maskAsString = mask.name
        maskAsImage = ServiceLocator.controllerApp().saveScreenshot(mask.image,
            FileManager.directoryFor(DirectoryType.USER_CAPTURE_MASK), "mask_${System.currentTimeMillis()}.png", true).path
    }
}
