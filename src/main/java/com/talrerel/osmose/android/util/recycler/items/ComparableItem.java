/*
 * An expandable header item whose ordering, equality and hash all come from its RAW content. Its
 * type is always OTHER.
 */
package com.talrerel.osmose.android.util.recycler.items;

import com.talrerel.osmose.core.utils.ObjectUtils;

/**
 * An abstract base class for Comparable items. The content passed is the comparison value between
 * different ComparableItem.
 *
 * @param <VH> the type of ViewHolder
 */
public abstract class ComparableItem<
		RAW extends Comparable<RAW>,
		VH extends eu.davidea.viewholders.ExpandableViewHolder,
		S extends SectionableItem>
		extends eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem
		implements RecyclerItem {

	protected ComparableItem(final RAW content) {
		this.content = content;
	}

	@Override
	public int compareTo(final Object o) {
		// Raw casts. A non-RecyclerItem argument throws ClassCastException here, and content of
		// another type fails inside RAW's compareTo.
		RecyclerItem that = (RecyclerItem) o;
		return content.compareTo((RAW) that.content());
	}

	private final RAW content;

	@Override
	public final RAW content() {
		return content;
	}

	@Override
	public ItemType type() {
		return ItemType.OTHER;
	}

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			final ComparableItem<RAW, VH, S> that = (ComparableItem<RAW, VH, S>) other;
			// Only the content is compared, so two items with equal content are equal whatever
			// their subclass.
			return ObjectUtils.equal(content, that.content);
		} catch (final Exception ignored) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Requires non-null content.
		return content.hashCode();
	}

}
