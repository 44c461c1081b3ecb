/*
 * Checks the two button dialogs built on AbstractDialogFragment through one click listener that
 * records each reported button id in answers. A confirmation's negative button carries the given
 * label, reports its click and closes the dialog. An information dialog hides its negative button
 * and reports its positive click. Both dialogs share one activity and one answers list, so the
 * final assertion expects the negative click first and the positive one second.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationDialogFragmentTest {
    /**
     * One activity, taken through its full setup, hosts both dialogs shown in the test, so they
     * share one fragment manager.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<Integer> answers = new ArrayList<>();

    private AlertDialog show(final AbstractDialogFragment fragment) {
        fragment.setClickListener((dialog, which) -> answers.add(which));
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // show() only queues a fragment transaction, so the pending transactions must run and the
        // main looper must idle before getDialog() returns the built dialog with its buttons.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void aConfirmationReturnsTheAnswerGivenAndAnInformationOffersNoCancel() {
        AlertDialog confirmation = show(ConfirmationDialogFragment.newInstance(true, "Delete", "Delete the project?", "Delete", "Keep"));
        assertEquals("Keep", confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirmation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal runs through the main looper, so isShowing() could still be true without
        // idling it.
        ShadowLooper.idleMainLooper();
        assertFalse(confirmation.isShowing());

        AlertDialog information = show(InfoDialogFragment.newInstance("Saved", "The project is saved", "OK"));
        // Asserting "not VISIBLE" accepts both GONE and INVISIBLE for the information dialog's
        // absent negative button.
        assertNotEquals(View.VISIBLE, information.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        information.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), answers);
        assertFalse(information.isShowing());
    }
}
