package com.talrerel.osmose.android.activities.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;

import java.io.Serializable;

/**
 * Simple dialog to inform the user that a processing will be made then show informative dialogs (start, wait, results...).
 * <p>
 * Prefer initializing this one with
 * {@link ProcessingDialogFragment#newInstance(Serializable, String, String, String, String, String, String, String, String)}.
 */
public final class ProcessingDialogFragment extends AbstractDialogFragment {
    /**
     * Argument and saved-state keys; the SAVING keys restore state, result message and result
     * value across recreation.
     */
    private static final String ConfirmationMessageKey = "ConfirmationMessageKey";
    private static final String ConfirmationPositiveKey = "ConfirmationPositiveKey";
    private static final String ConfirmationNegativeKey = "ConfirmationNegativeKey";
    private static final String WaitingMessageKey = "WaitingMessageKey";
    private static final String RESULT_CLOSE_KEY = "RESULT_CLOSE_KEY";
    private static final String RESULT_CONFIRM_KEY = "RESULT_CONFIRM_KEY";
    private static final String ProcessingIdentifierKey = "ProcessingIdentifierKey";
    private static final String CURRENT_STATE_SAVING_KEY = "CURRENT_STATE_SAVING_KEY";
    private static final String RESULT_MESSAGE_SAVING_KEY = "RESULT_MESSAGE_SAVING_KEY";
    private static final String RESULT_VALUE_SAVING_KEY = "RESULT_VALUE_SAVING_KEY";

    /**
     * Navigate through the processing flow.
     */
    enum ProcessingState {
        /**
         * START shows the confirmation, PROCESSING the waiting view, RESULTS and ERROR the result
         * view; ERROR hides the confirm-result button.
         */
        ERROR,
        PROCESSING,
        RESULTS,
        START
    }

    /**
     * Common listener between several processing.
     */
    public interface ProcessingListener {

        /**
         * Callback method to be invoked when the processing is started.
         *
         * @param dialogKey    Identification of the processing dialog.
         * @param identifier   Identification of the processing origin.
         */
        void onProcessingStarted(Object dialogKey, String identifier);

        /**
         * Callback method to be invoked when the processing has been stopped because of a dismiss (onPause) on the dialog.
         *
         * @param dialogKey    Identification of the processing dialog.
         * @param identifier   Identification of the processing origin.
         */
        void onProcessingStopped(Object dialogKey, String identifier);

        /**
         * Callback method to be invoked when the success results from the processing were validated by the user.
         *
         * @param dialogKey Identification of the processing dialog.
         */
        void onResultConfirmed(Object dialogKey);
    }

    /**
     * Current status of this dialog.
     */
    private ProcessingState state = ProcessingState.START;
    /**
     * The final result of the success processing.
     */
    private String resultValue = "";
    /**
     * The result message displayed as feedback after the processing's completion.
     */
    private String resultMessage = "";
    /**
     * The confirmation container.
     */
    private View confirmationContainer;
    /**
     * The waiting container.
     */
    private View waitingContainer;
    /**
     * The result container.
     */
    private View resultContainer;
    /**
     * The button to confirm the processing and continue the flow.
     */
    private View resultConfirmButton;
    /**
     * The error or success results message view.
     */
    private TextView resultView;
    /**
     * Listener for the presenter side to catch processing events.
     */
    private ProcessingListener listener;

    /**
     * Builds a simple confirmation dialog for processing operations, with add-on informative dialogs.
     *
     * @param dialogKey               Processing identifier, to distinguish them rapidly.
     * @param processingIdentifier    Main identifier string for the processing.
     * @param title                   Title displayed on the dialog.
     * @param confirmationMessage     Message to ask the user to start the operation.
     * @param confirmationPositive    Positive button message to start the operation.
     * @param confirmationNegative    Negative button message to dismiss the dialog.
     * @param waitingMessage          Message to show during the processing is running.
     * @param resultClose             Message to close the information panel.
     * @param resultConfirm           Message to confirm the result, through moving to another operation/dialog/view.
     * @return New instance of the dialog.
     */
    public static ProcessingDialogFragment newInstance(final Serializable dialogKey,
                                                       final String processingIdentifier,
                                                       final String title,
                                                       final String confirmationMessage,
                                                       final String confirmationPositive,
                                                       final String confirmationNegative,
                                                       final String waitingMessage,
                                                       final String resultClose,
                                                       final String resultConfirm) {
        final ProcessingDialogFragment fragment = new ProcessingDialogFragment();

        final Bundle args = new Bundle();
        args.putSerializable(DialogKey, dialogKey);
        args.putString(TitleKey, title);
        args.putString(ConfirmationMessageKey, confirmationMessage);
        args.putString(ConfirmationPositiveKey, confirmationPositive);
        args.putString(ConfirmationNegativeKey, confirmationNegative);
        args.putString(WaitingMessageKey, waitingMessage);
        args.putString(RESULT_CLOSE_KEY, resultClose);
        args.putString(RESULT_CONFIRM_KEY, resultConfirm);
        args.putString(ProcessingIdentifierKey, processingIdentifier);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state, or without a saved key, the dialog starts at START with empty
        // results.
        state = savedInstanceState == null || !savedInstanceState.containsKey(CURRENT_STATE_SAVING_KEY)
                ? ProcessingState.START
                : (ProcessingState) savedInstanceState.getSerializable(CURRENT_STATE_SAVING_KEY);
        resultMessage = savedInstanceState == null || !savedInstanceState.containsKey(RESULT_MESSAGE_SAVING_KEY)
                ? ""
                : savedInstanceState.getString(RESULT_MESSAGE_SAVING_KEY);
        resultValue = savedInstanceState == null || !savedInstanceState.containsKey(RESULT_VALUE_SAVING_KEY)
                ? ""
                : savedInstanceState.getString(RESULT_VALUE_SAVING_KEY);
    }

