/*
 * An image view that adds the state_bookmarked drawable state while it is bookmarked, so that a
 * state-list drawable or tint can show a different look.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.util.AttributeSet;

import com.talrerel.osmose.android.mensodemo.R;

/** An image view that supports a bookmark state and other drawable states. */
@SuppressWarnings("NullableProblems")
public class BookmarkImageView extends TalrerelImageView {

	public BookmarkImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] BOOKMARKED_STATE = new int[]{
			R.attr.state_bookmarked
	};

	private boolean bookmarked;

	public void setBookmarked(final boolean bookmarked) {
		this.bookmarked = bookmarked;
		// Without this refresh the new value would not appear until something else changed the
		// drawable state.
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// The extra slot requested here holds BOOKMARKED_STATE. Without it, the merge would have
		// no room in the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (this.bookmarked) {
			mergeDrawableStates(drawableState, BOOKMARKED_STATE);
		}
		return drawableState;
	}

}
