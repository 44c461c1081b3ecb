/*
 * Groups child BasicObj nodes into one scene-graph node and forwards most operations to them:
 * visibility, selection, picking, material actions, matrix updates and visitors. Bounding boxes
 * and hulls are built by merging the children's, skipping the effects child and any child that is
 * a base point. The effects child is added in the constructor, and its own bounds and hulls
 * delegate back to this node. addChild links a child and at once recomputes its matrix from this
 * node's. remove tears down every child before this node releases its own references.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.LineBoxObj;
import com.talrerel.osmose.visualization.gdxengine.command2.attributes.AttributeCommand.AttributeAction;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

import java.util.Map;

/** A 3D object built with other Mesh nodes. Holds Meshes together in a single function call. */
public abstract class ComposedObj extends BasicObj {

  /** Highlight box. */
  private LineBoxObj selectionBox;

  /**
   * Tells whether this objects needs to be rebuilt before being shown.
   */
  private boolean needsUpdate;
  /**
   * Used as the box height when a room's box is enlarged.
   */
  private static final int DEFAULT_CEILING_HEIGHT = 3000;
  public static final int ONE_TURN = 360;
  /**
   * A room whose merged box is lower than this is treated as a floor and enlarged to ceiling
   * height.
   */
  private static final int TRESHOLD_ISFLOOR = 500;

  // Keep children here to have access for destroying
  private final Array<BasicObj> children = new Array<>();
  /**
   * Field initializers run in declaration order, so the children array already exists when the
   * constructor adds this child. Because its bounds and hulls call back into this node, every
   * aggregate loop below skips it to avoid calling itself.
   */
  protected final EffectsSimpleObj effectsSimpleObj = new EffectsSimpleObj(this);
  /**
   * Every bounding-box getter clears and refills this one instance and returns it, so a returned
   * box is overwritten by the next such call.
   */
  protected final BoundingBox2 bbox;
  protected Pickable.Selection selection;

  public ComposedObj() {
    addChild(effectsSimpleObj);
    bbox = new BoundingBox2();
  }

  /**
   * After the superclass update, a pending rebuild clears the children's graphics.
   */
  @Override
  protected void update(CameraController controller) {
    super.update(controller);
    rebuild();
  }

  public void setNeedsUpdate(boolean status) {
    needsUpdate = status;
  }

  /**
   * The child's parent is set after the array add, and setParent recomputes the child's matrix
   * from this node's matrix.
   */
  protected void addChild(final BasicObj child) {
    children.add(child);
    child.setParent(this);
  }

  /**
   * Detaching first makes the child recompute its matrix without this parent; the child's
   * resources are freed only after it leaves the array.
   */
  protected void removeChild(final int ind) {
    final BasicObj child = children.get(ind);
    child.setParent(null);
    children.removeIndex(ind);
    child.remove();
  }

  protected void removeChild(final BasicObj child) {
    child.setParent(null);
    // Identity comparison: only this exact instance is removed, not an equal one.
    children.removeValue(child, true);
    child.remove();
  }

  public Array<BasicObj> getChildren() {
    return children;
  }

  @Override
  public void remove() {
    // Always takes the first child, since each removeChild shrinks the array; a null entry ends
    // the loop and is left for the clear below.
    while (children.size > 0) {
      final BasicObj child = children.get(0);
      if (child == null) {
        break;
      }
      removeChild(child);
    }
    // Order: children are released before this node's own references and body.
    clearAll();
    children.clear();
    unRef();
    unRefBody();
  }

  @Override
  public void clearAll() {
    for (final BasicObj child : children) {
      child.clearAll();
    }
  }

  /** Process the change of a child node, which need to be rebuilt together. */
  private void rebuild() {
    // The flag is reset whether or not a rebuild ran, so one request causes one clear.
    if (needsUpdate) {
      clearAll();
    }
    needsUpdate = false;
  }

  @Override
  public void show() {
    // The superclass sets the flag and takes a reference; then the cascade reaches every child,
    // including the effects child and any selection box.
    super.show();
    for (final BasicObj child : children) {
      child.show();
    }
  }

  @Override
  public void hide() {
    super.hide();
    for (final BasicObj child : children) {
      child.hide();
    }
  }