    @Override
    protected final void configureBuilder(final AlertDialog.Builder builder) {
        // The three containers live in one layout; updateState switches which is visible.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_processing, null, false);

        final Bundle args = getArguments();
        confirmationContainer = view.findViewById(R.id.dialog_processing_confirmation_container);
        ((TextView) view.findViewById(R.id.dialog_processing_confirm_message)).setText(args.getString(ConfirmationMessageKey, null));
        ((TextView) view.findViewById(R.id.dialog_processing_confirm_negative)).setText(args.getString(ConfirmationNegativeKey, null));
        ((TextView) view.findViewById(R.id.dialog_processing_confirm_negative)).setOnClickListener(this::onDismissClick);
        ((TextView) view.findViewById(R.id.dialog_processing_confirm_positive)).setText(args.getString(ConfirmationPositiveKey, null));
        ((TextView) view.findViewById(R.id.dialog_processing_confirm_positive)).setOnClickListener(this::onConfirmPositive);

        waitingContainer = view.findViewById(R.id.dialog_processing_waiting_container);
        ((TextView) view.findViewById(R.id.dialog_processing_waiting_message)).setText(args.getString(WaitingMessageKey, null));
        resultContainer = view.findViewById(R.id.dialog_processing_result_container);
        resultConfirmButton = view.findViewById(R.id.dialog_processing_result_button_confirm);
        resultView = view.findViewById(R.id.dialog_processing_result_message);
        ((TextView) resultConfirmButton).setText(args.getString(RESULT_CONFIRM_KEY, null));
        ((TextView) resultConfirmButton).setOnClickListener(this::onResultConfirm);
        ((TextView) view.findViewById(R.id.dialog_processing_result_button_dismiss)).setText(args.getString(RESULT_CLOSE_KEY, null));
        ((TextView) view.findViewById(R.id.dialog_processing_result_button_dismiss)).setOnClickListener(this::onResultDismiss);

        builder.setView(view);
    }

    /**
     * User tapped on the dismiss button.
     *
     * @param view The tapped button.
     **/
    private void onDismissClick(final View view) {
        dismiss();
    }

    /**
     * User tapped on the confirm button.
     *
     * @param view The tapped button.
     */
    private void onConfirmPositive(final View view) {
        // With no listener there is nothing to start, so confirming only closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        state = ProcessingState.PROCESSING;
        listener.onProcessingStarted(getDialogKey(), getArguments().getString(ProcessingIdentifierKey));

        updateState();
    }

    /**
     * User tapped on the confirm result button.
     *
     * @param view The tapped button.
     */
    private void onResultConfirm(final View view) {
        // listener must be non-null here when the state is not ERROR; an error result only closes
        // the dialog.
        if (state != ProcessingState.ERROR)
            listener.onResultConfirmed(getDialogKey());
        dismiss();
    }

    /**
     * User tapped on the dismiss button just after the processing is finished (result shown).
     *
     * @param view The tapped button.
     */
    private void onResultDismiss(final View view) {
        dismiss();
    }

    @Override
    public final void reset() {
        super.reset();
        listener = null;
    }

