/*
 * Base for the app's alert dialogs: onCreate reads title, message, button texts and style flags
 * from the fragment arguments, onCreateDialog turns them into an AlertDialog, and onShow wires the
 * buttons to the click listener once the dialog is on screen. Subclasses add content through
 * configureBuilder, can refuse the positive button through shouldDismissOnPositive, and can enable
 * back-key dismissal through hasKeyListener. The dialog window is created not focusable and
 * becomes focusable again when shown. Listeners set by the host are kept until reset, and
 * subscriptions are dropped on each onStop.
 */
package com.talrerel.osmose.android.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;

public abstract class AbstractDialogFragment extends DialogFragment {

    /**
     * Argument keys.
     */
    protected static final String DialogKey = "DialogKey";
    protected static final String DestructiveModeKey = "DestructiveModeKey";
    /**
     * Read with a default of true, so only an explicit false hides the negative button.
     */
    protected static final String CancelButtonKey = "CancelButtonKey";
    protected static final String TitleKey = "TitleKey";
    protected static final String MessageKey = "MessageKey";
    protected static final String PositiveTextKey = "PositiveTextKey";
    protected static final String NegativeTextKey = "NegativeTextKey";
    protected static final String NeutralTextKey = "NeutralTextKey";

    /**
     * Tells if this dialog is destructive.
     */
    private boolean destructive;
    /**
     * Title of the dialog.
     */
    private String title;
    /**
     * Message of the dialog.
     */
    private String message;
    /**
     * Positive button text.
     */
    private String positiveText;
    /**
     * Negative button text.
     */
    private String negativeText;
    /**
     * Neutral button text.
     */
    private String neutralText;
    /**
     * Tells whether the cancel button must be displayed or not.
     */
    private boolean showCancelButton = true;

    /**
     * Notified when a dialog button is clicked.
     */
    private DialogInterface.OnClickListener clickListener;
    /**
     * Notified when the dialog is cancelled.
     */
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Handles all the subscriptions of this dialog, cancelled when the dialog stops.
     */
    protected final SubscriptionHelper subscriptions = new SubscriptionHelper();

