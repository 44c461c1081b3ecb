package com.talrerel.osmose.visualization.gdxengine.toolbar2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.ButtonRender;

/**
 * Basic definition of a button of this toolbar.
 * It relies on a internal {@link ButtonRender} instance to show material.
 */
public abstract class ToolbarObj extends SimpleObj {
	public float width, height;
	protected ButtonRender renderSlot;

	public ToolbarObj() {
		super();
		// The render slot is created and attached here, so every subclass can use renderSlot from
		// its own constructor onward.
		this.renderSlot = (ButtonRender) RenderSettings.createMaterial(ButtonRender.buttonId);
		add(this.renderSlot);
	}

	public final void refresh() {
		super.show();
	}

	public abstract void toggle();

	/** Does nothing; the button is only shown through {@link #refresh()}. */
	@Override
	public void show() {

	}

	@Override
	public void remove() {
		// The render slot is cleared only after the parent removal, so any later apply on this
		// button fails on a null slot.
		super.remove();
		this.renderSlot = null;
	}
}
