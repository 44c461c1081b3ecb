/*
 * Static helpers for Android views. They cover running work after layout, showing and hiding the
 * soft keyboard, scrolling a RecyclerView, tinting drawables, and replacing backgrounds without
 * losing padding. They also turn style attributes into button backgrounds and animate alpha, size,
 * translation and scale. AnimationBuilder collects mode, duration, interpolator, delay and an end
 * action. It then optionally waits for a layout pass and the delay, and dispatches by
 * AnimationType to fadeInViews, fadeOutViews, animateSize, bounce or an inline ObjectAnimator.
 * Size animations measure their target with measureSize, drive the layout param frame by frame,
 * then put back the layout param value they started from. Button styling flows from
 * applyButtonAttributes or applyButtonStyle into a ButtonStyle, which applyButtonStyleParams turns
 * into a GradientDrawable and tints on a TintableView.
 */
package com.talrerel.osmose.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.WrappedDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.AppStyleables;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AnimatorManager.AnimatedProperty;
import com.talrerel.osmose.android.util.AnimatorManager.PropertyAnimation;
import com.talrerel.osmose.android.util.views.FragmentView;
import com.talrerel.osmose.android.util.views.TintableView;
import com.talrerel.osmose.android.util.views.TintableView.ViewShape;
import com.talrerel.osmose.android.util.views.TintableView.ViewStyle;
import com.talrerel.osmose.core.utils.callbacks.Callback;
import com.talrerel.osmose.core.util.function.Supplier;

import java.io.Serializable;
import java.util.Collection;

/**
 * Holds only static helpers and nested types; the two constants are the only state at class level.
 */
public final class ViewUtils {
 /**
  * Default length in milliseconds for text animations and for a new AnimationBuilder, before any
  * setDuration2 call.
  */
 private static final long DEFAULT_DURATION = 200l;
 /**
  * Pixel offset passed to scrollToPositionWithOffset in the non-smooth path, so the target item's
  * start edge lands 50 px inside the list's start edge instead of flush with it.
  */
 private static final int SCROLL_PIXEL_OFFSET = 50;

