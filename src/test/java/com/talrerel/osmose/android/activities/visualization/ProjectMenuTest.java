/*
 * Drives the 3D screen's project menu through a VisualizationScreen and checks each result twice:
 * in the project the configurator controller currently shows, read by shown(), and in the copy
 * read back from the data layer by id, read by stored(). Most tests start from created(), which
 * builds the screen, names and creates a project from the creation menu, then waits until the top
 * bar offers the saved project's Edit button. openMenu() then reopens the menu under a given
 * top-bar button. Both helpers use the screen field, so a test must build its screen before it
 * calls openMenu().
 */
package com.talrerel.osmose.android.activities.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ProjectHelper;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.stubs.ContentServer;

import com.talrerel.osmose.android.util.TalrerelFileProviderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 3D screen's project menu, reached as the user does on the catalog's table: the project is
 * created and saved, then duplicated, emptied, deleted and replaced by a new one from its menu;
 * the photo button's screenshot is shared from its panel, which its close closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectMenuTest {
    /**
     * Set by each test or by created(); it stays null until then, so openMenu() and the tests may
     * only use it afterwards.
     */
    private VisualizationScreen screen;

    /**
     * JUnit runs this after every test, even a failed one, so the stub content server never
     * outlives the test that started it.
     */
    @After
    public void stop() {
        ContentServer.stop();
    }

    /**
     * Read anew on each call, so a wait condition sees the project that replaces the current one
     * after a duplicate or a new. The cast assumes the configurator is this implementation.
     */
    private static Project shown() {
        return ((ConfiguratorControllerImpl) ServiceLocator.configurator()).getState().getProjectState().getProject();
    }

    /**
     * What the database holds for that id; the delete test waits until this returns null.
     */
    private static Project stored(long id) {
        return DataLayer.Companion.projects().getProjectNow(id);
    }

    /** The project menu, opened by the top bar's button. */
    private ToolProjectMenu.ProjectMenuView openMenu(Buttons button) throws InterruptedException {
        // The click comes first and the panel is looked up by its fragment tag only once it
        // exists; the lookup below would fail with a cast or null error if done earlier.
        screen.click(button);
        screen.settle(() -> screen.panel("tool_project_menu_fragment_tag") != null);
        ToolProjectMenu menu = (ToolProjectMenu) screen.panel("tool_project_menu_fragment_tag");
        // The menu's content view, whose edit texts and buttons the tests drive directly rather
        // than through touches.
        return menu.getViewContent().getContent();
    }

    /** The table's screen, whose project is created from its menu under the name, until the screen shows the saved project's buttons. */
    private Project created(String name) throws Exception {
        // Replaces any earlier screen, so each call starts from a fresh table screen.
        screen = new VisualizationScreen();
        ToolProjectMenu.ProjectMenuView menu = openMenu(Buttons.PROJECT_CREATE_ROOM);
        menu.getEditTexts().get(ProjectHelper.ProjectInputs.NAME).setText(name);
        menu.getCreationButton().performClick();
        // All three parts are needed: the project saved, the menu closed, and the Edit button
        // present, which shows the top bar has switched to the saved project's buttons so a later
        // openMenu(PROJECT_EDIT) can find it.
        screen.renderUntil(() -> shown().isSavedForUser() && screen.panel("tool_project_menu_fragment_tag") == null
            && screen.fragment.getViewContent().getContent().getButtonContainer(Buttons.PROJECT_EDIT) != null);
        // Read after the wait, so the caller gets the saved project with its final id.
        return shown();
    }

    @Test
    public void theTableIsSavedAsAProjectFromTheCreationMenuThenSavedAgain() throws Exception {
        Project kitchen = created("Kitchen");
        // Read back from the database, so these checks prove the save wrote the name and the
        // table, not just the project in memory.
        assertEquals("Kitchen", stored(kitchen.id()).name());
        assertEquals("Oak table", stored(kitchen.id()).allConfigurations().get(0).furniture().name());
        assertNull(screen.panel("tool_project_menu_fragment_tag"));

        // Saved again as shown (the table taken out of it here, not stored yet).
        shown().removeConfiguration(shown().allConfigurations().get(0).instanceId());
        // The removal changed only the project in memory, so the wait requires both the saved
        // dialog and an empty stored project, proving this second save wrote it.
        screen.click(Buttons.PROJECT_SAVE);
        screen.renderUntil(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("VisualizationDialog-PROJECT_SAVED") != null
            && stored(kitchen.id()).allConfigurations().isEmpty());
        assertNotNull(screen.activity.getSupportFragmentManager().findFragmentByTag("VisualizationDialog-PROJECT_SAVED"));
        assertTrue(stored(kitchen.id()).allConfigurations().isEmpty());

        // A touch on the dialog's OK, then back leaves the screen.
        AlertDialog saved = (AlertDialog) ((DialogFragment) screen.activity.getSupportFragmentManager()
            .findFragmentByTag("VisualizationDialog-PROJECT_SAVED")).getDialog();
        // OK is only touched once laid out with a width, since its centre is computed from its
        // size.
        screen.settle(() -> saved.getButton(DialogInterface.BUTTON_POSITIVE).getWidth() > 0);
        View ok = saved.getButton(DialogInterface.BUTTON_POSITIVE);
        // Location of OK within its window; for example a button at (100, 500) of 80 by 40 is
        // touched at (140, 520).
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        // A DOWN then an UP at the same point, sent to the dialog's root view, so the click goes
        // through the dialog's own touch handling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) saved.getWindow().getDecorView().dispatchTouchEvent(
            MotionEvent.obtain(0, 0, action, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f, 0));
        screen.settle(() -> !saved.isShowing());
        // With the dialog gone, back reaches the activity, which must then be finishing.
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void aProjectIsCreatedFromThreeTablesWithTheFirstOnly() throws Exception {
        screen = new VisualizationScreen();
        // Two more tables added to the project shown, as the 3D screen's catalog adds them.
        for (int tables = 2; tables <= 3; tables++) {
            // A final copy of the loop counter for the lambda; the first pass waits for 2 tables,
            // the second for 3.
            final int count = tables;
            // Any error from the loader throws an AssertionError, failing the test at once instead
            // of leaving the wait to run on.
            ConfiguratorOpener.displayDefaultConfig(new SubscriptionHelper(), 100, Optional.absent(),
                ProjectState.LoadMode.ADD_CONFIGURATIONS, Optional.absent(), error -> { throw new AssertionError(error); });
            screen.settle(() -> shown().allConfigurations().size() == count);
        }
        ToolProjectMenu.ProjectMenuView menu = openMenu(Buttons.PROJECT_CREATE_ROOM);
        menu.getEditTexts().get(ProjectHelper.ProjectInputs.NAME).setText("Kitchen");
        menu.getCreationButton().performClick();
        screen.renderUntil(() -> shown().isSavedForUser());
        // The shown project held 3 tables, yet the stored one keeps 1.
        assertEquals(1, stored(shown().id()).allConfigurations().size());
    }

    @Test
    public void theTopBarsProjectButtonsAreTouchedWhereTheyAreDrawn() throws Exception {
        // Create room touched at its middle: the creation menu.
        screen = new VisualizationScreen();
        // Touches, unlike clicks, go through the position where the button is drawn, so a button
        // hidden or moved on screen would not receive them.
        screen.touch(Buttons.PROJECT_CREATE_ROOM);
        screen.settle(() -> screen.panel("tool_project_menu_fragment_tag") != null);
        ToolProjectMenu.ProjectMenuView menu = ((ToolProjectMenu) screen.panel("tool_project_menu_fragment_tag")).getViewContent().getContent();
        menu.getEditTexts().get(ProjectHelper.ProjectInputs.NAME).setText("Kitchen");
        screen.touch(menu.getCreationButton());
        screen.settle(() -> shown().isSavedForUser() && screen.panel("tool_project_menu_fragment_tag") == null);

        // The saved project's Save and Edit, under Create room in the top bar, touched where they are drawn.
        screen.touch(Buttons.PROJECT_SAVE);
        screen.settle(() -> screen.activity.getSupportFragmentManager().findFragmentByTag("VisualizationDialog-PROJECT_SAVED") != null);
        screen.touch(Buttons.PROJECT_EDIT);
        screen.settle(() -> screen.panel("tool_project_menu_fragment_tag") != null);
    }

    @Test
    public void theSavedProjectsMenuLiesOnAPlainBackgroundClearOfTheScreensButtons() throws Exception {
        created("Kitchen");
        openMenu(Buttons.PROJECT_EDIT);
        View panel = screen.panel("tool_project_menu_fragment_tag").requireView();
        // Opacity and overlap are only checked once the panel is shown, has a height and has no
        // layout still pending.
        screen.settle(() -> panel.isShown() && panel.getHeight() > 0 && !panel.isLayoutRequested());
        assertEquals(PixelFormat.OPAQUE, panel.getBackground().getOpacity());
        assertTrue(screen.clearOfTheButtons(panel));
    }

    @Test
    public void theSavedProjectIsDuplicatedThenEmptiedFromItsMenu() throws Exception {
        long kitchen = created("Kitchen").id();
        openMenu(Buttons.PROJECT_EDIT).getDuplicateButton().performClick();
        // The copy becomes the shown project, so the wait is on an id other than the original's.
        screen.renderUntil(() -> shown().id() != kitchen && shown().isSavedForUser());
        long copy = shown().id();
        assertNotEquals(kitchen, copy);
        assertEquals("Kitchen", stored(copy).name());
        assertEquals(1, stored(copy).allConfigurations().size());

        openMenu(Buttons.PROJECT_EDIT).getEmptyButton().performClick();
        screen.renderUntil(() -> stored(copy).allConfigurations().isEmpty() && shown().basicConfigurations().isEmpty());
        assertTrue(stored(copy).allConfigurations().isEmpty());
        assertTrue(shown().basicConfigurations().isEmpty());
        // Emptying the copy leaves the original project's table in the database.
        assertEquals(1, stored(kitchen).allConfigurations().size());
    }

    @Test
    public void theMenuDeletesTheSavedProjectOnceConfirmedThenStartsANewEmptyOne() throws Exception {
        long kitchen = created("Kitchen").id();
        ToolProjectMenu.ProjectMenuView menu = openMenu(Buttons.PROJECT_EDIT);
        menu.getDeleteButton().performClick();
        // The confirmation is found as any dialog fragment whose dialog exists, whatever its tag.
        screen.renderUntil(() -> screen.activity.getSupportFragmentManager().getFragments().stream()
            .anyMatch(fragment -> fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null));
        DialogFragment confirmation = null;
        // If several dialog fragments match, the last one listed is taken.
        for (Fragment fragment : screen.activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) confirmation = (DialogFragment) fragment;
        }
        ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The project is deleted only after the positive button confirms it.
        screen.renderUntil(() -> stored(kitchen) == null);
        assertNull(stored(kitchen));

        // The new project may take the deleted one's id (the database's row ids are reused): it is another project shown.
        Project deleted = shown();
        // The menu opened before the deletion is still the one used for New.
        menu.getNewButton().performClick();
        screen.renderUntil(() -> shown() != deleted && shown().isSavedForUser());
        assertTrue(stored(shown().id()).allConfigurations().isEmpty());
        assertTrue(shown().basicConfigurations().isEmpty());
    }

    /** The first button under the view (the crouton's), if any. */
    private static Button buttonIn(View view) {
        // Depth-first, parents before children: the view itself if it is a Button, otherwise the
        // first Button found among its children in index order.
        if (view instanceof Button) return (Button) view;
        // For a view that is not a ViewGroup the condition fails at once, so the method goes
        // straight to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = buttonIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void thePhotoIsSharedAsAContentUriOfTheAppsFileProvider() throws Exception {
        TalrerelFileProviderTest.forgetRoots();
        screen = new VisualizationScreen();
        screen.click(Buttons.PHOTO);
        // The photo button's result appears in the activity's overlay container, and its first
        // button is clicked to open the screenshot panel.
        ViewGroup overlay = screen.activity.getOverlayContainer();
        screen.renderUntil(() -> buttonIn(overlay) != null);
        buttonIn(overlay).performClick();
        // The screenshot's panel, with its buttons to see and tap.
        screen.renderUntil(() -> screen.activity.findViewById(R.id.fragment_visualization_screenshot_share) != null
            && screen.activity.findViewById(R.id.fragment_visualization_screenshot_share).isShown()
            && screen.activity.findViewById(R.id.fragment_visualization_screenshot_share).getHeight() > 0);
        View share = screen.activity.findViewById(R.id.fragment_visualization_screenshot_share);
        assertTrue(share.isShown() && share.getHeight() > 0);
        screen.click(R.id.fragment_visualization_screenshot_share);
        // Sharing starts a chooser activity, recorded by Robolectric's shadow rather than
        // launched.
        screen.renderUntil(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app is granted read access to the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        assertEquals("com.talrerel.osmose.android.mensodemo.fileprovider", photo.getAuthority());
        // The URI's last segment must name the file saved in the screenshot folder; the folder is
        // expected to hold that one file.
        assertEquals(AppUtilsKt.screenshotFolder(screen.activity).listFiles()[0].getName(), photo.getLastPathSegment());

        // Its close closes it.
        screen.click(R.id.fragment_visualization_screenshot_close);
        // Closing hides the container, so the check is on its visibility, not on its removal.
        screen.renderUntil(() -> !screen.activity.findViewById(R.id.fragment_visualization_screenshot_container).isShown());
        assertFalse(screen.activity.findViewById(R.id.fragment_visualization_screenshot_container).isShown());
    }
}
