/*
 * Image view that tints its drawable and background from color state lists, and loads images
 * through a Glide request that waits until the view has a size. set and setWithPlaceholder store
 * the request, and loadIfSized starts it only once width and height are both positive.
 * onSizeChanged retries, so a request stored before layout still runs. An optional placeholder
 * color is set as the background and removed once the image is ready.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils;

public class TalrerelImageView extends AppCompatImageView implements TintableView {

  private ColorStateList backgroundTint;
  private ColorStateList drawableTint;
  /**
   * While true, every sized load first clears the Glide request already bound to this view;
   * nothing here sets it back to false.
   */
  boolean clearPending;
  private com.bumptech.glide.RequestBuilder requestBuilder;
  private boolean hasPlaceholder;

  public TalrerelImageView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // backgroundTint is still null while the superclass constructor runs, so any background it
    // sets is passed through untinted.
    ViewUtils.applyButtonAttributes(this, attributeSet);
  }

  public final void enableClearOnLoad() {
    clearPending = true;
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    if (drawableTint != null) {
      if (drawableTint.isStateful()) {
        setTintColor(drawableTint.getColorForState(getDrawableState(), drawableTint.getDefaultColor()));
      } else {
        setTintColor(drawableTint.getDefaultColor());
      }
    }
  }

  @Override
  public void setDrawableTint(ColorStateList drawableTint) {
    this.drawableTint = drawableTint;
    // Triggers drawableStateChanged, which is where the new tint list is actually applied.
    refreshDrawableState();
  }

  @Override
  public void setTopColor(ColorStateList topTextColor) {
    // Do nothing
  }

  @Override
  public void setBackgroundTint(ColorStateList backgroundTint) {
    this.backgroundTint = backgroundTint;
    if (this.backgroundTint != null) {
      // Re-applies the current background so it goes back through the overridden setters below,
      // which tint it with the new list; a null tint leaves the background as it is.
      ViewUtils.setBackgroundKeepPadding(this, getBackground());
    }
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
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Dropping the request means a later size change on a detached view starts no load.
    requestBuilder = null;
  }

  public void set(com.bumptech.glide.RequestBuilder requestBuilder) {
    loadWithPlaceholder(requestBuilder, Optional.< Integer >absent());
  }

  public final void setWithPlaceholder(com.bumptech.glide.RequestBuilder requestBuilder) {
    loadWithPlaceholder(requestBuilder, Optional.of(R.color.background));
  }

  private void loadWithPlaceholder(com.bumptech.glide.RequestBuilder requestBuilder, Optional<Integer> placeholder) {
    this.requestBuilder = requestBuilder;
    hasPlaceholder = placeholder.isPresent();
    if (placeholder.isPresent()) {
      // The placeholder color stays as the background until the listener below clears it; if the
      // load fails it is left in place.
      setBackgroundResource(placeholder.get());
    }
    loadIfSized();
  }

  private void setTintColor(int tintColor) {
    setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
  }

  public final boolean hasColoredText() {
    return false;
  }

  private void loadIfSized() {
    if (requestBuilder != null) {
      int width = getWidth();
      int height = getHeight();
      // A zero width or height, as before the first layout, skips the load; onSizeChanged calls
      // this again once the view is sized.
      if (width > 0 && height > 0) {
        if (clearPending) {
          com.bumptech.glide.Glide.with(this).clear(this);
        }
        if (hasPlaceholder) {
          requestBuilder = requestBuilder.addListener(new com.bumptech.glide.request.RequestListener() {
            @Override public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
              ViewUtils.clearBackgroundDelayed(TalrerelImageView.this);
              // Returning false lets Glide go on to put the resource into this view as usual.
              return false;
            }

            @Override public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
              return false;
            }
          });
        }
        requestBuilder
            .into(this);
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    loadIfSized();
  }
}
