/*
 * Follows the processing dialog through its stages: a confirmation whose positive button starts
 * the work, a waiting state, then a result or an error. The listener records each callback as a
 * string in events, so one assertion checks both order and arguments. Starting reports the dialog
 * key and identifier, makes the dialog non-cancelable and shows the waiting container. The test
 * calls showResults or showError itself; either replaces the waiting view with a message, and a
 * result also offers a confirm button whose click reports the key and closes. Pausing the activity
 * while processing reports a stop.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talrerel.osmose.android.mensodemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessingDialogFragmentTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Kept as an ActivityController rather than the bare activity, so a test can drive lifecycle
     * steps such as pause later.
     */
    private final ActivityController<AppCompatActivity> activity = Robolectric.buildActivity(AppCompatActivity.class).setup();
    /**
     * The first two arguments come back in the listener callbacks as dialog key and identifier, as
     * in the event started EXPORT catalog.
     */
    private final ProcessingDialogFragment fragment = ProcessingDialogFragment.newInstance(
            "EXPORT", "catalog", "Export", "Export the catalog?", "Start", "Cancel", "Exporting", "Close", "Open");

    private AlertDialog show() {
        fragment.setListener(new ProcessingDialogFragment.ProcessingListener() {
            @Override
            public void onProcessingStarted(Object dialogKey, String identifier) {
                events.add("started " + dialogKey + " " + identifier);
            }

            @Override
            public void onProcessingStopped(Object dialogKey, String identifier) {
                events.add("stopped " + dialogKey + " " + identifier);
            }

            @Override
            public void onResultConfirmed(Object dialogKey) {
                events.add("confirmed " + dialogKey);
            }
        });
        fragment.show(activity.get().getSupportFragmentManager(), "processing");
        activity.get().getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Clicks a view found by id in the dialog's layout, not a standard AlertDialog button, then
     * idles the main looper so work queued on it by the click runs.
     */
    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int visibility(AlertDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void aConfirmedProcessingWaitsThenShowsItsResultWhoseConfirmationIsReported() {
        AlertDialog dialog = show();
        assertEquals(View.GONE, visibility(dialog, R.id.dialog_processing_waiting_container));

        click(dialog, R.id.dialog_processing_confirm_positive);
        assertEquals(List.of("started EXPORT catalog"), events);
        // While the work runs, back presses and outside touches cannot dismiss the dialog.
        assertFalse(fragment.isCancelable());
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_processing_waiting_container));

        fragment.showResults("Exported 3 items", "3");
        // Idling here lets any update queued on the main looper by showResults run before the
        // views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Exported 3 items", ((TextView) dialog.findViewById(R.id.dialog_processing_result_message)).getText().toString());
        assertEquals(View.VISIBLE, visibility(dialog, R.id.dialog_processing_result_button_confirm));
        assertEquals(View.GONE, visibility(dialog, R.id.dialog_processing_waiting_container));

        // onResultConfirmed receives only the key, so this event carries no identifier.
        click(dialog, R.id.dialog_processing_result_button_confirm);
        assertEquals(List.of("started EXPORT catalog", "confirmed EXPORT"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anErrorHidesTheResultConfirmation() {
        AlertDialog dialog = show();
        click(dialog, R.id.dialog_processing_confirm_positive);
        fragment.showError("No network");
        ShadowLooper.idleMainLooper();
        assertEquals("No network", ((TextView) dialog.findViewById(R.id.dialog_processing_result_message)).getText().toString());
        assertEquals(View.GONE, visibility(dialog, R.id.dialog_processing_result_button_confirm));
        // After an error the dialog is cancelable again, which leaves the user a way out with no
        // confirm button shown.
        assertTrue(fragment.isCancelable());
    }

    @Test
    public void leavingDuringTheProcessingStopsIt() {
        AlertDialog dialog = show();
        click(dialog, R.id.dialog_processing_confirm_positive);
        // Pausing the host mid-processing must call onProcessingStopped with the same key and
        // identifier as the start.
        activity.pause();
        assertEquals(List.of("started EXPORT catalog", "stopped EXPORT catalog"), events);
    }
}
