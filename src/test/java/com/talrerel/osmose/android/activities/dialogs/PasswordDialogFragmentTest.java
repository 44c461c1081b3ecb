/*
 * Checks the password dialog, whose acceptance rests entirely on a FormValidator callback, and a
 * confirmation's negative button. A value the validator refuses sets an error and keeps the dialog
 * open, reaching neither onValueChanged nor the click listener. An accepted value clears the
 * error, passes the dialog key UNLOCK to onValueChanged, reports BUTTON_POSITIVE and closes the
 * dialog. Without a callback, no value is accepted. JUnit builds a new instance per test, so both
 * recording lists start empty in each test.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.presentation.form.FormValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogFragmentTest {
    private final List<Object> accepted = new ArrayList<>();
    private final List<Integer> clicks = new ArrayList<>();

    /**
     * Builds a fresh activity per call. The click listener records every reported button id in
     * clicks, which lets the tests tell a dismissing click from a refused one.
     */
    private AlertDialog show(AbstractDialogFragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment.setClickListener((dialog, which) -> clicks.add(which));
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void aRefusedPasswordKeepsTheDialogOpenAndAnAcceptedOneIsReportedWithTheDialogKey() {
        PasswordDialogFragment fragment = PasswordDialogFragment.newInstance("Unlock", "Enter the password", "Unlock", "UNLOCK");
        fragment.setCallback(new FormValidator() {
            @Override
            public boolean isValid(CharSequence value) {
                // contentEquals compares the characters of any CharSequence, so the input's
                // editable text matches 1234 without a conversion to String.
                return "1234".contentEquals(value);
            }

            @Override
            public void onValueChanged(Object viewId) {
                // Receives the dialog key, the fourth newInstance argument, rather than the typed
                // text; the test expects UNLOCK here.
                accepted.add(viewId);
            }
        });
        AlertDialog dialog = show(fragment);
        EditText input = dialog.findViewById(R.id.fragment_password_dialog_input);

        input.setText("0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());
        assertTrue(accepted.isEmpty());
        // A refused password must not reach the click listener either, so the caller hears only of
        // an accepted one.
        assertTrue(clicks.isEmpty());

        input.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(input.getError());
        assertEquals(List.of((Object) "UNLOCK"), accepted);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutACallbackNoPasswordIsAccepted() {
        AlertDialog dialog = show(PasswordDialogFragment.newInstance("Unlock", "Enter the password", "Unlock", "UNLOCK"));
        ((EditText) dialog.findViewById(R.id.fragment_password_dialog_input)).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void theNegativeButtonReportsItsClickAndCloses() {
        AlertDialog dialog = show(ConfirmationDialogFragment.newInstance(true, "Delete", "Delete the project?", "Delete"));
        // newInstance gets no negative label here, and the button shows Cancel in its place.
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }
}