  /**
   * Gets the bounding box of this item in world coordinates.
   * This means every object will get a translation added to the dimensions with
   * 'objectBoundingBox'.
   *
   * @return Bounding box in World coordinates.
   */
  @Override
  public BoundingBox2 getWorldBoundingBox() {
    bbox.clear();
    for (final BasicObj child : children) {
      if (child != effectsSimpleObj && child.asBasePoint() == null) {
        final BoundingBox2 tmp_bb = child.getWorldBoundingBox();
        // Null or invalid child boxes are skipped, so a node with no measurable children keeps the
        // cleared box.
        if (tmp_bb != null && tmp_bb.isValid()) {
          bbox.extend(tmp_bb);
        }
      }
    }
    if (isARoom() && bbox.getHeight() < TRESHOLD_ISFLOOR) {
      enlargeRoomBox(bbox);
    }
    // The children's boxes are already in world coordinates, as for the world hull.
    return bbox;
  }

  @Override
  protected void updateMatrix() {
    super.updateMatrix();
    // children is a final field set by an initializer, so it is null only if this runs during
    // superclass construction, before that initializer.
    if (children == null) {
      return;
    }
    // The superclass call must come first: each child builds its matrix from this node's fresh
    // matrix.
    for (final BasicObj element : children) {
      if (element != null) {
        element.updateMatrix();
      }
    }
  }

  /**
   * Gets the bounding box of this item in world coordinates, without considering the bounding box
   * of specific objects children of this graph node.
   *
   * @param excluded_objects list of children in this graph node not to consider when building the
   *     box.
   * @return Bounding box in World coordinates.
   */
  public BoundingBox2 getWorldBoundingBoxWithout(final BasicObj... excluded_objects) {
    bbox.clear();
    for (final BasicObj child : children) {
      if (child != effectsSimpleObj
          && child.asBasePoint() == null
          && !Geometry.contains(excluded_objects, child)) {
        final BoundingBox2 tmp_bb;
        // Accessories receive the exclusion list too, so excluded objects nested inside them are
        // also left out.
        if (child.isAccessory()) {
          tmp_bb = ((AccessoryObj) child).getWorldBoundingBoxWithout(excluded_objects);
        } else {
          tmp_bb = child.getWorldBoundingBox();
        }
        if (tmp_bb != null && tmp_bb.isValid()) {
          bbox.extend(tmp_bb);
        }
      }
    }
    if ((isARoom() && bbox.getHeight() < TRESHOLD_ISFLOOR)) {
      enlargeRoomBox(bbox);
    }
    return bbox;
  }

  /**
   * Gets the bounding box of this item in object coordinates.
   *
   * @return Bounding box in object coordinates.
   */
  @Override
  public BoundingBox2 getObjectBoundingBox() {
    bbox.clear();

    for (final BasicObj child : children) {
      // Unlike the world box, hidden children are skipped here.
      if (child == effectsSimpleObj || child.asBasePoint() != null || !child.getVisibility()) {
        continue;
      }
      // The child's own-space box is scaled, offset and translated to the child's position, and
      // rotated only when needed, to place it in this node's space.
      final BoundingBox2 tmp_bb = child.getObjectBoundingBox();
      tmp_bb.scale(child.getScale().x, child.getScale().y, child.getScale().z);
      tmp_bb.setOffset(child.getPosition().cpy());
      tmp_bb.translate(child.getPosition());
      if (Geometry.isRotated(child.getRotation())) {
        tmp_bb.rotate(child.getRotation().cpy());
      }
      if (tmp_bb != null && tmp_bb.isValid()) {
        bbox.extend(tmp_bb);
      }
    }

    if (isARoom() && bbox.getHeight() < TRESHOLD_ISFLOOR) {
      enlargeRoomBox(bbox);
    }
    return bbox;
  }

