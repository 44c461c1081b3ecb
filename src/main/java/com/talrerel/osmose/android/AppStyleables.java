package com.talrerel.osmose.android;

import com.talrerel.osmose.android.mensodemo.R;

/**
 * The styleables the shell's views read their XML attributes through, by index.
 */
public final class AppStyleables {

  private AppStyleables() {
  }

  public static final class Styleables {

    /** Button styling of the tintable views (style, shape, tints, stroke, sides, insets). */
    public static final int[] View = R.styleable.TalrerelView;
    public static final int[] TalrerelTextView = R.styleable.TalrerelTextView;
    public static final int[] TalrerelCustomSideDrawables = R.styleable.TalrerelCustomSideDrawables;
    public static final int[] TalrerelButtonLayout = R.styleable.TalrerelButtonLayout;
    public static final int[] CardView = androidx.cardview.R.styleable.CardView;

    private Styleables() {
    }
  }
}
