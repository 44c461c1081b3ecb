package com.talrerel.osmose.android.util.recycler;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple extension of a {@link androidx.recyclerview.widget.LinearLayoutManager} with a {@link
 * #onItemsAdded(RecyclerView, int, int)} auto scroll override.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context, int orientation) {
        // Layout is never reversed; only orientation is configurable.
        super(context, orientation, false);
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Only inserts at position 0 scroll back to the top, so items added at the head are shown
        // without disturbing scroll after appends.
        if (positionStart == 0) {
            scrollToPosition(0);
        }
    }
}
