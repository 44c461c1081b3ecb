package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.common.base.Optional;

import java.math.BigDecimal;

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

  /** Shows the value, without trailing zeros. */
  public final void setValue(final BigDecimal value) {
    setText(value.stripTrailingZeros().toPlainString());
  }

  /**
   * The number typed, absent when the text is not one.
   *
   * @param acceptComma a comma is read as the decimal point, as typed in the locales writing it so.
   */
  public final Optional<BigDecimal> getValue(final boolean acceptComma) {
    String text = getText() == null ? "" : getText().toString().trim();
    if (acceptComma) text = text.replace(',', '.');
    try {
      return Optional.of(new BigDecimal(text));
    } catch (final NumberFormatException e) {
      return Optional.absent();
    }
  }
}
