package com.talrerel.osmose.core.configurator.context.scripts

import com.google.common.io.Files
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.utils.json.JsonParser
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import io.reactivex.Flowable
import java.io.File
import java.nio.charset.Charset

class ScriptDriver @Throws(Throwable::class) constructor() {
    private val batches: MutableList<DriverBatch> = mutableListOf()
    val scriptKey: String

    private var currentBatch: DriverBatch

    init {
        // The script file is read with the platform default charset, so its encoding must match
        // that charset.
        val script = JsonParser.parse(Files.asCharSource(scriptFile, Charset.defaultCharset()).read())
        scriptKey = script.firstChildAsStringAttr("script")
        val jsonBatches = script.firstChild("batches").asArray()
        jsonBatches.forEach { jsonBatch -> batches.add(DriverBatch(jsonBatch)) }
        // Loading the first batch removes it from the list, so the constructor throws when the
        // script has no batches.
        currentBatch = loadNextBatch()
    }

    fun currentState(): String = "(remaining batches : ${batches.count()})"
    /**
     * True while the current batch has products left or at least one more batch is queued.
     */
    fun hasNextProducts(): Boolean = currentBatch.hasNextProduct() || batches.isNotEmpty()

    /**
     * Advances to the next camera position and wraps back to index 0 after the last one.
     */
    fun toNextCameraPosition() {
        if (hasNextCameraPosition()) {
            currentBatch.currentCameraPositionIndex++
            return
        }

        currentBatch.currentCameraPositionIndex = 0
    }

    /**
     * Example: with 3 positions, index 1 still has a next one and index 2 does not.
     */
    fun hasNextCameraPosition(): Boolean = currentBatch.currentCameraPositionIndex + 1 < currentBatch.cameraPositions.count()
    fun currentCameraPosition(): CameraAnimator.CameraSettings = cameraPosition().first

    /** The naming key of the current camera position; none for a batch without positions. */
    fun currentCameraPositionKey(): String? = cameraPosition().second

    /** The furnitures of the script's next step: the current batch's, or the next batch's once it is gone through. */
    fun nextProducts(): Flowable<Furniture> {
        if (!currentBatch.hasNextProduct()) loadNextBatch()
        return currentBatch.nextProducts()
    }

    // Falls back to a freshly created camera pose when the batch has no position at the current index
    private fun cameraPosition(): Pair<CameraAnimator.CameraSettings, String?> = when {
        // An index past the end, such as 0 in a batch with no positions, falls back to a new pose
        // with no screenshot name.
        currentBatch.currentCameraPositionIndex < currentBatch.cameraPositions.count() -> {
            currentBatch.cameraPositions[currentBatch.currentCameraPositionIndex]
        }
        else -> Pair(ServiceLocator.ui().camera().createPositionSettings(), null)
    }

    /**
     * Returns null rather than an empty list when the batch has no camera positions.
     */
    fun allCameraPositionKeys() = when {
        currentBatch.cameraPositions.isEmpty() -> null
        else -> currentBatch.cameraPositions.map { (_, screenshotName) -> screenshotName }
    }

    private fun loadNextBatch(): DriverBatch {
        currentBatch = batches.removeAt(0)

        // The screenshot size is set only for batches that define a resolution; otherwise it stays
        // what the previous batch left.
        if (currentBatch.resolution != null) {
            EngineCommands.setScreenshotSize(
                    currentBatch.resolution!!.x,
                    currentBatch.resolution!!.y
            )
        }

        return currentBatch
    }

    companion object {
        val scriptFile: File
            get() = File(Model.files().externalFileFor(
                    ExternalDirectoryType.DOWNLOADS_GENERAL,
                    "script.json"
                )
            )
    }
}
