/*
 * Keeps two arrow views and a Visibility value in step. The combined calls record which arrows
 * should show and apply that through setShown. The single-arrow calls change one view without
 * touching visibility. saveState and restoreState carry only that value, and restoreState does not
 * touch the views. After release, every call skips the null arrows.
 */
package com.talrerel.osmose.android.util.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.talrerel.osmose.android.util.ViewUtils;

/**
 * The next and previous arrows of a photo album: which of them are shown, kept across saved
 * states under the key given at construction.
 */
public class AlbumArrows {

    /**
     * Which arrows the last combined call made visible; being an enum, it is Serializable, which
     * lets saveState put it in a Bundle.
     */
    public enum Visibility {
        ALL_ICONS,
        NEXT_ICON,
        PREVIOUS_ICON,
        NO_ICONS,
    }

    /** What the arrows act on. */
    public interface ArrowsListener {
        void onNext();

        void onPrevious();
    }

    public static final class NextClickListener implements View.OnClickListener {
        private final ArrowsListener listener;

        public NextClickListener(final ArrowsListener listener) {
            this.listener = listener;
        }

        @Override public void onClick(final View v) {
            listener.onNext();
        }
    }

    public static final class PreviousClickListener implements View.OnClickListener {
        private final ArrowsListener listener;

        public PreviousClickListener(final ArrowsListener listener) {
            this.listener = listener;
        }

        @Override public void onClick(final View v) {
            listener.onPrevious();
        }
    }

    private final String key;
    @Nullable public ImageView nextArrow;
    @Nullable public ImageView previousArrow;
    /**
     * The constructor does not touch the views, so they look as the layout has them until a
     * combined call runs.
     */
    public Visibility visibility = Visibility.NO_ICONS;

    /**
     * findViewById gives null for an id not under root, and setShown and release then skip that
     * arrow.
     */
    public AlbumArrows(final String key, final View root, @IdRes final int nextId,
        @IdRes final int previousId) {
        this.key = key;
        nextArrow = root.findViewById(nextId);
        previousArrow = root.findViewById(previousId);
    }

    public void showAll(final ViewUtils.AnimationMode mode) {
        visibility = Visibility.ALL_ICONS;
        showNext(mode);
        showPrevious(mode);
    }

    public void showNextOnly(final ViewUtils.AnimationMode mode) {
        visibility = Visibility.NEXT_ICON;
        showNext(mode);
        hidePrevious(mode);
    }

    public void showPreviousOnly(final ViewUtils.AnimationMode mode) {
        visibility = Visibility.PREVIOUS_ICON;
        hideNext(mode);
        showPrevious(mode);
    }

    public void hideArrows(final ViewUtils.AnimationMode mode) {
        visibility = Visibility.NO_ICONS;
        hideNext(mode);
        hidePrevious(mode);
    }

    /**
     * Changes this arrow alone, so visibility, and what saveState stores, may no longer match what
     * shows.
     */
    public void showNext(final ViewUtils.AnimationMode mode) {
        setShown(nextArrow, true, mode);
    }

    public void hideNext(final ViewUtils.AnimationMode mode) {
        setShown(nextArrow, false, mode);
    }

    public void showPrevious(final ViewUtils.AnimationMode mode) {
        setShown(previousArrow, true, mode);
    }

    public void hidePrevious(final ViewUtils.AnimationMode mode) {
        setShown(previousArrow, false, mode);
    }

    public void saveState(final Bundle state) {
        state.putSerializable(key, visibility);
    }

    /**
     * A null bundle or a missing key keeps the current value; a key holding another type fails the
     * cast.
     */
    public void restoreState(@Nullable final Bundle state) {
        if (state != null && state.getSerializable(key) != null) {
            visibility = (Visibility) state.getSerializable(key);
        }
    }

    /** Drops the arrow views; their click listeners are cleared. */
    public void release() {
        if (nextArrow != null) nextArrow.setOnClickListener(null);
        if (previousArrow != null) previousArrow.setOnClickListener(null);
        nextArrow = null;
        previousArrow = null;
    }

    /**
     * Clickability follows the target at once, so a fading arrow stops taking clicks before it is
     * gone. Cancelling first keeps a running fade from overriding an INSTANT set. Any other mode
     * fades toward 0 or 1 with the animator's default duration.
     */
    private static void setShown(@Nullable final ImageView arrow, final boolean shown,
        final ViewUtils.AnimationMode mode) {
        if (arrow == null) return;
        final float alpha = shown ? 1f : 0f;
        arrow.setClickable(shown);
        arrow.animate().cancel();
        if (mode == ViewUtils.AnimationMode.INSTANT) {
            arrow.setAlpha(alpha);
        } else {
            arrow.animate().alpha(alpha);
        }
    }
}
