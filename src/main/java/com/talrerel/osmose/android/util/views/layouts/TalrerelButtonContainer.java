/*
 * A full-size frame that stacks its child layouts and floats one help bubble over them. The bubble
 * is inflated at construction. computeHelpBounds places it beside a control found in the controls
 * container, with a triangular arrow painted on this view's canvas, or centred, or near the
 * bottom. show installs a HelpConfig, fills the bubble through a callback, and either lets the
 * next layout pass place it or morphs it from its old place over 400 ms. hide fades it out and
 * clears the config when the fade ends, unless a newer show replaced it. onMeasure and onLayout
 * read the shared size, bounds, savedBounds and layoutEnabled state, and while a config is set,
 * touches outside the bubble are intercepted and consumed.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.core.tools.Pair;
import com.talrerel.osmose.core.tools.interfaces.Action1;

import java.io.Serializable;
import java.util.List;

public class TalrerelButtonContainer extends FrameLayout {
    /**
     * Size limit for the bubble, with x as width and y as height; set from the config, or stepped
     * frame by frame by the resize animators during a morph.
     */
    private final Point size = new Point(0, 0);
    /**
     * Arrow triangle extent, square, read once from a dimension resource in the constructor.
     */
    private final Point arrowSize = new Point(0, 0);
    /**
     * Holds the running paint fade so the next fadeTo can cancel it before starting another.
     */
    private final List<Animator> fadeAnimators = Lists.newArrayList();
    /**
     * Resize animator sets of a morphing show; cancelled and cleared by cancelAnimations, cleared
     * by finishAnimations.
     */
    @NonNull
    private final List<Animator> shownAnimators = Lists.newArrayList();
    /**
     * Position animations on the bubble, tracked so a new show or hide can stop them mid-flight.
     */
    @NonNull
    private final List<ViewPropertyAnimator> moveAnimators = Lists.newArrayList();
    /**
     * Arrow triangle in this container's coordinates; draw paints it only when not empty, and it
     * is reset whenever there is no arrow.
     */
    private final Path arrowPath = new Path();
    /**
     * Posts the delayed finishAnimations; removeCallbacksAndMessages(null) in cancelAnimations
     * drops any pending post.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null while a help is shown or still fading out; drives bubble layout, touch interception
     * and arrow drawing.
     */
    @Nullable
    private HelpConfig helpConfig;
    private Paint strokePaint;
    private Paint fillPaint;
    private View helpView;
    /**
     * Bounds frozen by hide so the fading bubble keeps its place; onLayout prefers them over
     * recomputing.
     */
    private Integer[] savedBounds;
    /**
     * When false, onLayout leaves the bubble where it is, so content attachment and the morph
     * animation control its position.
     */
    private boolean layoutEnabled = true;
    /**
     * Last bounds computed by onLayout as {left, top, right, bottom}, or an empty array when no
     * target control was found.
     */
    private Integer[] bounds;
    /**
     * Extra 8 dp shift applied to the arrow anchor and path for RIGHT and TOP controls.
     */
    private int arrowOffset;
    /**
     * Gap left between the control's edge and the arrow's tip.
     */
    private int arrowDistance;

    /**
     * Creates a new TalrerelButtonContainer.
     */
    public TalrerelButtonContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final int arrowSize = getResources().getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_size);
        this.arrowSize.set(arrowSize, arrowSize);
        this.arrowDistance = getResources().getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_distance);
        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(ResourcesUtils.getColorCompat(getContext(), R.color.button_themable_neutral_background));
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Rounds the triangle's corners; the stroke paint copied next inherits this along with
        // anti-aliasing.
        this.fillPaint.setPathEffect(new CornerPathEffect(6f));
        // The copy takes every fill setting before being switched to a 1 px outline in its own
        // colour.
        this.strokePaint = new Paint(this.fillPaint);
        this.strokePaint.setColor(ResourcesUtils.getColorCompat(getContext(), R.color.button_themable_neutral_stroke_color));
        this.strokePaint.setStrokeWidth(1f);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // With attachToRoot true, inflate returns this container, so the bubble is looked up by
        // id; it passes through addView while helpView is still null, so nothing is brought to
        // front yet.
        this.helpView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_visualization_step_help, this, true)
                .findViewById(R.id.fragment_visualization_step_help);
        this.helpView.setVisibility(GONE);
        this.arrowOffset = ResourcesUtils.dpToPx(getContext(), 8);
        // Otherwise the group is flagged to skip drawing and the draw override that paints the
        // arrow would not run.
        this.setWillNotDraw(false);
        // Lets children, including the moving bubble, draw beyond their own bounds and this view's
        // padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    @Override
    public void addView(final View view, final int index, final ViewGroup.LayoutParams params) {
        // Keeps the bubble last in child order so it draws above, and gets touches before, any
        // layout added later.
        super.addView(view, index, params);
        if (this.helpView != null) {
            this.helpView.bringToFront();
        }
    }

    public final TalrerelButtonLayout findButton(final TalrerelButtonLayout.Position position) {
        // Returns the first button with that position; if none matches, get(0) on the empty list
        // throws IndexOutOfBoundsException.
        return this.collectButtons(Optional.of(position)).get(0);
    }

    @NonNull
    public final List<TalrerelButtonLayout> getButtons() {
        // Every eligible button, in the container's child order.
        return this.collectButtons(Optional.absent());
    }

    /**
     * Returns only direct children of the controls container whose class is exactly
     * TalrerelButtonLayout; subclasses are skipped. The list is empty when the container is
     * absent.
     */
    private List<TalrerelButtonLayout> collectButtons(final Optional<TalrerelButtonLayout.Position> position) {
        final List<TalrerelButtonLayout> buttons = Lists.newArrayList();
        final ViewGroup container = this.findViewById(R.id.fragment_visualization_controls_container);
        if (container != null) {
            for (int i = 0; i < container.getChildCount(); i++) {
                final View button = container.getChildAt(i);
                if (button.getClass().equals(TalrerelButtonLayout.class) &&
                        (!position.isPresent() || position.get().equals(((TalrerelButtonLayout) button).position))) {
                    buttons.add((TalrerelButtonLayout) button);
                }
            }
        }
        return buttons;
    }

    /**
     * attachContent fills the help view before bounds are computed. If a help is already shown, the
     * config is not animated and bounds were found, the bubble moves and resizes from where it is over 400 ms.
     * Otherwise it jumps to the new size.
     */
    public final void show(
            @NonNull final HelpConfig helpConfig,
            @NonNull final Action1<View> attachContent
    ) {
        // Read before the new config is stored; it picks between the jump and morph paths and sets
        // the arrow fade delay.
        final boolean noPreviousHelpShowned = this.helpConfig == null;
        // Stops bubble and morph animations and the pending finish, and clears both cached bounds
        // so the next layout recomputes them from the new config.
        AnimatorManager.cancelAnimations(this.helpView);
        this.helpConfig = helpConfig;
        this.savedBounds = null;
        this.bounds = null;
        this.cancelAnimations();
        if (noPreviousHelpShowned) {
            // A first show starts invisible; when replacing a help, the bubble stays visible so it
            // can morph.
            this.helpView.setAlpha(0);
        }
        // Arrow paints restart transparent and are faded in below.
        this.fillPaint.setAlpha(0);
        this.strokePaint.setAlpha(0);
        // Keeps onLayout from placing the bubble while content is attached and for the duration of
        // a morph.
        this.layoutEnabled = false;
        attachContent.call(this.helpView);
        // Config height and width give the final bounds; index 0 is left and 1 is top.
        final Pair<Integer[], Path> helpGeometry = this.computeHelpBounds(helpConfig, this.helpConfig.height, this.helpConfig.width);
        if (helpGeometry.second != null) {
            this.arrowPath.set(helpGeometry.second);
        } else {
            this.arrowPath.reset();
        }
        ViewUtils.AnimationBuilder.forView(this.helpView, ViewUtils.AnimationType.ALPHA_IN).start();
        // When replacing a help, the arrow fades in only after the 400 ms morph, so it appears at
        // its final place.
        this.fadeTo(255, noPreviousHelpShowned ? 0 : 400);
        // Jump path: first show, a config flagged animated, or no bounds (BUTTON with no matching
        // control yields an empty array); the next layout pass places the bubble at full size.
        if (noPreviousHelpShowned || helpConfig.animated || helpGeometry.first.length != 4) {
            this.layoutEnabled = true;
            this.size.set(this.helpConfig.width, this.helpConfig.height);
        } else {
            // Morph path: starts from the bubble's current size and lays it out where it already
            // is, so the requestLayout below cannot move it while layoutEnabled is false.
            final int previousHeight = this.helpView.getHeight();
            final int previousWidth = this.helpView.getWidth();
            this.size.set(previousWidth, previousHeight);
            this.helpView.measure(
                    MeasureSpec.makeMeasureSpec(this.size.x, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(this.size.y, MeasureSpec.AT_MOST)
            );
            this.helpView.layout(
                    this.helpView.getLeft(),
                    this.helpView.getTop(),
                    this.helpView.getRight(),
                    this.helpView.getBottom()
            );
            this.requestLayout();
            // Slides the bubble's top-left toward the final left and top; onLayout later clears
            // this translation through setX and setY.
            final ViewPropertyAnimator moving = this.helpView.animate()
                    .x(helpGeometry.first[0])
                    .y(helpGeometry.first[1])
                    .setDuration(400)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            this.moveAnimators.add(moving);
            moving.start();
            // Width and height step together over the same 400 ms; updateHeight re-lays out the
            // bubble on each of its frames.
            final ValueAnimator widthAnimator = ValueAnimator.ofInt(previousWidth, helpConfig.width);
            widthAnimator.addUpdateListener(this::updateWidth);
            final ValueAnimator heightAnimator =  ValueAnimator.ofInt(previousHeight, helpConfig.height);
            heightAnimator.addUpdateListener(this::updateHeight);
            final AnimatorSet resizeSet = new AnimatorSet();
            resizeSet.setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator());
            resizeSet.playTogether(heightAnimator, widthAnimator);
            this.shownAnimators.add(resizeSet);
            resizeSet.start();
            // Hands placement back to onLayout after the same 400 ms; cancelAnimations removes
            // this post if another show or hide comes first.
            this.handler.postDelayed(this::finishAnimations, 400);
        }
    }

    private void updateWidth(final ValueAnimator animation) {
        // Only stores the width; updateHeight applies whatever width is current when it lays out.
        this.size.x = (int) animation.getAnimatedValue();
    }

    private void updateHeight(final ValueAnimator animation) {
        // Recomputes bounds at the intermediate size and places the bubble there directly,
        // bypassing onLayout.
        if (this.helpConfig != null) {
            this.size.y = (int) animation.getAnimatedValue();
            final Integer[] bounds = this.computeHelpBounds(this.helpConfig, this.size.y, this.size.x).first;
            this.helpView.measure(
                    MeasureSpec.makeMeasureSpec(this.size.x, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(this.size.y, MeasureSpec.AT_MOST)
            );
            this.helpView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
    }

    private void finishAnimations() {
        // Ends the morph by dropping its finished animators and letting a layout pass place the
        // bubble from bounds.
        this.shownAnimators.clear();
        this.moveAnimators.clear();
        this.layoutEnabled = true;
        this.requestLayout();
    }

    public final void hide() {
        // Does nothing with no help set; the config is kept until the fade ends, so touches stay
        // intercepted meanwhile.
        if (this.helpConfig != null) {
            this.cancelAnimations();
            this.layoutEnabled = true;
            final HelpConfig helpConfig = this.helpConfig;
            // Freezes the current bounds so layouts during the fade do not move the bubble.
            this.savedBounds = this.bounds;
            final ViewUtils.AnimationBuilder fadeOut = ViewUtils.AnimationBuilder.forView(this.helpView,
                    ViewUtils.AnimationType.ALPHA_OUT);
            // Captures this config so that, if show installs a different config during the fade,
            // the old fade's end does not clear it.
            fadeOut.endAction = () -> this.clearHelpIfCurrent(helpConfig);
            fadeOut.start();
            // Arrow fades out at once, with no delay.
            this.fadeTo(0, 0);
        }
    }

    private void clearHelpIfCurrent(HelpConfig config) {
        // Only clear if we're still talking about the same help.
        // It may be possible that the help was reset while some animations are still finishing.
        if (this.helpConfig != null && this.helpConfig == config) {
            this.arrowPath.reset();
            this.helpConfig = null;
            this.savedBounds = null;
            this.bounds = null;
        }
    }

    private void cancelAnimations() {
        // Stops the morph animators and the pending finish; paint fades are handled separately by
        // fadeTo.
        this.handler.removeCallbacksAndMessages(null);
        for (final Animator animator : this.shownAnimators) {
            animator.cancel();
        }
        this.shownAnimators.clear();
        for (final ViewPropertyAnimator animation : this.moveAnimators) {
            animation.cancel();
        }
        this.moveAnimators.clear();
    }

    /**
     * Animates both paints' alpha from their current value to target (0–255) over 400 ms after
     * startDelay, so a fade interrupted midway continues from where it stopped.
     */
    private void fadeTo(final int target, final int startDelay) {
        for (final Animator animator : this.fadeAnimators) {
            animator.cancel();
        }
        this.fadeAnimators.clear();
        final AnimatorSet fadeAnimatorSet = new AnimatorSet()
                .setDuration(400);
        fadeAnimatorSet.setStartDelay(startDelay);
        fadeAnimatorSet.setInterpolator(new DecelerateInterpolator());
        // ObjectAnimator drives the paint through its alpha getter and setter.
        final ObjectAnimator fillFade = ObjectAnimator.ofInt(
                this.fillPaint,
                "alpha",
                this.fillPaint.getAlpha(),
                target
        );
        final ObjectAnimator strokeFade = ObjectAnimator.ofInt(
                this.strokePaint,
                "alpha",
                this.strokePaint.getAlpha(),
                target
        ).setDuration(400);
        // Paints are not views, so each frame must request a redraw for the arrow to change.
        fillFade.addUpdateListener(this::invalidateOnFillFade);
        strokeFade.addUpdateListener(this::invalidateOnStrokeFade);
        fadeAnimatorSet.playTogether(fillFade, strokeFade);
        fadeAnimatorSet.start();
        this.fadeAnimators.add(fadeAnimatorSet);
    }

    private void invalidateOnFillFade(final ValueAnimator animation) {
        this.postInvalidate();
    }

    private void invalidateOnStrokeFade(final ValueAnimator animation) {
        this.postInvalidate();
    }

    @Override
    public void removeAllViews() {
        // Drops the help state; the bubble itself is removed along with the other children.
        this.helpConfig = null;
        super.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final MotionEvent ev) {
        // Only intercept if we're not on the help layout region.
        if (this.helpConfig != null) {
            // Strict comparisons count the bubble's edges as outside; getX and getY include any
            // translation from the move animation.
            return !((ev.getX() > this.helpView.getX() &&
                    ev.getX() < this.helpView.getX() + this.helpView.getWidth()) &&
                    (ev.getY() > this.helpView.getY() &&
                            ev.getY() < this.helpView.getY() + this.helpView.getHeight()));
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // While a help is set, every touch reaching this view reports as handled, so nothing
        // passes to views behind it.
        final boolean handled = super.onTouchEvent(event);
        return this.helpConfig != null || handled;
    }

    @SuppressWarnings("UnusedReturnValue")
    @Override
    public boolean performClick() {
        final boolean handled = super.performClick();
        // Reports the click as handled while a help is set, whatever the superclass did.
        return this.helpConfig != null || handled;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode; the bubble is measured AT_MOST size, so before
        // any show it is held to 0 by 0, and every other child exactly fills this view.
        this.setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.helpView) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(this.size.x, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(this.size.y, MeasureSpec.AT_MOST)
                );
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY)
                );
            }
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Other children fill the container; the bubble is placed only with a config, four bounds
        // and layoutEnabled, otherwise it keeps its last position.
        for (int i = 0; i < this.getChildCount(); i++) {
            final View child = this.getChildAt(i);
            if (child == this.helpView) {
                if (this.helpConfig != null) {
                    Integer[] bounds = this.savedBounds;
                    if (bounds == null) {
                        bounds = this.computeHelpBounds(
                                this.helpConfig,
                                this.size.y,
                                this.size.x
                        ).first;
                        // Cached so hide can freeze them for the fade-out.
                        this.bounds = bounds;
                    }
                    if (bounds.length == 4 && this.layoutEnabled) {
                        child.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
                        // layout sets left and top; setX and setY then zero any translation left
                        // by the move animation.
                        child.setX(bounds[0]);
                        child.setY(bounds[1]);
                    }
                }
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    /**
     * Returns {left, top, right, bottom} in this container's coordinates plus an arrow path, null
     * for CENTER and BOTTOM. The height and width arguments matter only for BUTTON, where an empty
     * array with a null path means no button in the controls container exposed a view for the
     * control type; CENTER and BOTTOM size from the config.
     */
    private Pair<Integer[], Path> computeHelpBounds(
            @NonNull final HelpConfig helpConfig,
            final int height,
            final int width
    ) {
        final int hHeight = helpConfig.height / 2;
        final int hWidth = helpConfig.width / 2;
        final Integer[] helpBounds;
        final Path arrowPath;
        final int x, y;
        switch (helpConfig.position) {
            case BUTTON:
                int arrowLeft;
                int arrowRight;
                int arrowTop;
                int arrowBottom;
                int left;
                int right;
                int top;
                int bottom;
                View buttonView = null;
                TalrerelButtonLayout container = null;
                for (final TalrerelButtonLayout innerButton : this.collectButtons(Optional.absent())) {
                    // Guava's Optional.get throws on an absent value, so a BUTTON config must
                    // carry a control type.
                    buttonView = innerButton.getViewFor(helpConfig.controlType.get());
                    if (buttonView != null) {
                        container = innerButton;
                        break;
                    }
                }
                if (container == null) {
                    return new Pair<>(new Integer[]{}, null);
                }
                // Insets of the inner main view within the control view, or zero without one; e.g.
                // control 100 wide with the main view at x 10 and 80 wide gives buttonLeft 10,
                // buttonRight 10 and visible width 80.
                final View button = buttonView.findViewById(R.id.fragment_visualization_controls_main);
                final int buttonLeft;
                final int buttonRight;
                final int buttonTop;
                final int buttonBottom;
                if (button != null) {
                    buttonLeft = (int) button.getX();
                    buttonRight = buttonView.getWidth() - (buttonLeft + button.getWidth());
                    buttonTop = (int) button.getY();
                    buttonBottom = buttonView.getHeight() - (buttonTop + button.getHeight());
                } else {
                    buttonLeft = 0;
                    buttonRight = 0;
                    buttonTop = 0;
                    buttonBottom = 0;
                }
                final int buttonVisibleWidth = buttonView.getWidth() - (buttonRight + buttonLeft);
                final int buttonVisibleHeight = buttonView.getHeight() - (buttonBottom + buttonTop);
                // Converts to this container's coordinates: buttonView offset, plus its
                // TalrerelButtonLayout offset, plus that layout's padding.
                left = buttonView.getLeft() + container.getLeft() + container.getPaddingLeft() + buttonLeft;
                right = left + buttonVisibleWidth;
                top = buttonView.getTop() + container.getTop() + container.getPaddingTop() + buttonTop;
                bottom = top + buttonVisibleHeight;
                // Only one centre is filled in, chosen by the layout's isHorizontal flag; the
                // cases below read X for TOP and the default, Y for LEFT and RIGHT.
                int relevantCenterX = 0, relevantCenterY = 0;
                if (container.position.isHorizontal) {
                    relevantCenterX = left + ((right - left) / 2);
                } else {
                    relevantCenterY = top + ((bottom - top) / 2);
                }
                // Anchors the arrow base on the bubble side: for LEFT, arrowLeft is arrowSize.x
                // plus arrowDistance past the control's right edge, so right 100, size 20 and
                // distance 10 give arrowLeft 130 with the tip at 110.
                switch (container.position) {
                    case LEFT:
                        arrowLeft = right + this.arrowSize.x + this.arrowDistance;
                        arrowRight = arrowLeft;
                        arrowTop = relevantCenterY;
                        arrowBottom = relevantCenterY;
                        break;
                    case RIGHT:
                        arrowLeft = left - (this.arrowSize.x + this.arrowDistance) + this.arrowOffset;
                        arrowRight = arrowLeft;
                        arrowTop = relevantCenterY;
                        arrowBottom = relevantCenterY;
                        break;
                    case TOP:
                        arrowTop = bottom + this.arrowSize.y + this.arrowDistance + this.arrowOffset;
                        arrowBottom = arrowTop;
                        arrowLeft = relevantCenterX;
                        arrowRight = relevantCenterX;
                        break;
                    default:
                        arrowTop = top - (this.arrowSize.y + this.arrowDistance);
                        arrowBottom = arrowTop;
                        arrowLeft = relevantCenterX;
                        arrowRight = relevantCenterX;
                        break;
                }
                // Don't allow the dialog to be offscreen !
                if (container.position.isHorizontal) {
                    // E.g. arrowLeft 500, width 300 and measured width 600: left 350, right 650,
                    // maxRight 590, overflow 60, so the bubble spans 290 to 590.
                    left = Math.max(10, arrowLeft - width / 2);
                    right = left + width;
                    final int maxRight = this.getMeasuredWidth() - 10;
                    if (right > maxRight) {
                        final int overflow = right - maxRight;
                        right -= overflow;
                        left -= overflow;
                    }
                    top = 0;
                    bottom = 0;
                } else {
                    top = Math.max(10, arrowTop - height / 2);
                    bottom = top + height;
                    final int maxBottom = this.getMeasuredHeight() - 10;
                    if (bottom > maxBottom) {
                        final int overflow = bottom - maxBottom;
                        top -= overflow;
                        bottom -= overflow;
                    }
                    left = 0;
                    right = 0;
                }
                // Overwrites the axis facing the control so the bubble starts at the arrow base:
                // LEFT spans arrowLeft to arrowLeft+width, RIGHT ends at arrowLeft, TOP starts at
                // arrowTop, the default ends at arrowTop.
                switch (container.position) {
                    case LEFT:
                        right = arrowLeft + width;
                        left = arrowLeft;
                        break;
                    case RIGHT:
                        left = arrowLeft - width;
                        right = arrowLeft;
                        break;
                    case TOP:
                        bottom = arrowTop + height;
                        top = arrowTop;
                        break;
                    default:
                        top = arrowTop - height;
                        bottom = arrowTop;
                        break;
                }
                helpBounds = new Integer[]{left, top, right, bottom};
                final Path arrow = new Path();
                // Triangle with its tip toward the control; for RIGHT and TOP the path is shifted
                // by arrowOffset against the anchor, so its base lies inside the bubble's edge
                // rather than on it.
                switch (container.position) {
                    case LEFT:
                        arrow.moveTo(arrowLeft - this.arrowSize.x, arrowTop);
                        arrow.lineTo(arrowLeft, arrowTop - this.arrowSize.y / 2);
                        arrow.lineTo(arrowRight, arrowBottom + this.arrowSize.y / 2);
                        break;
                    case RIGHT:
                        arrow.moveTo(arrowLeft + this.arrowSize.x - this.arrowOffset, arrowTop);
                        arrow.lineTo(arrowLeft - this.arrowOffset, arrowTop - this.arrowSize.y / 2);
                        arrow.lineTo(arrowRight - this.arrowOffset, arrowBottom + this.arrowSize.y / 2);
                        break;
                    case TOP:
                        arrow.moveTo(arrowLeft, arrowTop - this.arrowSize.y + this.arrowOffset);
                        arrow.lineTo(arrowLeft - this.arrowSize.x / 2, arrowTop + this.arrowOffset);
                        arrow.lineTo(arrowRight + this.arrowSize.x / 2, arrowBottom + this.arrowOffset);
                        break;
                    default:
                        arrow.moveTo(arrowLeft, arrowTop + this.arrowSize.y);
                        arrow.lineTo(arrowLeft - this.arrowSize.x / 2, arrowTop);
                        arrow.lineTo(arrowRight + this.arrowSize.x / 2, arrowBottom);
                        break;
                }
                arrow.close();
                arrowPath = arrow;
                break;
            case CENTER:
                // Box of config size centred in the container's current width and height.
                x = this.getWidth() / 2;
                y = this.getHeight() / 2;
                helpBounds = new Integer[]{
                        x - hWidth,
                        y - hHeight,
                        x + hWidth,
                        y + hHeight
                };
                arrowPath = null;
                break;
            case BOTTOM:
                x = this.getWidth() / 2;
                // Centred horizontally, with its bottom edge 12 dp above the container's bottom.
                y = this.getHeight() - ResourcesUtils.dpToPx(this.getContext(), 12) - hHeight;
                helpBounds = new Integer[]{
                        x - hWidth,
                        y - hHeight,
                        x + hWidth,
                        y + hHeight
                };
                arrowPath = null;
                break;
            default:
                throw new IllegalArgumentException("Unsuported help position : " + String.valueOf(helpConfig.position));
        }
        return new Pair<>(helpBounds, arrowPath);
    }

    @Override
    public void draw(final Canvas canvas) {
        // The arrow is painted after the children so it sits over them, fill first and then the 1
        // px outline.
        super.draw(canvas);
        if (!this.arrowPath.isEmpty()) {
            canvas.drawPath(this.arrowPath, this.fillPaint);
            canvas.drawPath(this.arrowPath, this.strokePaint);
        }
    }

    /**
     * Where the bubble goes: beside a control, centred, or near the bottom.
     */
    public enum HelpPosition {
        BUTTON,
        CENTER,
        BOTTOM
    }

    /**
     * Immutable description of one help. clearHelpIfCurrent compares by reference, so passing the
     * same instance to show again during a fade-out still lets that fade clear it.
     */
    public final static class HelpConfig implements Serializable {
        /**
         * Which control a BUTTON help points at; must be present for BUTTON.
         */
        private final Optional<ButtonsManager.Buttons> controlType;
        private final HelpPosition position;
        /**
         * Bubble height and width, used directly as pixel sizes in measure specs and bounds.
         */
        private final int height;
        private final int width;
        /**
         * When true, show takes the jump path even when replacing a shown help.
         */
        private final boolean animated;

        public HelpConfig(
                @NonNull final Optional<ButtonsManager.Buttons> controlType,
                final HelpPosition position,
                final int height,
                final int width,
                final boolean animated
        ) {
            this.controlType = controlType;
            this.position = position;
            this.height = height;
            this.width = width;
            this.animated = animated;
        }
    }
}