  /**
   * Gets the accurate convex hull of this item in object coordinates.
   *
   * @return Convex hull in object coordinates.
   */
  @Override
  public ConvexHull getObjectHull() {
    // A new hull is built each call, unlike the shared box.
    final ConvexHull result = new ConvexHull();
    for (final BasicObj child : children) {
      if (child == effectsSimpleObj || child.asBasePoint() != null) {
        continue;
      }
      final ConvexHull tmp = child.getObjectHull();
      // The pivot is the child's position, so the rotation below turns the hull about that point.
      tmp.translate(child.getPosition());
      tmp.setPivot(child.getPosition());
      if (Geometry.isRotated(child.getRotation())) {
        tmp.rotate(child.getRotation().cpy());
      }
      if (tmp.hasVolume()) {
        result.merge(tmp);
      }
    }
    return result;
  }

  /**
   * Gets the accurate convex hull of this item in world coordinates.
   *
   * @return Convex hull in world coordinates.
   */
  @Override
  public ConvexHull getWorldHull() {
    final ConvexHull result = new ConvexHull();
    for (final BasicObj child : children) {
      if (child == effectsSimpleObj || child.asBasePoint() != null) {
        continue;
      }
      final ConvexHull tmp = child.getWorldHull();
      if (tmp != null && tmp.hasVolume()) {
        result.merge(tmp);
      }
    }
    return result;
  }

  private static void enlargeRoomBox(final BoundingBox2 bbox) {
    // Example: offset y 0 and height 200 give y_min -100, so the new offset y is 300. The box is
    // then given a 3000 ceiling height and zero x and z size.
    final float y_min = bbox.getOffsetY() - (bbox.getHeight() / 2);
    // Another example: offset y 400 and height 200 give y_min 300, not negative, so the new offset
    // y is just the height, 200.
    bbox.setOffset(
        new Vector3(
            0,
            y_min < 0 ? bbox.getHeight() + (Math.abs(y_min)) : bbox.getHeight(),
            0));
    bbox.setSize(new Vector3(0, DEFAULT_CEILING_HEIGHT, 0));
  }

  @Override
  public float getRayIntersection(final Ray ray) {
    // A hidden node reports -1, meaning no hit.
    if (!getVisibility()) {
      return -1;
    }
    for (final BasicObj child : children) {
      // Only Shadable or accessory children are tested.
      if (!(child instanceof Shadable) && !child.isAccessory()) {
        continue;
      }
      final float distToChildObj = child.getRayIntersection(ray);
      // The first child with a positive distance wins, in child order, not the nearest one.
      if (distToChildObj > 0) {
        return distToChildObj;
      }
    }
    return -1;
  }

  @Override
  public float getRayIntersection(final Ray ray, final Vector3 intersection) {
    // Keeps the smallest positive distance across tested children and copies only that child's hit
    // point; with no hit the output vector is left unchanged and -1 is returned.
    final Vector3 childIntersection = new Vector3();
    float closestDistSqrd = Float.POSITIVE_INFINITY, childDistance;
    for (final BasicObj child : children) {
      if (!(child instanceof Shadable) && !child.isAccessory()) {
        continue;
      }
      childDistance = child.getRayIntersection(ray, childIntersection);
      if (childDistance > 0) {
        if (childDistance < closestDistSqrd) {
          intersection.set(childIntersection);
          closestDistSqrd = childDistance;
        }
      }
    }
    if (Float.isInfinite(closestDistSqrd)) {
      return -1;
    } else {
      return closestDistSqrd;
    }
  }

  @Override
  public boolean get2DPick(final Vector2 screen_coords) {
    for (final BasicObj child : children) {
      if (child == effectsSimpleObj) {
        continue;
      }
      // Returns true at the first child that reports a pick.
      final boolean ret = child.get2DPick(screen_coords);
      if (ret) {
        return ret;
      }
    }
    return false;
  }

  @Override
  public float getSurface() {
    float area = 0;
    for (final BasicObj child : children) {
      // Sums the surfaces of all children; BasicObj's default surface is 0.
      area += child.getSurface();
    }
    return area;
  }

