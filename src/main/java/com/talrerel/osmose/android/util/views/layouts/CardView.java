/*
 * A card view that keeps its maximum elevation equal to its elevation, taking the starting value
 * from the dimension at index 4 of the app's CardView styleable and falling back to the current
 * maximum when that attribute is missing.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talrerel.osmose.android.AppStyleables;

public class CardView extends androidx.cardview.widget.CardView {
    public CardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, AppStyleables.Styleables.CardView
            );
            // the dimension at index 4 sets both the maximum and the current elevation
            setMaxCardElevation(typedArray.getDimension(4,
                getMaxCardElevation()));
            // The fallback is the maximum set just above, so with no attribute the inherited
            // maximum becomes the elevation as well.
            setCardElevation(typedArray.getDimension(4,
                getMaxCardElevation()));
            typedArray.recycle();
        }
    }

    @Override
    public void setCardElevation(final float elevation) {
        // keep the maximum elevation equal to the elevation
        setMaxCardElevation(elevation);
        // Setting the maximum first keeps the shadow room at least as large as the new elevation.
        super.setCardElevation(elevation);
    }
}
