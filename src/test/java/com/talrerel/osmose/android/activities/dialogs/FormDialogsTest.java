/*
 * Exercises the store form, terms of use and waiting dialogs, all shown through one shared
 * activity. The store form test fills six fields and leaves the last name empty. The positive
 * button then keeps the dialog open, reports nothing and sets the empty last name warning on that
 * field. Once the name is typed, one SenderFormResult with the typed values is reported, the
 * dialog closes and the last name is stored in the app preferences. The terms test turns one of
 * two preset switches off and checks that each choice is stored. The waiting dialog must show its
 * message, refuse cancelling and have no cancel button.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.model.enums.cart.SenderFormField;
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormDialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Takes a plain DialogFragment and sets no click listener, so each test wires its own listener
     * before calling it. Running pending transactions and idling the main looper makes getDialog()
     * return the built AlertDialog.
     */
    private AlertDialog show(final DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * Looks the id up inside the dialog's own view tree and casts the result to EditText, so an id
     * of a non-text view fails with a ClassCastException.
     */
    private static void type(final AlertDialog dialog, final int id, final String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void theStoreFormRefusesAnEmptyRequiredFieldAndReturnsAFilledForm() {
        final List<SenderFormResult> results = new ArrayList<>();
        final StoreFormDialog form = StoreFormDialog.newInstance("cart", "Send", "OK");
        form.setResultListener((key, result) -> results.add(result));
        final AlertDialog dialog = show(form);
        type(dialog, R.id.fragment_store_form_phone, "0612345678");
        type(dialog, R.id.fragment_store_form_first_name, "Ann");
        // An empty string is set explicitly, so the required-field check sees a blank last name on
        // the first submit.
        type(dialog, R.id.fragment_store_form_last_name, "");
        type(dialog, R.id.fragment_store_form_address_street, "1 Main St");
        type(dialog, R.id.fragment_store_form_address_zipcode, "75001");
        type(dialog, R.id.fragment_store_form_address_city, "Paris");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        // The exact warning from the string resources is compared, so the last name's own message,
        // not just any error, must sit on that field.
        assertEquals(activity.getString(R.string.sentence_warning_empty_lname),
                ((TextView) dialog.findViewById(R.id.fragment_store_form_last_name)).getError().toString());

        type(dialog, R.id.fragment_store_form_last_name, "Lee");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // The fields are read back from the single result through valueOf with the SenderFormField
        // keys, and each must hold the text typed for it.
        assertEquals("Lee", results.get(0).valueOf(SenderFormField.LAST_NAME).get());
        assertEquals("0612345678", results.get(0).valueOf(SenderFormField.PHONE).get());
        assertFalse(dialog.isShowing());
        // no store is configured: its category is neither checked nor returned
        assertFalse(results.get(0).valueOf(SenderFormField.STORE).isPresent());
        // valid values prefill the next opening
        assertEquals("Lee", TalrerelPreferences.INSTANCE.getStringAppParameter(activity, "LAST_LAST_NAME"));
    }

    @Test
    public void theTermsOfUseKeepTheSwitchesChosenAndTheWaitingDialogShowsItsMessage() {
        // Passes null as the third argument and true as the last; both switches start checked, as
        // the next assertion requires.
        final AlertDialog terms = show(TermsOfUseDialog.Companion.newInstance("Terms", "Accept", null, true));
        final SwitchCompat analytics = terms.findViewById(R.id.terms_of_use_dialog_analytics_switch);
        final SwitchCompat crashes = terms.findViewById(R.id.terms_of_use_dialog_crash_switch);
        assertNotNull(((TextView) terms.findViewById(R.id.terms_of_use_dialog_text)).getText());
        assertTrue(analytics.isChecked() && crashes.isChecked());
        // Only the crash switch is turned off, so the two stored values must differ, which shows
        // that each switch is saved under its own key.
        crashes.setChecked(false);
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(terms.isShowing());
        // The preferences are read back through the activity context after the accept click, under
        // the keys ANALYTICS_STATE and CRASH_REPORTING_STATE.
        assertTrue(TalrerelPreferences.INSTANCE.getBooleanAppParameter(activity, "ANALYTICS_STATE"));
        assertFalse(TalrerelPreferences.INSTANCE.getBooleanAppParameter(activity, "CRASH_REPORTING_STATE"));

        final WaitingDialog waiting = WaitingDialog.newInstance("Saving", "Please wait");
        final AlertDialog dialog = show(waiting);
        assertEquals("Please wait", ((TextView) dialog.findViewById(R.id.dialog_waiting_message)).getText().toString());
        // Not cancelable means back presses and outside touches don't dismiss it. A null from
        // findViewById means no view with the cancel id is in this dialog's view tree.
        assertFalse(waiting.isCancelable());
        assertNull(dialog.findViewById(R.id.dialog_waiting_cancel_button));
    }
}
