/*
 * Tracks, per View, which ObjectAnimator currently drives each AnimatedProperty, so that starting
 * a new animation on a property first cancels the one already running on it. The tracker is an
 * AnimatorManager stored as a view tag, created on first use by managerOf and read by the animate
 * methods and cancelAnimations. Each animator gets a listener that drops its map entries when it
 * ends or is cancelled, and is returned without being started, so callers start it.
 */
package com.talrerel.osmose.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Maps;
import com.talrerel.osmose.core.util.Pair2;

import java.io.Serializable;
import java.util.Map;

public final class AnimatorManager implements Serializable {
  /**
   * Maps each property to the animator driving it; two properties can share one animator built by
   * animateProperties.
   */
  private final Map<AnimatedProperty, ObjectAnimator> animators = Maps.newHashMap();

  @SuppressWarnings("WeakerAccess")
  AnimatorManager() {}

  static ObjectAnimator animateProperty(
      @NonNull final View view, @NonNull final AnimatedProperty property, final float... values) {
    final AnimatorManager manager = managerOf(view);
    // Cancelling before the put keeps the old animator's cancel listener, which removes by
    // property key, from deleting the new entry.
    manager.cancelProperties(property);
    final ObjectAnimator animator =
        ObjectAnimator.ofFloat(view, property.propertyName, values);
    animator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public final void onAnimationEnd(final Animator animation) {
            animator.removeListener(this);
            manager.animators.remove(property);
          }

          @Override
          public final void onAnimationCancel(final Animator animation) {
            animator.removeListener(this);
            manager.animators.remove(property);
          }
        });
    manager.animators.put(property, animator);
    return animator;
  }

  static ObjectAnimator animateProperties(
      @NonNull final View view, final PropertyAnimation... animations) {
    final AnimatorManager manager = managerOf(view);
    // Reads only animations[0] and animations[1], so at least two entries are required; each has
    // its running animator cancelled, then both share one animator with one PropertyValuesHolder
    // per property.
    for (int cancelIndex = 0; cancelIndex < 2; cancelIndex++) {
      manager.cancelProperties(animations[cancelIndex].first);
    }
    final PropertyValuesHolder[] holders = new PropertyValuesHolder[2];
    for (int holderIndex = 0; holderIndex < 2; holderIndex++) {
      holders[holderIndex] =
          PropertyValuesHolder.ofFloat(
              animations[holderIndex].first.propertyName, animations[holderIndex].second);
    }
    final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders);
    for (int putIndex = 0; putIndex < 2; putIndex++) {
      manager.animators.put(animations[putIndex].first, animator);
    }
    animator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public final void onAnimationEnd(final Animator animation) {
            animator.removeListener(this);
            // Drops every listed property, so both entries go when the shared animator stops.
            for (final PropertyAnimation animationToStop : animations) {
              manager.animators.remove(animationToStop.first);
            }
          }

          @Override
          public final void onAnimationCancel(final Animator animation) {
            animator.removeListener(this);
            for (final PropertyAnimation animationToStop : animations) {
              manager.animators.remove(animationToStop.first);
            }
          }
        });
    return animator;
  }

  /**
   * Cancels all animations running on given view.
   *
   * @param view {@link View} to cancel animation from.
   */
  public static void cancelAnimations(@Nullable final View view) {
    if (view == null) {
      return;
    }
    final AnimatorManager manager =
        (AnimatorManager) view.getTag("AnimatorManagerTag".hashCode());
    if (manager == null) {
      return;
    }
    manager.cancelProperties();
  }

  /**
   * @param properties {@link AnimatedProperty} to cancel animations from; all of them when empty.
   */
  private void cancelProperties(AnimatedProperty... properties) {
    if (properties.length <= 0) {
      properties = AnimatedProperty.values();
    }
    // Iterating the given properties rather than the map keeps the cancel listener's removals from
    // disturbing the loop; cancelling ALPHA on a shared ALPHA and SCALE_X animator removes both
    // entries, so the SCALE_X lookup then finds null.
    for (final AnimatedProperty property : properties) {
      final ObjectAnimator animator = animators.get(property);
      if (animator != null) {
        animator.cancel();
        animators.remove(property);
      }
    }
  }

  /**
   * Returns the view's manager, creating and tagging one on first use; all tracking for a view
   * lives in this one tag.
   */
  private static AnimatorManager managerOf(final View view) {
    //noinspection ConstantConditions
    AnimatorManager manager =
        (AnimatorManager) view.getTag("AnimatorManagerTag".hashCode());
    if (manager == null) {
      manager = new AnimatorManager();
      view.setTag("AnimatorManagerTag".hashCode(), manager);
    }
    return manager;
  }

  public enum AnimatedProperty {
    ALPHA("alpha"),
    TRANSLATION_X("translationX"),
    TRANSLATION_Y("translationY"),
    SCALE_X("scaleX"),
    SCALE_Y("scaleY");

    /**
     * Name handed to ObjectAnimator, which resolves the matching setter on the view, such as
     * "alpha" to setAlpha.
     */
    private final String propertyName;

    AnimatedProperty(final String propertyName) {
      this.propertyName = propertyName;
    }
  }

  /**
   * Pairs a property (first) with the float values it animates through (second), as
   * animateProperties reads them.
   */
  public static final class PropertyAnimation extends Pair2<AnimatedProperty, float[]> {
    public PropertyAnimation(final AnimatedProperty property, final float... range) {
      super(property, range);
    }
  }
}
