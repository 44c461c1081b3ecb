/*
 * Models one catalog category built from a mutable CategoryTempData holder, keeping its catalog,
 * optional parent and a set of child categories that is filled after construction. Identity is the
 * id alone: equals, hashCode and the first step of compareTo all use it. Ordering goes through
 * ItemSorting, using the catalog's category sorting (cached on first use), the parent's children
 * sorting, and the position and name given by the sorting methods.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Strings2;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.category.ParametricEntryPoint;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;

public class Category implements PhotoableSingle, ItemSorting.Sortable, Serializable, Comparable<Category> {

  public static final long CATEGORY_ROOT_ID = -1;

  /**
   * One of only two non-final fields, with cachedSorting; it starts absent and setPhoto replaces
   * it as a whole.
   */
  private Optional<Photo> photo = Optional.absent();
  private final String name;
  private final boolean hasFurnitures, hasCaptures, isMainCategory;
  private final long id, parentId;
  private final Catalog catalog;
  private SortingOrder cachedSorting;
  private final Optional<Category> parent;
  private final long position;
  private final String shortName;
  private final PhotoStyle photoStyle;
  private final String subtitle;
  private final Optional<String> url;
  private final SortingOrder childrenSorting;
  private final ParametricEntryPoint parametricEntryPoint;
  /**
   * A hash set, so children equal by id are kept once. categoryChildren returns this same set, so
   * changes made through that reference reach this category.
   */
  private final Set<Category> categoryChildren = Sets.newHashSet();

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  @Override
  public void setPhoto(final Optional<Photo> photo) {
    this.photo = photo;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    // Identifies this object as type "category" together with its id.
    return new Pair2<>("category", id());
  }

  public Set<Category> categoryChildren() {
    return categoryChildren;
  }

  public void addCategoryChildren(final Collection<Category> children) {
    // Adds to the existing set rather than replacing it; a child whose id is already present is
    // not added again.
    this.categoryChildren.addAll(children);
  }

  public Optional<Category> parent() { return parent; }

  public PhotoStyle photoStyle(  ) {
    // PhotoStyle.from combines the catalog-wide category style with this category's own style,
    // which may be null and is therefore wrapped with fromNullable.
    return PhotoStyle.from(catalog.categoryPhotoStyle(), Optional.fromNullable(photoStyle));
  }

  /**
   * Constructor for a category.
   * @param data {@link CategoryTempData}
   */
  public Category(final CategoryTempData data) {
    // Each holder field is copied into final fields and the holder itself is not kept, so later
    // changes to it do not reach this category; photo and children are set separately.
    this.name = data.name;
    this.id = data.id;
    this.parentId = data.parentId;
    this.hasFurnitures = data.hasFurnitures;
    this.hasCaptures = data.hasCaptures;
    this.isMainCategory = data.isMainCategory;
    this.catalog = data.catalog;
    this.parent = data.parent;
    this.position = data.position;
    this.shortName = data.shortName;
    this.subtitle = data.subtitle;
    this.photoStyle = data.photoStyle;
    this.parametricEntryPoint = data.parametricEntryPoint;
    this.childrenSorting = data.childrenSorting;
    this.url = data.url;
  }

  public boolean hasChildItems() {
    return this.hasFurnitures || this.hasCaptures;
  }

  public boolean hasFurnitures() {
    return this.hasFurnitures;
  }

  public boolean hasCaptures() {
    return this.hasCaptures;
  }

  public long getParentId() {
    return this.parentId;
  }

  public long id() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public boolean isMainCategory() {
    return this.isMainCategory;
  }

  public ParametricEntryPoint parametricEntryPoint() {
    return parametricEntryPoint;
  }

  public SortingOrder childrenSorting() {
    return childrenSorting;
  }

  public Optional<String> url() {
    return this.url;
  }

  public boolean hasUrl() {
    // A present but empty url counts as no url, so this can be false even when url() is present.
    return url.isPresent() && Strings2.isNotEmpty(url.get());
  }

  public Catalog catalog() {
    return this.catalog;
  }

  private SortingOrder sortingOrder() {
    // Reads the catalog's category sorting once. If that is null the cache stays null, the catalog
    // is asked again on the next call, and NAME_ASC is used meanwhile.
    if (this.cachedSorting == null) {
      this.cachedSorting = this.catalog.sorting().categories;
    }
    return this.cachedSorting != null ? this.cachedSorting : SortingOrder.NAME_ASC;
  }

  /*
   * Equals & hash
   */

  @Override
  public boolean equals(final Object obj) {
    // Requires the exact class Category, so a subclass instance never equals a Category; only the
    // ids are compared.
    return obj != null && obj.getClass() == Category.class && ((Category) obj).id() == this.id();
  }

  @Override
  public int hashCode() {
    // Hashes the id alone, which matches equals.
    return ObjectUtils.hash(0, this.id);
  }

  /**
   * Equal ids compare as equal. Otherwise the categories are compared by parent, then by sorting,
   * and by id when those do not tell them apart.
   * @param other other {@link Category}
   * @return the comparison result
   */
  @Override
  public int compareTo(final Category other) {
    // Equal ids skip all sorting and return 0, which agrees with equals.
    int d = ObjectUtils.compare(this.id, other.id);
    if (d != 0) {
      int order;
      // The branch depends only on whether this category has a parent; the other category's parent
      // may be absent and is still passed to the comparison.
      if (this.parent.isPresent()) {
        order = ObjectUtils.compare(this.parent, other.parent);
        if (order == 0) {
          // When the parents compare equal, both the category sorting and the parent's
          // childrenSorting are passed to ItemSorting.
          order = ItemSorting.compare(this, other, this.sortingOrder(), this.parent.get().childrenSorting());
        }
      } else {
        order = ItemSorting.compare(this, other, this.sortingOrder());
      }
      // When sorting ties, d (the id comparison) is returned, so two categories with different ids
      // never compare as 0 and a sorted set keeps both, ordered by id.
      if (order != 0) {
        return order;
      }
    }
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
  public String sortingName() {
    return name;
  }

  @Override
  public BigDecimal sortingPrice() {
    // Categories carry no price or family, so these two sorting keys are the same constant for
    // every category.
    return BigDecimal.ZERO;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  public long getPosition() {
    return position;
  }

  public String getShortName() {
    return shortName;
  }

  public String getSubtitle() {
    return subtitle;
  }

  /**
   * Mutable holder filled field by field and then passed to the constructor; any field left unset
   * keeps its Java default of null, 0 or false.
   */
  public static class CategoryTempData {
    public String name;
    public long id;
    public long parentId;
    public boolean hasFurnitures;
    public boolean hasCaptures;
    public boolean isMainCategory;
    public Catalog catalog;
    public Optional<Category> parent;
    public long position;
    public String shortName;
    public String subtitle;
    public PhotoStyle photoStyle;
    public ParametricEntryPoint parametricEntryPoint;
    public SortingOrder childrenSorting;
    public Optional<String> url;
  }
}