 /** Runs the given runnable once after the next global layout of the given view. */
 public static void runWhenLaidOut(final View view, final Runnable runnable) {
  // A null view drops the runnable silently, so it never runs.
  if (view == null) {
   return;
  }

  // An anonymous class rather than a lambda is used so that this inside onGlobalLayout refers to
  // the listener itself, which is needed to unregister it.
  view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
   @Override
   public void onGlobalLayout() {
    // Unregistering on the first callback makes the runnable fire once; without it, it would run
    // again after every later layout of the tree.
    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    // Posting moves the runnable out of the layout callback onto the view's message queue, so it
    // runs after the current layout pass has finished.
    view.post(runnable);
   }
  });
 }

 /**
  * Runs the given runnable once the fragment's view is laid out, if the fragment is still ready then.
  */
 public static void runWhenVisible(final FragmentView fragment, final Runnable runnable) {
  // fragment is dereferenced here before runWhenVisibleIn checks for null, so this overload needs
  // a non-null fragment; only a null content view is tolerated.
  runWhenVisibleIn(fragment, fragment.getContent().view, runnable);
 }

 /**
  * Runs the given runnable once the given view is laid out, if the fragment is still ready then.
  */
 public static void runWhenVisibleIn(final FragmentView fragment, final View someView, final Runnable runnable) {
  // Either argument being null makes the call a no-op; the runnable is not run.
  if (fragment == null || someView == null) {
   return;
  }

  // Readiness is tested when the layout callback fires, not when scheduling, so a fragment that
  // stops being ready while waiting for layout skips the runnable.
  ViewUtils.runWhenLaidOut(someView, () -> ViewUtils.runIfEnabled(fragment, runnable));
 }

 /**
  * Runs the runnable synchronously, and only while the fragment reports itself ready.
  */
 private static void runIfEnabled(final FragmentView fragment, final Runnable runnable) {
  if (fragment.isReady()) {
   runnable.run();
  }
 }

 /**
  * With no focused view in the activity, getCurrentFocus yields null and the call does nothing.
  */
 public static void hideKeyboard(Activity activity) {
  hideKeyboard(activity.getCurrentFocus());
 }

 public static void hideKeyboard(View view) {
  if (view == null) return;
  InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  // The window token ties the request to the window the view is attached to. HIDE_NOT_ALWAYS
  // leaves a keyboard that was opened with SHOW_FORCED on screen.
  imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 }

 public static void showKeyboard(View view) {
  if (view == null) return;
  InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  // SHOW_IMPLICIT marks the request as not explicitly asked for by the user, so the system may
  // decline it.
  imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
 }

 public static void setImmersiveMode(final View view) {
  // Below API 19 the view's system UI flags are left untouched.
  if (Build.VERSION.SDK_INT >= 19) {
   // Immersive sticky fullscreen with hidden navigation and stable layout
   view.setSystemUiVisibility(5894);
  }
 }

 public static void clearBackgroundDelayed(final View view) {
  // The background is cleared 500 ms later on the view's queue; the posted lambda holds the view
  // until then.
  int delay = 500;
  view.postDelayed(() -> ViewUtils.clearBackgroundNow(view), delay);
 }

 private static void clearBackgroundNow(final View view) {
  // Passing null removes the background while setBackgroundKeepPadding restores the padding the
  // old background may have set.
  setBackgroundKeepPadding(view, null);
 }

 public static void clearBackground(final View view) {
  // Same effect as clearBackgroundDelayed but immediate.
  setBackgroundKeepPadding(view, null);
 }

 @SuppressWarnings("deprecation")
 public static void scrollToPosition(
  final FragmentView fragment,
  final RecyclerView view,
  final int position,
  final boolean smoothScroll,
  @Nullable final Callback callback
 ) {
  // The readiness check is captured as a Supplier so it can be evaluated twice: once now and once
  // when the posted scroll runs. The call result is cast to Boolean at each use.
  final Supplier isStillValid = fragment::isReady;

  if ((Boolean) isStillValid.call()) {
   // Posting places the scroll after messages already queued on the view, such as a pending
   // layout. A fragment that is not ready now never schedules the scroll.
   view.post(() -> ViewUtils.scrollToPositionNow(isStillValid, smoothScroll, view, position, callback));
  }
 }

 private static void scrollToPositionNow(
  final Supplier isStillValid,
  final boolean smoothScroll,
  final RecyclerView view,
  final int position,
  @Nullable final Callback callback
 ) {
  // Rechecked because the fragment may have stopped being ready between posting and running.
  if ((Boolean) isStillValid.call()) {
   if (smoothScroll) {
    // Both snap preferences are SNAP_TO_START, so the smooth scroll settles with the item aligned
    // to the list's start edge on either axis.
    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(view.getContext()) {
     @Override
     public int getHorizontalSnapPreference() {
      return LinearSmoothScroller.SNAP_TO_START;
     }

     @Override
     public int getVerticalSnapPreference() {
      return LinearSmoothScroller.SNAP_TO_START;
     }
    };
    smoothScroller.setTargetPosition(position);
    // The RecyclerView must already have a layout manager, or this dereference fails.
    view.getLayoutManager().startSmoothScroll(smoothScroller);
   } else {
    // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager; any other
    // manager throws ClassCastException here.
    LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
    layoutManager.scrollToPositionWithOffset(position, SCROLL_PIXEL_OFFSET);
   }

   // The callback runs right after the scroll is requested. For a smooth scroll the motion is
   // still in progress at that point.
   if (callback != null) {
    callback.call();
   }
  }
 }

 @SuppressWarnings("deprecation")
 @SuppressLint("NewApi")
 public static Drawable[] getCompoundDrawables(final TextView textView) {
  // From API 17 the relative array is returned, ordered start, top, end, bottom, which swaps the
  // first and third entries in right-to-left layouts. Older versions return left, top, right,
  // bottom.
  if (Build.VERSION.SDK_INT >= 17) {
   return textView.getCompoundDrawablesRelative();
  } else {
   return textView.getCompoundDrawables();
  }
 }

 @SuppressWarnings("deprecation")
 public static void setBackground(final View view, final Drawable background) {
  // Delegates so that the view's current padding survives the background change.
  setBackgroundKeepPadding(view, background);
 }

 /** Set background keeping the view paddings unchanged */
 @SuppressLint("NewApi")
 public static void setBackgroundKeepPadding(final View view,
                                             final Drawable backgroundDrawable) {
  // The four paddings are read first because setting a background can apply the drawable's own
  // padding to the view. Writing them back afterwards undoes that, and a null drawable is accepted
  // to clear the background.
  final int paddingLeft = view.getPaddingLeft();
  final int paddingTop = view.getPaddingTop();
  final int paddingRight = view.getPaddingRight();
  final int paddingBottom = view.getPaddingBottom();

  view.setBackground(backgroundDrawable);
  view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
 }

 /**
  * Tint provided drawable (unwrap first, tinting multiply, tintList is applied)
  *
  * @param bounded checks for not null bounds if true
  */
 @Nullable
 public static Drawable tintDrawable(@Nullable final Drawable drawable, final ColorStateList tintList, final boolean bounded) {
  // && binds tighter than ||, so the test reads null || (bounded && empty). Example: with bounded
  // true, a drawable whose bounds were never set has an empty Rect and is returned untouched and
  // untinted.
  if (drawable == null || bounded && drawable.getBounds().isEmpty()) {
   return drawable;
  }

  // Any DrawableCompat wrapper from an earlier tint is removed first, so repeated tinting does not
  // stack wrappers.
  final Drawable unwrapped = DrawableCompat.unwrap(drawable);
  // Bounds are copied before wrapping and reapplied to the result, so the returned drawable draws
  // in the same rectangle as the input.
  final Rect bounds = unwrapped.copyBounds();

  // mutate gives this drawable its own state, so the tint does not change other drawables loaded
  // from the same resource. The result may be a different object from the argument, and callers
  // must use the returned value.
  final Drawable wrapped = DrawableCompat.wrap(unwrapped.mutate());
  // MULTIPLY combines the tint with the drawable's own colors instead of replacing them.
  DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.MULTIPLY);
  DrawableCompat.setTintList(wrapped, tintList);
  wrapped.setBounds(bounds);

  return wrapped;
 }

 /**
  * Reads the TalrerelCustomSideDrawables attributes and attaches the provided drawables as the
  * TextView's compound drawables
  */
 @SuppressLint("NewApi")
 public static void applySideDrawables(final TextView textView, @Nullable final AttributeSet attrs) {
  // Reads four optional drawables from a styleable and sets them as compound drawables at their
  // intrinsic sizes.
  final Context context = textView.getContext();

  final TypedArray typedArray = context.obtainStyledAttributes(
   attrs,
   AppStyleables.Styleables.TalrerelCustomSideDrawables
  );

  Drawable sideL2R = null;
  Drawable sideR2L = null;
  Drawable sideT2B = null;
  Drawable sideB2T = null;

  // From Lollipop the TypedArray inflates the drawables directly. Older versions go through
  // resource ids and AppCompatResources, which can also load vector drawables there.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
   sideL2R = typedArray.getDrawable(2);
   sideR2L = typedArray.getDrawable(1);
   sideT2B = typedArray.getDrawable(3);
   sideB2T = typedArray.getDrawable(0);
  } else {

   // -1 is the default for a missing attribute and marks that side as unset.
   final int sideL2RResId = typedArray.getResourceId(2, -1);
   final int sideR2LResId = typedArray.getResourceId(1, -1);
   final int sideT2BResId = typedArray.getResourceId(3, -1);
   final int sideB2TResId = typedArray.getResourceId(0, -1);

   if (sideL2RResId != -1) {
    sideL2R = AppCompatResources.getDrawable(context, sideL2RResId);
   }

   if (sideR2LResId != -1) {
    sideR2L = AppCompatResources.getDrawable(context, sideR2LResId);
   }

   if (sideT2BResId != -1) {
    sideT2B = AppCompatResources.getDrawable(context, sideT2BResId);
   }

   if (sideB2TResId != -1) {
    sideB2T = AppCompatResources.getDrawable(context, sideB2TResId);
   }
  }

  // With none of the four set, any compound drawables already on the view are left in place.
  if (sideL2R != null || sideR2L != null || sideT2B != null || sideB2T != null) {
   if (Build.VERSION.SDK_INT >= 17) {
    // Arguments run start, top, end, bottom, so sideL2R becomes the start drawable and sideR2L the
    // end drawable in relative layout.
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
     sideL2R,
     sideT2B,
     sideR2L,
     sideB2T
    );
   } else {
    textView.setCompoundDrawablesWithIntrinsicBounds(
     sideL2R,
     sideT2B,
     sideR2L,
     sideB2T
    );
   }
  }

  // The TypedArray goes back to the pool here and must not be read after this point.
  typedArray.recycle();
 }

 public static Drawable loadDrawable(final Context context, @DrawableRes final int id) {
  // Both -1 and 0 mean "no resource" and yield null. For example, loadDrawable(context, 0) returns
  // null without touching resources.
  if (id != -1 && id != 0) {
   if (Build.VERSION.SDK_INT >= 21) {
    // Context.getDrawable exists from API 21; older versions load through AppCompatResources.
    return context.getDrawable(id);
   } else {
    return AppCompatResources.getDrawable(context, id);
   }
  } else {
   return null;
  }
 }

 /**
  * Reads the View style attributes and applies the resulting button style to the view
  */
 public static void applyButtonAttributes(final View button, @Nullable final AttributeSet attrs) {
  // With attrs null every field keeps its ButtonStyle default: NO_OVERRIDE style, DEFAULT_SHAPE,
  // no tints, strokeWidth -1, stroke on, top color used.
  final Context themeContext = button.getContext();

  // ViewStyles
  int styleId = ViewStyle.NO_OVERRIDE.ordinal();
  // ViewShapes
  int shapeId = ViewShape.DEFAULT_SHAPE.ordinal();

  ButtonStyle buttonStyle = new ButtonStyle();

  if (attrs != null) {
   final TypedArray typedArray = themeContext.obtainStyledAttributes(attrs, AppStyleables.Styleables.View);

   // Style and shape arrive as plain ints holding enum ordinals; their defaults are the ordinals
   // of NO_OVERRIDE and DEFAULT_SHAPE.
   styleId = typedArray.getInt(13, ViewStyle.NO_OVERRIDE.ordinal());
   shapeId = typedArray.getInt(11, ViewShape.DEFAULT_SHAPE.ordinal());

   buttonStyle.backgroundTint = typedArray.getColorStateList(4);
   buttonStyle.tintList = typedArray.getColorStateList(8);
   buttonStyle.sides = typedArray.getInt(5, 0);
   buttonStyle.zeroPadding = typedArray.getBoolean(9, false);
   buttonStyle.drawableTintList = typedArray.getColorStateList(6);
   // -1 keeps ButtonStyle's "no override" value, so the style's own stroke width is used later
   // unless the attribute is present.
   buttonStyle.strokeWidth = typedArray.getDimensionPixelOffset(7, -1);
   // The stored flag is the negation of the boolean read: a true attribute turns the stroke off,
   // and a missing one leaves it on.
   buttonStyle.strokeEnabled = !typedArray.getBoolean(10, false);
   buttonStyle.useTopColor = typedArray.getBoolean(12, true);
   buttonStyle.insets = typedArray.getBoolean(3, false);

   // Recycled before styling starts; everything needed has been copied into buttonStyle.
   typedArray.recycle();
  }

  // Out-of-range ordinals are clamped instead of throwing. Example: with 18 constants, 99 maps to
  // values()[17] and -3 to values()[0].
  buttonStyle.style = ViewStyle.values()[Math.min(Math.max(styleId, 0), ViewStyle.values().length - 1)];
  buttonStyle.shape = ViewShape.values()[Math.min(Math.max(shapeId, 0), ViewShape.values().length - 1)];

  applyButtonStyleParams(button, buttonStyle);
 }

 public static void applyButtonStyle(
  @NonNull final View button,
  @NonNull final ViewStyle style,
  @NonNull final ViewShape shape
 ) {
  // Only style and shape are set; the other fields keep their defaults, so sides 0 rounds all
  // corners and strokeWidth -1 uses the style's width.
  ButtonStyle buttonStyle = new ButtonStyle();
  buttonStyle.style = style;
  buttonStyle.shape = shape;

  applyButtonStyleParams(button, buttonStyle);
 }

 public static void applyButtonStyleParams(final View view, final ButtonStyle buttonStyle) {
  // This method writes back into buttonStyle: it fills backgroundTint when null, always replaces
  // topColor for styles other than NO_OVERRIDE, and may copy topColor into tintList. A ButtonStyle
  // reused across calls therefore carries these values forward.
  final Context themeContext = view.getContext();

  final boolean top1;
  final boolean top2;
  final boolean bottom1;
  final boolean bottom2;

  // Side flags: 1 = top1, 2 = top2, 4 = bottom1, 8 = bottom2
  if (buttonStyle.sides != 0 && !view.isInEditMode()) {
   // Maps the bits onto corners as used by setCornerRadiiRecursive: top1 top-left, top2 top-right,
   // bottom1 bottom-left, bottom2 bottom-right. Example: sides 5 (1|4) rounds only the two left
   // corners. With sides 0, or in the layout editor, all four corners are rounded.
   top1 = (buttonStyle.sides & 1) == 1;
   top2 = (buttonStyle.sides & 2) == 2;
   bottom1 = (buttonStyle.sides & 4) == 4;
   bottom2 = (buttonStyle.sides & 8) == 8;
  } else {
   top1 = true;
   top2 = true;
   bottom1 = true;
   bottom2 = true;
  }

  TintableView tintableView = null;
  // Tints are applied at the end only when the view implements TintableView; other views get just
  // the background.
  if (view instanceof TintableView) {
   tintableView = (TintableView) view;
  }

  GradientDrawable backgroundDrawable = null;
  float cornerRadius = 0;
  // With NO_OVERRIDE no drawable is built, the view's existing background stays, and only tints
  // are applied below.
  if (!buttonStyle.style.equals(ViewStyle.NO_OVERRIDE)) {
   backgroundDrawable = new GradientDrawable();
   int shape;

   // Only OVAL produces an oval; every other shape is a rectangle whose rounding comes from the
   // second switch.
   switch (buttonStyle.shape) {
    case OVAL:
     shape = GradientDrawable.OVAL;
     break;
    default:
     shape = GradientDrawable.RECTANGLE;
   }

   // Default appearance comes first
   backgroundDrawable.setShape(shape);
   // The base fill comes from a color resource; shapes not listed in the next switch keep a corner
   // radius of 0.
   backgroundDrawable.setColor(
    ResourcesUtils.getColorCompat(themeContext, R.color.grey_0_fortinting)
   );
   switch (buttonStyle.shape) {
    case SLIGHTLY_ROUNDED:
     cornerRadius = themeContext.getResources().getDimension(R.dimen.button_slightly_rounded_radius);
     break;
    case ROUNDED:
     cornerRadius = themeContext.getResources().getDimension(R.dimen.button_rounded_radius);
     break;
    case ROUNDER:
     cornerRadius = themeContext.getResources().getDimension(R.dimen.button_rounder_radius);
     break;
    default:
     break;
   }
  }

  int strokeWidth = 0;
  ColorStateList drawableTintList = null;

  // Each style sets a stroke width, a stroke color list and a top color from its resources. It
  // fills backgroundTint only when the caller left it null. NO_OVERRIDE leaves the width at 0 and
  // the color list null.
  switch (buttonStyle.style) {
   case NO_OVERRIDE:
    // We have nothing to set here
    break;
   case DEFAULT_STYLE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_transparent_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_transparent_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_transparent_top_color
    );
    break;
   case CANCEL:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_cancel_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_cancel
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_cancel_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_cancel_top_color
    );
    break;
   case CANCEL_STRONGER:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_cancel_stronger_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_cancel_stronger
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_cancel_stronger_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_cancel_stronger_top_color
    );
    break;
   case VALIDATE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_validate_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_validate
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_validate_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_validate_top_color
    );
    break;
   case AMBER:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_default_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_amber
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_amber_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_amber_top_color
    );
    break;
   case DIMMED:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_dimmed_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_dimmed
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_dimmed_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_dimmed_top_color
    );
    break;
   case DARKER:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_transparent_darker_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_darker
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_transparent_darker_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_transparent_darker_top_color
    );
    break;
   case OPAQUE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_opaque_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_opaque
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_opaque_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.buttons_background_opaque_top_color
    );
    break;
   case OPAQUE_INVERSE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_opaque_inverse_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_opaque_inverse
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_opaque_inverse_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.buttons_background_opaque_inverse_top_color
    );
    break;
   case WHITE_TRANSLUSCENT:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_white_translucent_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_background_white_translucent
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_white_translucent_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_white_translucent_top_color
    );
    break;
   case THEMABLE_DEFAULT:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_themable_default_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_themable_default_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_default_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_default_top_color
    );
    break;
   case THEMABLE_OPAQUE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_themable_opaque_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_themable_opaque_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_opaque_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.buttons_themable_opaque_top_color
    );
    break;
   case THEMABLE_NEUTRAL:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_themable_neutral_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_themable_neutral_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_neutral_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_neutral_top_color
    );
    break;
   case THEMABLE_NEUTRAL_OUTLINE:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_themable_neutral_outline_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_themable_neutral_outline_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_neutral_background
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.buttons_themable_neutral_outline_top_color
    );
    break;
   case THEMABLE_VISUALIZATION:
    strokeWidth = themeContext.getResources()
     .getDimensionPixelOffset(R.dimen.button_themable_visualization_stroke);
    if (buttonStyle.backgroundTint == null) {
     buttonStyle.backgroundTint = ResourcesUtils.getColorStateList2(
      themeContext,
      R.color.buttons_themable_visualization_background
     );
    }
    drawableTintList = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_visualization_stroke_color
    );
    buttonStyle.topColor = ResourcesUtils.getColorStateList2(
     themeContext,
     R.color.button_themable_visualization_top_color
    );
    break;
  }

  // Values from attributes or the caller take precedence over the style defaults chosen above.
  if (buttonStyle.drawableTintList != null) {
   drawableTintList = buttonStyle.drawableTintList;
  }

  // 0 counts as an override too. Example: a stroke width attribute of 0 makes strokeWidth 0, so
  // the check below skips the stroke entirely.
  if (buttonStyle.strokeWidth >= 0) {
   strokeWidth = buttonStyle.strokeWidth;
  }

  if (backgroundDrawable != null) {
   // Radii are set even when the radius is 0, which writes all-zero corners.
   setCornerRadiiRecursive(backgroundDrawable, cornerRadius, top1, top2, bottom1, bottom2);

   // A stroke is drawn only when enabled, wider than 0 and with a color list present.
   if (buttonStyle.strokeEnabled && strokeWidth > 0 && drawableTintList != null) {
    // From Lollipop setStroke takes the whole ColorStateList, so the stroke color follows the view
    // state. Older versions use just its default color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
     if (drawableTintList == null) {
      // Fake colorStateList to avoid NPE
      ColorStateList drawableTintList2 = new ColorStateList(
       new int[][] { new int[] {} },
       new int[] { Color.BLACK }
      );
      backgroundDrawable.setStroke(strokeWidth, drawableTintList2);
     } else {
      backgroundDrawable.setStroke(strokeWidth, drawableTintList);
     }
    } else {
     backgroundDrawable.setStroke(
      strokeWidth,
      drawableTintList != null ? drawableTintList.getDefaultColor() : Color.BLACK
     );
    }
   }

   if (backgroundDrawable != null) {
    // Padding is zeroed before the background is set, so setBackgroundKeepPadding preserves the
    // zeros rather than the old padding.
    if (buttonStyle.zeroPadding) {
     view.setPadding(0, 0, 0, 0);
    }

    if (buttonStyle.insets) {
     final int verticalMargins = themeContext.getResources()
      .getDimensionPixelOffset(R.dimen.button_insets_vertical);
     final int horizontalMargins = themeContext.getResources()
      .getDimensionPixelOffset(R.dimen.button_insets_horizontal);

     // Horizontal insets go on left and right and vertical insets on top and bottom, so the shape
     // draws smaller than the view's bounds.
     final Drawable background = new InsetDrawable(
      backgroundDrawable,
      horizontalMargins,
      verticalMargins,
      horizontalMargins,
      verticalMargins
     );
     ViewUtils.setBackgroundKeepPadding(view, background);
    } else {
     ViewUtils.setBackgroundKeepPadding(view, backgroundDrawable);
    }
   }
  }

  if (tintableView != null) {
   // Runs for every style, NO_OVERRIDE included, so a TintableView may receive a null background
   // tint here.
   tintableView.setBackgroundTint(buttonStyle.backgroundTint);
   // An explicit tintList wins; otherwise, with useTopColor, the style's top color doubles as
   // drawable tint. With NO_OVERRIDE on a fresh ButtonStyle, topColor is null and so is the tint.
   if (buttonStyle.useTopColor && buttonStyle.tintList == null) {
    buttonStyle.tintList = buttonStyle.topColor;
   }
   tintableView.setDrawableTint(buttonStyle.tintList);

   // The top color is pushed only to views that are currently disabled.
   if (buttonStyle.useTopColor && !tintableView.isEnabled()) {
    tintableView.setTopColor(buttonStyle.topColor);
   }
  }
 }

 public static void setCornerRadii2(
  final View v,
  final float r,
  final boolean top1,
  final boolean top2,
  final boolean bottom1,
  final boolean bottom2
 ) {
  // Adjusts the corners of the GradientDrawable found inside the current background, then sets it
  // again so the view picks up the change. This uses setBackground directly, not
  // setBackgroundKeepPadding.
  Drawable background = v.getBackground();
  setCornerRadiiRecursive(background, r, top1, top2, bottom1, bottom2);
  v.setBackground(background);
 }

 @SuppressLint("RestrictedApi")
 private static void setCornerRadiiRecursive(
  @Nullable Drawable background,
  final float radius,
  final boolean top1,
  final boolean top2,
  final boolean bottom1,
  final boolean bottom2
 ) {
  // Unwraps appcompat DrawableWrapper and core WrappedDrawable layers one at a time until a
  // drawable of another type is reached. Only a GradientDrawable is changed; any other type, or
  // null, ends the loop with nothing changed.
  while (background != null) {
   if (background instanceof DrawableWrapper) {
    background = ((DrawableWrapper) background).getWrappedDrawable();
   } else if (background instanceof WrappedDrawable) {
    background = ((WrappedDrawable) background).getWrappedDrawable();
   } else {
    if (background instanceof GradientDrawable) {
     GradientDrawable backgroundDrawable = (GradientDrawable) background;
     float cornerRadius = radius;

     // Eight values hold an x and y radius per corner in the order top-left, top-right,
     // bottom-right, bottom-left. Example: radius 12 with only top1 gives {12,12,0,0,0,0,0,0}.
     backgroundDrawable.setCornerRadii(
      new float[] {
       top1 ? cornerRadius : 0,
       top1 ? cornerRadius : 0,
       top2 ? cornerRadius : 0,
       top2 ? cornerRadius : 0,
       bottom2 ? cornerRadius : 0,
       bottom2 ? cornerRadius : 0,
       bottom1 ? cornerRadius : 0,
       !bottom1 ? 0 : cornerRadius,
      }
     );
    }
    return;
   }
  }
 }

 public static boolean hasCustomTextColor(TextView textView) {
  // Compares the view's text colors with the theme's primary text colors.
  final ColorStateList textColors = textView.getTextColors();
  final ColorStateList primaryColors = ResourcesUtils.getPrimaryTextColorStateList(textView.getContext());

  if (textColors != null) {
   // Colors count as custom when exactly one list is stateful or the default colors differ. Two
   // lists sharing a default color and statefulness count as equal even if other state colors
   // differ.
   return textColors.isStateful() != primaryColors.isStateful() || textColors.getDefaultColor() != primaryColors.getDefaultColor();
  }

  // A null color list is reported as custom.
  return true;
 }

 public static void setVisibilityAnimated(View view, boolean visibility, androidx.transition.Transition transition) {
  // The parent is cast to ViewGroup and used as the transition scene root. The change below is
  // animated on the next frame, and false means GONE, not INVISIBLE.
  androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transition);
  view.setVisibility(visibility ? View.VISIBLE : View.GONE);
 }

 /**
  * Removes previously added views and replaces it by cross-fading them
  */
 public static void replaceChildWithFade(final ViewGroup holder, final View newView) {
  // Stops running fades on the holder and its first child first, so an interrupted replace does
  // not finish on top of this one.
  cancelAnimations(holder);

  final View oldView = holder.getChildAt(0);

  // With an empty holder there is nothing to fade out, so the new view fades in from alpha 0 over
  // the full 200 ms.
  if (oldView == null) {
   holder.removeAllViews();
   newView.setAlpha(0);
   holder.addView(newView);
   AnimatorManager
    .animateProperty(newView, AnimatedProperty.ALPHA, newView.getAlpha(), 1)
    .setDuration(200l)
    .start();
   return;
  }

  // Split evenly: 100 ms fading the old child out, then 100 ms fading the new one in.
  final long duration = 200l;

  final ObjectAnimator animator = AnimatorManager
   .animateProperty(oldView, AnimatedProperty.ALPHA, oldView.getAlpha(), 0)
   .setDuration(duration / 2);
  // The swap waits for the fade-out to end. All children are then removed, not just the first, and
  // newView must have no other parent or addView throws.
  animator.addListener(new AnimatorListenerAdapter() {
   @Override
   public void onAnimationEnd(Animator animation) {
    // Removing the listener first keeps the swap from running again if this animator ends a second
    // time.
    animator.removeListener(this);
    holder.removeAllViews();
    newView.setAlpha(0);
    holder.addView(newView);
    ObjectAnimator newAnimator = AnimatorManager
     .animateProperty(newView, AnimatedProperty.ALPHA, newView.getAlpha(), 1)
     .setDuration(duration / 2);
    newAnimator.start();
   }
  });

  animator.start();
 }

 public static void setTextAnimated(final TextView textView, final CharSequence text) {
  // Not forced: the text change is shown by animating the view's width or height, not by fading.
  long duration = DEFAULT_DURATION;
  boolean isForced = false;
  Runnable endAction = null;
  ViewUtils.setTextAnimatedNow(textView, text, duration, isForced, endAction);
 }

 /**
  * Sets text with TextView fade animation both out and in
  */
 public static void setTextWithFade(final TextView textView, final CharSequence text) {
  long duration = DEFAULT_DURATION;
  // Forced: always fades out and back in, even when the size does not change.
  boolean isForced = true;
  Runnable endAction = null;
  ViewUtils.setTextAnimatedNow(textView, text, duration, isForced, endAction);
 }

 /**
  * Set text with animation measuring and adjusting the text to requested values
  */
 private static void setTextAnimatedNow(
  @NonNull final TextView textView,
  @Nullable final CharSequence text,
  final long duration,
  final boolean isForced,
  @Nullable final Runnable endAction
 ) {
  // Cancel pending animations before anything else
  ViewUtils.cancelAnimations(textView);

  // Identical text needs no change. In the forced case a view left partly transparent, for example
  // by an interrupted fade, is faded back in. The end action runs synchronously.
  if (textView.getText().equals(text)) {
   // Fade in if the view is partially transparent
   if (isForced) {
    if (textView.getAlpha() < 1) {
     AnimationBuilder.forView(textView, AnimationType.ALPHA_IN).setMode(AnimationMode.ANIMATE).start2();
    }
   }
   if (endAction != null) {
    endAction.run();
   }
   return;
  }

  // The parent is cast to View and used as the measuring estimator, so the view must already be
  // attached to a View parent.
  final View parent = (View) textView.getParent();

  // Sizes before and after are measured with the same estimator so the difference reflects only
  // the text.
  final int[] measuresBefore = measureSize(textView, parent);
  final int widthBefore = measuresBefore[0];
  final int heightBefore = measuresBefore[1];

  final CharSequence prevText = textView.getText();
  final int prevLines = textView.getLineCount();

  // The new text is set only briefly to measure it; it is swapped back below so the visible change
  // happens during the animation.
  textView.setText(text);

  final int newLines = textView.getLineCount();

  final int[] measuresAfter = measureSize(textView, parent);

  final int widthAfter = measuresAfter[0];
  final int heightAfter = measuresAfter[1];

  final int minLines = textView.getMinLines();

  // When the new text has more lines, the old text is padded with line breaks to the same count.
  // Example: 1 line going to 3 gives dLines 2, so the old text gets "\n\n" appended and also spans
  // 3 lines.
  final int dLines = newLines - prevLines;

  final CharSequence prevAdaptedText;
  if (dLines > 0) {
   final StringBuilder builder = new StringBuilder(prevText);
   for (int i = 0; i < dLines; i++) {
    builder.append('\n');
   }
   prevAdaptedText = builder.toString();
  } else {
   prevAdaptedText = prevText;
  }

  textView.setText(prevAdaptedText);

  // A width of 0 or less for non-empty text means the view is not laid out yet. The whole call is
  // retried after the next layout with the same arguments. Null or empty text skips the retry.
  if (widthAfter <= 0 && text != null && text.length() > 0) {
   ViewUtils.runWhenLaidOut(textView, () -> ViewUtils.setTextAfterLayout(textView, text, duration, isForced, endAction));
   return;
  }

  if (isForced) {
   // Each half gets duration / 2, so 200 ms becomes 100 ms out and 100 ms in. keepVisible ends the
   // fade-out as INVISIBLE, so the view keeps its space while the text is swapped.
   long halfDuration = duration / 2;
   AnimationBuilder
    .forView(textView, AnimationType.ALPHA_OUT)
    .setDuration2(halfDuration)
    .keepVisible()
    .setEndAction(() -> ViewUtils.fadeInText(textView, text, halfDuration, endAction))
    .start2();
  } else {
   // Width changes take precedence over height changes; only one dimension is animated.
   final boolean animateWidth = widthBefore != widthAfter;
   final boolean animateHeight = heightBefore != heightAfter;
   Runnable exactAction = null;
   // When the width shrinks, the text is set immediately and the view narrows afterwards. Example:
   // 120 px going to 80 px shows the new text at once and then animates 120 to 80. In every other
   // case the text is set when the size animation ends.
   if (widthBefore > widthAfter) {
    // on lines reducing whole view should be resized only after the content is changed
    ViewUtils.setTextOnMainThread(textView, text);
   } else {
    exactAction = () -> ViewUtils.setTextNow(textView, text);
   }
   Runnable widthEndAction = animateWidth ? exactAction : null;
   Runnable heightEndAction = (animateHeight && !animateWidth) ? exactAction : null;
   // With no size change there is nothing to animate, so the text is set directly, and set again
   // through exactAction when that is non-null.
   if (!animateWidth && !animateHeight) {
    ViewUtils.setTextOnMainThread(textView, text);
    if (exactAction != null) {
     exactAction.run();
    }
   }
   if (animateWidth) {
    // Orientation 1 animates the width and 0 the height. Children are not faded, the view is not
    // hidden afterwards and the default interpolator is used.
    ViewUtils.animateSize(textView, widthBefore, widthAfter, 1, AnimationMode.ANIMATE, duration, false, false, null, widthEndAction);
   } else if (animateHeight) {
    ViewUtils.animateSize(textView, heightBefore, heightAfter, 0, AnimationMode.ANIMATE, duration, false, false, null, heightEndAction);
   }
  }
 }

 private static void setTextAfterLayout(
  TextView textView,
  CharSequence text,
  long duration,
  boolean isForced,
  Runnable endAction
 ) {
  // Re-enters the full path, so both sizes are measured again now that layout has happened.
  ViewUtils.setTextAnimatedNow(textView, text, duration, isForced, endAction);
 }

 private static void fadeInText(
  TextView textView,
  CharSequence text,
  long duration,
  Runnable endAction
 ) {
  // The text is set while the view is still transparent from the fade-out, then faded in over the
  // second half.
  ViewUtils.setTextOnMainThread(textView, text);
  AnimationBuilder.forView(textView, AnimationType.ALPHA_IN).setDuration2(duration).setEndAction(endAction).start2();
 }

 private static void setTextNow(final TextView textView, final CharSequence text) {
  ViewUtils.setTextOnMainThread(textView, text);
 }

 private static void setTextOnMainThread(final TextView textView, final CharSequence text) {
  // On the main thread the text is set at once and again from the posted runnable. From any other
  // thread only the posted runnable sets it.
  Runnable setText = () -> ViewUtils.setTextInternal(text, textView);
  if (Looper.myLooper() == Looper.getMainLooper()) {
   setText.run();
  }
  textView.post(setText);
 }

 private static void setTextInternal(CharSequence text, TextView textView) {
  // Spannable text keeps a SPANNABLE buffer so its spans stay editable inside the TextView;
  // everything else uses NORMAL.
  if (text instanceof Spannable) {
   textView.setText(text, TextView.BufferType.SPANNABLE);
  } else {
   textView.setText(text, TextView.BufferType.NORMAL);
  }
 }

 /**
  * Plays size transition for the view with provided size parameters (orientation 0 animates the
  * height, any other value the width)
  */
 private static void animateSize(
  final View view,
  final int from,
  final int to,
  final int orientation,
  final AnimationMode mode,
  final long duration,
  boolean exposeChildren,
  final boolean keepVisible,
  @Nullable final TimeInterpolator interpolator,
  @Nullable final Runnable endAction
 ) {
  // The layout param value before the animation, which may be a fixed size or WRAP_CONTENT or
  // MATCH_PARENT. It is written back when the animation ends or is cancelled, so the view returns
  // to its own sizing instead of keeping the target in pixels.
  final int working = orientation == 0
   ? view.getLayoutParams().height
   : view.getLayoutParams().width;

  // Hiding views end as INVISIBLE, keeping their space, or GONE, freeing it.
  final int targetVisibility = keepVisible ? View.INVISIBLE : View.GONE;

  final int delta = to - from;

  switch (mode) {
   case INSTANT:
    // INSTANT changes only visibility, never the layout param: a positive target shows the view,
    // and 0 or less hides it.
    if (to > 0) {
     view.setVisibility(View.VISIBLE);
    } else {
     view.setVisibility(targetVisibility);
    }

    if (endAction != null) {
     endAction.run();
    }
    break;
   case ANIMATE:
    // With exposed children the time splits into fade-out, resize and fade-in: 200 ms gives 20,
    // 160 and 20. This is computed before the child check below, so a view with no children still
    // resizes over 160 ms of 200, with no fades.
    final long shortDuration = exposeChildren ? duration / 10 : 0;
    final long mediumDuration = duration - 2 * shortDuration;

    final View[] children;
    if (exposeChildren) {
     if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
      children = new View[((ViewGroup) view).getChildCount()];
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
       children[i] = ((ViewGroup) view).getChildAt(i);
      }
     } else {
      children = new View[] {};
      // Turned off for views with nothing to fade, so the resize runs directly and ends with
      // endAction.
      exposeChildren = false;
     }
    } else {
     children = new View[] {};
    }

    final Runnable onEnd2;

    if (exposeChildren) {
     // After the resize the children fade back in, and endAction runs when that fade ends.
     onEnd2 = () -> ViewUtils.animateViews(mode, shortDuration, endAction, children);
    } else {
     onEnd2 = endAction;
    }

    Runnable onStart2 = () -> ViewUtils.animateSizeChange(
     from,
     orientation,
     view,
     to,
     targetVisibility,
     working,
     onEnd2,
     delta,
     children,
     mediumDuration,
     interpolator
    );

    if (exposeChildren) {
     // Children fade out first, ending GONE or INVISIBLE per keepVisible, and the resize starts
     // only once they have finished.
     ViewUtils.fadeOutViews(mode, shortDuration, keepVisible, null, onStart2, children);
    } else {
     onStart2.run();
    }
    break;
  }
 }

 private static void animateViews(
  final AnimationMode mode,
  final long duration,
  @Nullable final Runnable endAction,
  final View[] targets
 ) {
  // Fades the targets back in with the default interpolator.
  ViewUtils.fadeInViews(mode, duration, null, endAction, targets);
 }

 private static void animateSizeChange(
  final int from,
  final int orientation,
  final View view,
  final int to,
  final int targetVisibility,
  final int working,
  final Runnable onEnd2,
  final int delta,
  final View[] targets,
  final long duration,
  @Nullable final TimeInterpolator interpolator
 ) {
  // The view starts at least 1 px in size, so from = 0 begins at 1 px. The view is made visible
  // before the first frame.
  final int startingSize = Math.max(1, from);

  if (orientation == 0) {
   view.getLayoutParams().height = startingSize;
  } else {
   view.getLayoutParams().width = startingSize;
  }
  view.setVisibility(View.VISIBLE);

  Animation animation = new Animation() {
   private boolean firstFrame = true;

   @Override
   protected void applyTransformation(float interpolatedTime, Transformation t) {
    // The end frame at exactly 1 does not set a size; the finish step is posted once, and
    // firstFrame guards against later calls with the same time.
    if (Float.compare(interpolatedTime, 1) == 0) {
     if (firstFrame) {
      firstFrame = false;
      view.post(() -> finishSizeChange(to, view, targetVisibility, orientation, working, onEnd2));
     }
    } else {
     // Linear in the interpolated time and never below 1 px. Example: from 0 to 300 at time 0.5
     // gives 150.
     int newValue = Math.max(1, (int) (from + delta * interpolatedTime));
     if (orientation == 0) {
      view.getLayoutParams().height = newValue;
      // For height the params are set again, which also requests layout; for width the field is
      // only changed, and the requestLayout below applies it.
      view.setLayoutParams(view.getLayoutParams());
     } else {
      view.getLayoutParams().width = newValue;
     }
    }
    view.requestLayout();
   }

   private void finishSizeChange(
    int endingValue,
    View view,
    int targetVisibility,
    int orientation,
    int working,
    Runnable onEnd2
   ) {
    // A target of 0 or less hides the view before its original param comes back. Otherwise the
    // restored param would show it at its natural size.
    if (endingValue <= 0) {
     view.setVisibility(targetVisibility);
    }
    if (orientation == 0) {
     view.getLayoutParams().height = working;
    } else {
     view.getLayoutParams().width = working;
    }
    if (onEnd2 != null) {
     onEnd2.run();
    }
   }

   @Override
   public boolean willChangeBounds() {
    // Tells the framework this animation changes the view's bounds, not just how it is drawn.
    return true;
   }

   @Override
   public void cancel() {
    // Cancelling restores the original param and shows the faded children at once. It hides the
    // view only when the animation started from 0, so an interrupted expand from nothing ends
    // hidden.
    super.cancel();

    view.setAnimation(null);

    if (orientation == 0) {
     view.getLayoutParams().height = working;
    } else {
     view.getLayoutParams().width = working;
    }
    for (View target : targets) {
     AnimationBuilder.forView(target, AnimationType.ALPHA_IN).setMode(AnimationMode.INSTANT).start2();
    }
    view.requestLayout();

    if (from == 0) {
     view.setVisibility(targetVisibility);
    }
   }
  };

  animation.setDuration(duration);
  if (interpolator != null) {
   // The TimeInterpolator is adapted to a view-animation Interpolator through its getInterpolation
   // method.
   animation.setInterpolator(interpolator::getInterpolation);
  }
  // A legacy view Animation is used, which is what cancelAnimations reaches through getAnimation.
  view.startAnimation(animation);
 }

 public static void stopAnimations(View view) {
  // Stops only animators tracked by AnimatorManager; view Animations and animate() animations keep
  // running.
  AnimatorManager.cancelAnimations(view);
 }

 private static void cancelAnimations(View view) {
  // Three kinds are stopped: AnimatorManager animators, a legacy Animation (whose cancel override
  // in animateSizeChange restores the layout param) and ViewPropertyAnimator animations.
  AnimatorManager.cancelAnimations(view);

  if (view.getAnimation() != null) {
   view.getAnimation().cancel();
  }

  view.animate().cancel(); // Animations started with the View.animate() method
  // Also cancel the first child's animations when the view is a ViewGroup
  try {
   // For a non-ViewGroup the cast throws and is ignored, leaving just the view's own animations
   // stopped. Only the first child is reached, never deeper descendants.
   final ViewGroup vg = (ViewGroup) view;
   View child = vg.getChildAt(0);
   if (child != null) {
    child.animate().cancel();
    child = vg.getChildAt(0);
    if (child != null) {
     child.animate().cancel();
    }
   }
  } catch (ClassCastException e) {
   // ignore
  }
 }

 public static int measuredHeightFor(final View view, @Nullable final View estimator) {
  // Index 1 of measureSize's result is the height.
  return ViewUtils.measureSize(view, estimator)[1];
 }

 public static int measuredWidthFor(final View view, @Nullable final View estimator) {
  // Index 0 of measureSize's result is the width.
  return ViewUtils.measureSize(view, estimator)[0];
 }

 /** Returns {width, height} of the view measured against the estimator's size. */
 private static int[] measureSize(View view, @Nullable View estimator) {
  // The estimator's content size (measured size minus padding) is the limit. An estimator whose
  // own param is WRAP_CONTENT, or a null estimator, gives the WRAP_CONTENT value as an unbounded
  // limit. The view's param then picks the mode. Example: an estimator 400 wide with 16 px padding
  // each side limits to 368, so a fixed 500 measures EXACTLY 368 and WRAP_CONTENT measures AT_MOST
  // 368.
  final int resultWidth;
  final int resultHeight;
  final int originalWidth;
  final int originalHeight;

  int parentWidth;
  int parentHeight;

  final int widthMode;
  final int heightMode;

  if (estimator != null) {
   View parent = (View) estimator.getParent();

   if (parent != null) {
    // An attached estimator not yet laid out is measured first at exactly its parent's current
    // size, so its measured size is usable below.
    if (estimator.getWidth() == 0 || estimator.getHeight() == 0) {
     // Not laid out yet: measure it against the parent's size
     estimator.measure(
       MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY),
       MeasureSpec.makeMeasureSpec(parent.getHeight(), MeasureSpec.EXACTLY)
     );
    }
   }

   parentHeight = estimator.getMeasuredHeight() - estimator.getPaddingBottom() - estimator.getPaddingTop();
   // The estimator must have layout params, or this dereference fails.
   originalHeight = estimator.getLayoutParams().height;
   // WRAP_CONTENT is negative, and storing it marks the limit as unbounded for the checks below.
   if (originalHeight == LayoutParams.WRAP_CONTENT) {
    parentHeight = originalHeight;
   }

   parentWidth = estimator.getMeasuredWidth()
    - estimator.getPaddingLeft()
    - estimator.getPaddingRight();
   originalWidth = estimator.getLayoutParams().width;
   if (originalWidth == LayoutParams.WRAP_CONTENT) {
    parentWidth = originalWidth;
   }
  } else {
   parentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
   parentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  final int height = view.getLayoutParams().height;
  final int width = view.getLayoutParams().width;
  switch (height) {
   case LayoutParams.WRAP_CONTENT:
    resultHeight = parentHeight;
    // A bounded limit gives AT_MOST, and an unbounded one gives UNSPECIFIED so the view takes its
    // full natural height.
    heightMode = parentHeight == ViewGroup.LayoutParams.WRAP_CONTENT
     ? MeasureSpec.UNSPECIFIED
     : MeasureSpec.AT_MOST;
    break;
   case ViewGroup.LayoutParams.MATCH_PARENT:
    resultHeight = parentHeight;
    // MATCH_PARENT against an unbounded limit is clamped to 0 before measuring, so it measures
    // EXACTLY 0.
    heightMode = MeasureSpec.EXACTLY;
    break;
   default:
    // A negative limit means unbounded, so the fixed size is used as is; otherwise it is capped by
    // the limit.
    resultHeight = parentHeight < 0 ? height : Math.min(height, parentHeight);
    heightMode = MeasureSpec.EXACTLY;
    break;
  }
  switch (width) {
   case LayoutParams.WRAP_CONTENT:
    resultWidth = parentWidth;
    widthMode = parentWidth == ViewGroup.LayoutParams.WRAP_CONTENT
     ? MeasureSpec.UNSPECIFIED
     : MeasureSpec.AT_MOST;
    break;
   case ViewGroup.LayoutParams.MATCH_PARENT:
    resultWidth = parentWidth;
    widthMode = MeasureSpec.EXACTLY;
    break;
   default:
    resultWidth = parentWidth < 0 ? width : Math.min(width, parentWidth);
    widthMode = MeasureSpec.EXACTLY;
    break;
  }

  // Negative sizes are clamped to 0 because they cannot go into a MeasureSpec as sizes.
  view.measure(
   MeasureSpec.makeMeasureSpec(Math.max(0, resultWidth), widthMode),
   MeasureSpec.makeMeasureSpec(Math.max(0, resultHeight), heightMode)
  );

  // A measured size of 0 falls back to the size from the last layout.
  int finalWidth = view.getMeasuredWidth();
  if (finalWidth == 0) {
   finalWidth = view.getWidth();
  }
  int finalHeight = view.getMeasuredHeight();
  if (finalHeight == 0) {
   finalHeight = view.getHeight();
  }

  return new int[] { finalWidth, finalHeight };
 }

 /**
  * Shows previously hidden views with fade animation
  */
 private static void fadeInViews(
  AnimationMode animationMode,
  long duration,
  @Nullable TimeInterpolator interpolator,
  @Nullable Runnable afterAction,
  View... views
 ) {
  // No views means nothing to animate, so afterAction runs at once in either mode.
  if (views.length == 0) {
   if (afterAction != null) {
    afterAction.run();
   }
   return;
  }

  switch (animationMode) {
   case INSTANT:
    // INSTANT jumps straight to alpha 1 and visible, then runs afterAction synchronously.
    for (View view : views) {
     view.setAlpha(1);
     view.setVisibility(View.VISIBLE);
    }
    if (afterAction != null) {
     afterAction.run();
    }
    break;
   case ANIMATE:
    // Views become visible before animating, or the alpha change could not be seen.
    for (View view : views) {
     view.setVisibility(View.VISIBLE);
    }
    final AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(duration);
    // Falls back to DecelerateInterpolator when none is given.
    animatorSet.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);

    animatorSet.addListener(new AnimatorListenerAdapter() {
     @Override
     public void onAnimationCancel(Animator animation) {
      // Removing the listener on cancel keeps afterAction from running when the set is cancelled;
      // it runs only on a normal end.
      animatorSet.removeListener(this);
     }

     @Override
     public void onAnimationEnd(Animator animation) {
      animatorSet.removeListener(this);
      if (afterAction != null) {
       afterAction.run();
      }
     }
    });
    Collection<Animator> animators = Lists.newArrayList();
    for (final View view : views) {
     // Each view fades from its current alpha, so a half-faded view takes the remaining way to 1
     // within the same duration.
     final ObjectAnimator animator = AnimatorManager.animateProperty(view, AnimatedProperty.ALPHA, view.getAlpha(), 1);
     animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
       animator.removeListener(this);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
       // A cancelled fade-in drops the view back to alpha 0.
       view.setAlpha(0);
       animator.removeListener(this);
      }
     });
     animators.add(animator);
    }
    animatorSet.playTogether(animators);
    animatorSet.start();
    break;
  }
 }

 /**
  * Hides previously visible views with fade animation
  */
 private static void fadeOutViews(
  AnimationMode animationMode,
  long duration,
  boolean keepVisible,
  @Nullable TimeInterpolator interpolator,
  @Nullable Runnable afterAction,
  View... views
 ) {
  // Mirrors fadeInViews: an empty array runs afterAction at once.
  if (views.length == 0) {
   if (afterAction != null) {
    afterAction.run();
   }
   return;
  }

  // Hidden views end as INVISIBLE, keeping their space, or GONE, freeing it.
  final int targetVisibility = keepVisible ? View.INVISIBLE : View.GONE;

  switch (animationMode) {
   case INSTANT:
    for (final View view : views) {
     view.setAlpha(0);
     view.setVisibility(targetVisibility);
    }
    if (afterAction != null) {
     afterAction.run();
    }
    break;
   case ANIMATE:
    final AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(duration);
    animatorSet.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);

    animatorSet.addListener(new AnimatorListenerAdapter() {
     @Override
     public void onAnimationCancel(Animator animation) {
      animatorSet.removeListener(this);
     }

     @Override
     public void onAnimationEnd(Animator animation) {
      animatorSet.removeListener(this);
      if (afterAction != null) {
       afterAction.run();
      }
     }
    });
    Collection<Animator> animators = Lists.newArrayList();
    for (final View view : views) {
     final ObjectAnimator animator = AnimatorManager.animateProperty(view, AnimatedProperty.ALPHA, view.getAlpha(), 0);
     animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
       animator.removeListener(this);
       // Visibility changes only once each view's own fade ends; a cancelled fade leaves the view
       // visible at its partial alpha.
       view.setVisibility(targetVisibility);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
       animator.removeListener(this);
      }
     });
     animators.add(animator);
    }
    animatorSet.playTogether(animators);
    animatorSet.start();
    break;
  }
 }

 static void bounce(
  final View view,
  final long duration,
  final TimeInterpolator interpolator,
  final Runnable runnable
 ) {
  // A null view skips the animation but still runs the runnable, so callers waiting on it
  // continue.
  if (view == null) {
   if (runnable != null) {
    runnable.run();
   }
   return;
  }

  // Grows to 1.8 times in half the duration, then shrinks back to 1 in the other half. Example:
  // 400 ms gives 200 ms up and 200 ms down.
  float scaleModifier = 1.8f;
  final ObjectAnimator animator = AnimatorManager.animateProperties(
   view,
   new PropertyAnimation(AnimatedProperty.SCALE_X, scaleModifier),
   new PropertyAnimation(AnimatedProperty.SCALE_Y, scaleModifier)
  ).setDuration(duration / 2);

  animator.addListener(new AnimatorListenerAdapter() {
   @Override
   public void onAnimationEnd(Animator ignoredAnimation) {
    // The shrink phase is built only after the grow phase ends, and it uses the default
    // interpolator.
    animator.removeListener(this);

    final ObjectAnimator unbounder = AnimatorManager.animateProperties(
     view,
     new PropertyAnimation(AnimatedProperty.SCALE_X, 1f),
     new PropertyAnimation(AnimatedProperty.SCALE_Y, 1f)
    ).setDuration(duration / 2);

    unbounder.addListener(new AnimatorListenerAdapter() {
     @Override
     public void onAnimationCancel(Animator animation) {
      // A cancelled shrink snaps the scale to 1 and skips the runnable.
      view.setScaleX(1);
      view.setScaleY(1);
      unbounder.removeListener(this);
     }

     @Override
     public void onAnimationEnd(Animator animation) {
      unbounder.removeListener(this);

      if (runnable != null) {
       runnable.run();
      }
     }
    });
    unbounder.start();
   }

   @Override
   public void onAnimationCancel(Animator ignoredAnimation) {
    // A cancelled grow also snaps the scale to 1; the shrink phase and the runnable never run.
    view.setScaleX(1);
    view.setScaleY(1);
    animator.removeListener(this);
   }
  });
  // The interpolator applies only to the grow phase.
  if (interpolator != null) {
   animator.setInterpolator(interpolator);
  }
  animator.start();
 }

 public enum Direction {
  NORMAL,
  REVERSE,
 }

 /**
  * INSTANT applies the end state at once and runs the end action synchronously; ANIMATE plays the
  * change over time.
  */
 public enum AnimationMode {
  INSTANT,
  ANIMATE,
 }

 /**
  * Each constant is handled in AnimationBuilder.runAnimation.
  */
 public enum AnimationType {
  ALPHA_IN,
  ALPHA_OUT,
  BOUNCE,
  COLLAPSE_HEIGHT,
  COLLAPSE_WIDTH,
  EXPAND_HEIGHT,
  EXPAND_WIDTH,
  EXPAND_WIDTH_NO_CONTENT,
  FROM_SIDE_HORIZONTAL,
  FROM_SIDE_VERTICAL,
  TO_THE_BOTTOM,
  TO_THE_LEFT,
  TO_THE_RIGHT,
  TO_THE_TOP,
 }

 /**
  * Fluent setters return the builder; nothing runs until start2 or start. Defaults are ANIMATE
  * mode, 200 ms, no delay, no interpolator, GONE as the hidden state and no wait for layout.
  */
 public static final class AnimationBuilder {
  private final View view;
  private final AnimationType type;

  public AnimationMode mode = AnimationMode.ANIMATE;

  @Nullable
  public Runnable endAction;

  public long duration = DEFAULT_DURATION;

  @Nullable
  public TimeInterpolator interpolator;

  private long delay;
  /**
   * For hiding types, true ends the view as INVISIBLE instead of GONE.
   */
  public boolean keepVisible;
  /**
   * When set, starting waits for the view's next global layout.
   */
  private boolean chained;

  private AnimationBuilder(View view, AnimationType type) {
   this.view = view;
   this.type = type;
  }

  public static AnimationBuilder forView(View view, AnimationType type) {
   return new AnimationBuilder(view, type);
  }

  public AnimationBuilder setMode(AnimationMode mode) {
   this.mode = mode;
   return this;
  }

  public AnimationBuilder setDuration2(long duration) {
   this.duration = duration;
   return this;
  }

  public AnimationBuilder setInterpolator(TimeInterpolator interpolator) {
   this.interpolator = interpolator;
   return this;
  }

  public AnimationBuilder setDelay(long delay) {
   this.delay = delay;
   return this;
  }

  public AnimationBuilder keepVisible() {
   this.keepVisible = true;
   return this;
  }

  public AnimationBuilder setChained() {
   this.chained = true;
   return this;
  }

  public AnimationBuilder setEndAction(Runnable endAction) {
   this.endAction = endAction;
   return this;
  }

  public void start2() {
   // With a null view a chained builder never starts, because runWhenLaidOut ignores null, and its
   // endAction never runs.
   if (chained) {
    AnimationBuilder animationBuilder = this;
    ViewUtils.runWhenLaidOut(view, () -> animationBuilder.startAfterDelay());
    return;
   }
   startAfterDelay();
  }

  public void start() {
   start2();
  }

  private void startAfterDelay() {
   final long delay = this.delay;
   // A delay of 0 or less runs the animation synchronously on the calling thread; otherwise it is
   // posted on the view, which must then be non-null.
   if (delay <= 0) {
    runAnimation();
   } else {
    AnimationBuilder animationBuilder = this;
    view.postDelayed(() -> animationBuilder.runAnimation(), delay);
   }
  }

  private void runAnimation() {
   // A null view gives an empty target list, so the alpha types just run endAction. The EXPAND and
   // COLLAPSE types dereference the view and need it non-null.
   final View[] targetViews = view == null ? new View[] {} : new View[] { view };

   switch (type) {
    case ALPHA_IN:
     ViewUtils.fadeInViews(mode, duration, interpolator, endAction, targetViews);
     break;
    case ALPHA_OUT:
     ViewUtils.fadeOutViews(mode, duration, keepVisible, interpolator, endAction, targetViews);
     break;
    case EXPAND_WIDTH_NO_CONTENT:
    case EXPAND_WIDTH:
    case EXPAND_HEIGHT: {
     // 0 animates the height, 1 the width
     final int orientation = type == AnimationType.EXPAND_HEIGHT ? 0 : 1;
     // EXPAND_WIDTH_NO_CONTENT also animates the width, but fades the children out around the
     // resize.
     final boolean exposeChildren = type == AnimationType.EXPAND_WIDTH_NO_CONTENT;

     // A detached view has no parent to measure against, so the expand is skipped and endAction
     // runs at once.
     if (view.getParent() == null) {
      // view hasn't been attached to the view tree
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     final int from;
     final int to;

     if (orientation == 0) {
      // The start size is read before cancelling, so an interrupted animation continues from its
      // current intermediate size. The cancel then restores the original layout param, so the
      // measurement after it gives the natural size.
      from = view.getVisibility() != View.GONE ? view.getHeight() : 0;
      ViewUtils.cancelAnimations(view);
      to = ViewUtils.measureSize(view, (View) view.getParent())[1];
     } else {
      from = view.getVisibility() != View.GONE ? view.getWidth() : 0;
      ViewUtils.cancelAnimations(view);
      to = ViewUtils.measureSize(view, (View) view.getParent())[0];
     }

     ViewUtils.animateSize(view, from, to, orientation, mode, duration, exposeChildren, false, interpolator, endAction);
     break;
    }
    case COLLAPSE_HEIGHT:
    case COLLAPSE_WIDTH: {
     // 0 animates the height, 1 the width
     final int orientation = type == AnimationType.COLLAPSE_HEIGHT ? 0 : 1;

     // A detached view cannot be measured, so the collapse is skipped and endAction runs at once.
     if (view.getParent() == null) {
      // view hasn't been attached to the view tree
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     // A view already GONE has nothing to collapse.
     if (view.getVisibility() == View.GONE) {
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     final int startSize;
     if (orientation == 0) {
      // A height of 0 means no layout yet, so the natural size from measuring stands in for the
      // start. Otherwise the current height is read before cancelling, as in the expand case.
      if (view.getHeight() == 0) {
       // a view that is not laid out yet has a zero height
       ViewUtils.cancelAnimations(view);
       startSize = ViewUtils.measureSize(view, (View) view.getParent())[1];
      } else {
       startSize = view.getHeight();
       ViewUtils.cancelAnimations(view);
      }
     } else {
      if (view.getWidth() == 0) {
       ViewUtils.cancelAnimations(view);
       startSize = ViewUtils.measureSize(view, (View) view.getParent())[0];
      } else {
       startSize = view.getWidth();
       ViewUtils.cancelAnimations(view);
      }
     }
     // The target is 0, so at the end the view is hidden, GONE or INVISIBLE per keepVisible, and
     // its original layout param is restored.
     ViewUtils.animateSize(view, startSize, 0, orientation, mode, duration, false, keepVisible, interpolator, endAction);
     break;
    }
    case TO_THE_RIGHT:
    case TO_THE_LEFT: {
     // Right slides by +1 times the measured width and left by -1. Example: a 300 px wide view
     // ends at translationX 300 or -300.
     final int sign = type == AnimationType.TO_THE_RIGHT ? 1 : -1;

     if (view == null) {
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     final int vis = keepVisible ? View.INVISIBLE : View.GONE;

     // Cancelling first restores any size param changed by an earlier animation before the width
     // is measured.
     ViewUtils.cancelAnimations(view);
     final int width = sign * ViewUtils.measureSize(view, (View) view.getParent())[0];

     switch (mode) {
      case INSTANT:
       view.setTranslationX(width);
       view.setVisibility(vis);
       if (endAction != null) {
        endAction.run();
       }
       break;
      case ANIMATE:
       // Slides from the current translation, so a partly moved view finishes the remaining
       // distance.
       final ObjectAnimator animator = AnimatorManager
        .animateProperty(view, AnimatedProperty.TRANSLATION_X, view.getTranslationX(), width)
        .setDuration(duration);
       animator.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);
       animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
         animator.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
         animator.removeListener(this);

         // The view is hidden only after the slide ends; a cancelled slide leaves it visible where
         // it stopped.
         view.setVisibility(vis);
         if (endAction != null) {
          endAction.run();
         }
        }
       });
       animator.start();
       break;
     }
     break;
    }
    case TO_THE_BOTTOM:
    case TO_THE_TOP: {
     // Bottom slides by +1 times the measured height and top by -1.
     final int sign = type == AnimationType.TO_THE_BOTTOM ? 1 : -1;

     if (view == null) {
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     final int vis = keepVisible ? View.INVISIBLE : View.GONE;

     ViewUtils.cancelAnimations(view);
     final int height = sign * ViewUtils.measureSize(view, (View) view.getParent())[1];

     switch (mode) {
      case INSTANT:
       view.setTranslationY(height);
       view.setVisibility(vis);
       if (endAction != null) {
        endAction.run();
       }
       break;
      case ANIMATE:
       final ObjectAnimator animator = AnimatorManager
        .animateProperty(view, AnimatedProperty.TRANSLATION_Y, view.getTranslationY(), height)
        .setDuration(duration);
       animator.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);
       animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
         animator.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
         animator.removeListener(this);

         view.setVisibility(vis);
         if (endAction != null) {
          endAction.run();
         }
        }
       });
       animator.start();
       break;
     }
     break;
    }
    case FROM_SIDE_HORIZONTAL: {
     // Brings a view back to translation 0, the reverse of the TO_THE_* types, and makes it
     // visible before it moves.
     if (view == null) {
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     switch (mode) {
      case INSTANT:
       view.setTranslationX(0);
       view.setVisibility(View.VISIBLE);
       if (endAction != null) {
        endAction.run();
       }
       break;
      case ANIMATE:
       // Shown first so the slide back in can be seen.
       view.setVisibility(View.VISIBLE);
       final ObjectAnimator animator = AnimatorManager
        .animateProperty(view, AnimatedProperty.TRANSLATION_X, view.getTranslationX(), 0)
        .setDuration(duration);
       animator.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);
       animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
         animator.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
         animator.removeListener(this);

         if (endAction != null) {
          endAction.run();
         }
        }
       });
       animator.start();
       break;
     }
     break;
    }
    case FROM_SIDE_VERTICAL: {
     if (view == null) {
      if (endAction != null) {
       endAction.run();
      }
      return;
     }

     switch (mode) {
      case INSTANT:
       view.setTranslationY(0);
       view.setVisibility(View.VISIBLE);
       if (endAction != null) {
        endAction.run();
       }
       break;
      case ANIMATE:
       // Shown first so the slide back in can be seen.
       view.setVisibility(View.VISIBLE);
       final ObjectAnimator animator = AnimatorManager
        .animateProperty(view, AnimatedProperty.TRANSLATION_Y, view.getTranslationY(), 0)
        .setDuration(duration);
       animator.setInterpolator(interpolator == null ? new DecelerateInterpolator() : interpolator);
       animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(Animator animation) {
         animator.removeListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
         animator.removeListener(this);

         if (endAction != null) {
          endAction.run();
         }
        }
       });
       animator.start();
       break;
     }
     break;
    }
    case BOUNCE:
     // Uses the builder's duration, interpolator and endAction; mode is not consulted.
     ViewUtils.bounce(view, duration, interpolator, endAction);
     break;
   }
  }
 }

 /**
  * Public fields are set by callers; private ones are filled by applyButtonAttributes or by
  * applyButtonStyleParams, which both reach them as members of the enclosing class.
  */
 public static final class ButtonStyle implements Serializable {
  public ViewStyle style;
  public ViewShape shape;

  public ColorStateList backgroundTint;
  public ColorStateList drawableTintList;
  /**
   * -1 means use the style's own stroke width; 0 or more replaces it.
   */
  public int strokeWidth = -1;
  /**
   * When true, the style's top color serves as drawable tint if tintList is null, and is pushed to
   * disabled TintableViews.
   */
  public boolean useTopColor = true;
  /**
   * When false, no stroke is drawn whatever the width.
   */
  public boolean strokeEnabled = true;

  /**
   * Drawable tint for the TintableView; may be filled from topColor.
   */
  private ColorStateList tintList;
  /**
   * Chosen per style in applyButtonStyleParams; stays null for NO_OVERRIDE on a fresh instance.
   */
  private ColorStateList topColor;
  /**
   * Bitmask of rounded corners: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right; 0 rounds
   * all.
   */
  private int sides;
  /**
   * When true, the view's padding is set to 0 before the background is applied.
   */
  private boolean zeroPadding;
  /**
   * When true, the shape is drawn inside an InsetDrawable using the button inset dimensions.
   */
  private boolean insets;
 }
}
