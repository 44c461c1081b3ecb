/*
 * Three callbacks, each receiving the Project that was opened, renamed or deleted.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.runtime.Project;

public interface ProjectListener {
  void onProjectOpened(Project project);

  void onProjectRenamed(Project project);

  void onProjectDeleted(Project project);
}
