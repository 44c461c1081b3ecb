/*
 * Holds the mutable state of a shade search: the tag ids selected in each group, the search text,
 * the section and the categories. addTag and removeTag keep the per-group map free of empty sets,
 * which isActive and selectedTagIds rely on. simplifiedOutput takes a snapshot into
 * ShadeSearchOutput, whose getters filter categories and answer section and tag queries. reset
 * clears everything, while resetUserValues keeps the section and categories.
 */
package com.talrerel.osmose.core.model.objects.runtime.search.shades;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShadeSearch implements Serializable {
  /** Currently selected categories. */
  private List<Long> categoryIds;
  /** The selected search tags for each search group. */
  private final Map<Long, Set<Long>> selectedSearchTagIds = Maps.newHashMap();
  /** The current search string. */
  private Optional<String> currentSearchString = Optional.absent();
  /** The current section number. */
  private Optional<Long> sectionNumber = Optional.absent();

  /**
   * Category id that marks items without a category; it is handed on to every output so
   * onlyItemsWithoutCategories can test for it.
   */
  private final long otherShadeCategoryId;

  public ShadeSearch(long otherShadeCategoryId) {
    this.otherShadeCategoryId = otherShadeCategoryId;
  }

  public final void setSectionAndCategory(long sectionId, long shadeCategoryId) {
    // This replaces any earlier categories with a single one. Until it is called, categoryIds
    // stays null and the output has no categories.
    categoryIds = Lists.newArrayList(shadeCategoryId);
    sectionNumber = Optional.of(sectionId);
  }

  /**
   * Returns a fresh list, which is empty when the group has no selection.
   */
  public List<Long> selectedTagIdsForGroup(long groupId) {
    List<Long> ids = Lists.newArrayList();
    Set<Long> selected = selectedSearchTagIds.get(groupId);
    if (selected != null) {
      ids.addAll(selected);
    }
    return ids;
  }

  /**
   * Produces one inner list per group, following HashMap order, so [[1, 2], [3]] may come out in
   * either group order. It returns absent instead of an empty list when nothing is selected.
   */
  public Optional<List<List<Long>>> selectedTagIds() {
    List<List<Long>> ret = Lists.newArrayList();
    for (Map.Entry<Long, Set<Long>> entry : selectedSearchTagIds.entrySet()) {
      if (!entry.getValue().isEmpty()) {
        ret.add(Lists.newArrayList(entry.getValue()));
      }
    }
    if (ret.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(ret);
  }

  public Optional<String> currentSearchString() {
    return currentSearchString;
  }

  /**
   * The group's set is created on the first tag, and adding a duplicate tag changes nothing.
   */
  public void addTag(long superGroupId, long tagId) {
    Set<Long> tags = selectedSearchTagIds.get(superGroupId);
    if (tags == null) {
      tags = Sets.newHashSet();
      selectedSearchTagIds.put(superGroupId, tags);
    }
    tags.add(tagId);
  }

  public void removeTag(long superGroupId, long tagId) {
    Set<Long> tags = selectedSearchTagIds.get(superGroupId);
    if (tags != null) {
      tags.remove(tagId);
      // Dropping the emptied group keeps isActive from reporting a search that has no tags left.
      if (tags.isEmpty()) {
        selectedSearchTagIds.remove(superGroupId);
      }
    }
  }

  public void setSearchString(Optional<String> searchString) {
    currentSearchString = searchString;
  }

  /**
   * The tag lists are copies, but the category list is passed as is.
   */
  public final ShadeSearchOutput simplifiedOutput() {
    final ShadeSearchOutput s = new ShadeSearchOutput(otherShadeCategoryId);
    s.tagIds = selectedTagIds();
    s.text = currentSearchString();
    s.setCategoryIds(categoryIds);
    s.sectionNumber = sectionNumber;
    return s;
  }

  public void reset() {
    resetUserValues();
    sectionNumber = Optional.absent();
    categoryIds = null;
  }

  public void resetUserValues() {
    selectedSearchTagIds.clear();
    currentSearchString = Optional.absent();
  }

  /**
   * A present but empty search string does not make the search active.
   */
  public boolean isActive() {
    return !selectedSearchTagIds.isEmpty()
          || (currentSearchString.isPresent() && !currentSearchString.get().isEmpty());
  }

  /**
   * Simplified output from {@link ShadeSearch}. Mainly for serialization.
   */
  public static class ShadeSearchOutput implements Serializable {
    private List<Long> categoryIds;
    private List<Long> categoryIdsWithFakes;
    private List<Long> shadeCategories;
    private Optional<List<List<Long>>> tagIds = Optional.absent();
    private Optional<String> text = Optional.absent();
    private Optional<Long> sectionNumber = Optional.absent();

    private final long otherShadeCategoryId;

    public ShadeSearchOutput(long otherShadeCategoryId) {
      this.otherShadeCategoryId = otherShadeCategoryId;
    }

    /**
     * Long.MIN_VALUE stands in for the other-category id here.
     */
    public static ShadeSearchOutput empty() {
      return new ShadeSearchOutput(Long.MIN_VALUE);
    }

    /**
     * Optional.get throws IllegalStateException when the value is absent, so callers check hasTags
     * first; the same holds for text and hasText.
     */
    public final List<List<Long>> tags() {
      return tagIds.get();
    }

    public final boolean hasTags() {
      return tagIds.isPresent() && !tagIds.get().isEmpty();
    }

    public final String text() {
      return text.get();
    }

    public final boolean hasText() {
      return text.isPresent() && !text.get().isEmpty();
    }

    /**
     * The raw list is kept as given, including fakes. For [3, -1, null, 8], categoryIds becomes
     * [3, 8].
     */
    public final void setCategoryIds(List<Long> ids) {
      categoryIdsWithFakes = ids;
      if (ids == null) {
        return;
      }
      // categoryIds stays null when no id is positive, which hasCategories(true) treats as having
      // no categories.
      for (Long id : ids) {
        if (id != null && id > 0) {
          if (categoryIds == null) {
            categoryIds = new ArrayList<>();
          }
          categoryIds.add(id);
        }
      }
    }

    public final List<Long> categoryIds(boolean withoutFakes) {
      return withoutFakes ? this.categoryIds : this.categoryIdsWithFakes;
    }

    public final boolean hasCategories(boolean withoutFakes) {
      return withoutFakes ? this.categoryIds != null && !this.categoryIds.isEmpty() :
              this.categoryIdsWithFakes != null && !this.categoryIdsWithFakes.isEmpty();
    }

    /**
     * This tests the raw list, because the other-category id may be a fake that the filtered list
     * drops.
     */
    public final boolean onlyItemsWithoutCategories() {
      return this.categoryIdsWithFakes != null
             && this.categoryIdsWithFakes.contains(this.otherShadeCategoryId);
    }

    /**
     * An absent section matches every section.
     */
    public final boolean matchesSection(long section) {
      return !sectionNumber.isPresent() || sectionNumber.get() == section;
    }
  }
}
