package com.talrerel.osmose.android.activities.fragments.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.activities.settings.AppProjectControllerImpl;
import com.talrerel.osmose.android.adapters.ProjectAdapter;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode;
import com.talrerel.osmose.android.util.TalrerelPreferences;
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.database.Database;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.enums.project.SearchField;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The projects screen as the 3D screen starts it: its controller shows the list in its container. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsScreenTest {
    /** Starts the projects controller as the 3D screen does (that screen is not in the build yet). */
    public static class ProjectsScreen extends BaseActivity {
        @Override
        public List<BaseView.ViewKey> startedControllers() {
            List<BaseView.ViewKey> keys = super.startedControllers();
            keys.add(BaseView.ViewKey.PROJECTS_IN_ACTIVITY);
            return keys;
        }
    }

    private ProjectsScreen screen;
    private AppProjectControllerImpl controller;

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static long save(String name) {
        Project project = new Project();
        project.setName(name);
        return Database.storage().project().createBasicProjectInfo(project, true, false);
    }

    private static void sortBy(ProjectSorting sorting) {
        TalrerelPreferences.INSTANCE.setIntAppParameter(RuntimeEnvironment.getApplication(), TalrerelPreferences.PROJECT_SORTING, sorting.ordinal());
        ItemSorting.invalidateProjectSorting();
    }

    private RecyclerView recycler() {
        return screen.findViewById(R.id.fragment_project_recycler);
    }

    private List<String> shown() {
        ProjectAdapter adapter = (ProjectAdapter) recycler().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).content() != null) names.add(adapter.getItem(i).content().name());
        }
        return names;
    }

    private void open(List<String> expected) throws Exception {
        screen = Robolectric.buildActivity(ProjectsScreen.class).setup().get();
        controller = (AppProjectControllerImpl) screen.controllerFor(BaseView.ViewKey.PROJECTS_IN_ACTIVITY);
        controller.initController(R.id.content_frame, BaseFragment.FragmentOpeningMode.NORMAL, screen.getSupportFragmentManager());
        controller.data().navigation.push(new ProjectNavigationItem(DisplayMode.PROJECT_LIST, null));
        settle(() -> recycler() != null && recycler().getAdapter() != null && shown().equals(expected));
    }

    /** Taps the list's row at the position and waits for the project's details. */
    private ProjectDetailsFragment details(int position) throws Exception {
        recycler().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProjectDetailsFragment);
        ProjectDetailsFragment details = (ProjectDetailsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        settle(() -> details.getView() != null && details.getView().findViewById(R.id.text_inputs_input) != null);
        return details;
    }

    @After
    public void defaultSorting() {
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

        sortBy(ProjectSorting.NAME_INVERSED);
        screen.applyFilters(Refreshable.PROJECTS);
        settle(() -> shown().equals(List.of("Kitchen", "Bathroom", "Attic")));

        // A tap on a row opens the project's details, its name in the name field.
        ProjectDetailsFragment details = details(2);
        EditText name = details.getView().findViewById(R.id.text_inputs_input);
        assertEquals("Bathroom", name.getText().toString());

        name.setText("Bath");
        details.onBackPressed();
        settle(() -> "Bath".equals(DataLayer.Companion.projects().getProjectNow(bathroom).name()));
    }

    @Test
    public void aKeywordNeedsANameNotYetTakenAndIsSavedWithTheProject() throws Exception {
        LocalDataStart.open();
        long kitchen = save("Kitchen");
        open(List.of("Kitchen"));
        ProjectDetailsFragment details = details(1);
        android.view.ViewGroup tags = details.getView().findViewById(R.id.fragment_project_details_tags_container);
        EditText keyword = tags.findViewById(R.id.item_tag_add_input_container).findViewById(R.id.text_inputs_input);
        android.view.View add = tags.findViewById(R.id.item_tag_add);

        add.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.name_must_be_filled), String.valueOf(keyword.getError()));

        keyword.setText("Blue");
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tags.getChildCount());
        assertEquals("Blue", ((android.widget.TextView) tags.getChildAt(1).findViewById(R.id.item_tag_name)).getText().toString());
        assertEquals("", keyword.getText().toString());

        keyword.setText("Blue");
        add.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.keyword_already_exists), String.valueOf(keyword.getError()));
        assertEquals(2, tags.getChildCount());

        details.onBackPressed();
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

        controller.data().search.set(ProjectField.from(FieldType.TEXT, FieldSearchType.CONTAINS, 0, Optional.of(SearchField.NAME))
            .withValues(Optional.of("kitchen"), Optional.<BigDecimal>absent(), Optional.<BigDecimal>absent()));
        controller.data().navigation.push(new ProjectNavigationItem(DisplayMode.SEARCH_RESULT, null));
        settle(() -> shown().equals(List.of("Kitchen")));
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
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Attic", "Kitchen"), shown());
        assertEquals("Kitchen", DataLayer.Companion.projects().getProjectNow(kitchen).name());

        confirmDeletion(DialogInterface.BUTTON_POSITIVE);
        settle(() -> shown().equals(List.of("Attic")));
        assertNull(DataLayer.Companion.projects().getProjectNow(kitchen));
    }

    /** Taps the delete button of the list's second project, then the dialog's button. */
    private void confirmDeletion(int button) {
        recycler().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_project_delete).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment confirmation = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing()) confirmation = (DialogFragment) fragment;
        }
        ((AlertDialog) confirmation.getDialog()).getButton(button).performClick();
    }
}
