/*
 * Builds the app's custom views from Robolectric attribute sets and checks what those attributes
 * produce. TalrerelButton and TalrerelImageButton must get a rounded rectangle or an oval
 * background, depending on the style, shape, sides and insets attributes. SquareGridView with no
 * attributes must finish measuring within time, and its height must equal its vertical padding.
 * ColoredRatingBar measured without limits must come out taller than wide. The shapeOf helper digs
 * the GradientDrawable out of a background that may be wrapped by DrawableCompat and by an
 * InsetDrawable.
 */
package com.talrerel.osmose.android.util.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import androidx.core.graphics.drawable.DrawableCompat;

import com.talrerel.osmose.android.mensodemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonAttributesTest {

    /**
     * Unwraps the compat wrapper, then one InsetDrawable if present, and expects a
     * GradientDrawable underneath.
     */
    private static GradientDrawable shapeOf(Drawable background) {
        Drawable drawable = DrawableCompat.unwrap(background);
        if (drawable instanceof InsetDrawable) {
            drawable = ((InsetDrawable) drawable).getDrawable();
        }
        // Uses the drawable's string as the failure message, so a failure shows what was found
        // instead.
        assertTrue(String.valueOf(drawable), drawable instanceof GradientDrawable);
        return (GradientDrawable) drawable;
    }

    @Test
    public void styledButtonsTakeTheShapeAndCornersTheirAttributesName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The radius the "rounder" shape is expected to use.
        float rounder = activity.getResources().getDimension(R.dimen.button_rounder_radius);

        // viewStyle takes the enum's ordinal as a string, and viewSides takes flags joined by "|".
        AttributeSet rounded = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.viewStyle, String.valueOf(TintableView.ViewStyle.VALIDATE.ordinal()))
                .addAttribute(R.attr.viewShape, "rounder")
                .addAttribute(R.attr.viewSides, "top1|top2")
                .build();
        GradientDrawable button = shapeOf(new TalrerelButton(activity, rounded).getBackground());
        assertEquals(GradientDrawable.RECTANGLE, button.getShape());
        // only the top corners named by the sides flags are rounded
        assertArrayEquals(new float[] {rounder, rounder, rounder, rounder, 0, 0, 0, 0},
                button.getCornerRadii(), 0.01f);

        // viewInsets set to "true" is expected to wrap the background in an InsetDrawable.
        AttributeSet oval = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.viewStyle, String.valueOf(TintableView.ViewStyle.CANCEL.ordinal()))
                .addAttribute(R.attr.viewShape, "oval")
                .addAttribute(R.attr.viewInsets, "true")
                .build();
        Drawable imageBackground = new TalrerelImageButton(activity, oval).getBackground();
        assertTrue(DrawableCompat.unwrap(imageBackground) instanceof InsetDrawable);
        // shapeOf steps through the inset to reach the oval.
        assertEquals(GradientDrawable.OVAL, shapeOf(imageBackground).getShape());
    }

    @Test
    public void anInflatedSquareGridViewWithoutSizesOrColorsMeasuresToItsPadding() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set: no sizes and no colors.
        SquareGridView grid = new SquareGridView(activity, Robolectric.buildAttributeSet().build());
        // The vertical padding is 4 + 6 = 10, the height expected below.
        grid.setPadding(3, 4, 5, 6);
        // measured on its own thread: Robolectric's timeout only interrupts, which a busy loop ignores
        Thread measuring = new Thread(() -> grid.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)));
        // As a daemon, a thread stuck in measuring cannot keep the JVM alive after the test.
        measuring.setDaemon(true);
        measuring.start();
        // Waits at most 10 s; a thread still alive after that fails the next assertion.
        measuring.join(10000);
        assertFalse("measuring never returned", measuring.isAlive());
        // With the width fixed at 100 and the height unspecified, the measured height is just the
        // padding, 4 + 6.
        assertEquals(10, grid.getMeasuredHeight());
    }

    @Test
    public void aColoredRatingBarMeasuresTallerThanWide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built without attributes, so its default look is what gets measured.
        ColoredRatingBar bar = new ColoredRatingBar(activity, Robolectric.buildAttributeSet().build());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Unspecified on both axes lets the bar choose its own size.
        bar.measure(unspecified, unspecified);
        assertTrue(bar.getMeasuredWidth() + "x" + bar.getMeasuredHeight(),
                bar.getMeasuredHeight() > bar.getMeasuredWidth());
    }
}
