/*
 * Animates a ProgressBar's primary and secondary progress toward each new value instead of jumping
 * to it. Each setter cancels its own animator, restarts it from the value currently shown, and
 * picks a duration from the time since the previous change and the size of the step. The animators
 * write through the superclass setters. Turning animation off or detaching from the window cancels
 * both animators.
 */
package com.talrerel.osmose.android.util.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import kotlin.math.max
import kotlin.math.min

class TalrerelProgressBar(
  context: Context,
  attrs: AttributeSet
) : ProgressBar(context, attrs) {
  private var noAnimations: Boolean = false
  /**
   * Created on first use with no values; each animated setProgress call supplies the start and
   * end.
   */
  private val progressAnimator by lazy<ValueAnimator> {
    ValueAnimator.ofInt().also { valueAnimator ->
      valueAnimator.interpolator = DEFAULT_INTERPOLATER
      // Calls super so that each frame does not re-enter the animated override.
      valueAnimator.addUpdateListener { super.setProgress(it.animatedValue as Int) }
    }
  }
  private val secondaryProgressAnimator by lazy<ValueAnimator> {
    ValueAnimator.ofInt().also { valueAnimator ->
      valueAnimator.interpolator = DEFAULT_INTERPOLATER
      valueAnimator.addUpdateListener { super.setSecondaryProgress(it.animatedValue as Int) }
    }
  }
  /**
   * Time of the previous animated change. At 0, the first gap is large enough to hit the 500 ms
   * cap.
   */
  private var lastProgressTimestamp = 0L
  private var lastSecondaryProgressTimestamp = 0L
  // Still false while the ProgressBar constructor runs, so progress set from there is not animated
  private var isInitialized: Boolean = true

  @Synchronized
  fun setAnimationEnabled(isAnimationEnabled: Boolean) {
    noAnimations = !isAnimationEnabled
    if (noAnimations) {
      cancelAnimations()
    }
  }

  @Synchronized override fun setProgress(progress: Int) {
    if (noAnimations || !isInitialized) {
      super.setProgress(progress)
      return
    }
    // Cancelling leaves the bar at its intermediate value, so the next animation starts from what
    // is on screen.
    progressAnimator.cancel()
    progressAnimator.setIntValues(getProgress(), progress)
    val now = System.currentTimeMillis()
    progressAnimator.duration =
      adjustedAnimDuration(getProgress(), progress, max, lastProgressTimestamp, now)
    lastProgressTimestamp = now
    progressAnimator.start()
  }

  @Synchronized override fun setSecondaryProgress(secondaryProgress: Int) {
    if (noAnimations || !isInitialized) {
      super.setSecondaryProgress(secondaryProgress)
      return
    }
    secondaryProgressAnimator.cancel()
    secondaryProgressAnimator.setIntValues(getSecondaryProgress(), secondaryProgress)
    val now = System.currentTimeMillis()
    secondaryProgressAnimator.duration =
      adjustedAnimDuration(getSecondaryProgress(), secondaryProgress, max, lastSecondaryProgressTimestamp, now)
    lastSecondaryProgressTimestamp = now
    secondaryProgressAnimator.start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    cancelAnimations()
  }

  private fun cancelAnimations() {
    // The lazy delegates are not yet assigned while the superclass constructor runs, so the
    // animators must not be touched then.
    if (isInitialized) {
      progressAnimator.cancel()
      secondaryProgressAnimator.cancel()
    }
  }

  companion object {
    private val DEFAULT_INTERPOLATER = AccelerateDecelerateInterpolator()
    /**
     * Shortens the animation when progress changes come in quickly or the step is large, so that
     * the bar stays visually close to the actual value. The result is kept between 50 and 500 ms;
     * a decreasing progress always gets 500 ms.
     */
    private fun adjustedAnimDuration(
      currentProgress: Int,
      targetedProgress: Int,
      maxValue: Int,
      lastChange: Long,
      timestamp: Long
    ): Long {
      if (currentProgress <= targetedProgress) {
        // Any gap of 500 ms or more gives the full 500 ms. Example: a step from 20 to 30 with max
        // 100, 200 ms after the last change: half the step is 5 percent, and 200*10/5 gives 400
        // ms.
        val timeBetweenChanges = min(max(timestamp - lastChange, 50), 500)
        if (timeBetweenChanges < 500) {
          val progressChangePercentage =
            max(((targetedProgress - currentProgress).toDouble() * 100) / (maxValue.toDouble()) / 2, 0.5)
          val animDuration = (timeBetweenChanges.toDouble() * 10 / progressChangePercentage).toLong()
          return min(max(animDuration, 50), 500)
        }
      }
      return 500
    }
  }
}
