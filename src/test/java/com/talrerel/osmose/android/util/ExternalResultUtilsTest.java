/*
 * Drives HomeActivity through its drawer's project import entry under Robolectric. The first test
 * goes from the permission request to the grant message, then through the file picker, until the
 * configurator holds the picked project. The second test picks a file that is not a project and
 * expects exactly one message in the overlay. Both tests write their files into the downloads
 * folder given by Model.files(), find the picker through ShadowDialog's latest dialog, and poll
 * the main looper because the import completes only after the picker returns.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.filepicker.view.FilePickerDialog;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.utils.json.writer.Exporter;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.HomeActivity;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A project file picked from the device's downloads through the drawer's import entry, after the storage permission is asked. */
@RunWith(RobolectricTestRunner.class)
public class ExternalResultUtilsTest {
    /** Taps the project import entry of the screen's drawer. */
    private static void importEntry(BaseActivity screen) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer's sections are a RecyclerView, which only creates views for rows laid out on
        // screen.
        RecyclerView sections = screen.findViewById(R.id.navigation_drawer_list);
        // Scrolling to row 7 brings the import row into the laid-out range.
        sections.scrollToPosition(7);
        // Idling runs the drawer opening and the scroll. Without it,
        // findViewHolderForAdapterPosition would return null for row 7.
        shadowOf(Looper.getMainLooper()).idle();
        View entry = sections.findViewHolderForAdapterPosition(7).itemView;
        // Checks the row's title so that a reordered drawer fails here instead of tapping some
        // other entry.
        assertEquals(screen.getString(R.string.project_import), ((TextView) entry.findViewById(R.id.item_drawer_title)).getText().toString());
        entry.performClick();
    }

    @Test
    public void theReadPermissionIsAskedThenThePickedProjectFileIsRead() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and the
        // overlay container exist.
        BaseActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The folder may not exist in the test sandbox, hence mkdirs.
        File downloads = new File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS));
        downloads.mkdirs();
        Project kitchen = new Project();
        // A non-negative id is set so that the negative id checked at the end shows the ids were
        // dropped.
        kitchen.setId(7);
        kitchen.setName("Kitchen");
        // The file holds what Exporter.toJson writes, so it is a project the app itself could
        // export.
        Files.write(new File(downloads, "kitchen.proj").toPath(), Exporter.toJson(kitchen).getBytes(StandardCharsets.UTF_8));

        // Without the permission it is asked for, and no picker opens; granted, the user is told to ask again.
        importEntry(screen);
        // Tapping without the permission records a request for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // No dialog has been shown, so no picker opened.
        assertNull(ShadowDialog.getLatestDialog());
        // Robolectric does not answer permission requests by itself. The permission is granted in
        // the shadow application, and the result is then delivered by hand with the recorded
        // request code.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant message is the overlay container's first child.
        TextView message = (TextView) screen.getOverlayContainer().getChildAt(0);
        assertEquals(screen.getString(R.string.permission_granted_read_project), message.getText().toString());

        // The picker lists the downloads' project files; the one picked, which the app exported, opens.
        importEntry(screen);
        // With the permission granted, the second tap shows the picker as the latest dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof FilePickerDialog);
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        // populateItems makes the ListView build its rows without a layout pass.
        shadowOf(files).populateItems();
        // Only kitchen.proj was written to the downloads folder, so a single row is expected.
        assertEquals(1, files.getCount());
        // The row is checked first, then the picker's select button is tapped.
        shadowOf(files).performItemClick(0);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Cast to the implementation to reach stateOf().
        ConfiguratorControllerImpl configurator = (ConfiguratorControllerImpl) ServiceLocator.Companion.configurator();
        // Idles the main looper and sleeps 10 ms per round, for at most 200 rounds (about 2 s),
        // until the configurator has a pending project. If time runs out, getPending() stays null
        // and the read below throws.
        for (int wait = 0; wait < 200 && configurator.stateOf().getPending() == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The project goes to the configurator as a copy: its ids are dropped.
        Project opened = configurator.stateOf().getPending().getProject();
        assertEquals("Kitchen", opened.name());
        // A negative id, where 7 was exported, shows the project was opened as a copy.
        assertTrue(opened.id() < 0);
    }

    @Test
    public void aPickedFileThatIsNoProjectIsReportedOnce() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File downloads = new File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS));
        downloads.mkdirs();
        // A .proj name with plain text inside: the picker lists it, but it is no project.
        Files.write(new File(downloads, "notes.proj").toPath(), "Buy milk".getBytes(StandardCharsets.UTF_8));
        // Granted up front, so the first tap opens the picker directly.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        importEntry(screen);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView files = picker.findViewById(com.github.angads25.filepicker.R.id.fileList);
        shadowOf(files).populateItems();
        shadowOf(files).performItemClick(0);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        ViewGroup overlay = screen.getOverlayContainer();
        // Polls, as in the first test, until the overlay shows a child.
        for (int wait = 0; wait < 200 && overlay.getChildCount() == 0; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the first child appears runs anything still queued, so a second
        // report would be counted by the assertion that follows.
        shadowOf(Looper.getMainLooper()).idle();
        // The file's error, shown once.
        assertEquals(1, overlay.getChildCount());
        // Only checks that some error text is shown.
        assertTrue(((TextView) overlay.getChildAt(0)).getText().length() > 0);
    }
}
