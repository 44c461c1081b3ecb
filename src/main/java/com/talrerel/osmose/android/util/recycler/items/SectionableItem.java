/*
 * A sectionable adapter item that belongs to an IHeader section and is either a fixed-height
 * spacer header or footer or a content item with a RAW value. As in BaseItem, the type selects the
 * layout, the view holder factory and the binding, and compareTo puts headers first and footers
 * last, with content ordered by RAW. Unlike BaseItem, equals and hashCode ignore the height, the
 * content field is protected and reassignable, and drag and swipe flags are left at the library
 * defaults.
 */
package com.talrerel.osmose.android.util.recycler.items;

import android.view.View;
import android.view.ViewGroup;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.utils.ObjectUtils;

import eu.davidea.flexibleadapter.items.IHeader;

import java.util.List;

public abstract class SectionableItem<
		RAW extends Comparable<RAW>,
		VIEW_HOLDER extends eu.davidea.viewholders.FlexibleViewHolder,
		HEADER extends IHeader>
		extends eu.davidea.flexibleadapter.items.AbstractSectionableItem<VIEW_HOLDER, HEADER>
		implements RecyclerItem<RAW, VIEW_HOLDER> {

	/** Creates a header or footer item with a given height. */
	public SectionableItem(boolean isFooter, final int height) {
		// Spacer items get neither content nor a section header.
		this(isFooter ? ItemType.FOOTER : ItemType.HEADER, null, null, height);
	}

	protected SectionableItem(final RAW content, final HEADER header) {
		this(ItemType.OTHER, content, header, 0);
	}

	private SectionableItem(
			final ItemType type,
			final RAW content,
			final HEADER header,
			final int height
	) {
		// The section header is handed to the superclass, which must be called before the fields
		// are set.
		super(header);
		this.type = type;
		this.specialItemHeight = height;
		this.content = content;
	}

	@Override
	public RAW content() {
		return content;
	}

	private final ItemType type;

	@Override
	public ItemType type() {
		return type;
	}

	@Override
	public final int getLayoutRes() {
		switch (type) {
			case HEADER: return R.layout.utils_list_header;
			case FOOTER: return R.layout.utils_list_footer;
			default: return this.getLayoutResInternal();
		}
	}

	@Override
	public final VIEW_HOLDER createViewHolder(final View view, final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
		switch (type) {
			case HEADER:
			case FOOTER:
				return createEmptyViewHolderInternal(adapter, view);
			default:
				return createViewHolderInternal(adapter, view);
		}
	}

	@Override
	public final void bindViewHolder(
			final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
			final eu.davidea.viewholders.FlexibleViewHolder holder,
			final int position,
			final List payloads
	) {
		// Unchecked cast. It relies on the adapter passing back the holder that createViewHolder
		// built for this item.
		final VIEW_HOLDER viewHolder = (VIEW_HOLDER) holder;
		switch (type) {
			case HEADER:
			case FOOTER: {
				final ViewGroup.LayoutParams layoutParams =
						viewHolder.itemView.getLayoutParams();
				// Sets the spacer height in pixels on the existing layout params, which must
				// already be present.
				layoutParams.height = specialItemHeight;
				viewHolder.itemView.setLayoutParams(layoutParams);
			} break;
			default:
				this.bindViewHolderInternal(adapter, viewHolder, position, payloads);
		}
	}

	private final int specialItemHeight;
	/**
	 * Protected and not final, so subclasses may replace it. equals, hashCode and compareTo always
	 * read its current value.
	 */
	protected RAW content;

	@Override
	public boolean equals(final Object other) {
		if (other == null) {
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			final SectionableItem<RAW, VIEW_HOLDER, HEADER> that =
					(SectionableItem<RAW, VIEW_HOLDER, HEADER>) other;
			// Height is not compared, so two headers of different heights are equal here, while
			// BaseItem would tell them apart.
			return ObjectUtils.equal(type, that.type) &&
						 ObjectUtils.equal(content, that.content);
		} catch (final ClassCastException ignored) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, in order, and leaves out the height just as equals
		// does.
		return ObjectUtils.hash(ObjectUtils.hash(0, type), content);
	}

	@Override
	public int compareTo(final RecyclerItem<RAW, VIEW_HOLDER> that) {
		// Same ordering as BaseItem. For example, FOOTER against HEADER gives 1, and OTHER against
		// OTHER compares contents, which must be non-null.
		if (type == that.type()) {
			if (type == ItemType.OTHER) {
				return content.compareTo(that.content());
			}
			return 0;
		}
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

	protected abstract int getLayoutResInternal();

	protected abstract VIEW_HOLDER createViewHolderInternal(
			final eu.davidea.flexibleadapter.FlexibleAdapter adapter, View view
	);

	protected abstract void bindViewHolderInternal(
			final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
			final VIEW_HOLDER holder,
			final int position,
			final List payloads
	);

	protected abstract VIEW_HOLDER createEmptyViewHolderInternal(
			eu.davidea.flexibleadapter.FlexibleAdapter adapter, View view
	);

}
