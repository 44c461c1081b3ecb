/*
 * Base for recap list entries, each with a fixed kind and a mutable selection flag. Subclasses
 * switch on the other item's kind, so a list mixing all four kinds sorts per project as: top
 * separator, project row, configuration items, bottom separator.
 */
package com.talrerel.osmose.android.runtimeObjects.recap;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.io.Serializable;

public abstract class RecapItem implements Serializable, Comparable<RecapItem> {
  final RecapItemType type;
  /**
   * Public and mutable, starts false, and is left out of equals and hashCode.
   */
  public boolean selected;

  // Never returns 0: on a tie, firstOnTie places this item before the other one.
  protected static int compareProjects(Project project, boolean firstOnTie, Project other) {
    // Example: for equal projects compareTo is 0, which gives -1 with firstOnTie and 1 without it.
    // A positive result gives 1 in both modes.
    int compareTo = project.compareTo(other);
    if (firstOnTie) {
      if (compareTo > 0) {
        return 1;
      }
      return -1;
    } else if (compareTo >= 0) {
      return 1;
    } else {
      return -1;
    }
  }

  public enum RecapItemType {
    CONFIG,
    PROJECT,
    PROJECT_BOTTOM_SEPARATOR,
    PROJECT_TOP_SEPARATOR
  }

  public RecapItem(RecapItemType recapItemType) {
    this.selected = false;
    this.type = recapItemType;
  }

  public final RecapItemType getType() {
    return this.type;
  }

  @Override // java.lang.Object
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass() && this.type.equals(((RecapItem) obj).type);
  }

  @Override // java.lang.Object
  public int hashCode() {
    return ObjectUtils.hash(0, this.type);
  }
}
