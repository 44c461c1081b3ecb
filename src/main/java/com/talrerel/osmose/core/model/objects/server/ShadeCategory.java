/*
 * Models a node in a tree of shade categories. Each category points up to an optional parent and
 * holds a set of children added after construction. Equality and hashing use the id alone.
 * compareTo keeps equal ids at 0 and otherwise lets the catalog's shade category order decide,
 * falling back to id order. The photo, shade count and children can change after construction, and
 * copy carries all three over. nameWithParents walks up the tree, and childrenWithAllChildren
 * walks down it.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.enums.PhotoStyle;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

public class ShadeCategory implements PhotoableSingle, ItemSorting.Sortable, Serializable, Comparable<ShadeCategory> {

  public static final long CATEGORY_ROOT_ID = -1l;

  private final long id;
  private final String name;
  private final String reference;

  private final long position;
  private final PhotoStyle photoStyle;
  private final Catalog catalog;

  private final Optional<ShadeCategory> parent;
  private Optional<Photo> photo = Optional.absent();

  /**
   * Children.
   */
  private final Set<ShadeCategory> categoryChildren = Sets.newHashSet();

  /**
   * Shades count.
   */
  private Optional<Integer> shadeCount = Optional.absent();

  private SortingOrder cachedSorting;

  public ShadeCategory(ShadeCategoryTempData data) {
    id = data.id;
    name = data.name;
    reference = data.reference;
    catalog = data.catalog;
    parent = data.parent;
    position = data.position;
    photoStyle = data.photoStyle;
  }

  public final ShadeCategory copy() {
    final ShadeCategoryTempData data = new ShadeCategoryTempData();
    data.id = id;
    data.name = name;
    data.reference = reference;
    data.catalog = catalog;
    // The parent reference is shared. The copy gets its own children set holding the same child
    // objects.
    data.parent = parent;
    data.position = position;
    data.photoStyle = photoStyle;

    ShadeCategory category = new ShadeCategory(data);
    category.setPhoto(photo);
    // An absent count stays absent in the copy.
    if (shadeCount.isPresent()) {
      category.setShadeCount(shadeCount.get());
    }
    category.categoryChildren.addAll(categoryChildren);
    return category;
  }

  @Override
  public Optional<Photo> photo() {
    return photo;
  }

  @Override
  public void setPhoto(Optional<Photo> photo) {
    this.photo = photo;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("shadecategory", id());
  }

  public final Optional<ShadeCategory> parent() {
    return parent;
  }

  public PhotoStyle photoStyle(boolean forShades) {
    // Combines the catalog's style, for shades or for categories depending on forShades, with this
    // category's own style. A null own style becomes absent.
    return PhotoStyle.from(
      forShades ? catalog.shadesPhotoStyle() : catalog.shadeCategoriesPhotoStyle(),
      Optional.fromNullable(photoStyle)
    );
  }

  /**
   * @return Category ID.
   */
  public long id() {
    return id;
  }

  /**
   * @return Name.
   */
  public String name() {
    return name;
  }

  /**
   * @return Name with parent categories if any.
   */
  public final String nameWithParents() {
    List<String> list = Lists.newArrayList();
    // Walks from this category up to the root, skipping empty names. An unnamed root above "Paint"
    // and "Matte" gives "Paint/Matte".
    Optional<ShadeCategory> current = Optional.fromNullable(this);
    while (current.isPresent()) {
      if (!current.get().name().isEmpty()) {
        // Inserting at the front puts the root-most name first.
        list.add(0, current.get().name());
      }
      current = current.get().parent();
    }
    return Joiner.on('/').join(list);
  }

  /**
   * @return Reference.
   */
  public String reference() {
    return reference;
  }

  /**
   * @return Children count.
   */
  public final int subcategoriesCount() {
    return categoryChildren.size();
  }

  /**
   * @return Shades count.
   */
  public final Optional<Integer> shadeCount() {
    return shadeCount;
  }

  /**
   * @param shadeCount New shades count.
   */
  public final void setShadeCount(final Integer shadeCount) {
    // A null count sets the value back to absent.
    this.shadeCount = Optional.fromNullable(shadeCount);
  }

  private Set<ShadeCategory> children() {
    return categoryChildren;
  }

  public final Set<ShadeCategory> childrenWithAllChildren() {
    final Set<ShadeCategory> result = Sets.newHashSet();
    // The result includes this category as well as every descendant.
    addShadeCategoryChildren(result, this);
    return result;
  }

  private static void addShadeCategoryChildren(
      final Set<ShadeCategory> categories,
      ShadeCategory category
  ) {
    // Recurses depth first. The set keeps each category once in the result.
    categories.add(category);
    for (final ShadeCategory child : category.children()) {
      addShadeCategoryChildren(categories, child);
    }
  }

  public final void setChildren(Set<ShadeCategory> children) {
    // Adds to the existing children and does not replace them.
    categoryChildren.addAll(children);
  }

  public Catalog catalog() {
    return catalog;
  }

  private SortingOrder sortingOrder() {
    if (cachedSorting == null) {
      // Looked up once from the catalog. If the catalog has no order, NAME_ASC is used.
      cachedSorting = catalog.sorting().shadeCategories;
    }
    return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
  }

  @Override
  public boolean equals(final Object other) {
    return other != null &&
      other.getClass() == ShadeCategory.class &&
      ((ShadeCategory) other).id() == id();
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hash(0, id);
  }

  @Override
  public int compareTo(final ShadeCategory other) {
    // Equal ids give 0. For ids 3 and 7 the id order gives a negative result, which is kept only
    // if the catalog order ties them.
    int result = ObjectUtils.compare(id, other.id);
    if (result != 0) {
      final int tempResult = ItemSorting.compare(this, other, sortingOrder());
      if (tempResult != 0) {
        result = tempResult;
      }
    }
    return result;
  }

  public long position() {
    return position;
  }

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
    return BigDecimal.ZERO;
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  /**
   * Plain carrier for the constructor and copy. parent should be set to an Optional, absent for a
   * root, because nameWithParents and Shade's ancestor walk call methods on it.
   */
  public static class ShadeCategoryTempData {

    public long id;
    public String name;
    public String reference;
    public Catalog catalog;
    public Optional<ShadeCategory> parent;
    public long position;
    public PhotoStyle photoStyle;

  }
}
