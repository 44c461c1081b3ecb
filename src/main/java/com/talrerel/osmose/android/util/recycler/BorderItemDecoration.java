/*
 * Adds a uniform spacing gap around each decorated item and, when border drawing is enabled,
 * paints that gap beneath the items. getItemOffsets reserves spacing on each enabled side. onDraw
 * then fills rectangles covering those reserved strips, each stretched past the item's corners so
 * neighbouring bands overlap. Both methods call their super first, which refreshes the adapter
 * that shouldDecorate reads.
 */
package com.talrerel.osmose.android.util.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A simple class which provides the means to add borders either by spacing or drawn lines to a
 * {@link RecyclerView} if the Adapter is an {@link ItemAdapter} and the item's layout resource
 * is not excluded.
 */
@SuppressWarnings("unused")
public final class BorderItemDecoration extends AdapterItemDecoration {
    private final int     spacing;
    private       boolean drawTop;
    private       boolean drawBottom;
    private       boolean drawLeft;
    private       boolean drawRight;
    private       boolean drawBorders;
    private Paint paint;

    /**
     * Constructor.
     *
     * @param margin of the desired decoration border.
     */
    public BorderItemDecoration(int margin) {
        // All four sides start enabled, so a new decoration reserves spacing on every side.
        drawTop = drawBottom = drawLeft = drawRight = true;
        paint = new Paint(-1);
        spacing = margin;
    }

    @Override
    public final void getItemOffsets(Rect out, View view, RecyclerView parent,
            RecyclerView.State state) {
        // This super call refreshes the adapter before shouldDecorate reads it below.
        super.getItemOffsets(out, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Only enabled sides are written, so disabled sides and undecorated items keep whatever
        // values out already holds.
        if (shouldDecorate(position)) {
            if (drawLeft) {
                out.left = spacing;
            }
            if (drawRight) {
                out.right = spacing;
            }
            if (drawTop) {
                out.top = spacing;
            }
            if (drawBottom) {
                out.bottom = spacing;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The super call refreshes the adapter before shouldDecorate is consulted for each child.
        super.onDraw(canvas, parent, state);
        if (drawBorders) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (shouldDecorate(parent.getChildAdapterPosition(child))) {
                    int        left   = child.getLeft();
                    int        top    = child.getTop();
                    int        right  = child.getRight();
                    final int bottom = child.getBottom();
                    if (drawTop) {
                        // The top band runs from left - spacing to right + spacing so it also
                        // covers the corner gaps. For example, with spacing 8 and a child at left
                        // 10, top 20, right 110, the rectangle is (2, 12, 118, 20).
                        canvas.drawRect(left - spacing,
                                top - spacing,
                                right + spacing,
                                top,
                                paint);
                    }
                    if (drawLeft) {
                        // Vertical bands run from top - spacing to bottom + spacing, so they
                        // overlap the top and bottom bands at the corners.
                        canvas.drawRect(left - spacing,
                                top - spacing,
                                left,
                                bottom + spacing,
                                paint);
                    }
                    if (drawBottom) {
                        canvas.drawRect(left - spacing,
                                bottom,
                                right + spacing,
                                bottom + spacing,
                                paint);
                    }
                    if (drawRight) {
                        canvas.drawRect(right,
                                top - spacing,
                                right + spacing,
                                bottom + spacing,
                                paint);
                    }
                }
            }
        }
    }
}
