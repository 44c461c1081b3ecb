/*
 * Models catalog tags whose name may hold a category before the first slash, as in "Color/Red".
 * ServerTag is a single tag. ServerTags groups the tags that share one category, taken from the
 * first tag it was built with. Both fill in ServerTagBase's hooks: simpleCompareTo drives equals
 * and compareTo, and hashCodeInternal drives hashCode. In mixed comparisons a ServerTags sorts
 * before a ServerTag, because ServerTag returns 1 and ServerTags returns -1 against other classes.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.Tag;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.util.List;

public class ServerTag extends ServerTagBase implements Tag {

  private final long id;
  private final String name;
  private final int position;

  /**
   * Constructor.
   *
   * @param id Tag ID.
   * @param name Tag name.
   * @param catalog Related catalog.
   * @param position Tag position.
   */
  public ServerTag(final long id, final String name, final Catalog catalog, final int position) {
    super(catalog, ServerTagType.SIMPLE);
    this.id = id;
    this.name = name;
    this.position = position;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  public int position() {
    return position;
  }

  public boolean isCategorized() {
    // Checks for a non-null name that contains at least one slash, so "Color/Red" is categorized
    // and "Red" is not.
    return name != null && name.contains("/");
  }

  public String categoryOrName() {
    if (isCategorized()) {
      // Cuts at the first slash only: "Color/Red" gives "Color", and "a/b/c" gives "a".
      return name.substring(0, name.indexOf('/'));
    }
    return name == null ? "" : name;
  }

  public String nameWhenCategorized() {
    if (isCategorized()) {
      // Takes everything after the first slash: "a/b/c" gives "b/c", and "Color/" gives an empty
      // string.
      return name.substring(
        Math.min(name.indexOf('/') + 1, name.length()),
        name.length()
      );
    }
    return name == null ? "" : name;
  }

  public String displayableFullName() {
    if (isCategorized()) {
      // Replaces every slash, so "a/b/c" becomes "a : b : c".
      return name.replaceAll("/", " : ");
    }
    return name == null ? "" : name;
  }

  @Override
  protected int simpleCompareTo(final ServerTagBase other) {
    if (other.getClass().equals(getClass())) {
      // Two ServerTags compare by the text after the slash, so "Color/Red" and "Size/Red" compare
      // as 0 here.
      return ObjectUtils.compare(sortingName(), other.sortingName());
    }
    // A ServerTag sorts after any other ServerTagBase subclass.
    return 1;
  }

  @Override
  protected int hashCodeInternal() {
    // The hash depends on the id alone.
    return ObjectUtils.hash(0, id);
  }

  @Override
  public String toString() {
    if (isCategorized()) {
      // The category prefix is dropped, so "Color/Red" prints as "Red".
      return nameWhenCategorized();
    }
    return name();
  }

  @Override
  public long sortingPosition() {
    return position;
  }

  @Override
  public String sortingName() {
    return nameWhenCategorized();
  }

  @Override
  public String sortingFamily() {
    return "";
  }

  public static class ServerTags extends ServerTagBase {

    /**
     * Never empty: the constructor adds the first tag.
     */
    private final List<ServerTag> tags = Lists.newArrayList();
    private final String category;

    public ServerTags(final ServerTag tag) {
      super(tag.catalog(), ServerTagType.CATEGORIZED);
      // An uncategorized first tag uses its whole name as the category.
      category = tag.categoryOrName();
      tags.add(tag);
    }

    /**
     * Adds a tag if they belong to the same category.
     *
     * @param tag Tag.
     */
    public final void add(final ServerTag tag) {
      // Rejects a tag whose category differs from the group's, with an IllegalArgumentException
      // that names both categories.
      if (!tag.categoryOrName().equals(category)) {
        throw new IllegalArgumentException(
          "Trying to add a tag with a different category ! Category is " +
            tag.categoryOrName() +
            ", should be : " +
            category
        );
      }
      tags.add(tag);
    }

    public final String category() {
      return category;
    }

    public final List<ServerTag> tags() {
      // Returns the list itself, so changes a caller makes show up in this group.
      return tags;
    }

    @Override
    public long sortingPosition() {
      // Finds the lowest position, using MIN_VALUE as an "unset" marker. For positions 5, 2 and 9
      // the result is 2.
      int result = Integer.MIN_VALUE;
      for (final ServerTag tag : tags) {
        if (tag.position() < result || result == Integer.MIN_VALUE) {
          result = tag.position();
        }
      }
      return result;
    }

    @Override
    public String sortingName() {
      return category;
    }

    @Override
    protected int simpleCompareTo(final ServerTagBase other) {
      if (other.getClass().equals(getClass())) {
        return ObjectUtils.compare(sortingName(), other.sortingName());
      }
      // A group sorts before any other ServerTagBase subclass.
      return -1;
    }

    @Override
    protected int hashCodeInternal() {
      // Combines the category hash with the hash of the whole tag list.
      return ObjectUtils.hash(ObjectUtils.hash(0, category), tags);
    }

    @Override
    public String sortingFamily() {
      return "";
    }
  }
}
