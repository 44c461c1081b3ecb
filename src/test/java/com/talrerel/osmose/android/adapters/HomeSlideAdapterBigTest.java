/*
 * Robolectric test of HomeSlideAdapterBig, the pager adapter that turns each home slide into a
 * fragment chosen by the slide's type. The tests check that pages follow the slides in descending
 * position and that a page's fragment is reused while its slide stays. They also check that a
 * fragment whose slide is dropped reports POSITION_NONE, so the pager removes it.
 */
package com.talrerel.osmose.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.talrerel.osmose.android.activities.fragments.home.HomePageFragment;
import com.talrerel.osmose.android.activities.fragments.home.TrendFragment;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;
import com.talrerel.osmose.core.model.objects.server.HomeSlide;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSlideAdapterBigTest {

    /**
     * A minimal HomeSlide whose position equals its id, so the id alone decides where the slide
     * sorts.
     */
    private static HomeSlide slide(long id, HomeSlideType type) {
        return new HomeSlide() {
            @Override public long id() { return id; }
            @Override public long position() { return id; }
            @Override public HomeSlideType type() { return type; }
        };
    }

    @Test
    public void eachSlideIsAPageOfItsTypeKeptUntilTheSlideLeaves() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeSlideAdapterBig adapter = new HomeSlideAdapterBig(activity.getSupportFragmentManager());
        HomeSlide page = slide(1, HomeSlideType.HOMEPAGE);
        // The slides are passed as homepage (position 1) then trend (position 2); the trend page
        // comes first below, so the highest position leads.
        adapter.set(Arrays.asList(page, slide(2, HomeSlideType.TREND)));

        assertEquals(2, adapter.getCount());
        Fragment trend = adapter.getItem(0);
        assertTrue(trend instanceof TrendFragment);
        // Asking again for the same position returns the very same fragment rather than a new one.
        assertSame(trend, adapter.getItem(0));
        assertTrue(adapter.getItem(1) instanceof HomePageFragment);

        adapter.set(Collections.singletonList(page));
        assertEquals(1, adapter.getCount());
        // POSITION_NONE tells a ViewPager that the page no longer exists, so the trend fragment
        // left behind by the new list is dropped.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(trend));
    }

    @Test
    public void slidesKeptByANewListKeepTheirOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeSlideAdapterBig adapter = new HomeSlideAdapterBig(activity.getSupportFragmentManager());
        HomeSlide page = slide(1, HomeSlideType.HOMEPAGE);
        HomeSlide trend = slide(2, HomeSlideType.TREND);
        HomeSlide added = slide(3, HomeSlideType.TREND);
        adapter.set(Arrays.asList(page, trend));
        assertEquals(Arrays.asList(trend, page), adapter.getMSlides());

        adapter.set(Arrays.asList(page, trend, added));
        // The new slide (position 3) goes first, and the two kept slides stay behind it in their
        // earlier order.
        assertEquals(Arrays.asList(added, trend, page), adapter.getMSlides());
    }
}
