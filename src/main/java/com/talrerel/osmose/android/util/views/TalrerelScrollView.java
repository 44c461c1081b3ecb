/*
 * Scroll view that tints whatever background is set on it with a stored color state list. The
 * drawable and text color hooks of TintableView do nothing here.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelScrollView extends ScrollView implements TintableView {
  private ColorStateList backgroundTint;

  @Override
  public void setDrawableTint(ColorStateList drawableTint) {
    // Do nothing
  }

  @Override
  public void setTopColor(ColorStateList topTextColor) {
    // Do nothing
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    super.setBackgroundDrawable(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  @TargetApi(16)
  @Override
  public void setBackground(Drawable background) {
    super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  @Override
  public void setBackgroundTint(ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    // Re-applies the current background through the overridden setters so the new tint takes
    // effect; unlike the image view, this also runs when the tint is null.
    ViewUtils.setBackgroundKeepPadding(this, getBackground());
  }

  public final boolean hasColoredText() {
    return false;
  }

  public TalrerelScrollView(Context context) {
    super(context);
  }

  public TalrerelScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
