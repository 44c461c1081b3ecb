/*
 * An autocomplete text field that records the hosting Activity's system UI visibility flags when
 * it is built. It reapplies those flags to the top of its view hierarchy when it loses focus, when
 * the IME reports DONE or an unspecified action, when Back is released before the IME handles it,
 * and when it is detached. It registers itself as its own editor action listener, so the restore
 * runs before any client listener. Drawable and background tints are stored and applied through
 * the overridden drawable setters, as the TintableView contract requires.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelAutoCompleteEditText
    extends AppCompatAutoCompleteTextView
    implements
        TextView.OnEditorActionListener,
        TintableView {
  private ColorStateList drawableTint;
  private ColorStateList backgroundTint;
  /**
   * Stays null when the context is not an Activity, which turns restoreSystemUi into a no-op.
   */
  private Integer uiVisibility;
  /**
   * The client's listener, held here because the public setter is overridden to store it rather
   * than register it.
   */
  private TextView.OnEditorActionListener editorActionListener;

  public TalrerelAutoCompleteEditText(Context context) {
    super(context);

    if (context instanceof Activity) {
      uiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
    }
    // Must go through super, because the overridden setter only stores the client listener and
    // would never register this view.
    super.setOnEditorActionListener(this);
    // Suggestions appear after the first typed character.
    setThreshold(1);

    ViewUtils.applyButtonAttributes(this, null);

    if (!isInEditMode()) {
      // Set the typeface for this view
      final Typeface typeface =
          ResourcesUtils.getTypeface(
              getContext(), null, getResources().getString(R.string.font_general));
      if (null != typeface) {
        setTypeface(typeface);
      }
    }

    setText(getText());
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    if (!focused) {
      restoreSystemUi();
    }
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  @Override
  public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
    editorActionListener = onEditorActionListener;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    if (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_UNSPECIFIED) {
      restoreSystemUi();
    }
    // Returns false when no client listener is set, so the key event counts as not consumed and
    // default handling proceeds.
    return editorActionListener != null
        && editorActionListener.onEditorAction(textView, i, keyEvent);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      restoreSystemUi();
    }
    return super.onKeyPreIme(keyCode, event);
  }

  @Override
  protected void onDetachedFromWindow() {
    ViewUtils.hideKeyboard(this);
    restoreSystemUi();
    super.onDetachedFromWindow();
  }

  private void restoreSystemUi() {
    if (null != uiVisibility) {
      ViewParent viewParent = getParent();
      // Climbs to the highest parent whose own parent is not a View. Without any parent, the flags
      // are applied to this view itself.
      while (null != viewParent && viewParent.getParent() instanceof View) {
        viewParent = viewParent.getParent();
      }
      ((View) (null == viewParent ? this : viewParent)).setSystemUiVisibility(uiVisibility);
    }
  }

  @Override
  public void setCompoundDrawables(
      Drawable left,
      Drawable top,
      Drawable right,
      Drawable bottom) {

    left = ViewUtils.tintDrawable(left, drawableTint, true);
    top = ViewUtils.tintDrawable(top, drawableTint, true);
    right = ViewUtils.tintDrawable(right, drawableTint, true);
    bottom = ViewUtils.tintDrawable(bottom, drawableTint, true);

    super.setCompoundDrawables(left, top, right, bottom);

    // In RTL the start slot is the right side, so passing right as start keeps each drawable on
    // its original side. NoSuchMethodError is caught where the relative setter is missing. If the
    // retry also fails, the absolute drawables set by super remain.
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
    // Re-sets the current drawables so they pass through the overridden setter and pick up the new
    // tint.
    final Drawable[] drawables = ViewUtils.getCompoundDrawables(this);
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    refreshDrawableState();
  }

  @Override
  public void setBackgroundTint(ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    // A null tint leaves the current background as it is.
    if (null != this.backgroundTint) {
      ViewUtils.setBackgroundKeepPadding(this, getBackground());
    }
  }

  public final boolean canApplyTopColor() {
    return ViewUtils.hasCustomTextColor(this);
  }

  @Override
  public void setTopColor(ColorStateList color) {
    // A null color is ignored, keeping the current text color.
    if (null != color) {
      setTextColor(color);
    }
  }
}
