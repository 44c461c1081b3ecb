/*
 * A header-capable adapter item that is always a content item. Ordering, equality and hash come
 * from its RAW content.
 */
package com.talrerel.osmose.android.util.recycler.items;

import com.talrerel.osmose.core.utils.ObjectUtils;

/**
 * An abstract base class for collection items.
 *
 * @param <RAW> the type of the raw item
 * @param <VH> the type of the view holders
 */
@SuppressWarnings({"NullableProblems", "unused"})
public abstract class SimpleItem<
		RAW extends Comparable<RAW>,
		VH extends eu.davidea.viewholders.FlexibleViewHolder>
		extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<VH>
		implements RecyclerItem<RAW, VH> {

	protected SimpleItem(final RAW content) {
		this.content = content;
	}

	@Override
	public int compareTo(final RecyclerItem<RAW, VH> that) {
		// Only content is compared, so the argument's type is ignored and both contents must be
		// non-null.
		return content.compareTo(that.content());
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
			// Accepts any RecyclerItem, not only SimpleItem, and treats it as equal when its type
			// is OTHER and its content is equal.
			if (!(other instanceof RecyclerItem)) {
				return false;
			}
			RecyclerItem that = (RecyclerItem) other;
			return ObjectUtils.equal(this.type(), that.type()) &&
						 ObjectUtils.equal(content, that.content());
		} catch (final Exception ignored) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Hashing content alone agrees with equals, because equal items must have equal content.
		return content.hashCode();
	}

}
