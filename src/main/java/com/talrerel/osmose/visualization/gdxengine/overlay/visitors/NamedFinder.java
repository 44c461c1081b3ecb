/*
 * Visitor that finds a furniture piece having an anchor slot whose identifier equals the given
 * name, ignoring case. A non-negative modelId limits the search to pieces whose parent accessory
 * has that object id; a negative one accepts any piece. A filter also requires the slot's bound
 * types to include one of the filter's types. Once a piece is found, later visits do nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.visitors;

import com.badlogic.gdx.utils.Array;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.symmetry.json.SymmetricElement;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;

/**
 * Stays null until a match is recorded.
 */
public final class NamedFinder implements ObjectVisitor {
  private final String name;
  private final long modelId;
  private DoorSlotParts filter;

  public SymmetricElement matchedLabel;
  public Furniture2 found;

  public NamedFinder(final String name, final long modelId, final DoorSlotParts filter) {
    this.name = name;
    this.modelId = modelId;
    this.filter = filter;
  }

  @Override
  public void visit(Furniture2 item) {
    if (found == null) {
      Array<SymmetricElement> slots = item.getSlotSet().anchors;
      if (modelId >= 0) {
        AccessoryObj parent = item.getParentAccessory();
        // Pieces without a parent accessory never match when modelId is set.
        if ((parent != null)
            && (parent.getObjectId() == modelId)) {
          search(item, slots);
        }
      } else {
        search(item, slots);
      }
    }
  }

  @Override
  public void visit(InfoPoint info) {

  }

  @Override
  public void visit(ConfigPoint config) {

  }

  /**
   * With a filter and slot bounds, the first matching type records the slot and returns at once. A
   * slot with no bounds is accepted without a type check. Without a filter the loop keeps going,
   * so the last matching slot of this piece ends up in matchedLabel.
   */
  private void search(final Furniture2 item, final Array<SymmetricElement> slots) {
    for (SymmetricElement slot : slots) {
      if (slot.identifier.equalsIgnoreCase(name)) {
        if ((filter != null) && (slot.bounds != null)) {
          for (String target : filter.types) {
            // contains with identity false compares type strings with equals.
            if (slot.bounds.types.contains(target, false)) {
              found = item;
              matchedLabel = slot;
              return;
            }
          }
        } else {
          found = item;
          matchedLabel = slot;
        }
      }
    }
  }
}
