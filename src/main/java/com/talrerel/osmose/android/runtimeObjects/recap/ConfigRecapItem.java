/*
 * Recap entry for one configuration view. Within its project it sorts after the project row and
 * top separator and before the bottom separator, and across projects it follows project order.
 */
package com.talrerel.osmose.android.runtimeObjects.recap;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

public final class ConfigRecapItem extends RecapItem {
  final ProjectRecapView recapView;

  public ConfigRecapItem(ProjectRecapView projectRecapView) {
    super(RecapItemType.CONFIG);
    this.recapView = projectRecapView;
  }

  public final ProjectRecapView getRecapView() {
    return this.recapView;
  }

  @Override
  public final int compareTo(RecapItem recapItem) {
    // Against project-level items only the projects are compared, and compareProjects breaks ties
    // so this item goes after the project row and top separator but before the bottom separator.
    // Two config items defer to ProjectRecapView's own ordering.
    switch (recapItem.type) {
      case CONFIG:
        return this.recapView.compareTo(((ConfigRecapItem) recapItem).recapView);
      case PROJECT:
        return RecapItem.compareProjects(this.recapView.project(), false, ((ProjectRecapItem) recapItem).project);
      case PROJECT_TOP_SEPARATOR:
        return RecapItem.compareProjects(this.recapView.project(), false, ((ProjectTopSeparatorItem) recapItem).project);
      case PROJECT_BOTTOM_SEPARATOR:
        return RecapItem.compareProjects(this.recapView.project(), true, ((ProjectBottomSeparatorItem) recapItem).project);
      default:
        return 1;
    }
  }

  @Override // java.lang.Object
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast cannot fail because super.equals has already required the same class.
    return this.recapView.equals(((ConfigRecapItem) obj).recapView);
  }

  @Override // java.lang.Object
  public final int hashCode() {
    return ObjectUtils.hash(super.hashCode(), this.recapView.hashCode());
  }
}
