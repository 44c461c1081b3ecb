/*
 * Text view that reads flags from its XML attributes and rewrites text on every setText.
 * Placeholder tokens can be replaced with resource strings, HTML and email addresses can be turned
 * into clickable links, and sizes can be taken as pixels. applyAttributes fills the flags after
 * the superclass constructor has already set the text, so it ends by setting the text again
 * through the override. Side drawables and the background are tinted with stored color state lists
 * whenever they are set.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.talrerel.osmose.android.AppStyleables;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.TextFormatter;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.core.util.Pair2;

import java.io.File;

public class TalrerelTextView extends AppCompatTextView implements TintableView {
  private ColorStateList backgroundTint;
  private ColorStateList drawableTint;
  private boolean absoluteTextSize;
  private boolean linkifyEnabled;
  private boolean companyNameEnabled;
  private boolean siteEndpointEnabled;
  private boolean websiteLinkEnabled;

  public TalrerelTextView(final Context context) {
    super(context);
    applyAttributes(null);
  }

  public TalrerelTextView(
      final Context context, final AttributeSet attributeSet) {
    super(context, attributeSet);
    applyAttributes(attributeSet);
  }

  private void applyAttributes(final AttributeSet attributeSet) {
    ViewUtils.applySideDrawables(this, attributeSet);
    ViewUtils.applyButtonAttributes(this, attributeSet);

    final int dynamicFlags;
    if (attributeSet != null) {
      final TypedArray attributes = getContext().obtainStyledAttributes(
          attributeSet, AppStyleables.Styleables.TalrerelTextView);
      linkifyEnabled =
          attributes.getBoolean(1, false);
      absoluteTextSize =
          attributes.getBoolean(0, false);
      // Bit flags for token replacement: 1 enables COMPANY, 2 enables SITE_ENDPOINT and 4 enables
      // WEBSITE_LINK. For example, 5 turns on the first and third and leaves SITE_ENDPOINT as it
      // is.
      dynamicFlags = attributes.getInt(2, 0);
      attributes.recycle();
    } else {
      linkifyEnabled = false;
      absoluteTextSize = false;
      dynamicFlags = 0;
    }

    companyNameEnabled = (dynamicFlags & 1) == 1;
    siteEndpointEnabled= (dynamicFlags & 2) == 2;
    websiteLinkEnabled = (dynamicFlags & 4) == 4;

    // Skipped in the layout editor, where resources for the font lookup may not be available.
    if (!isInEditMode()) {
      final Typeface typeface =
      ResourcesUtils.getTypeface(
          getContext(), attributeSet, getResources().getString(R.string.font_general));
      if (typeface != null) {
        setTypeface(typeface);
      }
    }

    // The superclass constructor called setText before these flags were set, so the initial text
    // is processed again now.
    setText(getText());
  }

  @Override
  public void setText(final CharSequence text, final TextView.BufferType type) {
    final boolean dynamicTextEnabled =
        (companyNameEnabled || siteEndpointEnabled || websiteLinkEnabled) && text != null;

    // Replacement is skipped in the layout editor as well.
    final CharSequence dynamicText = dynamicTextEnabled && !isInEditMode()
        ? replaceDynamicContent(text)
        : text;

    if (text != null && linkifyEnabled) {
      // Cleared for the duration so that any nested setText call made while this runs takes the
      // plain branch instead of linkifying again.
      linkifyEnabled = false;
      final Spanned spanned = TextFormatter.fromHtml(TextFormatter.toHtmlLineBreaks(dynamicText.toString()));
      // Keeps the links that came from HTML anchors, because Linkify.addLinks removes existing
      // URLSpans from the spannable before adding its own.
      final URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);

      final SpannableString linkifiedSpannable = new SpannableString(spanned);
      boolean linkified = Linkify.addLinks(linkifiedSpannable, Linkify.EMAIL_ADDRESSES);
      // The text counts as linked if Linkify found an email address or if the HTML already had
      // anchors.
      linkified |= urlSpans.length > 0;
      for (final URLSpan span : urlSpans) {
        int end = spanned.getSpanEnd(span);
        linkifiedSpannable.setSpan(span, spanned.getSpanStart(span), end, 0);
      }
      final Pair2<CharSequence, Boolean> transformed = new Pair2<>(linkifiedSpannable, linkified);

      super.setText(transformed.first, type);

      if (transformed.second) {
        setSaveEnabled(false);
        // LinkMovementMethod is what makes the spans respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
      }

      linkifyEnabled = true;
    } else {
      super.setText(dynamicText, type);
    }
  }

  private CharSequence replaceDynamicContent(final CharSequence text) {
    boolean dynamicApplied = false;
    // Each token is replaced only when its flag is set and the text contains it. For example, with
    // flag 1, "COMPANY terms" becomes the company-name string followed by " terms".
    String dynamicText = text.toString();
    if (companyNameEnabled && dynamicText.contains("COMPANY")) {
      final String companyName =
          getResources().getString(R.string.terms_of_use_company_name);
      dynamicText = dynamicText.replaceAll("COMPANY", companyName);
      dynamicApplied = true;
    }
    if (siteEndpointEnabled && dynamicText.contains("SITE_ENDPOINT")) {
      dynamicText =
          dynamicText.replaceAll(
              "SITE_ENDPOINT",
              "https://backoffice.example");
      dynamicApplied = true;
    }
    if (websiteLinkEnabled && dynamicText.contains("WEBSITE_LINK")) {
      dynamicText =
          dynamicText.replaceAll("WEBSITE_LINK", getContext().getString(R.string.about_website_link));
      dynamicApplied = true;
    }

    // When nothing was replaced, the original CharSequence is returned and keeps its spans;
    // otherwise the result is a plain String.
    return dynamicApplied ? dynamicText : text;
  }

  @Override
  public void setTextSize(final float size) {
    if (absoluteTextSize) {
      // With absoluteTextSize set, the size is taken as pixels; otherwise the default unit of
      // TextView.setTextSize(float), scaled pixels, is used.
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    } else {
      super.setTextSize(size);
    }
  }

  public final void enableAbsoluteTextSize() {
    absoluteTextSize = true;
  }

  public final void setSideDrawables(@DrawableRes final int sideDrawables) {
    setCompoundDrawablesWithIntrinsicBounds(
        ViewUtils.loadDrawable(getContext(), sideDrawables),
        ViewUtils.loadDrawable(getContext(), 0),
        ViewUtils.loadDrawable(getContext(), 0),
        ViewUtils.loadDrawable(getContext(), 0));
  }

  @Override
  public void setCompoundDrawables(
      final Drawable left,
      final Drawable top,
      final Drawable right,
      final Drawable bottom) {
    final Drawable l = ViewUtils.tintDrawable(left, drawableTint, true);
    final Drawable t = ViewUtils.tintDrawable(top, drawableTint, true);
    final Drawable r = ViewUtils.tintDrawable(right, drawableTint, true);
    final Drawable b = ViewUtils.tintDrawable(bottom, drawableTint, true);

    // The absolute drawables are set first; the relative call below then maps them by layout
    // direction.
    super.setCompoundDrawables(l, t, r, b);

    try {
      if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
        // In right-to-left layouts start is the right side, so left and right are swapped to keep
        // each drawable on the same screen side.
        setCompoundDrawablesRelative(r, t, l, b);
      } else {
        setCompoundDrawablesRelative(l, t, r, b);
      }
    } catch (final NoSuchMethodError ignored) {
      // Retry without considering the layout direction
      try {
        setCompoundDrawablesRelative(l, t, r, b);
      } catch (final NoSuchMethodError ignoredAgain) {
        // Ignore
      }
    }
  }

  @Override
  public void setDrawableTint(final ColorStateList tint) {
    drawableTint = tint;

    final Drawable[] sideDrawables =  ViewUtils.getCompoundDrawables(this);
    // Setting the current side drawables again routes them through setCompoundDrawables, which
    // tints them with the new list.
    setCompoundDrawables(
        sideDrawables[0], sideDrawables[1], sideDrawables[2], sideDrawables[3]);

    refreshDrawableState();
  }

  @Override
  public void setTopColor(final ColorStateList topColor) {
    // A null list leaves the current text color unchanged.
    if (topColor != null) {
      setTextColor(topColor);
    }
  }

  @Override
  public void setBackgroundTint(final ColorStateList tint) {
    backgroundTint = tint;
    if (backgroundTint != null) {
      ViewUtils.setBackgroundKeepPadding(this, getBackground());
    }
  }

  @Override
  public void setBackgroundDrawable(final Drawable background) {
    super.setBackgroundDrawable(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  @Override
  @TargetApi(16)
  public void setBackground(final Drawable background) {
    super.setBackground(ViewUtils.tintDrawable(background, backgroundTint, false));
  }

  public final boolean hasColoredText() {
    return ViewUtils.hasCustomTextColor(this);
  }

  public void setFont(final String path) {
    final Typeface typeface = ResourcesUtils.getTypeface(getContext(), path);
    if (typeface != null) {
      setTypeface(typeface);
    } else {
      // An unresolved font name falls back to the default typeface; the File overload below
      // instead keeps the current typeface.
      setTypeface(Typeface.DEFAULT);
    }
  }

  public void setFont(final File path) {
    final Typeface typeface = ResourcesUtils.getTypefaceFromFile(path);
    if (typeface != null) {
      setTypeface(typeface);
    }
  }
}
