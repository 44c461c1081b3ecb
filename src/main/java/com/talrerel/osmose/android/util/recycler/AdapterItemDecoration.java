/*
 * Decides, per adapter position, whether a subclass should decorate an item. It looks the item up
 * in the RecyclerView's adapter and skips any item whose layout resource is in the excluded set.
 * The adapter is captured from the parent on each offsets or draw pass, so shouldDecorate answers
 * false until one of those callbacks has run.
 */
package com.talrerel.osmose.android.util.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.Set;

/**
 * Simple decoration used to dynamically ignore items whose layout resource is excluded.
 */
public abstract class AdapterItemDecoration extends RecyclerView.ItemDecoration {
    final Set<Integer> excludedLayouts = Sets.newHashSet();
    private Optional<ItemAdapter> adapter = Optional.absent();

    /**
     * Returns false when no adapter has been captured yet or getItem yields null for the position,
     * so such items go undecorated.
     */
    protected final boolean shouldDecorate(int position) {
        if (adapter.isPresent()) {
            IFlexible item = adapter.get().getItem(position);
            if (item != null) {
                return !excludedLayouts.contains(item.getLayoutRes());
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast throws ClassCastException if the parent's adapter is not an ItemAdapter; a null
        // adapter becomes absent.
        adapter = Optional.fromNullable((ItemAdapter) parent.getAdapter());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        adapter = Optional.fromNullable((ItemAdapter) parent.getAdapter());
    }
}
