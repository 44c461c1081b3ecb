/*
 * Marker placed after a project's entries in the recap. It compares by its project, and on a tie
 * with any other kind of item for the same project it sorts last.
 */
package com.talrerel.osmose.android.runtimeObjects.recap;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.objects.runtime.Project;

public final class ProjectBottomSeparatorItem extends RecapItem {
  final Project project;

  public ProjectBottomSeparatorItem(Project project) {
    super(RecapItemType.PROJECT_BOTTOM_SEPARATOR);
    this.project = project;
  }

  @Override
  public final int compareTo(RecapItem recapItem) {
    switch (recapItem.type) {
      case CONFIG:
        return RecapItem.compareProjects(this.project, false, ((ConfigRecapItem) recapItem).recapView.project());
      case PROJECT:
        return RecapItem.compareProjects(this.project, false, ((ProjectRecapItem) recapItem).project);
      case PROJECT_TOP_SEPARATOR:
        return RecapItem.compareProjects(this.project, false, ((ProjectTopSeparatorItem) recapItem).project);
      case PROJECT_BOTTOM_SEPARATOR:
        // Two bottom separators compare by project alone and can return 0, unlike the mixed-kind
        // cases.
        return this.project.compareTo(((ProjectBottomSeparatorItem) recapItem).project);
      default:
        return 1;
    }
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // Equal only when super.equals holds (same class and type) and ObjectUtils.equal holds for the
    // two projects.
    return ObjectUtils.equal((Object) this.project, (Object) ((ProjectBottomSeparatorItem) obj).project);
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return ObjectUtils.hash(super.hashCode(), this.project);
  }
}
