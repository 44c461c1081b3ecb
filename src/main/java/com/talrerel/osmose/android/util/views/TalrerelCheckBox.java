/*
 * A check box that applies button attributes and the general typeface from its attributes. It
 * stores drawable and background tints and applies them through the overridden compound drawable
 * and background setters. canApplyTopColor depends only on whether the text color is custom, so
 * setTopColor can be applied repeatedly.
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

import androidx.appcompat.widget.AppCompatCheckBox;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelCheckBox extends AppCompatCheckBox implements TintableView {

  private ColorStateList drawableTint;
  private ColorStateList backgroundTint;

  public TalrerelCheckBox(Context context, AttributeSet attr) {
    super(context, attr);
    ViewUtils.applyButtonAttributes(this, attr);

    if (!isInEditMode()) {
      // Set the typeface for this view
      final Typeface typeface =
          ResourcesUtils.getTypeface(
              getContext(), attr, getResources().getString(R.string.font_general));
      if (null != typeface) {
        setTypeface(typeface);
      }
    }

    // Re-sets the text after the typeface is applied.
    setText(getText());
  }

  @Override
  public void setCompoundDrawables(
      Drawable left, Drawable top, Drawable right, Drawable bottom) {

    left = ViewUtils.tintDrawable(left, drawableTint, true);
    top = ViewUtils.tintDrawable(top, drawableTint, true);
    right = ViewUtils.tintDrawable(right, drawableTint, true);
    bottom = ViewUtils.tintDrawable(bottom, drawableTint, true);

    super.setCompoundDrawables(left, top, right, bottom);

    // In RTL, right is passed as start so each drawable keeps its physical side. A missing
    // relative setter triggers an unswapped retry, and otherwise the absolute drawables from super
    // stay.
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
    // Runs the current drawables through the overridden setter so the new tint is applied.
    final Drawable[] drawables = ViewUtils.getCompoundDrawables(this);
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    refreshDrawableState();
  }

  @Override
  public void setBackgroundTint(ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    // A null tint keeps the existing background unchanged.
    if (null != this.backgroundTint) {
      ViewUtils.setBackgroundKeepPadding(this, getBackground());
    }
  }

  public final boolean canApplyTopColor() {
    return ViewUtils.hasCustomTextColor(this);
  }

  @Override
  public void setTopColor(ColorStateList color) {
    // Null is ignored; there is no flag, unlike the button, so repeated calls each replace the
    // text color.
    if (null != color) {
      setTextColor(color);
    }
  }
}
