/*
 * Wires an EditText for a whole-number quantity between 1 and 99. Keystrokes are checked by an
 * input filter that rejects any edit that would make the text non-numeric or above 99, and the
 * Done action clears focus. Losing focus clamps the value into range, hides the keyboard and
 * passes the text to an optional FocusTextListener, which is also told of every focus change.
 */
package com.talrerel.osmose.android.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

public final class EditTextHelper {
  public static void setupTextField(EditText editText, FocusTextListener focusTextListener) {

    final RangeFocusListener rangeFocusListener = new RangeFocusListener(1, 99);
    editText.setOnFocusChangeListener(
        (view, hasFocus) ->
            handleFocusChange(rangeFocusListener, focusTextListener, view, hasFocus));

    // Replaces any filters already set on the field.
    editText.setFilters(new InputFilter[] {new MaxValueInputFilter(99)});

    // Clearing focus on Done routes submission through the focus-lost path in handleFocusChange.
    editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId));
  }

  private static void handleFocusChange(
      RangeFocusListener rangeFocusListener,
      @Nullable FocusTextListener fList,
      View v,
      boolean hasFocus) {
    // The clamp only posts its setText for later, so the text passed to onTextSubmitted below is
    // still the unclamped value, for example "0" rather than "1".
    rangeFocusListener.onFocusChange(v, hasFocus);

    // On focus lost
    if (!hasFocus) {
      ViewUtils.hideKeyboard(v);

      // Notify listener
      if (fList != null) {
        EditText qtyEditText = (EditText) v;
        fList.onTextSubmitted(qtyEditText.getText());
      }
    }
    // On focus update
    if (fList != null) {
      fList.onFocusChanged(hasFocus);
    }
  }

  private static boolean handleEditorAction(TextView view, int aId) {
    if (aId == EditorInfo.IME_ACTION_DONE) {
      view.clearFocus();

      return true;
    }

    return false;
  }

  static final class MaxValueInputFilter implements InputFilter {
    private final int maxValue;

    private MaxValueInputFilter(int maxValue) {
      this.maxValue = maxValue;
    }

    @Nullable
    @Override
    public final CharSequence filter(
        CharSequence source,
        int start,
        int end,
        Spanned dest,
        int destinationStart,
        int destinationEnd) {
      String result;

      try {
        String sourceString = source.subSequence(start, end).toString();
        // Parses the text as it would read after the edit. With "9" and the cursor at the end,
        // typing "5" gives 95, which is accepted (null keeps the edit); typing "9" into "99" gives
        // 999, which is rejected by returning "".
        int input =
            Integer.parseInt(
                dest.toString().substring(0, destinationStart)
                    + sourceString
                    + dest.toString().substring(destinationEnd, dest.toString().length()));
        if (input <= maxValue) {
          return null;
        }

        result = "";
      } catch (NumberFormatException e) {
        // Non-digits are rejected here too; a deletion that empties the field also lands here, but
        // returning "" equals its empty source, so the deletion still goes through.
        result = "";
      }

      return result;
    }
  }

  static final class RangeFocusListener implements View.OnFocusChangeListener {
    private final int minValue, maxValue;

    private RangeFocusListener(int min, int max) {
      this.minValue = min;
      this.maxValue = max;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
      if (!hasFocus) {
        try {
          // Example: "0" becomes 1 and "150" becomes 99; empty or non-numeric text throws and is
          // reset to the minimum.
          int value = Integer.valueOf(((EditText) v).getText().toString());

          if (value < minValue) {
            value = minValue;
          } else if (value > maxValue) {
            value = maxValue;
          }

          final int finalValue = value;
          // Posted to the view's queue, so the text is replaced after the current focus-change
          // handling finishes.
          v.post(() -> RangeFocusListener.setTextValue(v, finalValue));
        } catch (NumberFormatException e) {
          v.post(() -> RangeFocusListener.this.resetToMin(v));
        }
      }
    }

    private static void setTextValue(View v, int value) {
      ((EditText) v).setText(String.format(Locale.getDefault(), "%d", value));
    }

    private void resetToMin(View v) {
      ((EditText) v).setText(String.format(Locale.getDefault(), "%d", minValue));
    }
  }

  public interface FocusTextListener {
    void onTextSubmitted(CharSequence qty);

    void onFocusChanged(boolean focusState);
  }
}
