/*
 * Turns a list of configuration view items into ordered cart rows for display. Each row gets a
 * position starting at 1 and either wraps a view item or is an EMPTY spacer. fromConfiguration
 * builds rows from a project recap with spacers, and fromTopBanner builds them from a banner recap
 * without spacers. Both go through buildRows.
 */
package com.talrerel.osmose.android.runtimeObjects;

import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem;
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Equality and hash use type, position and item, while ordering uses position alone.
 */
public class CartRow implements Serializable, Comparable {
  private final int position;
  private _ConfigurationViewItem item;
  private final RowType type;

  public static enum RowType {
    CART_ITEM,
    EMPTY
  }

  @Override
  public int compareTo(Object obj) {
    // Sorts ascending by position. The argument must be a CartRow, or the cast throws
    // ClassCastException.
    return Integer.compare(this.position, ((CartRow) obj).position);
  }

  public static List<CartRow> fromConfiguration(Configuration configuration, Project project) {
    return buildRows(ProjectRecapView.classicUsage(configuration, project).getItems(), true);
  }

  public static List<CartRow> fromTopBanner(TopBannerRecap topBannerRecap) {
    return buildRows(topBannerRecap.items, false);
  }

  // With spacers, an empty row is inserted before each header and at the end of the list.
  private static List<CartRow> buildRows(List<_ConfigurationViewItem> list, boolean withSpacers) {
    List rows = Lists.newArrayList();
    // Sorts the passed list in place first, so rows follow the items' own natural order.
    Collections.sort(list);
    // Each added row increments this counter first, so positions start at 1 and rise by one per
    // row, spacers included. For example, with spacers, [SHADE_HEADER, SHADE, SHADE] gives EMPTY
    // at 1, the header at 2, the shades at 3 and 4, and the closing EMPTY at 5. Without spacers
    // the same items get 1, 2 and 3.
    int i = 0;
    for (_ConfigurationViewItem viewItem : list) {
      switch (viewItem.getType()) {
        // Plain item types get a single row and no spacer.
        case ACCESSORY:
        case SHADE:
        case SHADE_CATEGORY:
        case SHADE_CATEGORY_CHOOSER:
          i++;
          rows.add(new CartRow(i, viewItem));
          break;
        // FURNITURE is handled like the two header types, so it also gets a spacer before it.
        case FURNITURE:
        case ACCESSORY_HEADER:
        case SHADE_HEADER:
          if (withSpacers) {
            i++;
            rows.add(new CartRow(i, RowType.EMPTY));
          }
          i++;
          rows.add(new CartRow(i, viewItem));
          break;
        default:
          throw new IllegalArgumentException("Unknown cart item type");
      }
    }
    if (withSpacers) {
      i++;
      rows.add(new CartRow(i, RowType.EMPTY));
    }
    Collections.sort(rows);
    return rows;
  }

  /**
   * Leaves item null, so EMPTY rows return null from getItem.
   */
  private CartRow(int i, RowType rowType) {
    this.position = i;
    this.type = rowType;
  }

  private CartRow(int i, _ConfigurationViewItem viewItem) {
    this(i, RowType.CART_ITEM);
    this.item = viewItem;
  }

  public final RowType getType() {
    return this.type;
  }

  @Nullable
  public final _ConfigurationViewItem getItem() {
    return this.item;
  }

  @Override // java.lang.Object
  public boolean equals(Object obj) {
    if (obj != null && obj.getClass() == CartRow.class) {
      CartRow cartRow = (CartRow) obj;
      if (this.type.equals(cartRow.type) && this.position == cartRow.position) {
        _ConfigurationViewItem ownItem = this.item;
        if (ownItem == null) {
          if (cartRow.item == null) {
            return true;
          }
        } else if (ownItem.equals(cartRow.item)) {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  @Override // java.lang.Object
  public int hashCode() {
    int hashCode = ((this.type.hashCode() * 31) + this.position) * 31;
    _ConfigurationViewItem ownItem = this.item;
    return hashCode + (ownItem == null ? 0 : ownItem.hashCode());
  }
}
