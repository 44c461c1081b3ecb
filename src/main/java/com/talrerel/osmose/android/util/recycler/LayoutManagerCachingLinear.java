package com.talrerel.osmose.android.util.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A simple Linear Layout Manager caching extra items up to 4 times its width/height.
 *
 */
public class LayoutManagerCachingLinear extends LinearLayoutManager {
    public LayoutManagerCachingLinear(Context context) {
        super(context, VERTICAL);
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        // Extra layout space is four lengths along the scroll axis, e.g. an 800px tall vertical
        // list lays out 3200px offscreen.
        if (getOrientation() != HORIZONTAL) {
            return 4 * getHeight();
        }
        return 4 * getWidth();
    }
}
