/*
 * Wraps every background drawable set on this RelativeLayout with ViewUtils.tintDrawable, using a
 * stored ColorStateList, so the background is tinted as it is set. setBackgroundTint stores the
 * list and, when it is non-null, re-applies the current background through
 * ViewUtils.setBackgroundKeepPadding. Drawable tint and top color requests are ignored, which
 * matches supportsDrawableTint reporting false.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TintableView;

/**
 * RelativeLayout that allows tinting its background
 */
public class TalrerelRelativeLayout extends RelativeLayout implements TintableView
{
	public TalrerelRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Button attributes from the XML attribute set are applied once the RelativeLayout has
		// been constructed.
		ViewUtils.applyButtonAttributes(this, attrs);
	}

	public final boolean supportsDrawableTint()
	{
		return false;
	}

	@Override
	public void setBackgroundDrawable(Drawable background)
	{
		// While tintList is still null, for example during construction, the drawable is passed to
		// tintDrawable with a null list.
		super.setBackgroundDrawable(ViewUtils.tintDrawable(background, tintList, false));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background)
	{
		super.setBackground(ViewUtils.tintDrawable(background, tintList, false));
	}

	private ColorStateList tintList;
	
	@Override
	public void setBackgroundTint(ColorStateList list)
	{
		// A null list only clears the stored tint and does not re-apply the current background.
		tintList = list;
		if (tintList!=null)
			ViewUtils.setBackgroundKeepPadding(this, this.getBackground());
	}

	@Override
	public void setDrawableTint(ColorStateList list) {}

	@Override
	public void setTopColor(ColorStateList list) {}
}
