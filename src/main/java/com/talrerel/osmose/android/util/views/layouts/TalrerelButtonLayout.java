/*
 * Lays out groups of button views along one edge of its parent and animates groups as they are
 * swapped in and out. Each group has a key from ButtonsManager.Buttons and a list of views. Its
 * first view sits on the bar, and any further views fan out inward from the edge, each centred on
 * the one before it. onMeasure fills the Extent with summed and maximum sizes, and onLayout turns
 * that into bounds and walks the groups with a LayoutState cursor, so a layout pass relies on the
 * Extent left by the latest measure. replaceItem drops a group from the lookups at once, but
 * animated views stay children, listed in exitingViews, until their fade ends.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.AppStyleables;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.util.List;
import java.util.Map;

public class TalrerelButtonLayout extends ViewGroup {

    /**
     * Views fading out after replaceItem. They are still children of this layout but no longer in
     * items, so measureItems skips them and onLayout places them from their snapshot instead.
     * removeExiting drops each entry when its fade ends.
     */
    private final List<ViewBounds> exitingViews = Lists.newArrayList();

    /**
     * Groups in display order. onLayout walks this list forwards, or backwards when the origin
     * starts at the far edge.
     */
    private final List<ItemGroup> items = Lists.newArrayList();

    /**
     * This map and viewsByKey mirror items for lookup by key, and insertItem, replaceItem and
     * removeAllViews update all three together.
     */
    private final Map<ButtonsManager.Buttons, ItemGroup> itemsByKey = Maps.newHashMap();

    /**
     * Keyed by each view's own key rather than its group's key, so hasView and hasItem look in
     * different maps.
     */
    private final Map<ButtonsManager.Buttons, ItemView> viewsByKey = Maps.newHashMap();

    /**
     * Overwritten by every measureItems pass, including the one from measureCrossAxis, and given
     * bounds by onLayout through setBounds. replaceItem reads it for the exit snapshots.
     */
    final Extent extent = new Extent();

    /**
     * Set from the styled attribute in the constructor. Measuring, layout and the animation
     * directions all branch on it.
     */
    Position position;

    private Repartition repartition;

    private ExpandPolicy expandPolicy;
    /**
     * The last specs passed to onMeasure, kept so measureChildren and measureCrossAxis can size
     * children against them outside onMeasure. Before the first measure they hold 0, which reads
     * as size 0.
     */
    private int heightSpec;
    private int widthSpec;

    /**
     * Reused across onLayout passes. update resets its slot size, alignment and origin at the
     * start of each pass.
     */
    final LayoutState state = new LayoutState();

    /**
     * The listener is told the width computed in each onMeasure, before it is resolved against the
     * spec, whatever the position.
     */
    public void setSizeListener(@Nullable SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Nullable
    private SizeListener sizeListener;

    public final Position getPosition() {
        return position;
    }

    /**
     * isHorizontal is true for TOP and BOTTOM, where the bar runs across the width and each
     * group's extra views stack downward or upward. For LEFT and RIGHT they sit in a row sideways.
     */
    public enum Position {
        LEFT(false),
        RIGHT(false),
        TOP(true),
        BOTTOM(true);

        public final boolean isHorizontal;

        Position(boolean isHorizontal) {
            this.isHorizontal = isHorizontal;
        }
    }

    /**
     * EVEN gives each group an equal slot along the bar and centres it there. START and END pack
     * groups one after another, separated only by margins, with END filling from the right or
     * bottom.
     */
    public enum Repartition {
        EVEN,
        START,
        END
    }

    /**
     * STRECH adds a second measure pass in which every view gets an exact cross-axis size equal to
     * the thickest main view.
     */
    public enum ExpandPolicy {
        CLASSIC,
        STRECH
    }

    public TalrerelButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping is turned off, so children drawn past this layout's bounds, as during the slide
        // and overshoot animations, stay visible.
        setClipChildren(false);
        setClipToPadding(false);
        int positionId = 0;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.Styleables.TalrerelButtonLayout);
            // Reads index 0 of the styleable with default 0, which maps to LEFT when the attribute
            // is unset.
            positionId = a.getInt(0, 0);
            a.recycle();
        }
        // The value is clamped into the enum range: 0 to 3 map to LEFT, RIGHT, TOP and BOTTOM,
        // while for example 7 gives BOTTOM and -1 gives LEFT.
        position = Position.values()[Math.min(Math.max(positionId, 0), Position.values().length - 1)];

        repartition = Repartition.EVEN;
        expandPolicy = ExpandPolicy.CLASSIC;
    }

    /**
     * Takes effect at the next measure and layout; nothing here requests one.
     */
    public void setRepartition(Repartition repartition) {
        this.repartition = repartition;
    }

    public void setExpandPolicy(ExpandPolicy expandPolicy) {
        this.expandPolicy = expandPolicy;
    }

    /**
     * Appends the group keys in display order to the caller's list without clearing it.
     */
    public final void collectKeys(List<ButtonsManager.Buttons> receiver) {
        for (ItemGroup item : items) {
            receiver.add(item.model);
        }
    }

    /**
     * The index is the count of groups whose key sorts strictly before the new one. With groups
     * keyed by constants of ordinal 0 and 2, a group keyed by ordinal 1 counts 1 and goes at index
     * 1. An equal key is not counted, so it lands before the existing group, and itemsByKey then
     * points at the newer one.
     */
    public final void addItem(ItemGroup item) {
        // The item goes among the others in the buttons' own order (the Buttons enum's), so one coming back takes its place.
        insertItem(item, (int) items.stream().filter(other -> other.model.compareTo(item.model) < 0).count());
    }

    /**
     * Swaps the group under itemKey for itemModel, or removes it when itemModel is null. after
     * runs once the last view of the outgoing or incoming group is done. When no group is stored
     * under itemKey, nothing changes: itemModel is not added and after runs at once.
     */
    public final void replaceItem(ButtonsManager.Buttons itemKey, @Nullable ItemGroup itemModel, @Nullable final Runnable after) {
        final ItemGroup removedModel = itemsByKey.remove(itemKey);
        if (null != removedModel) {
            // Views compare by key, so a replacement with the same key and the same view keys
            // counts as no removal. Its old views are dropped at once and the new ones appear
            // without animation.
            final boolean isRemoval = !removedModel.equals(itemModel);
            final int index = items.indexOf(removedModel);
            items.remove(removedModel);
            // Also removed under the group's own key, in case it differs from the key it was found
            // under.
            itemsByKey.remove(removedModel.model);
            final ItemView mainView = removedModel.views.isEmpty() ? null : removedModel.views.get(0);
            final Map<ButtonsManager.Buttons, Integer> lefts = Maps.newHashMapWithExpectedSize(removedModel.views.size());
            final Map<ButtonsManager.Buttons, Integer> tops = Maps.newHashMapWithExpectedSize(removedModel.views.size());
            final Map<ButtonsManager.Buttons, Integer> rights = Maps.newHashMapWithExpectedSize(removedModel.views.size());
            final Map<ButtonsManager.Buttons, Integer> bottoms = Maps.newHashMapWithExpectedSize(removedModel.views.size());
            // Cross-axis extents from the last measure, taken before anything changes. ViewBounds
            // measures its right and bottom offsets against them.
            final int fullWidth = extent.sumHeight;
            final int fullHeight = extent.maxHeight;
            for (int i = 0, n = removedModel.views.size(); i < n; i++) {
                // after goes to the last outgoing view only when nothing replaces the group;
                // otherwise the incoming views carry it.
                final Runnable endAction = null == itemModel && i == removedModel.views.size() - 1 ? after : null;
                final ItemView view = removedModel.views.get(i);
                viewsByKey.remove(view.key);
                // Bounds are recorded by view key, so only an incoming view with a matching key is
                // moved onto them.
                lefts.put(view.key, view.view.getLeft());
                tops.put(view.key, view.view.getTop());
                rights.put(view.key, view.view.getRight());
                bottoms.put(view.key, view.view.getBottom());
                animateChild(view, mainView, fullWidth, fullHeight, isRemoval, endAction);
            }
            if (null != itemModel) {
                // Goes back at the index the old group held, keeping its place instead of being
                // sorted as addItem would.
                insertItem(itemModel, index);

                final ItemView mainNextView = itemModel.views.isEmpty() ? null : itemModel.views.get(0);

                for (int i = 0, n = itemModel.views.size(); i < n; i++) {
                    final Runnable endAction = i == itemModel.views.size() - 1 ? after : null;
                    final ItemView view = itemModel.views.get(i);
                    final Integer left = lefts.get(view.key);
                    if (null != left) {
                        // Start the new view where the view it replaces was.
                        view.view.layout(left, tops.get(view.key), rights.get(view.key), bottoms.get(view.key));
                    }
                    // A view already marked for removal is attached and then faded out straight
                    // away as an exiting view.
                    if (view.removing) {
                        animateChild(view, mainNextView, fullWidth, fullHeight, true, endAction);
                    } else {
                        // A no-op stands in for a null end action so the appear path can always
                        // call it.
                        final Runnable safeEndAction = null == endAction ? () ->
                        {
                        } : endAction;
                        if (isRemoval) {
                            view.view.setAlpha(0);
                            // Kept fully transparent until animateAppear starts its fade-in.
                            ViewUtils.runWhenLaidOut(view.view, () -> animateAppear(view, mainNextView, safeEndAction));
                        } else {
                            view.view.setAlpha(1f);
                            safeEndAction.run();
                        }
                    }
                }

            }
            // The group lists have changed, so a new measure is needed. Meanwhile onLayout keeps
            // placing the exiting views from their snapshots.
            requestLayout();
        } else if (null != after) {
            after.run();
        }
    }

    /**
     * With animate false, the view is removed at once and the end action runs synchronously.
     * Otherwise the view is snapshotted into exitingViews, faded out over 250 ms and removed when
     * the fade ends. Only non-main views also slide toward the bar's edge; the main view just
     * fades where it is.
     */
    private void animateChild(final ItemView child, ItemView mainView, int fullWidth, int fullHeight, boolean animate, @Nullable Runnable endAction) {
        if (null == endAction) {
            endAction = () ->
            {
            };
        }
        if (animate) {
            final ViewBounds cache = new ViewBounds(child.view, fullWidth, fullHeight);
            exitingViews.add(cache);
            if (child != mainView) {
                ViewUtils.AnimationBuilder exit = ViewUtils.AnimationBuilder.forView(child.view, getExitAnimation());
                exit.interpolator = new DecelerateInterpolator(1.9f);
                exit.duration = 250L;
                exit.start();
            }
            final Runnable onRemoved = endAction;
            ViewUtils.AnimationBuilder fadeOut = ViewUtils.AnimationBuilder.forView(child.view, ViewUtils.AnimationType.ALPHA_OUT);
            fadeOut.duration = 250L;
            fadeOut.keepVisible = true;
            // Removal waits for the fade to finish, so the view stays a child, placed by onLayout,
            // until then.
            fadeOut.endAction = () -> removeExiting(cache, child, onRemoved);
            fadeOut.start();
        } else {
            removeView(child.view);
            endAction.run();
        }
    }

    /**
     * The entry leaves exitingViews before the view is detached, so later layout passes stop
     * placing it.
     */
    private void removeExiting(ViewBounds cache, ItemView childView, Runnable endAction) {
        exitingViews.remove(cache);
        removeView(childView.view);
        endAction.run();
    }

    /**
     * Non-main views jump to the exit spot, then slide back along the bar's axis with a slight
     * overshoot. Every view also fades in from transparent over 250 ms, and endAction runs when
     * that fade ends.
     */
    private void animateAppear(ItemView view, ItemView mainView, Runnable endAction) {
        if (view != mainView) {
            // Jump to the exit position first, so the view can slide back in from the side.
            ViewUtils.AnimationBuilder hide = ViewUtils.AnimationBuilder.forView(view.view, getExitAnimation());
            hide.keepVisible = true;
            hide.mode = ViewUtils.AnimationMode.INSTANT;
            hide.start();
            final ViewUtils.AnimationType enterAnimation;
            switch (position) {
                case LEFT:
                case RIGHT:
                    enterAnimation = ViewUtils.AnimationType.FROM_SIDE_HORIZONTAL;
                    break;
                case TOP:
                case BOTTOM:
                    enterAnimation = ViewUtils.AnimationType.FROM_SIDE_VERTICAL;
                    break;
                default:
                    throw new IllegalArgumentException("Unsuported position : " + position);
            }
            ViewUtils.AnimationBuilder enter = ViewUtils.AnimationBuilder.forView(view.view, enterAnimation);
            enter.interpolator = new OvershootInterpolator(1.2f);
            enter.duration = 250L;
            enter.start();
        }
        view.view.setAlpha(0);
        ViewUtils.AnimationBuilder fadeIn = ViewUtils.AnimationBuilder.forView(view.view, ViewUtils.AnimationType.ALPHA_IN);
        fadeIn.duration = 250L;
        fadeIn.endAction = endAction;
        fadeIn.start();
    }

    /**
     * The exit direction points at the edge the bar is attached to, for example TO_THE_LEFT for a
     * LEFT bar.
     */
    private ViewUtils.AnimationType getExitAnimation() {
        switch (position) {
            case TOP:
                return ViewUtils.AnimationType.TO_THE_TOP;
            case BOTTOM:
                return ViewUtils.AnimationType.TO_THE_BOTTOM;
            case RIGHT:
                return ViewUtils.AnimationType.TO_THE_RIGHT;
            case LEFT:
                return ViewUtils.AnimationType.TO_THE_LEFT;
            default:
                throw new IllegalArgumentException("Unsuported position : " + position);
        }
    }

    /**
     * True only for a view key added by insertItem and not yet dropped by replaceItem or
     * removeAllViews.
     */
    public final boolean hasView(ButtonsManager.Buttons key) {
        return viewsByKey.containsKey(key);
    }

    public final boolean hasItem(ButtonsManager.Buttons key) {
        return itemsByKey.containsKey(key);
    }

    /**
     * Null when no live view has that key. Exiting views are no longer found here.
     */
    @Nullable
    public final View getViewFor(ButtonsManager.Buttons key) {
        if (hasView(key)) {
            return viewsByKey.get(key).view;
        } else {
            return null;
        }
    }

    @SuppressLint("RtlHardcoded")
    private void insertItem(ItemGroup item, int index) {
        items.add(index, item);
        itemsByKey.put(item.model, item);
        for (ItemView itemView : item.views) {
            viewsByKey.put(itemView.key, itemView);
            addView(itemView.view);
        }
    }

    @Override
    public void removeAllViews() {
        items.clear();
        itemsByKey.clear();
        viewsByKey.clear();
        super.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored first, because measureChildren reads the specs from these fields.
        heightSpec = heightMeasureSpec;
        widthSpec = widthMeasureSpec;

        int[] sizes = measureChildren(true);
        int height = sizes[0];
        int width = sizes[1];
        int childState = sizes[2];

        // Child states go into the width result as they are and into the height result shifted by
        // 16, the bit position resolveSizeAndState expects for the height state.
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState), resolveSizeAndState(height, heightMeasureSpec, childState << 16));
        if (sizeListener != null) {
            sizeListener.onSizeChanged(width);
        }
    }

    /**
     * Returns height, width and child state, in that order. The main axis takes the whole spec
     * size, so the bar spans its parent's edge, and the cross axis takes the extent found by
     * measuring; both are raised to the suggested minimum. With affectExtends false, only each
     * group's main view is measured, but the extent is still overwritten.
     */
    private int[] measureChildren(boolean affectExtends) {
        final int maxWidth = View.MeasureSpec.getSize(widthSpec);
        final int maxHeight = View.MeasureSpec.getSize(heightSpec);

        int minWidth = 0;
        int minHeight = 0;

        if (position.isHorizontal) {
            minWidth = maxWidth;
        } else {
            minHeight = maxHeight;
        }

        // Children get at most the full size by default. EVEN narrows the main axis to an equal
        // share, for example 600 px across 3 groups gives each at most 200.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);

        if (!items.isEmpty()) {
            if (repartition.equals(Repartition.EVEN)) {
                if (position.isHorizontal) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(minWidth / items.size(), View.MeasureSpec.AT_MOST);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(minHeight / items.size(), View.MeasureSpec.AT_MOST);
                }
            }
        }

        int childState = measureItems(childWidthSpec, childHeightSpec, maxWidth, maxHeight, affectExtends);
        // The second pass fixes the cross axis to the thickest main view from the first pass:
        // extent.maxWidth holds that value for horizontal bars and extent.sumWidth for vertical
        // ones.
        if (expandPolicy == ExpandPolicy.STRECH) {
            if (position.isHorizontal) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(extent.maxWidth, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(extent.sumWidth, MeasureSpec.EXACTLY);
            }
            childState = measureItems(childWidthSpec, childHeightSpec, maxWidth, maxHeight, affectExtends);
        }
        // The cross-axis size includes the extra views: extent.maxHeight for horizontal bars and
        // extent.sumHeight for vertical ones.
        if (position.isHorizontal) {
            minHeight = extent.maxHeight;
        } else {
            minWidth = extent.sumHeight;
        }

        minWidth = Math.max(minWidth, getSuggestedMinimumWidth());
        minHeight = Math.max(minHeight, getSuggestedMinimumHeight());
        return new int[]{minHeight, minWidth, childState};
    }

    /**
     * Gives the cross-axis thickness of the main views only: index 0 is the height, used for TOP
     * and BOTTOM, and index 1 the width, used for LEFT and RIGHT. It reuses the specs from the
     * last onMeasure and leaves its own totals in extent.
     */
    public final int measureCrossAxis() {
        return measureChildren(false)[position.isHorizontal ? 0 : 1];
    }

    /**
     * Measures each visible child and folds each group into extent. On a horizontal bar a group's
     * views stack, so heights add and widths take the maximum. On a vertical bar they sit side by
     * side, so widths add and heights take the maximum. barWidth and barHeight come from the main
     * view alone.
     */
    private int measureItems(int widthSpec, int heightSpec, int maxWidth, int maxHeight, boolean updateExtend) {
        extent.reset();
        final int availableWidth = View.MeasureSpec.getSize(widthSpec);
        final int availableHeight = View.MeasureSpec.getSize(heightSpec);
        int fullWidth;
        int fullHeight;
        int childState = 0;
        for (ItemGroup item : items) {
            int barWidth = 0;
            int barHeight = 0;
            int itemWidth = 0;
            int itemHeight = 0;
            // With updateExtend false the loop stops after the main view.
            for (int i = 0; i < (updateExtend ? item.views.size() : 1); i++) {
                boolean main = i == 0;
                ItemView child = item.views.get(i);
                if (child.view.getVisibility() != GONE) {
                    final MarginLayoutParams params = (MarginLayoutParams) child.view.getLayoutParams();
                    final int childWidthSpec;
                    final int childHeightSpec;
                    // Fixed sizes are capped to the available size, so a 300 px request against a
                    // 200 px share is measured at exactly 200. MATCH_PARENT takes the full parent
                    // size less margins rather than the per-group share. WRAP_CONTENT keeps the
                    // spec as given.
                    if (params.height >= 0) {
                        childHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(availableHeight, params.height), View.MeasureSpec.EXACTLY);
                    } else if (child.view.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                        final int widthSize = maxHeight - params.bottomMargin - params.topMargin;
                        childHeightSpec = MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
                    } else {
                        childHeightSpec = heightSpec;
                    }
                    if (params.width >= 0) {
                        childWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.min(availableWidth, params.width), View.MeasureSpec.EXACTLY);
                    } else if (child.view.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                        final int widthSize = maxWidth - params.leftMargin - params.rightMargin;
                        childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
                    } else {
                        childWidthSpec = widthSpec;
                    }

                    child.view.measure(childWidthSpec, childHeightSpec);
                    fullHeight = child.view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                    fullWidth = child.view.getMeasuredWidth() + params.leftMargin + params.rightMargin;

                    if (position.isHorizontal) {
                        if (main) {
                            barHeight += fullHeight;
                            barWidth = Math.max(barWidth, fullWidth);
                        }
                        itemHeight += fullHeight;
                        itemWidth = Math.max(itemWidth, fullWidth);
                    } else {
                        if (main) {
                            barHeight = Math.max(barHeight, fullHeight);
                            barWidth += fullWidth;
                        }
                        itemHeight = Math.max(itemHeight, fullHeight);
                        itemWidth += fullWidth;
                    }
                    childState = TalrerelButtonLayout.combineMeasuredStates(childState, child.view.getMeasuredState());
                }
            }
            extent.accumulate(barWidth, barHeight, itemWidth, itemHeight, position);
        }
        return childState;
    }

    /**
     * Sets the bar's bounds against its edge from the measured size: the main axis spans the view
     * less padding, and the cross axis is the thickest main view. Groups are then placed one slot
     * at a time, and exiting views are put back at their snapshots.
     */
    @Override
    protected void onLayout(boolean changed, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom) {
        int left;
        int top;
        int right;
        int bottom;

        switch (position) {
            case LEFT:
                left = getPaddingLeft();
                top = getPaddingTop();
                right = extent.sumWidth;
                bottom = getMeasuredHeight() - getPaddingBottom();
                break;
            case RIGHT:
                left = getMeasuredWidth() - getPaddingRight() - extent.sumWidth;
                top = getPaddingTop();
                right = getMeasuredWidth() - getPaddingRight();
                bottom = getMeasuredHeight() - getPaddingBottom();
                break;
            case TOP:
                left = getPaddingLeft();
                top = getPaddingTop();
                right = getMeasuredWidth() - getPaddingRight();
                bottom = extent.maxWidth;
                break;
            default:
                left = getPaddingLeft();
                top = getMeasuredHeight() - getPaddingBottom() - extent.maxWidth;
                right = getMeasuredWidth() - getPaddingRight();
                bottom = getMeasuredHeight() - getPaddingBottom();
                break;
        }
        extent.setBounds(left, top, right, bottom);
        state.update(items.size(), position.isHorizontal, extent, position, repartition);
        // reverse is true only for END. The origin then starts at the far edge and groups are
        // visited last to first, so on-screen order still follows items. For example, END on a
        // LEFT bar with groups A, B and C places C at the bottom, then B and A above it.
        boolean reverse = position.isHorizontal ? !state.alignLeft : !state.alignTop;
        int direction = reverse ? -1 : 1;

        for (int i = reverse ? items.size() - 1 : 0; reverse ? i >= 0 : i < items.size(); i += direction) {
            final ItemGroup item = items.get(i);
            // Empty groups take no slot, but the EVEN slot size still counts them.
            if (item.views.isEmpty()) {
                continue;
            }
            final ItemView mainItem = item.views.get(0);
            MarginLayoutParams params = null;
            for (ItemView itemView : item.views) {
                final boolean isMain = itemView == mainItem;
                final View child = itemView.view;
                if (child.getVisibility() == View.GONE) continue;
                MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
                // The main view is placed from the cursor, and each later view from the span
                // setFromView left after the previous child.
                state.placeChild(child, p, position, item.indexOfView(itemView));
                if (isMain) {
                    params = p;
                }
                if (isMain) {
                    child.layout(state.cursorLeft, state.cursorTop, state.cursorRight, state.cursorBottom);
                } else {
                    child.layout(state.startX, state.startY, state.endX, state.endY);
                }
                state.setFromView(child, p, position);
            }
            // A group whose main view is GONE does not move the origin.
            if (null != params) {
                state.advance(position.isHorizontal, params, extent, repartition);
            }
        }
        // On LEFT and TOP bars, exiting views keep their old left and top. On RIGHT and BOTTOM
        // bars they keep their gap to the far edge of the new extent, so they stay against the
        // bar's edge as it resizes.
        for (ViewBounds bound : exitingViews) {
            // Exiting views are not measured again, so their last measured size is used.
            final int height = bound.child.getMeasuredHeight();
            final int width = bound.child.getMeasuredWidth();
            switch (position) {
                case LEFT:
                    left = bound.left;
                    top = bound.top;
                    break;
                case RIGHT:
                    left = extent.sumHeight - bound.rightOffset - width;
                    top = bound.top;
                    break;
                case TOP:
                    left = bound.left;
                    top = bound.top;
                    break;
                case BOTTOM:
                    left = bound.left;
                    top = extent.maxHeight - bound.bottomOffset - height;
                    break;
                default:
                    throw new IllegalArgumentException("Unsuported position : " + position);
            }
            bound.child.layout(left, top, left + width, top + height);
        }
    }

    /**
     * Default params fill the cross axis and wrap along the bar: WRAP_CONTENT wide and
     * MATCH_PARENT tall for horizontal bars, and the reverse for vertical ones.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return position.isHorizontal ? new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : new MarginLayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * measureItems and onLayout cast children's params to MarginLayoutParams. Any other params are
     * converted by generateLayoutParams(LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public String toString() {
        return position.name();
    }

    /**
     * Equality uses the key and the view list, and views compare by key only. Two groups with the
     * same key and the same view keys are therefore equal even when they hold different View
     * objects.
     */
    public static final class ItemGroup {
        private final ButtonsManager.Buttons model;
        private final List<ItemView> views;

        public ItemGroup(ButtonsManager.Buttons model, List<ItemView> views) {
            this.model = model;
            this.views = views;
        }

        public final List<ItemView> getViews() {
            return views;
        }

        /**
         * Index 0 marks the main view for LayoutState.placeChild; the lookup matches by view key.
         */
        private int indexOfView(ItemView p) {
            return views.indexOf(p);
        }

        @Override
        public final boolean equals(Object obj) {
            if (null == obj || obj.getClass() != ItemGroup.class) return false;
            ItemGroup other = (ItemGroup) obj;
            if (!model.equals(other.model)) {
                return false;
            }
            if (!views.equals(other.views)) {
                return false;
            }

            return true;
        }

        /**
         * Built from the same two fields that equals compares.
         */
        @Override
        public final int hashCode() {
            int result = 0;
            result = ObjectUtils.hash(result, model);
            result = ObjectUtils.hash(result, views);
            return result;
        }
    }

    /**
     * One child view with its own key. The removing flag is set by markForRemoval and makes
     * replaceItem fade the view out as soon as it is attached.
     */
    public static class ItemView {
        private final View view;
        private final ButtonsManager.Buttons key;
        private boolean removing;

        public ItemView(View view, ButtonsManager.Buttons key) {
            this.view = view;
            this.key = key;
        }

        public final void markForRemoval() {
            this.removing = true;
        }

        public final View getView() {
            return view;
        }

        /**
         * The View and the removing flag are ignored; the key alone decides equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (null == obj || obj.getClass() != ItemView.class) return false;
            ItemView other = (ItemView) obj;
            return key.equals(other.key);
        }

        @Override
        public int hashCode() {
            int result = 0;
            result = ObjectUtils.hash(result, key);
            return result;
        }
    }

    /**
     * Snapshot taken when a view starts exiting: its left and top as they were, plus its gaps to
     * the right and bottom of the extents passed in. onLayout uses those gaps for RIGHT and BOTTOM
     * bars.
     */
    final static class ViewBounds {

        private final View child;

        private final int left, top, rightOffset, bottomOffset;

        private ViewBounds(View viewChild, int fullWidth, int fullHeight) {
            child = viewChild;
            left = viewChild.getLeft();
            top = viewChild.getTop();
            // For example, fullWidth 120 and right 100 give rightOffset 20, so with a new extent
            // of 90 and a view 30 px wide, onLayout puts its left at 40.
            rightOffset = fullWidth - viewChild.getRight();
            bottomOffset = fullHeight - viewChild.getBottom();
        }
    }

    /**
     * Totals from the latest measure and bounds from the latest layout. For horizontal bars,
     * sumWidth is the summed main-view widths, sumHeight the summed group widths, maxWidth the
     * thickest main view and maxHeight the tallest stacked group. For vertical bars, sumWidth is
     * the widest main view, sumHeight the widest row of views, maxWidth the summed main heights
     * and maxHeight the summed group heights.
     */
    static final class Extent {

        private int sumWidth;
        private int sumHeight;
        private int maxWidth;
        private int maxHeight;
        private int contentWidth;
        private int contentHeight;
        private int left;
        private int right;
        private int top;
        private int bottom;

        private Extent() {
        }

        /**
         * Bounds and content size are kept; only the totals restart with each measure pass.
         */
        private void reset() {
            sumWidth = 0;
            sumHeight = 0;
            maxWidth = 0;
            maxHeight = 0;
        }

        private void accumulate(int barWidth, int barHeight, int itemWidth, int itemHeight, Position position) {
            if (position.isHorizontal) {
                sumWidth += barWidth;
                sumHeight += itemWidth;
            } else {
                sumWidth = Math.max(sumWidth, barWidth);
                sumHeight = Math.max(sumHeight, itemWidth);
            }
            if (position.isHorizontal) {
                maxWidth = Math.max(maxWidth, barHeight);
                maxHeight = Math.max(maxHeight, itemHeight);
            } else {
                maxWidth += barHeight;
                maxHeight += itemHeight;
            }
        }

        /**
         * The content size is the span of the bounds, for example left 0 and right 96 give
         * contentWidth 96. LayoutState divides it into slots.
         */
        private void setBounds(int newLeft, int newTop, int newRight, int newBottom) {
            left = newLeft;
            top = newTop;
            right = newRight;
            bottom = newBottom;
            contentWidth = newRight - newLeft;
            contentHeight = newBottom - newTop;
        }
    }

    public interface SizeListener {
        void onSizeChanged(int newSize);
    }

    /**
     * Cursor for one onLayout pass. width and height are a group's slot, originX and originY mark
     * where the next slot starts, and the cursor fields hold the main view's bounds. startX to
     * endY hold the outer edge the previous view leaves for the next extra view.
     */
    static final class LayoutState {
        private int width;
        private int height;
        private int originX;
        private int originY;
        private int cursorLeft;
        private int cursorRight;
        private int cursorTop;
        private int cursorBottom;
        private int startX;
        private int endX;
        private int startY;
        private int endY;
        private boolean alignLeft;
        private boolean alignTop;
        private boolean centeredVertically;
        private boolean centeredHorizontally;

        private LayoutState() {
        }

        /**
         * With EVEN and more than one group, the main axis is split into equal slots, for example
         * contentWidth 600 over 3 groups gives width 200; otherwise each slot spans the whole
         * content. alignLeft is false only for a RIGHT bar or for END on a horizontal bar, and
         * alignTop only for a BOTTOM bar or for END on a vertical bar. The origin starts at the
         * matching edge.
         */
        private void update(int itemCount, boolean horizontal, Extent sizes, Position position, Repartition repartition) {
            if (itemCount > 1 && repartition.equals(Repartition.EVEN)) {
                if (horizontal) {
                    width = sizes.contentWidth / itemCount;
                    height = sizes.contentHeight;
                } else {
                    width = sizes.contentWidth;
                    height = sizes.contentHeight / itemCount;
                }
            } else {
                width = sizes.contentWidth;
                height = sizes.contentHeight;
            }
            alignLeft = position.equals(Position.LEFT) || (!repartition.equals(Repartition.END) && !position.equals(
                Position.RIGHT));
            alignTop = position.equals(Position.TOP) || (!repartition.equals(Repartition.END) && !position.equals(
                Position.BOTTOM));
            // centeredHorizontally governs the y placement and centeredVertically the x placement.
            // The cross axis is therefore always centred, and the main axis only with EVEN.
            centeredHorizontally = repartition.equals(Repartition.EVEN) || position.isHorizontal;
            centeredVertically = repartition.equals(Repartition.EVEN) || !position.isHorizontal;
            originX = alignLeft ? sizes.left : sizes.right;
            originY = alignTop ? sizes.top : sizes.bottom;
        }

        private void placeChild(
            View child,
            MarginLayoutParams itemParams,
            Position position,
            int indexOfView
        ) {
            // The main view is placed in the slot from the origin, measured leftward or upward
            // when aligned to the far side. When centred, originX 0, width 200 and an 80 px child
            // give left 60 and right 140. Otherwise it is offset from the origin by its margin.
            if (indexOfView == 0) {
                if (centeredVertically) {
                    if (alignLeft) {
                        cursorLeft = originX + width / 2 - child.getMeasuredWidth() / 2;
                    } else {
                        cursorRight = originX - width / 2 + child.getMeasuredWidth() / 2;
                    }
                } else {
                    if (alignLeft) {
                        cursorLeft = originX + itemParams.leftMargin;
                    } else {
                        cursorRight = originX - itemParams.rightMargin;
                    }
                }
                if (alignLeft) {
                    cursorRight = cursorLeft + child.getMeasuredWidth();
                } else {
                    cursorLeft = cursorRight - child.getMeasuredWidth();
                }

                if (centeredHorizontally) {
                    if (alignTop) {
                        cursorTop = originY + height / 2 - child.getMeasuredHeight() / 2;
                    } else {
                        cursorBottom = originY - height / 2 + child.getMeasuredHeight() / 2;
                    }
                } else {
                    if (alignTop) {
                        cursorTop = originY + itemParams.topMargin;
                    } else {
                        cursorBottom = originY - itemParams.bottomMargin;
                    }
                }
                if (alignTop) {
                    cursorBottom = cursorTop + child.getMeasuredHeight();
                } else {
                    cursorTop = cursorBottom - child.getMeasuredHeight();
                }

                // These checks push the view back inside its margins, for example cursorLeft -5
                // with leftMargin 4 shifts it right by 9. The left and top checks compare against
                // this layout's own edges, and the right and bottom checks against the slot's far
                // edge.
                if (cursorLeft < itemParams.leftMargin) {
                    int overflow = itemParams.leftMargin - cursorLeft;
                    cursorLeft = cursorLeft + overflow;
                    cursorRight = cursorRight + overflow;
                }
                if (originX + width - cursorRight < itemParams.rightMargin) {
                    int overflow = itemParams.rightMargin - (originX + width - cursorRight);
                    cursorLeft = cursorLeft - overflow;
                    cursorRight = cursorRight - overflow;
                }
                if (cursorTop < itemParams.topMargin) {
                    int overflow = itemParams.topMargin - cursorTop;
                    cursorTop = cursorTop + overflow;
                    cursorBottom = cursorBottom + overflow;
                }
                if (originY + height - cursorBottom < itemParams.bottomMargin) {
                    int overflow = itemParams.bottomMargin - (originY + height - cursorBottom);
                    cursorTop = cursorTop - overflow;
                    cursorBottom = cursorBottom - overflow;
                }

            } else {
                // Each extra view starts past the previous view's outer edge, plus its own margin,
                // moving away from the bar's edge, and is centred across on the previous span. For
                // example, on a LEFT bar a previous span from 100 to 140 and a 20 px child give
                // top 110 and bottom 130.
                int centerY = startY + (endY - startY) / 2;
                int centerX = startX + (endX - startX) / 2;
                int halfHeight = child.getMeasuredHeight() / 2;
                int halfWidth = child.getMeasuredWidth() / 2;
                switch (position) {
                    case LEFT:
                        startX = startX + itemParams.leftMargin;
                        endX = startX + child.getMeasuredWidth();
                        endY = centerY + halfHeight;
                        startY = centerY - halfHeight;
                        break;
                    case RIGHT:
                        endX = endX - itemParams.rightMargin;
                        startX = endX - child.getMeasuredWidth();
                        endY = centerY + halfHeight;
                        startY = centerY - halfHeight;
                        break;
                    case TOP:
                        startY = startY + itemParams.topMargin;
                        endY = startY + child.getMeasuredHeight();
                        endX = centerX + halfWidth;
                        startX = centerX - halfWidth;
                        break;
                    case BOTTOM:
                        endY = endY - itemParams.bottomMargin;
                        startY = endY - child.getMeasuredHeight();
                        endX = centerX + halfWidth;
                        startX = centerX - halfWidth;
                        break;
                }


            }

        }

        /**
         * Records the child's outer bounds with margins, then collapses them to the side facing
         * away from the bar, so the next extra view begins there: the right side for LEFT, left
         * for RIGHT, bottom for TOP and top for BOTTOM.
         */
        private void setFromView(View view, MarginLayoutParams itemParams, Position position) {
            startX = view.getLeft() - itemParams.leftMargin;
            endX = view.getRight() + itemParams.rightMargin;
            endY = view.getBottom() + itemParams.bottomMargin;
            startY = view.getTop() - itemParams.topMargin;
            switch (position) {
                case LEFT:
                    startX = endX;
                    break;
                case RIGHT:
                    endX = startX;
                    break;
                case TOP:
                    startY = endY;
                    break;
                case BOTTOM:
                    endY = startY;
                    break;
            }
        }

        /**
         * EVEN steps the origin by one slot, clamped to the content bounds. START and END step
         * past the main view's far margin, for example cursorRight 80 with rightMargin 8 moves
         * originX to 88.
         */
        private void advance(boolean horizontal, MarginLayoutParams params, Extent extent, Repartition repartition) {
            if (repartition.equals(Repartition.EVEN)) {
                if (horizontal) {
                    originX = alignLeft ? Math.min(originX + width, extent.right) : Math.max(originX - width, extent.left);
                } else {
                    originY = alignTop ? Math.min(originY + height, extent.bottom) : Math.max(originY - height, extent.top);
                }
            } else {
                if (horizontal) {
                    originX = alignLeft ? cursorRight + params.rightMargin : cursorLeft - params.leftMargin;
                } else {
                    originY = alignTop ? cursorBottom + params.bottomMargin : cursorTop - params.topMargin;
                }
            }
        }
    }

}