  @Override
  public void setSelection(final Pickable.Selection inSelection) {
    selection = inSelection;
    // When the setting is off, selection is shown by a highlight line box added as a child, built
    // from the current object box; otherwise the state is passed down to every child.
    if (!RenderSettings.selectionEnabled) {
      switch (selection) {
        case SELECTED:
          // Created only once, so repeated SELECTED calls do not stack boxes.
          if (selectionBox == null) {
            selectionBox =
                new LineBoxObj(getObjectBoundingBox(), SceneController.getHighlightColor());
            addChild(selectionBox);
          }
          break;
        case NOT_SELECTED:
        case NORMAL:
          if (selectionBox != null) {
            removeChild(selectionBox);
            selectionBox.remove();
            selectionBox = null;
          }
          break;
      }
      return;
    }
    for (final BasicObj child : children) {
      child.setSelection(inSelection);
    }
  }

  @Override
  public boolean isSelected() {
    // Reads the stored state, which is set in both branches of setSelection.
    return selection == Pickable.Selection.SELECTED;
  }

  @Override
  public void accept(final ObjectVisitor visitor) {
    for (final BasicObj child : children) {
      child.accept(visitor);
    }
  }

  @Override
  public void actionAttributes(
      final AttributeAction actionToPerform,
      final String name,
      final long attributeTypeBits) {
    for (BasicObj obj : children) {
      obj.actionAttributes(actionToPerform, name, attributeTypeBits);
    }
  }

  @Override
  public boolean applyShade(final Bundle2 bundle) {
    boolean ret = true;
    for (final BasicObj child : children) {
      if (child instanceof Shadable) {
        // &= does not short-circuit, so every Shadable child is shaded even after one fails; with
        // no Shadable children the result is true.
        ret &= child.applyShade(bundle);
      }
    }
    return ret;
  }

  @Override
  public boolean restoreDefaultMaterials() {
    // Same rule as applyShade: all Shadable children are processed, and the result is true only if
    // each succeeds.
    boolean ret = true;
    for (final BasicObj child : children) {
      if (child instanceof Shadable) {
        ret &= child.restoreDefaultMaterials();
      }
    }
    return ret;
  }

  @Override
  public void backupMaterials() {
    for (final BasicObj child : children) {
      if (child instanceof Shadable) {
        child.backupMaterials();
      }
    }
  }

  @Override
  public void setPrecisePicking(final boolean precisePicking) {
    for (final BasicObj child : children) {
      child.setPrecisePicking(precisePicking);
    }
  }

  protected void hideSelection() {
    // Acts only when the state differs, avoiding the extra unRef that hide would do.
    if (selectionBox != null && selectionBox.getVisibility()) {
      selectionBox.hide();
    }
  }

  protected void showSelection() {
    // Acts only when hidden, avoiding the extra ref that show would do.
    if (selectionBox != null && !selectionBox.getVisibility()) {
      selectionBox.show();
    }
  }

  public void updateSelectionBox() {
    // Does nothing unless selected.
    if (isSelected()) {
      if (selectionBox != null) {
        // The old box is removed first so its own bounds do not enter the new box.
        removeChild(selectionBox);
        selectionBox.remove();
        selectionBox = null;
      }
      selectionBox = new LineBoxObj(getObjectBoundingBox(), SceneController.getHighlightColor());
      addChild(selectionBox);
      // The rebuilt box starts hidden; showSelection makes it visible.
      selectionBox.hide();
    }
  }

  @Override
  public BoundingBox2 getExternalModelBB() {
    return null;
  }

  @Override
  public Map<Furniture2, BoundingBox2> getInnerOBBs() {
    return null;
  }

  /**
   * A child that cannot be selected, reports its owner's bounds and hulls, and is invisible to
   * visitors.
   */
  public static class EffectsSimpleObj extends SimpleObj {
    private final ComposedObj composedObj;

    EffectsSimpleObj(ComposedObj composedObj) {
      setSelectable(false);
      this.composedObj = composedObj;
    }

    @Override
    public BoundingBox2 getObjectBoundingBox() {
      return composedObj.getObjectBoundingBox();
    }

    @Override
    public ConvexHull getObjectHull() {
      return composedObj.getObjectHull();
    }

    @Override
    public ConvexHull getWorldHull() {
      return composedObj.getWorldHull();
    }

    @Override
    public BoundingBox2 getWorldBoundingBox() {
      return composedObj.getWorldBoundingBox();
    }

    @Override
    public void accept(ObjectVisitor visitor) {
      // Nothing.
    }
  }
}
