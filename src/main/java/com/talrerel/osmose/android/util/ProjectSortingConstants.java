/*
 * Holds the project sorting used by default, set to sorting by date.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

public interface ProjectSortingConstants {
  ProjectSorting DEFAULT_SORTING = ProjectSorting.DATE;
}
