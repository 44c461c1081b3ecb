package com.talrerel.osmose.android.activities.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Simple dialog to offer a confirm and a cancel options to the user.
 * <p>
 * Prefer initializing this one with {@link ConfirmationDialogFragment#newInstance(boolean, String, String, String, String)}.
 */
public final class ConfirmationDialogFragment extends AbstractDialogFragment {

    /**
     * Builds a simple confirmation dialog.
     *
     * @param destructiveMode The positive button's color is set to red if this boolean is set to true. It displays a compatible style.
     * @param title           Title displayed on the dialog.
     * @param message         Message of the dialog, explaining the why of the information.
     * @param buttonText      The confirmation button message.
     * @return Built fragment.
     */
    public static ConfirmationDialogFragment newInstance(final boolean destructiveMode,
                                                         final String title,
                                                         final String message,
                                                         final String buttonText) {
        // A null negative text keeps the default "Cancel" label.
        return newInstance(destructiveMode, title, message, buttonText, null);
    }

    /**
     * Builds a simple confirmation dialog.
     *
     * @param destructiveMode The positive button's color is set to red if this boolean is set to true. It displays a compatible style.
     * @param title           Title displayed on the dialog.
     * @param message         Message of the dialog, explaining the why of the information.
     * @param buttonText      The confirmation button message.
     * @param negativeText    The negative button message, the default one if null.
     * @return Built fragment.
     */
    public static ConfirmationDialogFragment newInstance(final boolean destructiveMode,
                                                         final String title,
                                                         final String message,
                                                         final String buttonText,
                                                         @Nullable final String negativeText) {
        final ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        final Bundle args = new Bundle();
        args.putBoolean(DestructiveModeKey, destructiveMode);
        args.putString(TitleKey, title);
        args.putString(MessageKey, message);
        args.putString(PositiveTextKey, buttonText);

        // Putting nothing leaves the key absent, so the base falls back to the platform "Cancel"
        // string.
        if (negativeText != null) {
            args.putString(NegativeTextKey, negativeText);
        }

        fragment.setArguments(args);
        return fragment;
    }
}
