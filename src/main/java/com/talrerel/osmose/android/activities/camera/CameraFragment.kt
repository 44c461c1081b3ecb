/*
 * Opens the first back-facing camera through the legacy android.hardware.Camera API, chooses
 * picture and preview sizes, sets focus and antibanding, and passes the resolution and field of
 * view to the base fragment. openCameraInternal fills the camera and cameraInfo fields, and the
 * other methods dereference them with !!, so it must run first. setCameraRotation keeps
 * previewRotation, which sets the display orientation and also rotates saved pictures. Captured
 * JPEG bytes are decoded, rotated, stored to the given file, and registered with the configurator
 * when it is ready.
 */
package com.talrerel.osmose.android.activities.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.hardware.Camera
import android.view.Surface
import com.talrerel.osmose.android.util.BitmapUtils
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.geometry.CameraSetup
import com.talrerel.osmose.core.geometry.FieldOfView
import java.io.File
import java.io.IOException
import kotlin.math.tan

/**
 * Camera fragment based on the android.hardware.Camera API
 */
class CameraFragment : CameraFragmentBase() {

    /**
     * Stays null until openCameraInternal finds a back camera; onScreenOrientationChanged is the
     * only method that checks for null.
     */
    private var camera: Camera? = null
    private var cameraInfo: Camera.CameraInfo? = null
    /**
     * Clockwise degrees in the range 0 to 359, computed by setCameraRotation and reused by
     * takePicture to rotate the decoded bitmap.
     */
    private var previewRotation: Int = 0

    companion object

    /**
     * Precomputes the aspect ratio and pixel count so that candidate sizes can be ranked against a
     * reference size.
     */
    private abstract class Size(val width: Int, val height: Int) {

        constructor(size: Camera.Size) : this(size.width, size.height)

        private val ratio: Float = width.toFloat() / height.toFloat()
        private val pixelCount: Long = (width * height).toLong()

        fun isSizeValid(): Boolean {
            // Either side reaching 1080 is enough: 1920x1080 passes, while 1280x720 fails.
            return width >= 1080 || height >= 1080
        }

        fun ratioDiff(other: Size): Float {
            // Orientation matters here: 1920x1080 (about 1.778) and 1080x1920 (0.5625) differ by
            // about 1.215.
            return Math.abs(ratio - other.ratio)
        }

        fun pixelCountDiff(other: Size): Float {
            return Math.abs(pixelCount - other.pixelCount).toFloat()
        }

        fun hasMorePixelThan(other: Size): Boolean {
            return pixelCount > other.pixelCount
        }
    }

    private class PictureSize : Size {

        constructor(size: Camera.Size) : super(size)
        constructor(width: Int, height: Int) : super(width, height)

        companion object
    }

    private class PreviewSize : Size {

        constructor(size: Camera.Size) : super(size)
        constructor(size: Size) : super(size.width, size.height)

        companion object
    }

