/*
 * The shared contract for list items: a comparable adapter item that exposes its raw value and a
 * type marking it as header, footer or content.
 */
package com.talrerel.osmose.android.util.recycler.items;

import eu.davidea.flexibleadapter.items.IFlexible;

public interface RecyclerItem<RAW extends Comparable<RAW>, VIEW_HOLDER extends eu.davidea.viewholders.FlexibleViewHolder>
		extends IFlexible<VIEW_HOLDER>, Comparable<RecyclerItem<RAW, VIEW_HOLDER>> {

	/** The raw value contained by this item. */
	RAW content();

	ItemType type();

	/**
	 * HEADER and FOOTER mark fixed-height spacer items, and OTHER marks content items.
	 */
	enum ItemType {
		FOOTER,
		HEADER,
		OTHER
	}

}
