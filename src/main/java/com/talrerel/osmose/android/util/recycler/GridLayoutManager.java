package com.talrerel.osmose.android.util.recycler;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An extension of a single span {@link androidx.recyclerview.widget.GridLayoutManager} scrolling
 * back to the top when items are added at the first position.
 *
 */
public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {
    /**
     * Span count is fixed at 1 and layout is never reversed, so this behaves as a plain list in
     * the given orientation.
     */
    public GridLayoutManager(Context context, int orientation) {
        super(context, 1, orientation, false);
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Only inserts at the head trigger the scroll, so new leading items become visible;
        // appends elsewhere keep the current scroll position.
        if (positionStart == 0) {
            scrollToPosition(0);
        }
    }
}
