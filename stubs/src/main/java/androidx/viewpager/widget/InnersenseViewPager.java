/*
 * Stand-in for InnersenseViewPager, a fork of androidx's ViewPager that is not served: the plain
 * ViewPager, paging horizontally only (isVertical stays false).
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class InnersenseViewPager extends ViewPager {

    protected boolean isVertical;

    public InnersenseViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** Vertical paging is the fork's own: the stand-in keeps paging horizontally. */
    public boolean getVertical() {
        return isVertical;
    }

    public void setVertical(final boolean vertical) {
    }
}
