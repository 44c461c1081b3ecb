package com.talrerel.osmose.android.util.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A caching grid layout manager which implicitly returns 1 column.
 *
 */
public class LayoutManagerCachingGrid extends GridLayoutManager {
    /**
     * Implicit horizontal single span grid layout.
     */
    protected LayoutManagerCachingGrid() {
        // Passes a null context, which the single-span constructor accepts; orientation is always
        // horizontal here.
        super(null, HORIZONTAL);
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        // Extra layout space is three screen lengths along the scroll axis, e.g. a 1000px wide
        // horizontal grid lays out 3000px beyond the visible area.
        if (getOrientation() != HORIZONTAL) {
            return 3 * getHeight();
        }
        return 3 * getWidth();
    }
}
