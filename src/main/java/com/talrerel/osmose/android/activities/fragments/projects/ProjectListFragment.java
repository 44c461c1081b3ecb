/*
 * Shows the projects supplied by an AppProjectController as a vertical recycler list, either
 * inside an activity or inside a drawer. newInstance stores the opening mode and navigation item
 * in the arguments. onAttach uses the mode to pick the controller, registers this fragment with it
 * and initializes it if needed. onCreate then builds an adapter that reports to that controller.
 * refreshContent shows a loading overlay and asks the controller to load projects, and setEditable
 * rebuilds the adapter items from the controller and hides the overlay. The overlay exists only
 * between onCreateView and onDestroyView, so every use checks loadingState.attached.
 */
package com.talrerel.osmose.android.activities.fragments.projects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.adapters.ProjectAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.ProjectDetailsView;
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.android.util.views.LoadingIndicator;
import com.talrerel.osmose.android.util.views.ViewComponent;
import com.talrerel.osmose.core.app.modules.ControllerApp;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.List;

/**
 * Shows a list of {@link Project}, either all projects in the navigation category, or a few projects in a search.
 */
public final class ProjectListFragment extends BaseFragment implements ProjectDetailsView {

    /**
     * Key for bundling the {@link ProjectNavigationItem} associated.
     */
    private static final String NAVIGATION_ITEM_KEY = "NAVIGATION_ITEM_KEY";
    /**
     * Holds the loading overlay; callbacks may arrive while no view exists, which is why callers
     * test its attached flag first.
     */
    private final LoadingHolder loadingState = new LoadingHolder();
    /**
     * Adapter for showing projects.
     */
    private ProjectAdapter adapter;
    /**
     * Controller providing the projects for this view.
     */
    private AppProjectController controller;
    /**
     * Navigation item this list was opened with.
     */
    private ProjectNavigationItem navigationItem;


    /**
     * Only PROJECTS_IN_ACTIVITY opens in NORMAL mode; any other key, including null, opens in
     * DRAWER mode.
     */
    public static ProjectListFragment newInstance(BaseView.ViewKey viewKey, ProjectNavigationItem navigationItem) {
        ProjectListFragment fragment = new ProjectListFragment();
        Bundle args = new Bundle();
        BaseFragment.FragmentOpeningMode mode = (viewKey == BaseView.ViewKey.PROJECTS_IN_ACTIVITY) ?
                FragmentOpeningMode.NORMAL :
                FragmentOpeningMode.DRAWER;
        BaseFragment.initializeArgs(args, mode, null);
        args.putParcelable(NAVIGATION_ITEM_KEY, navigationItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Reverses the mapping used in newInstance: DRAWER gives PROJECTS_IN_DRAWER, and any other
        // mode gives PROJECTS_IN_ACTIVITY.
        final BaseView.ViewKey viewKey = (openingMode.equals(FragmentOpeningMode.DRAWER)) ?
                BaseView.ViewKey.PROJECTS_IN_DRAWER :
                BaseView.ViewKey.PROJECTS_IN_ACTIVITY;
        controller = (AppProjectController) getBaseController().controllerFor(viewKey);
        // A null result is reported as a ClassCastException, the same type the cast above throws
        // for a controller of the wrong kind.
        if (controller == null) {
            throw new ClassCastException(getActivity().getLocalClassName() + " must implement AppProjectController");
        }
        controller.attachListener(this);
        // Skips initialization when the controller already reports itself attached, so it is not
        // run a second time.
        if (!controller.isAttached()) {
            controller.initController(openingMode);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and used in refreshContent to decide whether a search load is requested.
        navigationItem = getArguments().getParcelable(NAVIGATION_ITEM_KEY);
        // sideMargin depends on openingMode, which onAttach has already relied on, and the
        // fragment lifecycle runs onAttach before onCreate.
        adapter = new ProjectAdapter(this, sideMargin());
        adapter.setNotifyMoveOfFilteredItems(true);
        // Adapter events go to the controller, which must already be set by onAttach.
        adapter.addListener(controller);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View fragmentView = inflater.inflate(R.layout.fragment_project_list, parent, false);
        // Creates the overlay for this view hierarchy; it is released again in onDestroyView.
        loadingState.attach(fragmentView, state);
        RecyclerView recyclerView = fragmentView.findViewById(R.id.fragment_project_recycler);
        recyclerView.setHasFixedSize(true);
        View emptyView = fragmentView.findViewById(android.R.id.empty);
        // Gives the empty view the same horizontal inset as the list items, while its top and
        // bottom padding stay unchanged.
        emptyView.setPadding(sideMargin(), emptyView.getPaddingTop(), sideMargin(), emptyView.getPaddingBottom());
        RecyclerBuilder builder = RecyclerBuilder.createLinear(recyclerView, adapter, LinearLayoutManager.VERTICAL)
                .addDecoration(getResources().getDimensionPixelOffset(R.dimen.projects_recyclers_itemsmargin));
        builder.emptyView = emptyView;
        addRecyclerBuilder(builder);
        return fragmentView;

    }

    @Override
    public final void onDestroyView() {
        // Drops the overlay reference before the base class tears down the view.
        loadingState.detach();
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Unregisters this fragment so the controller stops calling back into it.
        controller.detachListener(this);
        // Set to null after detach; any call to refreshContent or setEditable made later would
        // throw.
        controller = null;
        super.onDetach();
    }

    /**
     * For example, DRAWER mode uses projects_side_margin_indrawer and NORMAL mode uses
     * projects_side_margin.
     */
    private int sideMargin() {
        return getResources().getDimensionPixelOffset(
                (openingMode.equals(FragmentOpeningMode.DRAWER)) ?
                        R.dimen.projects_side_margin_indrawer :
                        R.dimen.projects_side_margin
        );
    }

    @Override
    public final void refreshContent(ControllerApp.Refreshable... refreshables) {
        // Does nothing unless shouldRefresh accepts PROJECTS for the given refreshables.
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.PROJECTS, refreshables)) {
            // The overlay is updated from the adapter only while a view exists.
            if (loadingState.attached) { loadingState.loadingView.updateFromAdapter(adapter); }
            // Passes true only when the navigation item is a search result; a project list or a
            // single project passes false.
            controller.requestProjectLoad(navigationItem.displayMode.equals(ProjectNavigationItem.DisplayMode.SEARCH_RESULT));
        }
    }

