package com.talrerel.osmose.android.activities.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talrerel.osmose.android.presentation.form.FormValidator;
import com.talrerel.osmose.android.mensodemo.R;

import java.io.Serializable;

/**
 * Simple dialog asking for a password, with confirm and cancel options.
 */
public final class PasswordDialogFragment extends AbstractDialogFragment {

    /**
     * A password field.
     */
    private EditText passwordInput;

    /**
     * Validates the password and receives the dialog key when the password is accepted.
     */
    private FormValidator callback;

    /**
     * Builds a simple confirmation dialog with a password field.
     *
     * @param title      Title displayed on the dialog.
     * @param message    Message of the details dialog, explaining the why of the information.
     * @param buttonText The confirmation button message.
     * @param dialogKey  Identification of the dialog.
     * @return Built fragment.
     */
    public static PasswordDialogFragment newInstance(final String title,
                                                     final String message,
                                                     final String buttonText,
                                                     final Serializable dialogKey) {
        final PasswordDialogFragment fragment = new PasswordDialogFragment();
        final Bundle args = new Bundle();
        args.putSerializable(DialogKey, dialogKey);
        args.putBoolean(DestructiveModeKey, false);
        args.putString(TitleKey, title);
        args.putString(MessageKey, message);
        args.putString(PositiveTextKey, buttonText);

        fragment.setArguments(args);
        return fragment;
    }

    public final void setCallback(final FormValidator callback) {
        this.callback = callback;
    }

    @Override
    protected final void configureBuilder(final AlertDialog.Builder builder) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password, null, false);
        passwordInput = view.findViewById(R.id.fragment_password_dialog_input);
        builder.setView(view);
    }

    @Override
    protected final boolean shouldDismissOnPositive() {
        // Without a callback any input is refused and shows the login failure error, so the dialog
        // cannot be confirmed.
        if (callback != null && callback.isValid(passwordInput.getText())) {
            passwordInput.setError(null);
            // Notified before the dialog is dismissed by the base class.
            callback.onValueChanged(getDialogKey());
            return true;
        } else {
            passwordInput.setError(getString(R.string.sentence_fail_login));
        }
        return false;
    }

    @Override
    public final void reset() {
        super.reset();
        callback = null;
    }
}
