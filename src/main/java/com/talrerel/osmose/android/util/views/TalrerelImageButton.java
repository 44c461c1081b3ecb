/*
 * An image button tinted with a color filter instead of tinted drawables. On each drawable state
 * change it picks the tint color for the current state and multiplies the image by it. It has no
 * text, so the top color methods do nothing.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelImageButton extends AppCompatImageButton implements TintableView {

  private ColorStateList drawableTint;
  private ColorStateList backgroundTint;

  public TalrerelImageButton(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    ViewUtils.applyButtonAttributes(this, attributeSet);
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    // A null tint leaves any earlier color filter in place rather than clearing it.
    if (null != drawableTint) {
      if (drawableTint.isStateful()) {
        // A stateful list gives the color for the current state, such as pressed, and falls back
        // to the default color.
        applyTintColor(drawableTint.getColorForState(getDrawableState(), drawableTint.getDefaultColor()));
      } else {
        applyTintColor(drawableTint.getDefaultColor());
      }
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void setBackgroundDrawable(final Drawable background) {
    super.setBackgroundDrawable(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void setBackground(final Drawable drawable) {
    super.setBackground(ViewUtils.tintDrawable(drawable, backgroundTint, false));
  }

  public final boolean canApplyTopColor() {
    return false;
  }

  @Override
  public void setDrawableTint(final ColorStateList color) {
    drawableTint = color;
    // Triggers drawableStateChanged, which is where the tint is actually applied.
    refreshDrawableState();
  }

  @Override
  public void setBackgroundTint(final ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    // Unlike the text views, the background is re-set even when the new tint is null.
    ViewUtils.setBackgroundKeepPadding(this, getBackground());
  }

  @Override
  public void setTopColor(final ColorStateList color) {
  }

  private void applyTintColor(final int defaultColor) {
    // MULTIPLY scales each image channel by the color, so a white tint leaves the image unchanged
    // and black makes it black.
    setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
  }
}
