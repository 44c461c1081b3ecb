/*
 * A Glide request listener that sets the target ImageView's layer type: software after a
 * successful load, none after a failure. The target must be an ImageViewTarget whose view is an
 * ImageView, or the casts throw. Both callbacks return false, so Glide still runs its usual target
 * handling.
 */
package com.talrerel.osmose.android.util.svg;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public final class SvgLayerTypeListener implements RequestListener {
  @Override
  public final boolean onLoadFailed(GlideException e, Object model, Target target,
      boolean isFirstResource) {
    ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
    return false;
  }

  @Override
  public final boolean onResourceReady(Object resource, Object model, Target target,
      DataSource dataSource, boolean isFirstResource) {
    ((ImageView) ((ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    return false;
  }
}
