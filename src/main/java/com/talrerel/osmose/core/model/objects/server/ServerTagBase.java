/*
 * Holds the catalog and type shared by single tags and tag groups. equals, hashCode and compareTo
 * are all defined through the simpleCompareTo and hashCodeInternal hooks. compareTo calls
 * simpleCompareTo first. When that is non-zero, the catalog's tag sorting order is applied through
 * ItemSorting.compare, which replaces the result unless it also returns 0.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;

/**
 * {@link ServerTag} base class to share code between {@link ServerTag} and {@link ServerTag.ServerTags}.
 */
public abstract class ServerTagBase
  implements ItemSorting.Sortable, Comparable<ServerTagBase> {

  private final Catalog catalog;
  private final ServerTagType type;

  /**
   * Looked up from the catalog on first use, then reused.
   */
  private SortingOrder cachedSorting;

  /**
   * Constructor.
   *
   * @param catalog Catalog.
   * @param type Type.
   */
  public ServerTagBase(final Catalog catalog, final ServerTagType type) {
    this.catalog = catalog;
    this.type = type;
  }

  public final Catalog catalog() {
    return catalog;
  }

  public final ServerTagType type() {
    return type;
  }

  private SortingOrder sortingOrder() {
    if (cachedSorting == null) {
      cachedSorting = catalog.sorting().tags;
    }
    // If the catalog has no tag order, the lookup is repeated on each call and NAME_ASC is used.
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  @Override
  public final boolean equals(final Object other) {
    // Equality needs the exact same class and a simpleCompareTo of 0, so a tag and a group are
    // never equal.
    if (
      other == null || other.getClass() != getClass() ||
        simpleCompareTo((ServerTagBase) other) != 0
    ) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return hashCodeInternal();
  }

  @Override
  public int compareTo(final ServerTagBase other) {
    int result = simpleCompareTo(other);
    if (result != 0) {
      // Runs only when simpleCompareTo has already separated the two. A tie there stays 0, which
      // keeps compareTo in line with equals.
      final int tempResult = ItemSorting.compare(this, other, sortingOrder());
      if (tempResult != 0) {
        result = tempResult;
      }
    }
    return result;
  }

  @Override
  public BigDecimal sortingPrice() {
    // Tags carry no price for sorting.
    return BigDecimal.ZERO;
  }

  protected abstract int hashCodeInternal();

  protected abstract int simpleCompareTo(ServerTagBase other);

  /**
   * Type.
   */
  public enum ServerTagType {
    CATEGORIZED,
    SIMPLE,
  }
}
