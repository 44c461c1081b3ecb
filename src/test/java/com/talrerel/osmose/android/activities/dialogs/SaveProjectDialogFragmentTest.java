/*
 * Checks the name form shown before a project is saved, whose callback receives a
 * ProjectCreationInfo. The form opens inside a CartActivity launched with the intent
 * CartActivity.Companion.newIntent builds, and its field is prefilled with the project's name.
 * Validating submits the field's text with a flag telling whether it differs from that name, then
 * closes the form. An untouched name gives changed false, and an emptied name is passed on as an
 * empty changed name.
 */
package com.talrerel.osmose.android.activities.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.talrerel.osmose.android.activities.CartActivity;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The name form the recap asks a project's name with before it saves the project. */
@RunWith(RobolectricTestRunner.class)
public class SaveProjectDialogFragmentTest {
    /**
     * Collects each submitted ProjectCreationInfo in order, so a second showFor in the same test
     * appends at index 1.
     */
    private final List<ProjectCreationInfo> submitted = new ArrayList<>();
    private AlertDialog dialog;

    /**
     * Opens the local data before the activities are built. A plain activity starts the cart
     * screen, and that started intent is replayed through Robolectric so CartActivity gets the
     * intent its own newIntent builds. The name input is returned.
     */
    private EditText showFor(Project project) throws Exception {
        LocalDataStart.open();
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        parent.startActivity(CartActivity.Companion.newIntent(parent));
        FragmentActivity activity = Robolectric.buildActivity(CartActivity.class, shadowOf(parent).getNextStartedActivity()).setup().get();
        SaveProjectDialogFragment fragment = SaveProjectDialogFragment.newInstance(activity, project);
        fragment.setCallback(submitted::add);
        fragment.show(activity.getSupportFragmentManager(), "PROJECT_NAME");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        // Kept in a field so validate() and the assertions act on the dialog shown most recently.
        dialog = (AlertDialog) fragment.getDialog();
        return dialog.findViewById(R.id.text_inputs_input);
    }

    private void validate() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTypedNameIsSubmittedAndTheFormCloses() throws Exception {
        Project project = new Project();
        project.setName("Kitchen");
        EditText name = showFor(project);
        assertEquals("Kitchen", name.getText().toString());

        name.setText("Bathroom");
        validate();
        assertEquals(1, submitted.size());
        assertEquals("Bathroom", submitted.get(0).getName());
        // changed is true because Bathroom differs from the prefilled Kitchen.
        assertTrue(submitted.get(0).getChanged());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anUntouchedNameIsNoChangeAndAnEmptyOneIsSubmittedEmpty() throws Exception {
        Project project = new Project();
        project.setName("Kitchen");
        showFor(project);
        validate();
        assertEquals("Kitchen", submitted.get(0).getName());
        // Submitted without editing, the name equals its prefill, so changed is false.
        assertFalse(submitted.get(0).getChanged());

        // The form holds no check of its own: an emptied name goes to its caller as an empty name
        // (the recap then keeps the name it had).
        showFor(project).setText("");
        validate();
        assertEquals("", submitted.get(1).getName());
        // The empty name differs from Kitchen, so it counts as changed.
        assertTrue(submitted.get(1).getChanged());
        assertFalse(dialog.isShowing());
    }
}
