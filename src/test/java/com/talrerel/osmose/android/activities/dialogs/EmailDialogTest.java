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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailDialogTest {
    @Test
    public void aBadAddressKeepsTheDialogOpenAndAGoodOneIsHandedOnWithTheDialogKey() {
        final List<String> validated = new ArrayList<>();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EmailDialog fragment = EmailDialog.Companion.newInstance("QUOTE", "Send", "Your address", "Send");
        fragment.setEmailListener((key, email) -> validated.add(key + " " + email));
        fragment.show(activity.getSupportFragmentManager(), "email");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        EditText input = dialog.findViewById(R.id.fragment_email_dialog_input);

        input.setText("someone@");
        // The error is asserted right after setText, before any click, so the check must run as
        // the text changes rather than on submit.
        assertNotNull(input.getError());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The click was handled but did not dismiss: a refused address leaves the dialog open for
        // correction, and validated stays empty.
        assertTrue(dialog.isShowing());
        assertTrue(validated.isEmpty());

        input.setText("someone@example.com");
        assertNull(input.getError());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("QUOTE someone@example.com"), validated);
        assertFalse(dialog.isShowing());
    }
}
