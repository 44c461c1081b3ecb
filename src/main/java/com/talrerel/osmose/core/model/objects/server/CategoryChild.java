/*
 * Abstract base for items placed under a category, holding the id, name, position, catalog and
 * optional parent taken from a CategoryChildTempData holder. Subclasses supply the type, the
 * display name, the main photo and which ItemSorting order applies; this class resolves that order
 * once per instance and uses it in compareTo. Equality is fixed here as same runtime class plus
 * same id, with equalsInternal as the subclass hook. prepareForCopy writes the shared fields back
 * into a holder so a copy can be built.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;

/**
 * Base class for anything that can be a child of a category.
 */
public abstract class CategoryChild implements ItemSorting.Sortable, Serializable, Comparable<CategoryChild> {

  private final ChildType type;
  private final long id;
  private final Catalog catalog;
  private final Optional<Category> parent;
  protected final String name;
  /**
   * Set only by disableParentSorting and never cleared; when set, compareTo ignores the parent's
   * childrenSorting.
   */
  private boolean disableParentSorting;

  private SortingOrder cachedSorting;
  private final long position;

  public final ChildType type() {
    return this.type;
  }

  public final long id() {
    return this.id;
  }

  public final Catalog catalog() {
    return this.catalog;
  }

  public final Optional<Category> parent() {
    return this.parent;
  }

  public final void disableParentSorting() {
    this.disableParentSorting = true;
  }

  protected CategoryChild(final ChildType type, final CategoryChildTempData data) {
    this.type = type;
    this.id = data.id;
    this.name = data.name;
    this.position = data.position;
    this.catalog = data.catalog;
    this.parent = data.parent;
  }

  /**
   * Only the shared fields are written. Type and the parent-sorting flag are not, so a copy built
   * from this holder starts with parent sorting enabled.
   */
  protected void prepareForCopy(final CategoryChildTempData data) {
    data.id = this.id;
    data.name = this.name;
    data.position = this.position;
    data.parent = this.parent;
    data.catalog = this.catalog;
  }

  // SORTING

  protected abstract SortingOrder sortingOrder(ItemSorting itemSorting);

  private SortingOrder sortingOrderInternal() {
    // Caches the subclass's choice. A null result is asked for again on the next call, and
    // NAME_ASC is used in the meantime.
    if (this.cachedSorting == null) {
      this.cachedSorting = this.sortingOrder(this.catalog.sorting());
    }
    return this.cachedSorting != null ? this.cachedSorting : SortingOrder.NAME_ASC;
  }

  public abstract String name();

  @Override
  public String toString() {
    return this.name;
  }

  /*
   * Equals & hash
   */

  @Override
  public final boolean equals(final Object _other) {
    if (_other == null) {
      return false;
    }
    // Compares exact runtime classes, so two different subclasses with the same id are never
    // equal.
    if (_other.getClass() != getClass()) {
      return false;
    }
    final CategoryChild other = (CategoryChild) _other;
    if (!ObjectUtils.equal(this.id, other.id)) {
      return false;
    }
    // The default hook returns true; a subclass can add field checks, but they run only after the
    // ids already match.
    return this.equalsInternal(other);
  }

  protected boolean equalsInternal(final CategoryChild _other) {
    return true;
  }

  @Override
  public final int hashCode() {
    return ObjectUtils.hash(ObjectUtils.hash(0, this.type), this.id);
  }

  @Override
  public int compareTo(final CategoryChild other) {
    int d;
    d = ObjectUtils.compare(this.id, other.id);
    // Type is compared only when ids tie, so d is 0 only when both id and type match, and in that
    // case no sorting is attempted.
    if (d == 0) {
      d = ObjectUtils.compare(this.type, other.type);
    }
    if (d != 0) {
      SortingOrder order = this.sortingOrderInternal();
      if (!order.equals(other.sortingOrderInternal())) {
        // When the orders differ but the type is the same, this object's order is used anyway.
        if (this.type.equals(other.type)) {
          // same type
        } else {
          // When both the orders and the types differ, sorting is dropped and the result is the
          // type comparison.
          order = null;
          d = ObjectUtils.compare(this.type, other.type);
        }
      }
      if (order != null) {
        // continue to compare
        final int sortingComparison;
        // The parent's childrenSorting is added only if this object has a parent and parent
        // sorting has not been disabled on it.
        if (this.disableParentSorting || !this.parent.isPresent()) {
          sortingComparison = ItemSorting.compare(this, other, order);
        } else {
          sortingComparison = ItemSorting.compare(this, other, order, this.parent.get().childrenSorting());
        }
        if (sortingComparison != 0) {
          return sortingComparison;
        }
      }
    }
    // Fallback when sorting ties: the id comparison, or the type comparison if the ids match, so
    // distinct children never compare as 0.
    return d;
  }

  /*
   * SORTING
   */

  @Override
  public long sortingPosition() {
    return position;
  }

  @Override
  public final String sortingName() {
    // Uses the abstract name() rather than the name field, so each subclass decides the name it is
    // sorted by.
    return this.name();
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  /**
   * @return the main photo, if any.
   */
  public abstract Optional<String> mainPhoto();

  /**
   * Temporary data to pass to {@link CategoryChild} subclasses constructors.
   */
  public abstract static class CategoryChildTempData {
    public long id;
    public String name;
    public long position;
    public Optional<Category> parent;
    public Catalog catalog;

    /**
     * Sets all values to a predefined empty state.
     */
    public void initAsEmpty() {
      // Empty state: id -1, empty name, no parent, and a new empty Catalog built from its own
      // emptied holder on every call.
      this.id = -1L;
      this.name = "";
      this.position = 0;
      this.parent = Optional.absent();
      final Catalog.CatalogTempData c = new Catalog.CatalogTempData();
      c.initAsEmpty();
      this.catalog = new Catalog(c);
    }
  }

}
