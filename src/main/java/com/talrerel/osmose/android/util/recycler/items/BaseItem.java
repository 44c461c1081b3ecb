/*
 * A base for adapter items that are either a spacer header or footer of fixed height, or a content
 * item that wraps a RAW value. The item type selects the shared header or footer layout or
 * getLayoutResInternal, the empty or the full view holder factory, and binding that only sets the
 * height or delegates to bindViewHolderInternal. compareTo puts headers first and footers last and
 * orders content items by their RAW values. Dragging and swiping are switched off for every item.
 */
package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;
import android.view.ViewGroup;


import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.util.List;

/**
 * An abstract base class for collection items.
 *
 * @param <RAW> the type of the raw items
 * @param <VH> the type of the view holders
 */
public abstract class BaseItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.FlexibleViewHolder>
		extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH>
		implements RecyclerItem<RAW, VH> {

	/** Constructs a header or footer item with a given height. */
	public BaseItem(boolean isFooter, final int height) {
		// Header and footer items carry null content, which is safe because compareTo reads
		// content only for OTHER items.
		this(isFooter ? ItemType.FOOTER : ItemType.HEADER, null, height);
	}

	protected BaseItem(final RAW content) {
		// Content items have height 0, so equals and hashCode then depend on type and content
		// alone.
		this(ItemType.OTHER, content, 0);
	}

	private BaseItem(final ItemType type, final RAW content, final int height) {
		this.type = type;
		this.content = content;
		this.specialItemHeight = height;
		setDraggable(false);
		setSwipeable(false);
	}

	private final RAW content;

	@Override
	public final RAW content() {
		return this.content;
	}

	private final ItemType type;

	@Override
	public ItemType type() {
		return this.type;
	}

	@Override
	public final int getLayoutRes() {
		switch (this.type) {
			case HEADER: return R.layout.utils_list_header;
			case FOOTER: return R.layout.utils_list_footer;
			default: return this.getLayoutResInternal();
		}
	}

	protected abstract int getLayoutResInternal();

	/**
	 * Assigned to LayoutParams.height when a header or footer is bound, so it is in pixels.
	 */
	private final int specialItemHeight;

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			final BaseItem<RAW, VH> that = (BaseItem<RAW, VH>) other;
			return ObjectUtils.equal(type, that.type) &&
						 ObjectUtils.equal(content, that.content) &&
						 ObjectUtils.equal(specialItemHeight, that.specialItemHeight);
		} catch (final ClassCastException ignored) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds type, content and height in the same order that equals compares them, so equal
		// items hash alike.
		return ObjectUtils.hash(
				ObjectUtils.hash(
						ObjectUtils.hash(0, type),
						content
				),
				specialItemHeight
		);
	}

	@Override
	public int compareTo(final RecyclerItem<RAW, VH> that) {
		// Two headers or two footers compare as 0. Two content items compare by RAW, which
		// requires non-null content.
		if (type == that.type()) {
			if (type == ItemType.OTHER) {
				return content.compareTo(that.content());
			}
			return 0;
		}
		// A different type on one side decides the order. For example, HEADER against OTHER gives
		// -1, and OTHER against FOOTER reaches the last check and gives -1.
		if (type == ItemType.HEADER) {
			return -1;
		}
		if (type == ItemType.FOOTER) {
			return 1;
		}
		if (that.type() == ItemType.HEADER) {
			return 1;
		}
		if (that.type() == ItemType.FOOTER) {
			return -1;
		}
		return 0;
	}

	@Override
	public VH createViewHolder(
			final View view, final eu.davidea.flexibleadapter.FlexibleAdapter adapter
	) {
		switch (type) {
			case HEADER:
			case FOOTER:
				// Headers and footers get the empty holder, whose view comes from the shared
				// header or footer layout.
				return createEmptyViewHolderInternal(adapter, view);
			default:
				return createViewHolderInternal(adapter, view);
		}
	}

	protected abstract VH createViewHolderInternal(
			final eu.davidea.flexibleadapter.FlexibleAdapter adapter, View view
	);

	@Override
	@SuppressWarnings("unchecked")
	public void bindViewHolder(
			final eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter,
			final VH viewHolder, final int position, final List<Object> list
	) {
		switch (type) {
			case HEADER:
			case FOOTER: {
				final ViewGroup.LayoutParams layoutParams =
						viewHolder.itemView.getLayoutParams();
				// Requires the inflated item view to already have layout params. The same params
				// object is changed and set back so that a new layout is requested.
				layoutParams.height = specialItemHeight;
				viewHolder.itemView.setLayoutParams(layoutParams);
			} break;
			default:
				this.bindViewHolderInternal(adapter, viewHolder, position, list);
		}
	}

	protected abstract void bindViewHolderInternal(
			final eu.davidea.flexibleadapter.FlexibleAdapter adapter, final VH holder, final int position,
			final List payloads
	);

	protected abstract VH createEmptyViewHolderInternal(
			eu.davidea.flexibleadapter.FlexibleAdapter adapter, View view
	);
}
