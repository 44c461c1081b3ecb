/*
 * An image button view that adds the state_bookmarked drawable state while it is bookmarked, so
 * state-aware drawables can change with it.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.util.AttributeSet;

import com.talrerel.osmose.android.mensodemo.R;

public class BookmarkButton extends TalrerelImageView {

	public BookmarkButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] BOOKMARKED_STATE = new int[]{
			R.attr.state_bookmarked
	};

	private boolean bookmarked;

	public void setBookmarked(final boolean bookmarked) {
		this.bookmarked = bookmarked;
		// Makes the view rebuild its drawable state through onCreateDrawableState.
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// Reserves one extra slot, which mergeDrawableStates needs in order to append the
		// bookmarked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (this.bookmarked) {
			mergeDrawableStates(drawableState, BOOKMARKED_STATE);
		}
		return drawableState;
	}

}
