/*
 * Runs a camera preview fragment whose device-specific opening, closing, rotation handling and
 * capture are left to subclasses through four abstract hooks. On resume it opens the camera at
 * once if the preview texture is ready, or otherwise waits for the texture listener to do it. A
 * one-permit semaphore is taken in openCamera and given back in onCameraOpenFinished, which
 * subclasses call once opening completes. onPause waits for that permit before closing, so a close
 * never overlaps an open in progress. Configurator inputs arrive through onInput, and the fragment
 * is registered with the configurator from attach to detach.
 */
package com.talrerel.osmose.android.activities.camera

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.AutoFitTextureView
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.geometry.CameraSetup as Point2D
import com.talrerel.osmose.core.geometry.FieldOfView as PointF
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

abstract class CameraFragmentBase : BaseFragmentKt<CameraFragmentBase.CameraView>(), ConfiguratorInputsListener {
  private var orientationListener: OrientationEventListener? = null
  /**
   * Set only after openCameraInternal returns and read under the lock in onPause, so
   * closeCameraInternal runs only for a camera that openCamera actually opened.
   */
  private var isCameraOpened = false

  /**
   * Guards opening and closing of the camera.
   */
  private val mCameraOpenCloseLock = Semaphore(1)

  /**
   * Opens the camera once the texture becomes available.
   */
  private val mSurfaceTextureListener = object : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) =
      openCamera(this@CameraFragmentBase, width, height)
    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit
    // Returning true lets the TextureView release the SurfaceTexture itself once it is destroyed.
    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true
    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
  }
  /**
   * Filled by onCameraOpenFinished, which copies values into these instances rather than replacing
   * them.
   */
  internal val maxCameraResolution = Point2D()
  internal val focalLength = PointF()
  internal val sensorSize = PointF()

  override fun createViewInternal(root: View): CameraView = CameraView(root)

  override fun onAttach(context: Context) {
    super.onAttach(context)
    ServiceLocator.configurator().attach(this)
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    // Reports display rotation changes once the device has turned to another 90 degree step
    orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
      private val degreesPerStep = 90
      // -1 marks that no reading has been seen yet; orientation divided by 90 gives steps 0 to 3,
      // for example 95 maps to 1 and 185 maps to 2.
      private var lastStep = -1
      private var lastDisplayRotation = -1

      override fun onOrientationChanged(orientation: Int) {
        if (activity == null || !isAdded) return
        when (lastStep) {
          -1 -> {
            updateStep(orientation)
            displayRotationChanged()
          }
          // A reading within the recorded step is ignored.
          orientation / degreesPerStep -> Unit
          else ->
            if (displayRotationChanged()) {
              updateStep(orientation)
              onScreenOrientationChanged(
                activity!!.windowManager.defaultDisplay.rotation
              )
            }
        }
      }

      private fun updateStep(orientation: Int) {
        lastStep = orientation / degreesPerStep
      }

      // Records the current rotation as a side effect, so each change is reported once.
      private fun displayRotationChanged(): Boolean {
        val displayRotation = activity!!.windowManager.defaultDisplay.rotation
        return if (displayRotation != lastDisplayRotation) {
          lastDisplayRotation = displayRotation
          true
        } else {
          false
        }
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
    inflater.inflate(R.layout.fragment_camera, group, false).let {
      initView(it, bundle)
      return it
    }
  }

  override fun onResume() {
    super.onResume()
    orientationListener!!.enable()
    withViewOrSkip {
      textureView.apply {
        // If the texture is not ready, opening is deferred to onSurfaceTextureAvailable with the
        // texture's size.
        if (isAvailable) {
          openCamera(this@CameraFragmentBase, width, height)
        } else {
          surfaceTextureListener = mSurfaceTextureListener
        }
      }
    }
  }

  override fun onPause() {
    orientationListener!!.disable()
    try {
      // Blocks until any open in progress has released the permit through onCameraOpenFinished.
      mCameraOpenCloseLock.acquire()
      if (isCameraOpened) closeCameraInternal()
      isCameraOpened = false
    } catch (e: InterruptedException) {
      throw RuntimeException("Interrupted while trying to lock camera closing.", e)
    } finally {
      mCameraOpenCloseLock.release()
    }
    super.onPause()
  }

  override fun onDestroy() {
    orientationListener = null
    super.onDestroy()
  }

  override fun onDetach() {
    ServiceLocator.configurator().detach(this)
    super.onDetach()
  }

  /**
   * Takes a picture into the cache directory when the take-photo input is received.
   */
  override fun onInput(input: ConfiguratorInputsListener.Inputs) {
    if (input == ConfiguratorInputsListener.Inputs.WHITEPAGE_TAKE_PHOTO) {
      // externalCacheDir can be null when external storage is unavailable, so the internal cache
      // is used instead. The same file name is reused, so each capture overwrites the last one.
      val directory = activity!!.externalCacheDir ?: activity!!.cacheDir
      takePicture(File(directory, "temporary_picture.jpg"))
    }
  }

  /**
   * Releases the camera lock and stores the opened camera's characteristics.
   */
  protected fun onCameraOpenFinished(
    maxCameraResolution: Point2D,
    focalLength: PointF,
    sensorSize: PointF
  ) {
    // Returns the permit taken in openCamera. Until this is called, onPause and further opens keep
    // waiting.
    mCameraOpenCloseLock.release()
    this.maxCameraResolution.set(maxCameraResolution.x, maxCameraResolution.y)
    this.focalLength.set(focalLength.x, focalLength.y)
    this.sensorSize.set(sensorSize.x, sensorSize.y)
  }

  /**
   * The camera gave its picture: the user waits while it is saved (the configurator's white page
   * photo dialog, closed once the picture is registered).
   */
  protected fun pictureTaken() {
    ServiceLocator.configurator().dialogManager.displayDialog(Dialogs.DialogType.WHITE_PAGE_PHOTO, Optional.absent())
  }

  protected abstract fun openCameraInternal()

  protected abstract fun onScreenOrientationChanged(activityRotation: Int)

  protected abstract fun takePicture(output: File)

  protected abstract fun closeCameraInternal()

  class CameraView(root: View) : FragmentViewContent(root) {
    val textureView: AutoFitTextureView by lazy {
      root.findViewById<AutoFitTextureView>(R.id.fragment_camera_texture)
    }

    override fun bindViews(savedState: Bundle?) = Unit
  }

  companion object {
    /**
     * Does nothing unless the configurator has started; otherwise it sends the white page cancel
     * input.
     */
    protected fun closeCamera() {
      if (!ServiceLocator.configurator().isStarted()) return
      ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL)
    }

    fun openCamera(fragment: CameraFragmentBase, width: Int, height: Int) {
      try {
        // Wait up to 2.5 seconds for the camera lock.
        if (!fragment.mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
          // A timeout is not caught below and propagates to the caller. Only an interruption is
          // reported as an error.
          throw RuntimeException("Time out waiting to lock camera opening.")
        }
        fragment.openCameraInternal()
        // Set before the subclass calls onCameraOpenFinished, which may happen later and would
        // then release the permit.
        fragment.isCameraOpened = true
      } catch (e: InterruptedException) {
        ServiceLocator.controllerApp().showError(
          ErrorBuilder.Builder.fromThrowable(e).withMessage(fragment.getString(R.string.error_no_camera)).error
        )
      }
    }
  }
}
