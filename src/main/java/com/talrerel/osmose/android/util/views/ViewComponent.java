/*
 * Base for a component bound to a view for a span of time: attach stores the view and its context
 * and then calls onAttach2, and detach calls onDetach2 before dropping both. Subclasses can
 * therefore use getContext4 and getView2 inside both hooks, while attached is still false during
 * onAttach2.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.mensodemo.R;

public abstract class ViewComponent {

  public boolean attached;

  /* ---------------
   * LIFECYCLE
   * --------------- */

  public final void attach(final View view, @Nullable final Bundle savedState) {
    context = view.getContext();
    this.view = view;
    onAttach2(view, savedState);
    attached = true;
  }

  public abstract void onAttach2(final View view, @Nullable final Bundle savedState);

  public final void detach() {
    attached = false;
    onDetach2();
    context = null;
    this.view = null;
  }

  public abstract void onDetach2();

  public final boolean isAttached() {
    return attached;
  }

  /* ---------------
   * HELPERS
   * --------------- */

  private Context context;
  private View view;

  public final Context getContext4() {
    return context;
  }

  public final View getView2() {
    return view;
  }

  public final Resources getResources2() {
    return context.getResources();
  }

  private Boolean tablet;
  private Boolean landscape;

  public final boolean isTablet() {
    // Read from resources once and cached for the instance's whole life, across detach; calling
    // this before the first attach fails on the null context.
    if (tablet == null) {
      tablet = context.getResources().getBoolean(R.bool.is_tablet);
    }
    return tablet;
  }

  public final boolean isLandscape() {
    if (landscape == null) {
      landscape = context.getResources().getBoolean(R.bool.is_landscape);
    }
    return landscape;
  }
}
