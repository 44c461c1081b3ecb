package com.talrerel.osmose.android.activities.dialogs;

import android.os.Bundle;

/**
 * Simple dialog to offer a message and a single positive button.
 * <p>
 * Prefer initializing this one with {@link InfoDialogFragment#newInstance(String, String, String)}.
 */
public final class InfoDialogFragment extends AbstractDialogFragment {

    /**
     * Builds a dialog with a single positive button; the cancel button is turned off.
     */
    public static InfoDialogFragment newInstance(final String title,
                                                 final String message,
                                                 final String positiveText) {
        final InfoDialogFragment fragment = new InfoDialogFragment();

        final Bundle args = new Bundle();
        args.putString(TitleKey, title);
        args.putString(MessageKey, message);
        args.putString(PositiveTextKey, positiveText);
        // Hides the negative button; the base shows it by default.
        args.putBoolean(CancelButtonKey, false);

        fragment.setArguments(args);
        return fragment;
    }
}
