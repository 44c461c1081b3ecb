package com.talrerel.osmose.android.activities.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talrerel.osmose.android.presentation.form.FormMessageListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dialog allowing the user to select an existing option.
 */
public final class SortDialog extends AbstractDialogFragment {

  private @Nullable FormMessageListener listener;
  private @Nullable String selectedItem;

  /**
   * Creates a new {@link SortDialog}.
   *
   * @param dialogKey Key used to identify that fragment.
   * @param title Title, anything representable by a String.
   * @param positiveText Text of the positive button.
   * @param items Items to present as options for the user to select.
   * @param originalValue Eventual value previously set for that item, must be in the provided Options.
   * @return A new instance of {@link SortDialog}.
   */
  public static SortDialog newInstance(
      final @NonNull Serializable dialogKey,
      final @NonNull String title,
      final @NonNull String positiveText,
      final @NonNull ArrayList<String> items,
      final @NonNull String originalValue) {
    final SortDialog sortDialog = new SortDialog();

    final Bundle sortDialogArguments = new Bundle();
    sortDialogArguments.putSerializable("DialogKey", dialogKey);
    // These keys are written for the base dialog to read; the positive button is shown in
    // non-destructive mode.
    sortDialogArguments.putBoolean("DestructiveModeKey", false);
    sortDialogArguments.putString("TitleKey", title);
    sortDialogArguments.putString("PositiveTextKey", positiveText);

    sortDialogArguments.putSerializable("SORT_ITEMS_KEY", items);
    // indexOf returns -1 when originalValue is not among items; setSingleChoiceItems then shows no
    // item checked, so the value must be one of the items for a preselection to appear.
    sortDialogArguments.putInt("SELECTED_ITEM_KEY", items.indexOf(originalValue));

    sortDialog.setArguments(sortDialogArguments);

    return sortDialog;
  }

  /** {@inheritDoc} */
  @Override
  protected final void configureBuilder(final AlertDialog.Builder builder) {
    // The items list travels through the arguments Bundle, so it survives fragment recreation; the
    // unchecked cast relies on newInstance having stored an ArrayList of String under this key.
    final ArrayList<String> items = (ArrayList<String>) getArguments().getSerializable("SORT_ITEMS_KEY");

    builder.setSingleChoiceItems(
        items.toArray(new String[items.size()]),
        getArguments().getInt("SELECTED_ITEM_KEY", 0),
        (dialogInterface, selectedIndex) -> onItemSelected(items, dialogInterface, selectedIndex));
  }

  /** Remembers the item chosen by the user. */
  private void onItemSelected(final ArrayList<String> items, final DialogInterface dialogInterface, final int selectedIndex) {
    // selectedIndex comes from the list built from the same items, so it stays within range of
    // this list.
    selectedItem = items.get(selectedIndex);
  }

  public final void setListener(final FormMessageListener listener) {
    this.listener = listener;
  }

  @Override
  public final void reset() {
    super.reset();

    // The listener is dropped on reset and is not in the arguments, so it must be set again after
    // reset or recreation before a choice can be delivered.
    listener = null;
  }

  @Override
  protected final boolean shouldDismissOnPositive() {
    // Nothing is sent if the user never tapped an item, even when the dialog opened with a
    // preselected value, because selectedItem is only set by a tap.
    if (listener != null && selectedItem != null) {
      listener.onMessage(selectedItem);
    }

    return super.shouldDismissOnPositive();
  }
}
