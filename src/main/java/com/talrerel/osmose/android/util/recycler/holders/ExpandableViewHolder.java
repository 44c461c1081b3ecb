/*
 * A list view holder that can show or hide one child view by animating its height. A click first
 * runs the adapter's normal click handling, then asks shouldExpand with the holder's adapter
 * position and expands or collapses the view. The expanded flag starts true, so the view is taken
 * to be showing at first. expand and collapse do nothing when no view is set or when the flag
 * already matches the request.
 */
package com.talrerel.osmose.android.util.recycler.holders;

import android.view.View;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class ExpandableViewHolder extends FlexibleViewHolder {

	public ExpandableViewHolder(final View itemView, final FlexibleAdapter adapter) {
		super(itemView, adapter);
	}

	public ExpandableViewHolder(
			final View itemView,
			final FlexibleAdapter adapter,
			final boolean stickyHeader
	) {
		super(itemView, adapter, stickyHeader);
	}

	@Nullable
	private View expandableView;

	/**
	 * Changes only after an animation has been started, so repeated calls in the same direction
	 * start no further animations.
	 */
	private boolean expanded = true;

	public final void setExpandableView(@Nullable final View someExpandableView) {
		this.expandableView = someExpandableView;
	}

	/**
	 * Starts an EXPAND_HEIGHT animation in the given mode, but only after a collapse has cleared
	 * the flag.
	 */
	public final void expand(final ViewUtils.AnimationMode mode) {
		if (!this.expanded && this.expandableView != null) {
			final ViewUtils.AnimationBuilder builder = ViewUtils.AnimationBuilder.forView(
					this.expandableView,
					ViewUtils.AnimationType.EXPAND_HEIGHT
			);
			builder.mode = mode;
			builder.start();
			this.expanded = true;
		}
	}

	public final void collapse(final ViewUtils.AnimationMode mode) {
		if (this.expanded && this.expandableView != null) {
			final ViewUtils.AnimationBuilder builder = ViewUtils.AnimationBuilder.forView(
					this.expandableView,
					ViewUtils.AnimationType.COLLAPSE_HEIGHT
			);
			builder.mode = mode;
			builder.start();
			this.expanded = false;
		}
	}

	@Override
	public void onClick(final View view) {
		super.onClick(view);
		if (this.expandableView != null) {
			// The default shouldExpand returns false, so a click only collapses unless a subclass
			// overrides it.
			if (shouldExpand(this.getFlexibleAdapterPosition())) {
				expand(ViewUtils.AnimationMode.ANIMATE);
			} else {
				collapse(ViewUtils.AnimationMode.ANIMATE);
			}
		}
	}

	protected boolean shouldExpand(final int position) {
		return false;
	}

}
