package com.talrerel.osmose.android.activities.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;

/**
 * Dialog with only "waiting" UI.
 * Apart from the cancel button of the cancelable variant, no buttons are available,
 * it must be programmatically dismissed.
 */

public final class WaitingDialog extends AbstractDialogFragment {

  private String waitingMessage;
  private boolean cancelable;

  /**
   * Creates a new non-cancelable waiting dialog.
   *
   * @param title   Title, anything representable by a {@link String}.
   * @param message Message
   * @return A new instance of {@link WaitingDialog}.
   * @see WaitingDialog#create(String, String, boolean)
   * @see #newCancelableInstance(String, String)
   */
  public static WaitingDialog newInstance(final String title, final String message) {
    return create(title, message, false);
  }

  /**
   * Creates a new cancelable waiting dialog.
   *
   * @param title   Title, anything representable by a {@link String}.
   * @param message Message
   * @return A new instance of {@link WaitingDialog}.
   * @see WaitingDialog#create(String, String, boolean)
   * @see #newInstance(String, String)
   */
  public static WaitingDialog newCancelableInstance(final String title, final String message) {
    return create(title, message, true);
  }

  /**
   * Creates a new waiting dialog.
   *
   * @param title      Title, anything representable by a {@link String}.
   * @param message    Message
   * @param cancelable Whether the dialog can be cancelled by the user.
   * @return A new instance of {@link WaitingDialog}.
   */
  private static WaitingDialog create(final String title, final String message, final boolean cancelable) {
    final WaitingDialog waitingDialog = new WaitingDialog();

    final Bundle waitingDialogArguments = new Bundle();
    waitingDialogArguments.putString("TitleKey", title);
    waitingDialogArguments.putString("WaitingMessageKey", message);
    waitingDialogArguments.putBoolean("WaitingCancelableKey", cancelable);
    waitingDialog.setArguments(waitingDialogArguments);

    return waitingDialog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle arguments = getArguments();
    if (arguments != null) {
      // Read in onCreate rather than configureBuilder so createLayout already knows which layout
      // variant and message to use.
      waitingMessage = arguments.getString("WaitingMessageKey", null);
      cancelable = arguments.getBoolean("WaitingCancelableKey", false);
    }

    // Cancelable stays false when the arguments are missing, so the dialog can then only be
    // dismissed from code.
    setCancelable(cancelable);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void configureBuilder(final AlertDialog.Builder builder) {
    final View layout = createLayout();
    final TextView messageTextView = ((TextView) layout.findViewById(R.id.dialog_waiting_message));
    messageTextView.setText(waitingMessage);
    builder.setView(layout);
  }

  /**
   * @return The view for that {@link WaitingDialog}.
   */
  private @NonNull View createLayout() {
    // The cancelable variant uses its own layout because only that layout contains the cancel
    // button looked up below.
    final int layoutId = cancelable ? R.layout.dialog_waiting_cancelable : R.layout.dialog_waiting;
    // A null parent is passed because AlertDialog gives the view its parent through setView, so
    // the layout attributes of the root view are not applied.
    @SuppressLint("InflateParams") final View result =
        LayoutInflater.from(getActivity()).inflate(layoutId, null, false);

    if (cancelable) {
      // A static method reference keeps the click handler from holding a reference to this
      // fragment.
      result.findViewById(R.id.dialog_waiting_cancel_button).setOnClickListener(WaitingDialog::onCancelClicked);
    }

    return result;
  }

  /**
   * Stops the processing when the cancel button is clicked.
   *
   * @param v The clicked view.
   */
  private static void onCancelClicked(final View v) {
    // The cancel button does not dismiss the dialog itself; it only reports that processing
    // stopped, and whoever handles that input must dismiss this dialog.
    ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.PROCESSING_STOPPED);
  }
}
