/*
 * Checks the single-choice sort dialog. It opens with the given current option checked. On the
 * positive button it sends the tapped option to its listener and closes. With no tap, the button
 * still closes the dialog but sends nothing, so the preselected option alone is never reported.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortDialogTest {
    private final List<String> chosen = new ArrayList<>();

    private AlertDialog show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Date is the current option and sits at index 1 of Name, Date, Price, so position 1
        // starts checked.
        SortDialog dialog = SortDialog.newInstance("SORT", "Sort by", "Sort",
                new ArrayList<>(Arrays.asList("Name", "Date", "Price")), "Date");
        dialog.setListener(chosen::add);
        dialog.show(activity.getSupportFragmentManager(), "sort");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void theTappedOptionIsSentOnValidation() {
        AlertDialog dialog = show();
        ListView list = dialog.getListView();
        assertEquals(1, list.getCheckedItemPosition());

        // Position 2 is Price. performItemClick runs the list's item click handling with the row
        // view, the position and its id, as a tap would.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Price"), chosen);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutATapNothingIsSent() {
        AlertDialog dialog = show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chosen.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
