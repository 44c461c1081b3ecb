/*
 * Contract for a navigable project list that plugs ProjectNavigationItem and the Action enum into
 * BaseNavigationController. It narrows getSearchResults to ProjectScreenshotSaver and getSearch to
 * SearchFactory. Actions arrive through handleAction, and selection is managed item by item with
 * select, deselect and clearSelection, plus refresh.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import androidx.fragment.app.FragmentManager;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.listeners.ProjectListener;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.core.controller.projects.ProjectScreenshotSaver;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch;

import java.util.Collection;

public interface ProjectsView
		extends BaseNavigationController<ProjectNavigationItem, ProjectsView.Action>,
		ProjectListener {
	void openProject(Project project);

	Collection<Project> getProjects(boolean hasSearch);

	void setListener(BaseFragment.FragmentOpeningMode fragmentOpeningMode);

	void setSearchMode(boolean hasSearch);

	void showDialog(BaseFragment.FragmentOpeningMode fragmentOpeningMode,
			FragmentManager fragmentManager);

	/**
	 * Defines all the actions that can effect the state of {@link ProjectsView}.
	 */
	enum Action {
		BACK,
		DELETE,
		SEARCH,
		SORT;
	}

	@Override
	boolean handleAction(Action action);

	@Override
	ProjectScreenshotSaver getSearchResults();

	/**
	 * The narrowed return type lets callers use SearchFactory without a cast.
	 */
	@Override
	SearchFactory getSearch();

	/**
	 * Ties the generic search factory to projects: create() builds a new ProjectSearch on every
	 * call, so searches are not shared between calls.
	 */
	final class SearchFactory extends BaseNavigationController.AbstractSearchFactory {
		@Override protected final Search create() {
			return new ProjectSearch();
		}
	}

	void clearSelection();

	void deselect(ProjectNavigationItem item);

	void refresh();

	void select(ProjectNavigationItem item);
}