    /**
     * Reads the arguments on each creation. The negative text falls back to the platform's cancel
     * string both when its key is absent and when there are no arguments at all.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            destructive = args.getBoolean(DestructiveModeKey, false);
            showCancelButton = args.getBoolean(CancelButtonKey, true);
            title = args.getString(TitleKey, null);
            message = args.getString(MessageKey, null);
            positiveText = args.getString(PositiveTextKey, null);
            negativeText = args.getString(NegativeTextKey, getString(android.R.string.cancel));
            neutralText = args.getString(NeutralTextKey, null);
        } else {
            negativeText = getString(android.R.string.cancel);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Destructive dialogs use the dedicated style; otherwise the activity's default alert
        // dialog theme applies.
        AlertDialog.Builder builder = destructive
                ? new AlertDialog.Builder(getActivity(), R.style.TalrerelDestructiveDialog)
                : new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        // Buttons exist only when a positive text is given, so negative and neutral buttons are
        // never added on their own. Their listeners are null here and are set in onShow, so a
        // click does not dismiss automatically and shouldDismissOnPositive can keep the dialog
        // open.
        if (positiveText != null) {
            // Setup buttons.
            builder.setPositiveButton(positiveText, null);
            if (showCancelButton) {
                builder.setNegativeButton(negativeText, null);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, null);
            }
        }

        // Runs after the standard fields, so a subclass can replace them. It runs before create,
        // so setView still takes effect.
        configureBuilder(builder);

        if (hasKeyListener()) {
            builder.setOnKeyListener(this::onKey);
        }

        final AlertDialog dialog = builder.create();
        // The window starts not focusable and copies the activity's system UI visibility flags, so
        // the dialog appears with the same system bar state as the activity. onShow clears the
        // flag so buttons and inputs can take focus.
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        dialog.setOnShowListener(dialogInterface -> onShow(dialog, dialogInterface));
        return dialog;
    }

    /**
     * The int parameter is the key code. Back dismisses and consumes the event, and any other key
     * goes to default handling. This is installed only when hasKeyListener returns true.
     */
    private boolean onKey(final DialogInterface dialog, final int keyEvent, final KeyEvent keyEvent1) {
        if (keyEvent == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    private void onShow(final AlertDialog dialog, final DialogInterface dialogInterface) {
        // getDialog can be null if the dialog is already gone when the show listener runs.
        final Window dialogWindow = getDialog() == null ? null : getDialog().getWindow();

        if (dialogWindow != null) {
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // Re-applies the window attributes once the dialog is shown.
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

            final boolean isAttachedToWindow;
            // isAttachedToWindow exists from KitKat on, and older versions treat a decor view with
            // a parent as attached. updateViewLayout is called only when attached, because
            // WindowManager rejects views it does not hold.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                isAttachedToWindow = dialogWindow.getDecorView().isAttachedToWindow();
            } else {
                isAttachedToWindow = dialogWindow.getDecorView().getParent() != null;
            }

            if (isAttachedToWindow) {
                windowManager.updateViewLayout(dialogWindow.getDecorView(), dialogWindow.getAttributes());
            }
        }

        Button positive, neutral, negative;
        // Setting each button's own click listener takes over the builder's dismiss-on-click. A
        // button that was never added returns null and is skipped.
        if ((positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)) != null) {
            positive.setOnClickListener(view -> onPositiveClick(dialogInterface, view));
        }
        if ((neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)) != null) {
            neutral.setOnClickListener(view -> onNeutralClick(dialogInterface, view));
        }
        if ((negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)) != null) {
            negative.setOnClickListener(view -> onNegativeClick(dialogInterface, view));
        }
    }

    /**
     * The hook runs first and may validate or submit. Only when it returns true is the listener
     * told and the dialog dismissed; false leaves the dialog open and notifies nobody.
     */
    private void onPositiveClick(final DialogInterface dialogInterface, final View view) {
        if (shouldDismissOnPositive()) {
            if (clickListener != null) {
                clickListener.onClick(dialogInterface, AlertDialog.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    /**
     * Neutral and negative always notify and then dismiss, with no way to refuse.
     */
    private void onNeutralClick(final DialogInterface dialogInterface, final View view) {
        if (clickListener != null) {
            clickListener.onClick(dialogInterface, AlertDialog.BUTTON_NEUTRAL);
        }
        dismiss();
    }

    private void onNegativeClick(final DialogInterface dialogInterface, final View view) {
        if (clickListener != null) {
            clickListener.onClick(dialogInterface, AlertDialog.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the host goes to the background while the dialog
        // remains, so subscriptions started during creation are cancelled then too.
        subscriptions.unsubscribe();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwarded only for real cancellation, such as back or an outside touch while cancelable.
        // Button clicks go through dismiss and do not reach here.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Event key from a dialog, shall identify it quickly.
     *
     * @return The event key.
     */
    public final Object getDialogKey() {
        // Returns null when no key was stored. Arguments must have been set, as the factory
        // methods do.
        return getArguments().getSerializable(DialogKey);
    }

    /**
     * Resets all dependencies to avoid memory leaks.
     */
    public void reset() {
        // Subclasses that clear their own references call super so these are dropped too.
        cancelListener = null;
        clickListener = null;
    }

    /**
     * Notified when a dialog button is clicked.
     *
     * @param clickListener The listener.
     */
    public final void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Notified when the dialog is cancelled.
     *
     * @param cancelListener The listener.
     */
    public final void setCancelListener(final DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Handles the argument to configure the dialog.
     *
     * @param builder Incomplete builder.
     */
    protected void configureBuilder(final AlertDialog.Builder builder) {
    }

    /**
     * @return True to enable back press, false otherwise.
     */
    protected boolean hasKeyListener() {
        // Defaults to false, which leaves back to the platform's cancel handling.
        return false;
    }

    /**
     * @return True if the positive button may notify the listener and dismiss the dialog.
     */
    protected boolean shouldDismissOnPositive() {
        // The default accepts the positive click. It is called on each positive tap, so overrides
        // can run validation or submission here.
        return true;
    }
}
