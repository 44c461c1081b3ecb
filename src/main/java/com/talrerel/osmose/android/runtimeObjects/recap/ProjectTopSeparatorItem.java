/*
 * Marker placed before a project's entries in the recap. It compares by its project and, on a tie
 * with any other item kind for that project, always sorts first.
 */
package com.talrerel.osmose.android.runtimeObjects.recap;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.objects.runtime.Project;

public final class ProjectTopSeparatorItem extends RecapItem {
  final Project project;

  public ProjectTopSeparatorItem(Project project) {
    super(RecapItemType.PROJECT_TOP_SEPARATOR);
    this.project = project;
  }

  @Override
  public final int compareTo(RecapItem recapItem) {
    switch (recapItem.type) {
      case CONFIG:
        return RecapItem.compareProjects(this.project, true, ((ConfigRecapItem) recapItem).recapView.project());
      case PROJECT:
        return RecapItem.compareProjects(this.project, true, ((ProjectRecapItem) recapItem).project);
      case PROJECT_TOP_SEPARATOR:
        // Two top separators compare by project alone and return 0 for equal projects.
        return this.project.compareTo(((ProjectTopSeparatorItem) recapItem).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return RecapItem.compareProjects(this.project, true, ((ProjectBottomSeparatorItem) recapItem).project);
      default:
        return 1;
    }
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast cannot fail because super.equals has checked class and type.
    return ObjectUtils.equal((Object) this.project, (Object) ((ProjectTopSeparatorItem) obj).project);
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return ObjectUtils.hash(super.hashCode(), this.project);
  }
}