    /**
     * Animate views in/out with fade effect according to the current processing state and result values.
     */
    private void updateState() {
        switch (state) {
            case PROCESSING: {
                // Not cancellable while processing so the user cannot dismiss mid-run; the other
                // states restore cancellation.
                setCancelable(false);
                final ViewUtils.AnimationBuilder confirmationOut = ViewUtils.AnimationBuilder.forView(confirmationContainer, ViewUtils.AnimationType.ALPHA_OUT);
                confirmationOut.keepVisible = false;
                confirmationOut.start();
                ViewUtils.AnimationBuilder.forView(waitingContainer, ViewUtils.AnimationType.ALPHA_IN).start();
                final ViewUtils.AnimationBuilder resultOut = ViewUtils.AnimationBuilder.forView(resultContainer, ViewUtils.AnimationType.ALPHA_OUT);
                resultOut.keepVisible = false;
                resultOut.start();
                break;
            }

            case RESULTS: {
                setCancelable(true);
                resultView.setText(resultMessage);
                resultView.setTextColor(ResourcesUtils.getColorCompat(getContext(), R.color.primaryTextColor));
                final ViewUtils.AnimationBuilder confirmationOut = ViewUtils.AnimationBuilder.forView(confirmationContainer, ViewUtils.AnimationType.ALPHA_OUT);
                confirmationOut.keepVisible = false;
                confirmationOut.start();
                final ViewUtils.AnimationBuilder waitingOut = ViewUtils.AnimationBuilder.forView(waitingContainer, ViewUtils.AnimationType.ALPHA_OUT);
                waitingOut.keepVisible = false;
                waitingOut.start();
                resultConfirmButton.setVisibility(View.VISIBLE);
                ViewUtils.AnimationBuilder.forView(resultContainer, ViewUtils.AnimationType.ALPHA_IN).start();
                break;
            }

            case ERROR: {
                setCancelable(true);
                resultView.setText(resultMessage);
                resultView.setTextColor(ResourcesUtils.getColorCompat(getContext(), R.color.red_400));
                final ViewUtils.AnimationBuilder confirmationOut = ViewUtils.AnimationBuilder.forView(confirmationContainer, ViewUtils.AnimationType.ALPHA_OUT);
                confirmationOut.keepVisible = false;
                confirmationOut.start();
                final ViewUtils.AnimationBuilder waitingOut = ViewUtils.AnimationBuilder.forView(waitingContainer, ViewUtils.AnimationType.ALPHA_OUT);
                waitingOut.keepVisible = false;
                waitingOut.start();
                resultConfirmButton.setVisibility(View.GONE);
                ViewUtils.AnimationBuilder.forView(resultContainer, ViewUtils.AnimationType.ALPHA_IN).start();
                break;
            }

            // Zero-duration animations place the START views instantly, with no visible fade.
            default: { // START
                setCancelable(true);
                final ViewUtils.AnimationBuilder confirmationIn = ViewUtils.AnimationBuilder.forView(confirmationContainer, ViewUtils.AnimationType.ALPHA_IN);
                confirmationIn.duration = 0L;
                confirmationIn.start();
                final ViewUtils.AnimationBuilder waitingOut = ViewUtils.AnimationBuilder.forView(waitingContainer, ViewUtils.AnimationType.ALPHA_OUT);
                waitingOut.keepVisible = false;
                waitingOut.duration = 0L;
                waitingOut.start();
                final ViewUtils.AnimationBuilder resultOut = ViewUtils.AnimationBuilder.forView(resultContainer, ViewUtils.AnimationType.ALPHA_OUT);
                resultOut.keepVisible = false;
                resultOut.duration = 0L;
                resultOut.start();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reapplies the state on every start, including after recreation from saved state.
        updateState();
    }

    /**
     * Dismiss during the processing: stop the callback flow.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Leaving during processing stops it and returns to START, so a restored dialog shows the
        // confirmation again.
        if (state == ProcessingState.PROCESSING) {
            listener.onProcessingStopped(getDialogKey(), getArguments().getString(ProcessingIdentifierKey));
            state = ProcessingState.START;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CURRENT_STATE_SAVING_KEY, state);
        outState.putString(RESULT_MESSAGE_SAVING_KEY, resultMessage);
        outState.putString(RESULT_VALUE_SAVING_KEY, resultValue);
    }

    /**
     * Listener for the presenter side to catch processing events.
     *
     * @param listener The listener.
     */
    public final void setListener(@Nullable final ProcessingListener listener) {
        this.listener = listener;
    }

    /**
     * Once the processing is finished, show the results (message and internal value) on screen.
     *
     * @param resultMessage Simple string showing the success results.
     * @param resultValue   The internal result value, just in case it's needed.
     */
    public final void showResults(final String resultMessage, final String resultValue) {
        // A result arriving while not resumed dismisses the dialog, allowing state loss, instead
        // of updating views.
        if (!isResumed()) {
            dismissAllowingStateLoss();
            return;
        }

        this.resultValue = resultValue;
        state = ProcessingState.RESULTS;
        this.resultMessage = resultMessage;
        // Results may arrive off the main thread, so the view update is posted to the UI thread.
        getActivity().runOnUiThread(this::updateState);
    }

    /**
     * If the processing ended up with an error, call this method in order to display this error on the screen.
     *
     * @param errorMessage Simple string describing the error.
     */
    public final void showError(final String errorMessage) {
        if (!isResumed()) {
            dismissAllowingStateLoss();
            return;
        }

        state = ProcessingState.ERROR;
        this.resultMessage = errorMessage;
        getActivity().runOnUiThread(this::updateState);
    }
}
