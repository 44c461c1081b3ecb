/*
 * Fades a loading overlay, found inside a parent view, in and out, with its message set once at
 * creation. LoadingOverlay keeps a visible flag so show and hide only post an animation when the
 * state changes, and animateAlpha reads the flag when it runs, so the fade direction follows the
 * latest call.
 */
package com.talrerel.osmose.android.util.views;

import android.view.View;
import android.widget.TextView;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;

/**
 * Loading indicator is an overlay with a message, faded in and out.
 */
public final class LoadingIndicator {

  public static LoadingOverlay create(final View parent, final String loadingText) {
    final LoadingOverlay loadingIndicator =
        new LoadingOverlay(parent.findViewById(R.id.item_loading_layout));
    ((TextView) loadingIndicator.loadingView.findViewById(R.id.item_loading_text)).setText(loadingText
    );
    return loadingIndicator;
  }

  public static final class LoadingOverlay {

    private final View loadingView;
    private boolean visible;

    private LoadingOverlay(final View loadingView) {
      this.loadingView = loadingView;
      visible = false;
    }

    public final void updateFromAdapter(final ItemAdapter adapter) {
      // Only an empty adapter shows the overlay; a non-empty one leaves it as it is, so hiding
      // still needs hide().
      if (adapter.getRealItemCount() != 0) {
        return;
      }
      final boolean animate = !visible;
      visible = true;
      if (animate) {
        loadingView.post(this::animateAlpha);
      }
    }

    public final void show() {
      final boolean animate = !visible;
      visible = true;
      if (animate) {
        loadingView.post(this::animateAlpha);
      }
    }

    public final void hide() {
      final boolean animate = visible;
      visible = false;
      if (animate) {
        // The fade out is posted to run 150 ms later.
        loadingView.postDelayed(this::animateAlpha, 150);
      }
    }

    private void animateAlpha() {
      ViewUtils.AnimationBuilder.forView(loadingView,
          visible ? ViewUtils.AnimationType.ALPHA_IN : ViewUtils.AnimationType.ALPHA_OUT
      )
                      .start2();
    }
  }
}
