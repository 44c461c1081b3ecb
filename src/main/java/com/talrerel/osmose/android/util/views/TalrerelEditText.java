/*
 * Both constructors end in the two-argument one. It applies the shared button attributes, then a
 * typeface that ResourcesUtils resolves from attrs and the font_general string.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;

/**
 * An edit text styled like the other Talrerel views: button attributes and the general font.
 */
public class TalrerelEditText extends AppCompatEditText {

  public TalrerelEditText(final Context context) {
    this(context, null);
  }

  public TalrerelEditText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    ViewUtils.applyButtonAttributes(this, attrs);
    // The layout editor skips the font lookup, and a null typeface leaves the inherited one in
    // place.
    if (!isInEditMode()) {
      final Typeface typeface =
          ResourcesUtils.getTypeface(
              getContext(), attrs, getResources().getString(R.string.font_general));
      if (null != typeface) {
        setTypeface(typeface);
      }
    }
  }
}
