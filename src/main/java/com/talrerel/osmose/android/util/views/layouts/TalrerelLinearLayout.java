/*
 * A LinearLayout that applies the project's button XML attributes at construction and runs every
 * background it receives through ViewUtils.tintDrawable with its stored tint. setBackgroundTint
 * stores the tint and, when it is non-null, hands the current background to
 * ViewUtils.setBackgroundKeepPadding so it is applied again with the new tint. Drawable tint and
 * top colour are accepted but ignored, and supportsDrawableTint reports false.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TintableView;

public class TalrerelLinearLayout extends LinearLayout implements TintableView {

    /**
     * Null until setBackgroundTint; a background set from XML inside the super constructor is
     * processed while this is still null.
     */
    private ColorStateList tint;

    /**
     * Initializes a new TalrerelLinearLayout - parses custom XML attributes.
     *
     * @param context The context in which the view will be created.
     * @param attrs {@link AttributeSet} instance describing the view attributes.
     */
    public TalrerelLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        ViewUtils.applyButtonAttributes(this, attrs);
    }

    public final boolean supportsDrawableTint() {
        return false;
    }

    @Override
    public void setDrawableTint(final ColorStateList tint) {
        // No-op.
    }

    @Override
    public void setTopColor(final ColorStateList tint) {
        // No-op.
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Both background setters wrap the drawable the same way, so either entry point gets the
        // tint.
        super.setBackgroundDrawable(
                ViewUtils.tintDrawable(
                        background,
                        this.tint,
                        false
                )
        );
    }

    @Override
    @TargetApi(16)
    public void setBackground(final Drawable background) {
        super.setBackground(
                ViewUtils.tintDrawable(
                        background,
                        this.tint,
                        false
                )
        );
    }

    @Override
    public void setBackgroundTint(final ColorStateList tint) {
        this.tint = tint;
        // A null tint only clears the field; the current background is not reapplied.
        if (this.tint != null) {
            ViewUtils.setBackgroundKeepPadding(
                    this,
                    this.getBackground()
            );
        }
    }
}
