package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A Talrerel edit text for decimal numbers.
 */
public class DecimalEditText extends TalrerelEditText {

  public DecimalEditText(final Context context) {
    super(context);
  }

  public DecimalEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
