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
}
