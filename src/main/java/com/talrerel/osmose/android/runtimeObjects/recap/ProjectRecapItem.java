/*
 * Recap row for a project, carrying a position and a name alongside it. It orders by project.
 * Against the separators and configuration items of the same project, it sorts after the top
 * separator and before everything else. Two project rows compare with Project.compareTo.
 */
package com.talrerel.osmose.android.runtimeObjects.recap;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.objects.runtime.Project;

public final class ProjectRecapItem extends RecapItem {
  private final String name;
  private final int position;
  final Project project;

  public ProjectRecapItem(Project project, int position, String name) {
    super(RecapItemType.PROJECT);
    this.project = project;
    this.position = position;
    this.name = name;
  }

  public final Project getProject() {
    return this.project;
  }

  public final int getPosition() {
    return this.position;
  }

  public final String getName() {
    return this.name;
  }

  @Override
  public final int compareTo(RecapItem recapItem) {
    switch (recapItem.type) {
      case CONFIG:
        // With firstOnTie true, an equal project puts this row before its configuration items.
        return RecapItem.compareProjects(this.project, true, ((ConfigRecapItem) recapItem).recapView.project());
      case PROJECT:
        return this.project.compareTo(((ProjectRecapItem) recapItem).project);
      case PROJECT_TOP_SEPARATOR:
        return RecapItem.compareProjects(this.project, false, ((ProjectTopSeparatorItem) recapItem).project);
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
    ProjectRecapItem projectRecapItem = (ProjectRecapItem) obj;
    // Equality needs all three fields to match, though position and name never affect ordering,
    // which looks only at the project.
    if (!ObjectUtils.equal((Object) Integer.valueOf(this.position), (Object) Integer.valueOf(projectRecapItem.position)) || !ObjectUtils.equal((Object) this.name, (Object) projectRecapItem.name) || !ObjectUtils.equal((Object) this.project, (Object) projectRecapItem.project)) {
      return false;
    }
    return true;
  }

  @Override // java.lang.Object
  public final int hashCode() {
    // Folds the base hash, then position, name and project into one value, covering the same
    // fields equals compares.
    return ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(super.hashCode(), Integer.valueOf(this.position)), this.name), this.project);
  }
}
