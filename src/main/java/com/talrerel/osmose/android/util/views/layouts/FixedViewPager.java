/*
 * A pager that moves forward by itself every four seconds while shown with looping on, drives
 * optional album arrow icons, ignores touch when its pages cannot fill it, and brings back its
 * last selected page. A Timer is created when the view becomes visible or is attached while
 * visible, and released when hidden or detached; startAutoScroll schedules only while that timer
 * exists, so looping enabled early begins once the view shows. The page field follows the selected
 * item through PageChangeListener, is saved in FixedSavedState, and is reapplied by restorePage
 * after first layout, an adapter change or a state restore. A DataSetObserver recomputes
 * hasContent on each adapter change.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.customview.view.AbsSavedState;
import androidx.viewpager.widget.InnersenseViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.popup.AlbumArrows;
import com.talrerel.osmose.android.util.popup.AlbumArrows.NextClickListener;
import com.talrerel.osmose.android.util.popup.AlbumArrows.PreviousClickListener;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class FixedViewPager extends InnersenseViewPager implements AlbumArrows.ArrowsListener {

    /**
     * Used only once setAnimationDuration places it into the superclass.
     */
    private final FixedScroller scroller =
        new FixedScroller(getContext(), new DecelerateInterpolator());
    /**
     * Posted from the timer thread so the page change runs on the UI thread, and skipped while the
     * view is not shown.
     */
    private final Runnable scrollRunnable = () -> advanceIfShown();
    @Nullable private AlbumArrows arrows;
    /**
     * Last selected page, kept even when the adapter is empty so restorePage can apply it later.
     */
    public int page;
    private boolean arrowsEnabled = true;
    /**
     * True while a TimerTask is scheduled, so a second start does not schedule twice.
     */
    private boolean autoScrolling;
    private boolean hasContent;
    private Timer timer;
    private TimerTask task;
    /**
     * True exactly while timer is non-null: both are set together on becoming visible and cleared
     * together in releaseTimer.
     */
    private boolean timerRunning;
    private boolean loopEnabled;
    private final DataSetObserver dataObserver = new DataSetObserver() {

        private PagerAdapter adapter;

        @Override public final void onChanged() {
            super.onChanged();
            adapter = getAdapter();
            // Content counts only if the pages cover the view: 3 pages of width 0.25 give 0.75, so
            // touch is ignored, while 2 pages of width 0.5 give 1.0 and are accepted.
            hasContent = null != adapter && adapter.getCount() != 0
                && adapter.getCount() * adapter.getPageWidth(0) >= 1f;
        }
    };

    public FixedViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new PageChangeListener());
        // Deferred until layout so setCurrentItem runs once the pager has a size.
        ViewUtils.runWhenLaidOut(this, this::restorePage);
    }

    private void advanceIfShown() {
        if (isShown()) {
            goToNextPage(true);
        }
    }

    public final void hideArrows() {
        arrowsEnabled = false;
        if (arrows != null) {
            arrows.hideArrows(ViewUtils.AnimationMode.ANIMATE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final FixedSavedState ss = new FixedSavedState(superState);
        ss.page = getCurrentItem();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        final FixedSavedState ss = (FixedSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The saved page is reapplied now and again when an adapter arrives through setAdapter.
        page = ss.page;
        restorePage();
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        // Any touch stops looping; it starts again only through setLoopEnabled(true) or the view
        // being hidden and then shown.
        this.stopAutoScroll();
        return hasContent && super.onTouchEvent(event);
    }

    @Override public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            // An IllegalArgumentException from the superclass is treated as not intercepting the
            // event.
            return hasContent && super.onInterceptTouchEvent(ev);
        } catch (final IllegalArgumentException e) {
            return false;
        }
    }

    @Override protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // The timer is only made on the hidden-to-visible change, so repeated VISIBLE calls do
            // not stack timers.
            if (!timerRunning) {
                timerRunning = true;
                timer = new Timer();
                if (loopEnabled) startAutoScroll();
            }
        } else if (timerRunning) {
            releaseTimer();
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer released at detach is made again when the view is attached while visible.
        onVisibilityChanged(this, getVisibility());
    }

    @Override protected void onDetachedFromWindow() {
        if (timerRunning) {
            releaseTimer();
        }
        super.onDetachedFromWindow();
    }

    private void releaseTimer() {
        // Stopped first because stopAutoScroll purges the timer, which is set to null just after.
        stopAutoScroll();
        timer.cancel();
        timer.purge();
        timer = null;
        timerRunning = false;
    }

    @Override public void setAdapter(final PagerAdapter adapter) {
        if (getAdapter() != null) {
            // The observer moves from the old adapter to the new one, so only the current adapter
            // can change hasContent.
            getAdapter().unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // A null adapter clears the pager and gets no observer.
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Called directly so hasContent is recomputed right away for the new adapter, and is false
        // when it is null.
        dataObserver.onChanged();
        restorePage();
    }

    @Override
    public void onLayout(
        final boolean changed, final int l, final int t, final int r, final int b
    ) {
        super.onLayout(changed, l, t, r, b);
        // A zero-distance fake drag runs after a size change when pages exist, and on every layout
        // when there is exactly one page.
        if (changed && getAdapter() != null && getAdapter().getCount() > 0) {
            nudgeScroll();
        } else if (getAdapter() != null && getAdapter().getCount() == 1) {
            nudgeScroll();
        }
    }

    public void setLoopEnabled(boolean enabled) {
        this.loopEnabled = enabled;
        if (enabled) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /** Replaces the pager's scroller with a {@link FixedScroller} using the given duration for
     * navigation animations (arrows, page switch).
     */
    public void setAnimationDuration(final int durationMs) {
        // Stored before the reflection, so the value is kept even if the superclass field cannot
        // be replaced.
        scroller.duration = durationMs;
        try {
            final Field scrollerField = InnersenseViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // the default scroller and its duration stay in use
        }
    }

    public void setAlbumArrows(@Nullable final AlbumArrows arrows) {
        this.arrows = arrows;
        if (arrows != null) {
            final ImageView nextArrow = arrows.nextArrow;
            if (nextArrow != null) {
                nextArrow.setOnClickListener(new NextClickListener(this));
            }
            final ImageView previousArrow = arrows.previousArrow;
            if (previousArrow != null) {
                previousArrow.setOnClickListener(new PreviousClickListener(this));
            }
            // Sets the starting icons instantly from the arrows' visibility setting; updateArrows
            // later adjusts them to what the pager can scroll to.
            switch (arrows.visibility) {
                case ALL_ICONS:
                    arrows.showPrevious(ViewUtils.AnimationMode.INSTANT);
                    arrows.showNext(ViewUtils.AnimationMode.INSTANT);
                    break;
                case NEXT_ICON:
                    arrows.hidePrevious(ViewUtils.AnimationMode.INSTANT);
                    arrows.showNext(ViewUtils.AnimationMode.INSTANT);
                    break;
                case PREVIOUS_ICON:
                    arrows.showPrevious(ViewUtils.AnimationMode.INSTANT);
                    arrows.hideNext(ViewUtils.AnimationMode.INSTANT);
                    break;
                case NO_ICONS:
                    arrows.hidePrevious(ViewUtils.AnimationMode.INSTANT);
                    arrows.hideNext(ViewUtils.AnimationMode.INSTANT);
                    break;
                default: break;
            }
        }
    }

    private void startAutoScroll() {
        // For example, setLoopEnabled(true) before the view is shown only records the flag, and
        // onVisibilityChanged starts the task later.
        if (autoScrolling || !timerRunning) return;
        autoScrolling = true;
        task = new TimerTask() {
            @Override public final void run() {
                post(scrollRunnable);
            }
        };
        // First advance after 4000 ms, then every 4000 ms until the task is cancelled.
        timer.scheduleAtFixedRate(task, 4000, 4000);
    }

    private void stopAutoScroll() {
        if (!autoScrolling) return;
        task.cancel();
        task = null;
        timer.purge();
        autoScrolling = false;
    }

    public void restorePage() {
        final int itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
        // until we have pages
        if (itemCount <= 0) return;
        // we ensure the saved page exists, to be robust against the item current count changing
        if (page >= itemCount) page = 0;
        if (getCurrentItem() != page) {
            setCurrentItem(page, false);
        } else {
            // When the item is already current no page change happens, so the arrows are refreshed
            // here directly.
            updateArrows(ViewUtils.AnimationMode.INSTANT);
        }
    }

    private void nudgeScroll() {
        if (beginFakeDrag()) {
            fakeDragBy(0);
            endFakeDrag();
        }
    }

    private void updateArrows(final ViewUtils.AnimationMode mode) {
        final PagerAdapter adapter = getAdapter();
        if (arrowsEnabled && arrows != null && adapter != null) {
            final boolean hasNext;
            final boolean hasPrevious;
            // isVertical comes from the superclass; the scroll checks follow the pager's axis.
            if (isVertical) {
                hasNext = canScrollVertically(1);
                hasPrevious = canScrollVertically(-1);
            } else {
                hasNext = canScrollHorizontally(1);
                hasPrevious = canScrollHorizontally(-1);
            }
            // Shows both, one or no arrow depending on which directions can still scroll.
            if (hasNext && hasPrevious) {
                arrows.showAll(mode);
            } else if (hasNext) {
                arrows.showNextOnly(mode);
            } else if (hasPrevious) {
                arrows.showPreviousOnly(mode);
            } else {
                arrows.hideArrows(mode);
            }
        }
    }

    @Override
    public final void onNext() {
        stopAutoScroll();
        goToNextPage(false);
    }

    @Override
    public final void onPrevious() {
        stopAutoScroll();
        if (getAdapter() != null) {
            // Clamped at 0, so on the first page the click stays there.
            setCurrentItem(Math.max(0, getCurrentItem() - 1));
        }
    }

    private void goToNextPage(final boolean isAutoScroll) {
        final int itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
        // until we have pages
        if (itemCount <= 0) return;
        // With 3 items on index 2, autoscroll gives 3 % 3 = 0 and wraps to the first page, while a
        // manual next gives 3, which is clamped to 2 and stays on the last.
        int target = getCurrentItem() + 1;
        if (isAutoScroll) {
            target = target % itemCount;
        }
        setCurrentItem(Math.min(itemCount - 1, target));
    }

    /** A parcelable saving the current page of the {@link FixedViewPager}.
     */
    static class FixedSavedState extends AbsSavedState {

        public static final Creator<FixedSavedState> CREATOR =
            new ClassLoaderCreator<FixedSavedState>() {
                @Override
                public final FixedSavedState createFromParcel(final Parcel in, final ClassLoader loader) {
                    return new FixedSavedState(in, loader);
                }

                @Override public final FixedSavedState createFromParcel(final Parcel in) {
                    return new FixedSavedState(in);
                }

                @Override public final FixedSavedState[] newArray(final int size) {
                    return new FixedSavedState[0];
                }
            };
        /**
         * Written after the superclass state and read back in the same order by both parcel
         * constructors.
         */
        private int page;

        private FixedSavedState(final Parcelable superState) {
            super(superState);
        }

        @Override public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(page);
        }

        private FixedSavedState(final Parcel in) {
            super(in);
            page = in.readInt();
        }

        private FixedSavedState(final Parcel in, final ClassLoader loader) {
            super(in, loader);
            page = in.readInt();
        }
    }

    static final class FixedScroller extends Scroller {

        // a negative duration keeps the duration requested by the caller
        private int duration = -1;

        private FixedScroller(final Context context, final Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override public final void startScroll(
            final int startX, final int startY, final int dx, final int dy, final int duration
        ) {
            if (this.duration < 0) {
                super.startScroll(startX, startY, dx, dy, duration);
            } else {
                super.startScroll(startX, startY, dx, dy, this.duration);
            }
        }

        @Override public final void startScroll(
            final int startX, final int startY, final int dx, final int dy
        ) {
            if (duration < 0) {
                super.startScroll(startX, startY, dx, dy);
            } else {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        }
    }

    /**
     * onPageScrolled refreshes the arrows with animation as the pages move, and onPageSelected
     * records the page used for saving and restoring.
     */
    final class PageChangeListener implements OnPageChangeListener {

        private PageChangeListener() {
        }

        @Override public final void onPageScrolled(
            final int position, final float positionOffset, final int positionOffsetPixels
        ) {
            updateArrows(ViewUtils.AnimationMode.ANIMATE);
        }

        @Override public final void onPageSelected(final int position) {
            page = position;
        }

        @Override public final void onPageScrollStateChanged(final int state) {}
    }
}