    /**
     * Open camera
     */
    override fun openCameraInternal() {

        val cameraNumbers = Camera.getNumberOfCameras()

        camera = null
        cameraInfo = null
        // One CameraInfo object is reused, and getCameraInfo overwrites it on each pass; because
        // the loop breaks right after opening, the stored object still describes the opened
        // camera.
        val cameraInfo = Camera.CameraInfo()

        // Find the ID of the camera
        for (cameraId in 0 until cameraNumbers) {
            Camera.getCameraInfo(cameraId, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(cameraId)
                this.cameraInfo = cameraInfo
                break
            }
        }
        if (camera == null) {
            throw IllegalStateException("Could not find back camera !")
        }

        // Get the screen size
        val portraitScreenSize = Point()
        activity!!.windowManager.defaultDisplay.getSize(portraitScreenSize)
        // The screen size serves only as the aspect-ratio reference for picture sizes.
        val displaySize = PictureSize(portraitScreenSize.x, portraitScreenSize.y)

        // We want the size to be high-res
        // And we want to use preview as big as possible without any cropped details
        
        var maxPictureSize = PictureSize(camera!!.parameters.pictureSize)
        var bestPictureSize = PictureSize(camera!!.parameters.pictureSize)
        var bestPreviewSize = PreviewSize(camera!!.parameters.previewSize)

        // Two results come out of one pass: the largest size by pixel count, and the valid size
        // whose ratio is closest to the display's. Both start from the camera's current picture
        // size.
        for (pictureSize in camera!!.parameters.supportedPictureSizes) {

            val s = PictureSize(pictureSize)
            val ratioDiff = s.ratioDiff(displaySize)
            val userConstraintFulfilled = s.isSizeValid()
            val bestRatioDiff = bestPictureSize.ratioDiff(displaySize)

            // On a ratio tie the larger size wins. For example, 4000x3000 replaces 2000x1500
            // because both have the same ratio difference.
            if ((userConstraintFulfilled) and
                (ratioDiff < bestRatioDiff ||
                        ((ratioDiff.compareTo(bestRatioDiff) == 0) && (s.hasMorePixelThan(bestPictureSize))))) {
                bestPictureSize = s
            }



            if (s.hasMorePixelThan(maxPictureSize)) {
                maxPictureSize = s
            }

        }

        val maxCameraResolution = CameraSetup(maxPictureSize.width, maxPictureSize.height)
        // The preview is matched to the largest picture size, so the preview shows the same
        // framing that the saved photo will have.
        val targetPreviewSize = PreviewSize(maxPictureSize)


        for (previewSize in camera!!.parameters.supportedPreviewSizes) {

            val p = PreviewSize(previewSize)
            val ratioDiff = p.ratioDiff(targetPreviewSize)
            val userConstraintFulfilled = p.isSizeValid()
            val pixelDiff = p.pixelCountDiff(targetPreviewSize)
            val bestRatioDiff = bestPreviewSize.ratioDiff(targetPreviewSize)
            val bestPixelDiff = bestPreviewSize.pixelCountDiff(targetPreviewSize)

            // Example: with a 4000x3000 target (ratio 1.333), 1440x1080 has a difference of 0 and
            // beats 1920x1080 at 0.444. On a ratio tie, the size whose pixel count is closer to
            // 12,000,000 wins.
            if ((userConstraintFulfilled) and
                ((ratioDiff < bestRatioDiff) ||
                        ((ratioDiff.compareTo(bestRatioDiff) == 0) && (pixelDiff < bestPixelDiff)))) {
                bestPreviewSize = p
            }

        }





        // Set the camera size
        val cameraParameters = camera!!.parameters
        // The largest size is applied here, regardless of how it compares with the screen ratio.
        cameraParameters.setPictureSize(maxPictureSize.width, maxPictureSize.height) // Set the high resolution picture size

        // Find the focal length and FOV
        val resolution = FieldOfView()
        val fov = FieldOfView()
        val rotation = activity!!.windowManager.defaultDisplay.rotation
        var swapCameraAspectRatio = false
        // Every branch sets the same preview size.
        when (rotation) {
            Surface.ROTATION_0 -> {

                cameraParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)

            }
            Surface.ROTATION_90 -> {

                cameraParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
                swapCameraAspectRatio = false
            }
            Surface.ROTATION_180 -> {

                cameraParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
            }
            Surface.ROTATION_270 -> {

                cameraParameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
                swapCameraAspectRatio = false
            }

        }
        val supportedFocusModes = cameraParameters.supportedFocusModes
        // Modes are preferred in this order: continuous picture, then auto, then infinity; if none
        // is supported, the current mode is kept.
        cameraParameters.focusMode = when {
            supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ->
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ->
                Camera.Parameters.FOCUS_MODE_AUTO
            supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY) ->
                Camera.Parameters.FOCUS_MODE_INFINITY
            else ->
                cameraParameters.focusMode
        }
        // supportedAntibanding can return null, so it is checked before contains.
        if (cameraParameters.supportedAntibanding != null &&
            cameraParameters.supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO))
            cameraParameters.antibanding = Camera.Parameters.ANTIBANDING_AUTO
        // Both components hold the single focal length that the camera reports.
        resolution.set(cameraParameters.focalLength, cameraParameters.focalLength)

        val hAngle = Math.toRadians(cameraParameters.horizontalViewAngle.toDouble()).toFloat()
        val vAngle = Math.toRadians(cameraParameters.verticalViewAngle.toDouble()).toFloat()
        // Each component is 2 * tan(angle / 2) * focal length, the image-plane extent in the focal
        // length's units. For example, a 60° angle with a focal length of 4 gives about 4.62.
        fov.set(
            2 * tan(hAngle / 2) * resolution.x,
            2 * tan(vAngle / 2) * resolution.y
        )
        // Edits to the Parameters object take effect only when written back here, after all
        // settings are made.
        camera!!.parameters = cameraParameters

        // Calculate camera rotation
        setCameraRotation(activity!!.windowManager.defaultDisplay.rotation)
        // Preview sizes are given in sensor orientation, so a 90° or 270° rotation swaps width and
        // height for the view's aspect ratio.
        swapCameraAspectRatio = previewRotation % 180 != 0

        // Setup preview
        withViewOrSkip {
            textureView.setAspectRatio(
                if (swapCameraAspectRatio) bestPreviewSize.height else bestPreviewSize.width,
                if (swapCameraAspectRatio) bestPreviewSize.width else bestPreviewSize.height
            )
            // If the texture cannot be attached, the open is still reported with the computed
            // values, and the lambda is left early.
            try {
                camera!!.setPreviewTexture(textureView.surfaceTexture)
            } catch (ioe: IOException) {
                onCameraOpenFinished(maxCameraResolution, resolution, fov)
                return@withViewOrSkip
            }
        }

        camera!!.startPreview()

        onCameraOpenFinished(maxCameraResolution, resolution, fov)
    }

    override fun closeCameraInternal() {
        // The preview is stopped before the camera is released.
        camera!!.stopPreview()
        camera!!.release()
    }

    override fun takePicture(output: File) {
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera!!.takePicture(null, null) { bytes, camera ->
            pictureTaken()
            val rot = previewRotation
            val dst = output
            var src = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // A rotation of 0 skips the copy; otherwise a rotated bitmap is created, with
            // filtering enabled.
            if (rot != 0) {
                val mat = Matrix()
                mat.postRotate(rot.toFloat())
                src = Bitmap.createBitmap(src, 0, 0, src.width, src.height, mat, true)
            }
            BitmapUtils.storeBitmap(src, dst)
            // The picture is registered only when the configurator reports ready, so stored files
            // can exist without being registered.
            if (ServiceLocator.configurator().isReady) {
                ServiceLocator.configurator().registerPicture(dst, maxCameraResolution, focalLength, sensorSize)
            }
            // The camera stops its preview after a capture, so it is restarted once the file is
            // written.
            this@CameraFragment.camera!!.startPreview()
        }
    }

    override fun onScreenOrientationChanged(activityRotation: Int) {
        // Orientation changes that arrive before a camera is open are ignored.
        if (camera == null) {
            return
        }

        camera!!.stopPreview()
        // The preview is stopped around the orientation change, and setDisplayOrientation runs
        // between stop and start.
        setCameraRotation(activityRotation)
        camera!!.startPreview()
    }

    private fun setCameraRotation(activityRotation: Int) {
        val degrees = when (activityRotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Adding 360 keeps the result non-negative. For a sensor orientation of 90: ROTATION_0
        // gives 90, ROTATION_90 gives 0, and ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        previewRotation = (cameraInfo!!.orientation - degrees + 360) % 360
        camera!!.setDisplayOrientation(previewRotation)
    }


}
