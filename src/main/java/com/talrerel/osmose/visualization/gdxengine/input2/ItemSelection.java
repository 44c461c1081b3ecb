package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

/**
 * Maintain an index of selected items in the scene. Provides request api to check for item selection properties.
 */
public final class ItemSelection {
	public final Array<Furniture2> items = new Array<>();
	final LongArray ids = new LongArray();
	/**
	 * Orientation of selected items.
	 */
	public Model3D.Orientation orientation;
	/**
	 * Mask to find the proper snap axis.
	 */
	public int flagMask;

	/**
	 * General item editing selection data.
	 */
	public ItemSelection() {
		// -1 marks an empty selection, so ids is never empty.
		ids.add(-1);
		orientation = Model3D.Orientation.floor;
		// 7 keeps the three low axis bits; each item's orderIndex is then ANDed in.
		flagMask = 7;
	}

	/**
	 * Get reference value of items indexed in the current selection.
	 *
	 * @return current items copy.
	 */
	public synchronized LongArray getIds() {
		return new LongArray(ids);
	}

	/**
	 * clears the selection items.
	 */
	public void clear() {
		items.clear();
		synchronized (this) {
			ids.clear();
			ids.add(-1);
		}
		orientation = Model3D.Orientation.floor;
	}

	/**
	 * Adds a furniture item to the selection.
	 */
	public void add(Furniture2 ed) {
		if (ed != null) {
			// A floor_and_wall reference gives way to the next added item's orientation.
			if (items.size == 0 || orientation == Model3D.Orientation.floor_and_wall) {
				// set the first object as the reference orientation
				orientation = ed.orientation;
			}
			synchronized (this) {
				// The empty marker is removed before the first real id is added.
				ids.removeValue(-1);
				items.add(ed);
				ids.add(ed.getObjectId());
			}
			updateFlags();
		}
	}

	/**
	 * Maintain the axis mask updated.
	 */
	private void updateFlags() {
		flagMask = 7;
		for (Furniture2 item : items) {
			// Only bits shared by all items stay set, for example 7 & 5 & 3 gives 1.
			flagMask &= item.orderIndex;
		}
	}

	/**
	 * Removes the specified item from the selection index.
	 */
	public void remove(Furniture2 ed) {
		items.removeValue(ed, true);
		synchronized (this) {
			// Removes one matching id; for an item that was not selected nothing changes.
			ids.removeValue(ed.getObjectId());
		}
		if (items.size > 0) {
			updateFlags();
			for (Furniture2 item : items) {
				if (item.orientation != Model3D.Orientation.floor_and_wall) {
					// assign the current orientation with a valid one
					orientation = item.orientation;
					return;
				}
			}
			// only floor_and_wall items left
			orientation = Model3D.Orientation.floor_and_wall;
		}
		else {
			synchronized (this) {
				// The empty marker comes back once the last item is removed.
				ids.add(-1);
			}
		}
	}

	/**
	 * @return true if the selection has any items.
	 */
	public boolean isNotEmpty() {
		return items.size > 0;
	}

	/**
	 * @return true if the selection has only a single item.
	 */
	public boolean hasSingle() {
		return items.size == 1;
	}

	/**
	 * @return true if item is indexed in current selection.
	 */
	public boolean contains(Furniture2 item) {
		return items.contains(item, true);
	}

	/**
	 * @param ed the editable to potentially add
	 * @param checked check for existence first
	 * @return true if the item can be added to the selection
	 */
	public boolean canAdd(Furniture2 ed, boolean checked) {
		boolean canAdd = true;
		// Compatibility is only checked when asked or when the item is already selected; otherwise
		// only the hidden flags below apply.
		if (checked || contains(ed)) {
			if (contains(ed)) {
				canAdd = false;
			}
			else if (!(ed.orientation == Model3D.Orientation.floor_and_wall
								 || ed.orientation == orientation
								 || orientation == Model3D.Orientation.floor_and_wall
								 || items.size == 0)) {
				canAdd = false;
			}
		}
		// Hidden items or items with hidden accessories are never addable.
		if (ed.accessoriesHidden || ed.hidden) {
			canAdd = false;
		}
		return canAdd;
	}
}
