/*
 * Drives the projects list reached from HomeActivity's drawer: sorting, renaming, keywords,
 * search, deletion and the touches that open a project in 3D. Each test first saves its projects
 * straight into the database, and most also set the sorting preference. open then taps the
 * drawer's projects entry and waits until the list shows the expected names. The list, the details
 * and the sort dialog are reached through the child fragment manager of the drawer's content
 * fragment, while the deletion dialog is looked up in the activity's own fragment manager. Sorting
 * is put back to DATE after every test.
 */
package com.talrerel.osmose.android.activities.fragments.projects;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrerel.osmose.android.activities.HomeActivity;
import com.talrerel.osmose.android.activities.HomeActivityTest;
import com.talrerel.osmose.android.activities.VisualizationActivity;
import com.talrerel.osmose.android.adapters.ProjectAdapter;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The projects screen as home's drawer shows it: its projects entry opens ProjectFragment in the drawer, its controller showing the list in the fragment's container. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsScreenTest {
    /**
     * The home activity of the running test, set by open; helpers that read views need open to
     * have run first.
     */
    private HomeActivity screen;

    /**
     * Stores a project of the name and returns its id, for later lookups through the data layer.
     */
    private static long save(String name) {
        Project project = new Project();
        project.setName(name);
        return Database.storage().project().createBasicProjectInfo(project, true, false);
    }

    /**
     * The sorting is stored as its enum ordinal, so the stored value depends on ProjectSorting's
     * order. The cached sorting is then invalidated so that ItemSorting.projectSorting() reads the
     * new one.
     */
    private static void sortBy(ProjectSorting sorting) {
        TalrerelPreferences.INSTANCE.setIntAppParameter(RuntimeEnvironment.getApplication(), TalrerelPreferences.PROJECT_SORTING, sorting.ordinal());
        ItemSorting.invalidateProjectSorting();
    }

    private RecyclerView recycler() {
        return screen.findViewById(R.id.fragment_project_recycler);
    }

    /**
     * Lists the names of the adapter's items in order, skipping items whose content() is null, so
     * only projects are compared.
     */
    private List<String> shown() {
        ProjectAdapter adapter = (ProjectAdapter) recycler().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).content() != null) names.add(adapter.getItem(i).content().name());
        }
        return names;
    }

    /** Opens home's drawer and taps its projects entry. */
    private void open(List<String> expected) throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Drains the main looper so the opened drawer's list has laid out its rows before position
        // 5 is looked up. The entry there is checked to be the projects one before it is tapped.
        ShadowLooper.idleMainLooper();
        View entry = ((RecyclerView) screen.findViewById(R.id.navigation_drawer_list)).findViewHolderForAdapterPosition(5).itemView;
        assertEquals(screen.getString(R.string.projects), ((TextView) entry.findViewById(R.id.item_drawer_title)).getText().toString());
        entry.performClick();
        // Waits until the list exists, has an adapter and shows exactly the expected names in that
        // order.
        settle(() -> recycler() != null && recycler().getAdapter() != null && shown().equals(expected));
    }

    private FragmentManager content() {
        // The drawer content fragment's child manager holds the project container's fragments and
        // the sort dialog.
        return screen.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_content).getChildFragmentManager();
    }

    /** The bar's icon buttons, after its back button and spacer: delete, sort, search. */
    private View barButton(int index) {
        // Skips the first two children, so index 0 is delete at child 2, 1 is sort at child 3 and
        // 2 is search at child 4.
        return ((ViewGroup) screen.findViewById(R.id.fragment_project_bottom_buttons)).getChildAt(2 + index);
    }

    /** Taps the list's row at the position and waits for the project's details. */
    private ProjectDetailsFragment details(int position) throws Exception {
        recycler().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Waits first for the details fragment to replace the list in the container, then for its
        // view to hold the name input.
        settle(() -> content().findFragmentById(R.id.fragment_project_container) instanceof ProjectDetailsFragment);
        ProjectDetailsFragment details = (ProjectDetailsFragment) content().findFragmentById(R.id.fragment_project_container);
        settle(() -> details.getView() != null && details.getView().findViewById(R.id.text_inputs_input) != null);
        return details;
    }

    @After
    public void defaultSorting() {
        // Runs after each test, storing DATE and dropping the cached sorting, so the next test
        // starts from it unless it sorts by something else.
        sortBy(ProjectSorting.DATE);
    }

    @Test
    public void theListFollowsTheChosenSortingAndARenameIsSavedFromTheDetails() throws Exception {
        LocalDataStart.open();
        save("Kitchen");
        long bathroom = save("Bathroom");
        save("Attic");
        sortBy(ProjectSorting.NAME);
        open(List.of("Attic", "Bathroom", "Kitchen"));

        // The bar's sort button opens the sort dialog; its choice sorts the list again.
        View sort = barButton(1);
        assertTrue(sort.isEnabled());
        sort.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) content().findFragmentByTag("SORT")).getDialog();
        ListView options = dialog.getListView();
        // Option 3 of the sort dialog is the inversed name sorting, as asserted below; choosing it
        // and confirming reverses Attic, Bathroom, Kitchen.
        int inversed = 3;
        assertEquals(screen.getString(R.string.sort_by_name_inversed), options.getAdapter().getItem(inversed));
        options.performItemClick(options.getAdapter().getView(inversed, null, options), inversed, inversed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> shown().equals(List.of("Kitchen", "Bathroom", "Attic")));
        assertEquals(ProjectSorting.NAME_INVERSED, ItemSorting.projectSorting());

        // A tap on a row opens the project's details, its name in the name field.
        ProjectDetailsFragment details = details(1);
        // Row 1 of Kitchen, Bathroom, Attic is Bathroom, whose name the field holds.
        EditText name = details.getView().findViewById(R.id.text_inputs_input);
        assertEquals("Bathroom", name.getText().toString());

        // The bar's back button leaves the details with the name typed saved.
        name.setText("Bath");
        screen.findViewById(R.id.fragment_project_back_button).performClick();
        // The rename is read back from the data layer, not from the list, so it shows the name was
        // stored.
        settle(() -> "Bath".equals(DataLayer.Companion.projects().getProjectNow(bathroom).name()));
    }

    @Test
    public void aKeywordNeedsANameNotYetTakenAndIsSavedWithTheProject() throws Exception {
        LocalDataStart.open();
        long kitchen = save("Kitchen");
        open(List.of("Kitchen"));
        ProjectDetailsFragment details = details(0);
        android.view.ViewGroup tags = details.getView().findViewById(R.id.fragment_project_details_tags_container);
        EditText keyword = tags.findViewById(R.id.item_tag_add_input_container).findViewById(R.id.text_inputs_input);
        android.view.View add = tags.findViewById(R.id.item_tag_add);

        // An empty keyword is refused with the name_must_be_filled error.
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.name_must_be_filled), String.valueOf(keyword.getError()));

        keyword.setText("Blue");
        add.performClick();
        ShadowLooper.idleMainLooper();
        // The accepted keyword adds one child to the tags container, at index 1, and the input is
        // emptied for the next one.
        assertEquals(2, tags.getChildCount());
        assertEquals("Blue", ((android.widget.TextView) tags.getChildAt(1).findViewById(R.id.item_tag_name)).getText().toString());
        assertEquals("", keyword.getText().toString());

        keyword.setText("Blue");
        // The same name again is refused with keyword_already_exists and adds no child.
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.keyword_already_exists), String.valueOf(keyword.getError()));
        assertEquals(2, tags.getChildCount());

        // The back key leaves the details with the keyword saved.
        screen.onBackPressed();
        // One CUSTOM tag is stored with the project, since the refused duplicate was not added.
        settle(() -> DataLayer.Companion.projects().getProjectNow(kitchen).tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM).size() == 1);
    }

    @Test
    public void aSearchShowsTheProjectsOfTheSearchedName() throws Exception {
        LocalDataStart.open();
        save("Kitchen");
        save("Kids room");
        save("Bathroom");
        sortBy(ProjectSorting.NAME);
        open(List.of("Bathroom", "Kids room", "Kitchen"));

        // The bar's search button opens the results with the search panel, its name field first.
        barButton(2).performClick();
        View panel = screen.findViewById(R.id.search_panel);
        // Before any search is applied, the panel shows over an empty result list.
        settle(() -> panel.getVisibility() == View.VISIBLE && shown().isEmpty());
        ViewGroup fields = screen.findViewById(R.id.search_panel_fields);
        assertEquals(screen.getString(R.string.name), ((TextView) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText("kitchen");
        // The lowercase "kitchen" is expected to find "Kitchen" only, not "Kids room" or
        // "Bathroom", so the match on the name is checked as case-insensitive.
        screen.findViewById(R.id.search_panel_apply).performClick();
        settle(() -> shown().equals(List.of("Kitchen")));
        assertEquals("Projects/Search", screen.getTitle().toString());

        // Back closes the panel of an entered search first, then goes back to the whole list.
        View back = screen.findViewById(R.id.fragment_project_back_button);
        back.performClick();
        // The first back only hides the panel and keeps the result; the second restores all three
        // projects.
        settle(() -> panel.getVisibility() != View.VISIBLE);
        assertEquals(List.of("Kitchen"), shown());
        back.performClick();
        settle(() -> shown().equals(List.of("Bathroom", "Kids room", "Kitchen")));
    }

    @Test
    public void aProjectIsDeletedOnceTheDeletionIsConfirmed() throws Exception {
        LocalDataStart.open();
        long kitchen = save("Kitchen");
        save("Attic");
        sortBy(ProjectSorting.NAME);
        open(List.of("Attic", "Kitchen"));

        // Cancelled, the deletion does nothing.
        confirmDeletion(DialogInterface.BUTTON_NEGATIVE);
        // The negative button leaves both the list and the stored project as they were.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Attic", "Kitchen"), shown());
        assertEquals("Kitchen", DataLayer.Companion.projects().getProjectNow(kitchen).name());

        // Row 1 of Attic, Kitchen is Kitchen, so confirming deletes that project: the list keeps
        // Attic and the data layer returns null for its id.
        confirmDeletion(DialogInterface.BUTTON_POSITIVE);
        settle(() -> shown().equals(List.of("Attic")));
        assertNull(DataLayer.Companion.projects().getProjectNow(kitchen));
    }

    /** Taps the delete button of the list's second project, then the dialog's button. */
    private void confirmDeletion(int button) {
        // Looks up the delete button inside the row's own view; the looper is drained so the
        // dialog is shown before its button is fetched.
        recycler().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_project_delete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) shownDialog().getDialog()).getButton(button).performClick();
    }

    /** The dialog shown over the screen, if any. */
    private DialogFragment shownDialog() {
        DialogFragment shown = null;
        // Scans the activity's fragments, not content()'s, and keeps the last one whose dialog is
        // showing; returns null when none is.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing()) shown = (DialogFragment) fragment;
        }
        return shown;
    }

    /** Waits for the 3D screen the touch opens. */
    private void opensTheProjectIn3d() throws InterruptedException {
        // peek leaves the started intent in place while waiting, and getNext then takes it. A
        // later call therefore waits for a new start, and a later peek sees null.
        settle(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(VisualizationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Native graphics give real text layout, so line counts and visible rectangles are measured.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNamesReadWholeAndTheLastRowsAndTheDetailsButtonsAreTouchedApart() throws Exception {
        LocalDataStart.open();
        // Eight names, already in name order, so the same list is the one open expects.
        List<String> names = List.of("Attic", "Bathroom", "Bedroom", "Cellar", "Garage", "Office", "Project kitchen", "Study");
        for (String name : names) save(name);
        sortBy(ProjectSorting.NAME);
        open(names);
        // Each name on a line of its own; the bar's buttons with their word.
        View last = null;
        for (int i = 0; i < recycler().getChildCount(); i++) {
            View row = recycler().getChildAt(i);
            // Rows without a name view are skipped. Among the others, the last one whose Display
            // in 3d button has any visible area becomes the touch target.
            if (row.findViewById(R.id.item_project_name) == null) continue;
            assertEquals(1, ((TextView) row.findViewById(R.id.item_project_name)).getLineCount());
            if (row.findViewById(R.id.item_project_visualize).getGlobalVisibleRect(new Rect())) last = row.findViewById(R.id.item_project_visualize);
        }
        // The three bar buttons, read through barButton, must carry these words on one line each.
        int[] words = {R.string.delete, R.string.sort, R.string.search};
        for (int i = 0; i < 3; i++) {
            assertEquals(screen.getString(words[i]), ((TextView) barButton(i)).getText().toString());
            assertEquals(1, ((TextView) barButton(i)).getLineCount());
        }

        // The last row shown, its Display in 3d touched where it is seen (not under the bar).
        HomeActivityTest.touch(screen, last);
        opensTheProjectIn3d();

        // The details' Delete asks for the deletion; its Display in 3d, beside it, opens the project.
        ViewGroup buttons = details(0).getView().findViewById(R.id.fragment_project_details_buttons_container);
        // Child 0 is Delete: it must show a dialog without starting an activity. The earlier start
        // was already taken by opensTheProjectIn3d, so peek finds nothing.
        HomeActivityTest.touch(screen, buttons.getChildAt(0));
        settle(() -> shownDialog() != null);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        ((AlertDialog) shownDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Child 1, beside it, starts the 3D screen once the dialog is cancelled.
        HomeActivityTest.touch(screen, buttons.getChildAt(1));
        opensTheProjectIn3d();
    }
}
