/*
 * Lets the tween engine read and write a Toolbar2's x and y as a pair under tween type 1, the type
 * MenuToolbar uses. getValues reports two values. Any other type fails the assertion when
 * assertions are on; otherwise getValues returns -1 and setValues changes nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar2;

import aurelienribon.tweenengine.TweenAccessor;

public class ToolbarPositionAccessor implements TweenAccessor {
	@Override
	public int getValues(final Object target, final int tweenType, final float[] returnValues) {
		final Toolbar2 value = (Toolbar2) target;

		switch (tweenType) {
			case 1:
				returnValues[0] = value.getX();
				returnValues[1] = value.getY();
				return 2;

			default:
				assert (false);
				return -1;
		}
	}

	@Override
	public void setValues(final Object target, final int tweenType, final float[] newValues) {
		final Toolbar2 value = (Toolbar2) target;
		switch (tweenType) {
			case 1:
				value.setX(newValues[0]);
				value.setY(newValues[1]);
				break;

			default:
				assert (false);
				break;
		}
	}
}