    @Override
    public final void setEditable(boolean editable) {
        // Captured before the update so that a change notification is sent only when rows were
        // already shown.
        boolean hadItems = adapter.getItemCount() > 0;
        List<ProjectAdapter.ProjectItem> items = Lists.newArrayList();
        for (Project project : controller.projects(editable)) {
            items.add(new ProjectAdapter.ProjectItem(adapter, project));
        }
        // An empty project list yields zero items, so the trailing extra items are never added
        // alone.
        if (!items.isEmpty()) {
            if (openingMode.equals(FragmentOpeningMode.NORMAL)) {
                // In NORMAL mode an extra item built with false and the controller count is added,
                // and every non-empty list then ends with an item built with true and the
                // navigation button height. For example, 3 projects give 5 items in NORMAL mode
                // and 4 in DRAWER mode.
                items.add(new ProjectAdapter.ProjectItem(adapter, false, getBaseController().getCount()));
            }
            items.add(new ProjectAdapter.ProjectItem(adapter, true, getResources().getDimensionPixelOffset(R.dimen.navigation_buttons_height)));
        }
        adapter.updateItems(items);
        if (hadItems) {
            // Marks every current position, from 0 to the new item count, as changed.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        if (loadingState.attached) { loadingState.loadingView.hide(); }
    }

    /**
     * Both callbacks are intentionally empty here.
     */
    @Override
    public final void showProject(Project project) { }

    @Override
    public final void clear() { }

    /**
     * Class keeping track of the loading state for this specific view.
     */
    static final class LoadingHolder extends ViewComponent {
        /**
         * Overlay showing that something is loading.
         */
        private LoadingIndicator.LoadingOverlay loadingView;

        /**
         * Only the enclosing fragment creates the holder.
         */
        private LoadingHolder() {}

        @Override
        public final void onAttach2(View rootView, @Nullable Bundle state) {
            // Creates the overlay on the root view using the loading string.
            loadingView = LoadingIndicator.create(rootView, rootView.getResources().getString(R.string.loading));
        }

        @Override
        public final void onDetach2() {
            loadingView = null;
        }
    }
}
