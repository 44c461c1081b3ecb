/*
 * Shows one Project, toggles whether it can be edited, and clears the display.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.core.model.objects.runtime.Project;

public interface ProjectDetailsView {
	void clear();

	void setEditable(boolean isEditable);

	void showProject(Project project);
}
