/*
 * A button that applies side drawables, button attributes and the buttons typeface from its
 * attributes. It tints its compound drawables and background through the overridden setters, which
 * apply the stored tints. setTopColor takes effect once and then disables canApplyTopColor, so a
 * later top color from outside is not offered again.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelButton extends AppCompatButton implements TintableView {
  private ColorStateList drawableTint;
  private ColorStateList backgroundTint;
  /**
   * Set on the first non-null setTopColor and never cleared.
   */
  private boolean topColorSet;

  public TalrerelButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    ViewUtils.applySideDrawables(this, attrs);
    ViewUtils.applyButtonAttributes(this, attrs);

    if (!isInEditMode()) {
      // Set the typeface for this view
      final Typeface typeface =
          ResourcesUtils.getTypeface(
              getContext(), attrs, getResources().getString(R.string.font_buttons));
      if (null != typeface) {
        setTypeface(typeface);
      }
    }
  }

  public final void setCompoundDrawableResources(
      @DrawableRes int left, @DrawableRes int top, @DrawableRes int right) {
    // setCompoundDrawablesWithIntrinsicBounds sizes each drawable and then calls
    // setCompoundDrawables, so the tint override below still applies. The bottom slot is always
    // requested with id 0.
    setCompoundDrawablesWithIntrinsicBounds(
        ViewUtils.loadDrawable(getContext(), left),
        ViewUtils.loadDrawable(getContext(), top),
        ViewUtils.loadDrawable(getContext(), right),
        ViewUtils.loadDrawable(getContext(), 0));
  }

  @Override
  public void setCompoundDrawables(
      Drawable left, Drawable top, Drawable right, Drawable bottom) {

    left = ViewUtils.tintDrawable(left, drawableTint, true);
    top = ViewUtils.tintDrawable(top, drawableTint, true);
    right = ViewUtils.tintDrawable(right, drawableTint, true);
    bottom = ViewUtils.tintDrawable(bottom, drawableTint, true);

    super.setCompoundDrawables(left, top, right, bottom);

    // The RTL swap keeps each drawable on its original physical side. If the relative setter is
    // missing, the fallback retries unswapped, and failing that the absolute drawables stay.
    try {
      if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
        setCompoundDrawablesRelative(right, top, left, bottom);
      } else {
        setCompoundDrawablesRelative(left, top, right, bottom);
      }
    } catch (NoSuchMethodError ignored) {
      try {
        setCompoundDrawablesRelative(left, top, right, bottom);
      } catch (NoSuchMethodError ignored2) {
      }
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  public void setBackgroundDrawable(Drawable background) {
    super.setBackgroundDrawable(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void setBackground(Drawable drawable) {
    super.setBackground(ViewUtils.tintDrawable(drawable, backgroundTint, false));
  }

  @Override
  public void setDrawableTint(ColorStateList color) {
    drawableTint = color;
    // Re-sets the current drawables so the overridden setter tints them with the new color.
    final Drawable[] drawables = ViewUtils.getCompoundDrawables(this);
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    refreshDrawableState();
  }

  @Override
  public void setBackgroundTint(ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    // A null tint does not re-set the background.
    if (null != this.backgroundTint) {
      ViewUtils.setBackgroundKeepPadding(this, getBackground());
    }
  }

  public final boolean canApplyTopColor() {
    // False once a top color has been set, even if the text color is still custom.
    return !topColorSet && ViewUtils.hasCustomTextColor(this);
  }

  @Override
  public void setTopColor(ColorStateList color) {
    if (null != color) {
      topColorSet = true;
      setTextColor(color);
    }
  }
}
