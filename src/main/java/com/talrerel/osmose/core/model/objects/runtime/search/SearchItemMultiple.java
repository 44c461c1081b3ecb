package com.talrerel.osmose.core.model.objects.runtime.search;

import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.ServerTag;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A search item that contains several selectable choices with variables to keep in mind the list of
 * the selected items
 */
public class SearchItemMultiple extends SearchItem {
  /** List of possible choices and if a choice is selected or not */
  private final SortedMap<ServerTag, Boolean> choices = new TreeMap<>();
  /** The display elements of this multiple item. */
  private final TreeSet<SearchItemMultipleSubItem> subItems = Sets.newTreeSet();
  /** Is the item expanded or not? */
  private boolean isExpanded;
  /** Default tag: selected when no other choice is selected */
  private final ServerTag defaultTag;

  public SearchItemMultiple(Catalog catalog, String defaultTagName, String name, int pos) {
    super(SearchItemType.MULTIPLE, pos, name);
    // The default tag gets the lowest possible id and order, so it sorts first and is the only
    // choice with a negative id; reset and the counters rely on that sign.
    this.defaultTag = new ServerTag(Long.MIN_VALUE, defaultTagName, catalog, Integer.MIN_VALUE);
    choices.put(defaultTag, Boolean.TRUE);
    // The default sub-item takes the position right after the item itself; added choices follow
    // it.
    subItems.add(new SearchItemMultipleSubItem(this, defaultTag, pos + 1, true));
  }

  /** Reset the selection of the item. Except the default tag, everything is set to false. */
  @Override
  public void reset() {
    for (final Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
      // Only the negative-id default tag stays selected after a reset.
      entry.setValue(entry.getKey().id() < 0L);
    }
  }

  /**
   * Is the item expanded?
   *
   * @return True if the item is expanded, false otherwise.
   */
  public boolean isExpanded() {
    return isExpanded;
  }

  /**
   * Sets the item expanded state.
   *
   * @param expanded New expanded state.
   */
  public void setExpanded(boolean expanded) {
    this.isExpanded = expanded;
  }

  /**
   * Add new choices to this search item.
   *
   * @param items The list of server tags to add.
   */
  public void addChoices(List<ServerTag> items) {
    // Numbering continues after the existing sub-items, so repeated calls keep positions
    // increasing.
    long pos = position + subItems.size() + 1; // NOSONAR

    for (ServerTag item : items) {
      // A tag added again is reset to unselected.
      choices.put(item, Boolean.FALSE);
      subItems.add(new SearchItemMultipleSubItem(this, item, pos));
      pos++;
    }
  }

  /**
   * Returns the selectable server tags of this multiple search item.
   *
   * @return the server tags.
   */
  public Map<ServerTag, Boolean> choices() {
    return choices;
  }

  /**
   * Returns the display elements of this multiple item.
   *
   * @return {@link SearchItemMultipleSubItem} the list of elements.
   */
  public Set<SearchItemMultipleSubItem> subItems() {
    return subItems;
  }

  /**
   * Returns how many items are selected.
   *
   * @return int the count.
   */
  public int selectedItemsCount() {
    int count = 0;
    for (final Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
      // The default tag is excluded, so the count reflects only real choices.
      if ((entry.getKey().id() >= 0L) && entry.getValue()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Select or unselect a server tag in this item.
   *
   * @param tag The server tag.
   * @param isSelected Is the tag selected or not?
   */
  public void setSelected(ServerTag tag, boolean isSelected, ShadeSearch search) {
    // Selecting the default tag clears every real choice and removes each one from the search;
    // unselecting it changes nothing in the search.
    if (tag.id() < 0) {
      if (isSelected) {
        for (final Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
          if ((entry.getKey().id() >= 0L) && entry.getValue()) {
            entry.setValue(Boolean.FALSE);
            search.removeTag(position, entry.getKey().id());
          }
        }
      }
    } else {
      if (isSelected) {
        search.addTag(position, tag.id());
      } else {
        search.removeTag(position, tag.id());
      }
    }

    // Tags not offered by this item update the search but are never added to the choices.
    if (choices.containsKey(tag)) {
      choices.put(tag, isSelected);
    }
    // The default tag is selected exactly when no real choice is, whatever was asked for it.
    choices.put(defaultTag, selectedItemsCount() <= 0);
  }

  /**
   * Load the old selection.
   *
   * @param selection The list of selected tags' ids.
   */
  public void loadSelection(List<Long> selection) {
    for (final Map.Entry<ServerTag, Boolean> entry : choices.entrySet()) {
      if (entry.getKey().id() >= 0L) {
        // Only real tags are restored; the default follows from the count below.
        entry.setValue(selection.contains(entry.getKey().id()));
      }
    }
    choices.put(defaultTag, selectedItemsCount() <= 0);
  }

  /**
   * Returns if a subitem is selected or not.
   *
   * @param subItem The subitem.
   * @return True if the item is selected, false otherwise.
   */
  public boolean isSelected(SearchItemMultipleSubItem subItem) {
    // Throws NullPointerException if the sub-item's tag is not a choice of this item.
    return choices.get(subItem.tag());
  }
}
