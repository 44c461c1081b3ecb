/*
 * Represents an accessory placed on a piece of furniture, keeping its anchor id, its variant name
 * and its nesting depth among accessory parents. Its state setters only flip flags on its own
 * ToolbarState, and hasState reports whether any of the highlighted, focused, pinned or active
 * flags is on. The activated flag is set together with active but is never cleared here.
 * arrangeChildren consumes the dirty layout flag, so it should run after the layout has changed.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;

public class AccessoryObj extends Furniture2 {

	public final AccessoryToolbar.ToolbarState state = new AccessoryToolbar.ToolbarState(); 
	protected boolean flag;
	public int depth;
	public boolean hidden2;

	public long anchorId;
	public String name;
	/** Layout flags for this accessory's own accessories. */
	public final ArrangeSettings settings = new ArrangeSettings();
	/** Set once this accessory has been taken out of the scene. */
	public boolean removed;

	public AccessoryObj(SimpleObj object, long itemId, String variantRef, long anchorId, String subClass) {
		super(object, itemId, subClass);
		this.anchorId = anchorId;
		this.name = variantRef;
	}

	public AccessoryObj(ModelWrapper modelWrapper, long itemId, String variantRef, long anchorId,
			String subClass, String instanceKey) {
		super(modelWrapper, itemId, subClass, instanceKey);
		this.anchorId = anchorId;
		this.name = variantRef;
	}

	@Override
	public final Vector3 getExtent() {
		// Returns the origin field itself rather than a copy, so changing the returned vector
		// moves this object's origin.
		return origin;
	}

	@Override
	public void remove() {
		super.remove();
		removed = true;
	}

	/** A dirty layout has the children rebuilt together on the next update. */
	public final void arrangeChildren() {
		// Passes the dirty flag on as the update request and then clears it, so a second call with
		// no new layout change requests no update.
		setNeedsUpdate(settings.dirty);
		settings.dirty = false;
	}

	public final void updateDepth() {
		// A parentless object gets depth 0, an accessory directly on furniture gets 1, and one
		// hanging on that accessory gets 2. The parent's depth must already be current, so depths
		// have to be updated from the top down.
		if (getParent() != null) {
			if (getParent().isAccessory()) {
				depth = ((AccessoryObj) getParent()).depth + 1;
			} else {
				depth = 1;
			}
		} else {
			depth = 0;
		}
	}

	@Override
	public void setSelection(Pickable.Selection selection) {
		// The selection goes to every child, so a whole accessory subtree is selected together.
		this.selection = selection;
		for (BasicObj child: this.getChildren()) {
			child.setSelection(selection);
		}
	}

	public final void setHighlighted() {
		state.highlighted = true;
	}

	public final void setFocused() {
		state.focused = true;
	}

	public final void clearFocused() {
		state.focused = false;
	}

	public final void setPinned() {
		state.pinned = true;
	}

	public final void clearPinned() {
		state.pinned = false;
	}

	public final void setActive() {
		state.active = true;
		state.activated = true;	
	}

	public final void clearActive() {
		state.active = false;
	}

	public final boolean hasState() {
		return state.highlighted || state.focused || state.pinned || state.active;
	}

	@Override
	public boolean isAccessory() { return true; }
	@Override
	public final AccessoryObj getParentAccessory() {
		return this;
	}

	public static final class ArrangeSettings {
		/** Lay the remaining accessories out again when one of them is deleted. */
		public boolean autoArrange;
		/** The layout changed since the children were last rebuilt. */
		public boolean dirty;
	}
}
