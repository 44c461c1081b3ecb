/*
 * Models a piece of furniture as a scene-graph node that owns one main SimpleObj, a set of
 * numbered anchor slots described by a DoorLayout, the accessories placed in those slots, and
 * configuration and information points built from a PoiContainer. Accessories are AccessoryObj
 * nodes, so most operations recurse through child accessories: shading, shadow flags, attribute
 * actions, detaching and id lookup. Placement starts in addAccessory, which finds a parent and an
 * anchor by name or by matching types. It then goes to placeAccessoryAt, which swaps the slot
 * content, applies the anchor or a given pose, tests modular collisions on the root and records
 * displaced accessories. setSlotSet must run before any accessory can be added, and several
 * methods cast getRootParent() to Furniture2.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.math.Matrix42;
import com.talrerel.poi.json.AnchorPoi;
import com.talrerel.poi.json.BasicPoi;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.scene.SceneElement;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.symmetry.json.SymmetricElement;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.command2.attributes.AttributeCommand;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.overlay.ViewConstants;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.visitors.Collector;
import com.talrerel.osmose.visualization.gdxengine.overlay.visitors.NamedFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Furniture2 is a container of other objects, with basic transformations in the 3D world. */
public class Furniture2 extends ComposedObj {

  /** Origin offset, added to the accessory extents. Stored with y and z swapped. */
  protected final Vector3 origin = new Vector3();

  /** Local offset of the root point. Stored with y and z swapped. */
  final Vector3 position = new Vector3();
  /** The target minus the origin and the local offset. */
  final Vector3 delta = new Vector3();
  /** The target position. Stored with y and z swapped. */
  final Vector3 target = new Vector3();

  /**
   * Read through isModular on the root furniture to decide whether placeAccessoryAt runs the
   * collision test; setModular sets it together with modularEnabled.
   */
  private boolean modular;
  /**
   * Per-piece switch for the modular collision test: a pair is skipped when either the placed
   * accessory or the other piece has it false.
   */
  public boolean modularEnabled;

  /**
   * Set down the whole accessory tree by setAccessoriesHidden; read by hasAccessoriesHidden and
   * refreshSelection.
   */
  public boolean accessoriesHidden;

  /**
   * Main object, added as a child by the constructor. remove clears it, after which
   * getSimpleObjRotation and centerInstanceToPos cannot be used.
   */
  protected SimpleObj simpleObj;
  /**
   * Appended to the node name and matched against the ids passed to findAccessoryById,
   * actionAttributes, detachChild and collectSimpleObjsInto.
   */
  protected long objectId;
  public Model3D.Orientation orientation;
  public final ArrayList<String> anchorNames = new ArrayList<>();
  public Model3D.DimensionUnit dimensionUnit = Model3D.DimensionUnit.METRIC;
  public ArrayList<String> types = new ArrayList<>();
  public Model3D.MarkerCenter markerCenter = Model3D.MarkerCenter.CENTER;
  public Model3D.AxisPosition xAxisPosition = Model3D.AxisPosition.CENTER;
  public Model3D.AxisPosition yAxisPosition = Model3D.AxisPosition.FRONT;
  public Model3D.AxisPosition zAxisPosition = Model3D.AxisPosition.CENTER;
  public Vector3 markerOffset = new Vector3();
  /**
   * Anchor slots for accessories; setSlotSet sizes slotObjects from its anchors, and
   * conjugateTransforms rewrites their positions and rotations in place.
   */
  protected DoorLayout slotSet;
  /**
   * Parallel to slotSet.anchors: entry i holds the accessory in anchor i, or null when that slot
   * is empty. It stays null until setSlotSet sees anchors, and addAccessory returns false while it
   * is null.
   */
  protected Array<BasicObj> slotObjects;
  public boolean hidden;
  public boolean pending;
  public boolean checked;
  /**
   * Source of the ConfigPoint and InfoPoint children built by addPoisAndAnchors; null means no
   * points are built.
   */
  public PoiContainer config;
  public int orderIndex;

  /**
   * The id is appended to the name, so name "chair" with id 42 becomes "chair_42". A null
   * simpleObj is accepted and adds no main child. The orientation starts as floor without touching
   * any rotation; only setOrientation rotates for wall.
   */
  public Furniture2(SimpleObj simpleObj, long objectId, String name) {
    if (simpleObj != null) {
      this.simpleObj = simpleObj;
      addChild(simpleObj);
    }

    this.objectId = objectId;
    setName(name + "_" + objectId);
    orientation = Model3D.Orientation.floor;
  }

  public Furniture2(ModelWrapper model, long objectId, String name, String nodePrefix) {
    // Wraps the model in a LabeledObj with the node prefix and delegates to the main constructor.
    this(new LabeledObj(model, nodePrefix), objectId, name);
  }

  /**
   * Copies the element's rotation and position onto the point, then lets a config point store the
   * result as its relative position. The save comes after both setters so it records the final
   * placement.
   */
  private static void applyPlacement(SceneElement element, BasicObj point) {
    point.setRotation(element.rotation.cpy(), true);
    point.setPosition(element.position.x, element.position.y, element.position.z, true);
    if (point.asBasePoint() != null && point.asBasePoint().asConfigPoint() != null) {
      point.asBasePoint().asConfigPoint().saveRelativePosition();
    }
  }

  /**
   * Same steps as the SceneElement overload, plus an optional mirror. When symmetry is set, a
   * plane reflection is built from the symmetry components and the element position, copied into a
   * libGDX Matrix4 from its values array, and handed to setReflection before the relative position
   * is saved.
   */
  private static void applyPlacement(SymmetricElement element, BasicObj point) {
    point.setRotation(element.rotation.cpy(), true);
    point.setPosition(element.position.x, element.position.y, element.position.z, true);
    if (element.symmetry != null) {
      Matrix42 m =
          new Matrix42()
              .setToPlaneReflection(
                  element.symmetry.x,
                  element.symmetry.y,
                  element.symmetry.z,
                  element.position.x,
                  element.position.y,
                  element.position.z);
      Matrix4 m4 = new Matrix4(m.values);
      point.setReflection(m4);
    }
    if (point.asBasePoint() != null && point.asBasePoint().asConfigPoint() != null) {
      point.asBasePoint().asConfigPoint().saveRelativePosition();
    }
  }

  /**
   * Only wall rotates effectsSimpleObj, by 90 degrees about X. Any other orientation just stores
   * the value and leaves an earlier wall rotation in place.
   */
  public final void setOrientation(Model3D.Orientation o) {
    orientation = o;
    if (orientation == Model3D.Orientation.wall) {
      effectsSimpleObj.setRotation(Vector3.X.cpy(), 90, false);
    }
  }

  public final long getObjectId() {
    return objectId;
  }

  public final DoorLayout getSlotSet() {
    return slotSet;
  }

  /**
   * Precondition: set is not null. Filling with nulls makes slotObjects as long as anchors, so get
   * and set by anchor index work. Without anchors, slotObjects keeps its previous value.
   */
  public final void setSlotSet(DoorLayout set) {
    slotSet = set;
    if (slotSet.anchors != null) {
      slotObjects = new Array<>(slotSet.anchors.size);
      for (int i = 0; i < slotSet.anchors.size; i++) {
        slotObjects.add(null);
      }
    }
  }

  public final SimpleObj getSimpleObj() {
    return simpleObj;
  }

  /**
   * Passes the flag to setCastShadow of each ShadableRenderObj that collectSimpleObjs finds for
   * arId; other collected objects are left alone.
   */
  public final void setPickable(boolean pickable, long arId, boolean includeChildren) {
    Array<SimpleObj> simpleObjs = collectSimpleObjs(arId, includeChildren);
    for (SimpleObj object : simpleObjs) {
      if (object instanceof ShadableRenderObj) {
        ((ShadableRenderObj) object).setCastShadow(pickable);
      }
    }
  }

  /**
   * Passes the flag to setReceiveShadow of each collected ShadableRenderObj, chosen the same way
   * as in setPickable.
   */
  public final void setSelectable2(boolean selectable, long arId, boolean includeChildren) {
    Array<SimpleObj> simpleObjs = collectSimpleObjs(arId, includeChildren);
    for (SimpleObj object : simpleObjs) {
      if (object instanceof ShadableRenderObj) {
        ((ShadableRenderObj) object).setReceiveShadow(selectable);
      }
    }
  }

  /**
   * Applies the bundle only to collected objects that are Shadable; recursive also pulls in the
   * objects of nested accessories.
   */
  public void applyShade2(Bundle2 colorBundle, long arId, boolean recursive) {
    Array<SimpleObj> simpleObjs = collectSimpleObjs(arId, recursive);

    for (SimpleObj object : simpleObjs) {
      if (object instanceof Shadable) {
        object.applyShade(colorBundle);
      }
    }
  }

  /**
   * Walks the direct children. Shadable ones are added and must also be SimpleObj for the cast.
   * Only children whose exact class is Furniture2 or AccessoryObj are descended into, so other
   * subclasses of those are skipped.
   */
  public final void collectShadables(Array<SimpleObj> out) {
    for (BasicObj object : getChildren()) {
      if (object instanceof Shadable) {
        out.add((SimpleObj) object);
      } else {
        if (object.getClass() == Furniture2.class || object.getClass() == AccessoryObj.class) {
          ((Furniture2) object).collectShadables(out);
        }
      }
    }
  }

  /**
   * Drops the main-object reference before the inherited removal.
   */
  @Override
  public void remove() {
    simpleObj = null;
    super.remove();
  }

  private Array<SimpleObj> collectSimpleObjs(long arId, boolean recursive) {
    Array<SimpleObj> out = new Array<>();
    collectSimpleObjsInto(out, arId, recursive);
    return out;
  }

  /**
   * Chooses which level of the accessory tree to read. Because && binds tighter than ||, this
   * level matches when it has no parent accessory and arId is -1, or when its parent accessory's
   * objectId equals arId. A match adds the direct SimpleObj children; no match only descends to
   * look for the level that does match.
   */
  protected final void collectSimpleObjsInto(Array<SimpleObj> out, long arId, boolean recursive) {
    long ourArId = -1;
    Furniture2 acc = getParentAccessory();
    if (acc == null && arId == ourArId || (acc != null && acc.objectId == arId)) {
      for (BasicObj object : getChildren()) {
        if (object instanceof SimpleObj) {
          out.add((SimpleObj) object);
        }
      }
      // Each child accessory is passed its own objectId, so the test at the top of the nested call
      // is made against that id.
      if (recursive) {
        for (BasicObj object : getChildren()) {
          if (object.isAccessory()) {
            AccessoryObj acc2 = (AccessoryObj) object;
            acc2.collectSimpleObjsInto(out, acc2.objectId, true);
          }
        }
      }

    } else {
      // Not this level: search the child accessories with the same arId and recursion flag.
      for (BasicObj object : getChildren()) {
        if (object.isAccessory()) {
          AccessoryObj acc2 = (AccessoryObj) object;
          acc2.collectSimpleObjsInto(out, arId, recursive);
        }
      }
    }
  }

  /**
   * Returns true when the accessory ends up in a slot. Returns false when it is null, when this
   * furniture has no slots, or when there is neither a compatible slot nor a child accessory.
   * Before each thrown AccessoryException the accessory is removed from the scene.
   */
  public final boolean addAccessory(
      AccessoryObj accessory,
      SceneController sceneUpdater,
      Map<AccessoryObj, Furniture2> detachedAccessories,
      boolean applyPlacement,
      Model3D.Pose pose)
      throws AccessoryException {
    if (accessory == null) return false;
    if (slotObjects == null) return false;
    String parentName = accessory.name;
    long parentId = accessory.anchorId;
    SymmetricElement anchorToUse = null;
    // A named accessory goes to the anchor it names. The whole tree from the root is searched for
    // the furniture and anchor matching the name, anchorId and the accessory's parts, and that
    // furniture, not necessarily this one, does the placement.
    if (parentName != null && !parentName.isEmpty()) {

      BasicObj root = getRootParent();
      if (root == null) {
        accessory.remove();
        throw new AccessoryException(
            accessory, null, "Accessory parent not found : not parent, no scene available");
      }
      // Find parent.
      NamedFinder searcher = new NamedFinder(parentName, parentId, accessory.slotSet.parts);
      root.accept(searcher);
      Furniture2 theParent = searcher.found;
      SymmetricElement anchor = searcher.matchedLabel;
      if (theParent == null || anchor == null) {
        accessory.remove();
        throw new AccessoryException(accessory, null, "Accessory parent not found");
      }
      // Identity lookup, so the matched element must be the very instance held in the parent's
      // anchors, not just an equal one.
      int index = theParent.slotSet.anchors.indexOf(anchor, true);
      if (index < 0) {
        accessory.remove();
        throw new AccessoryException(
            accessory, theParent, "Accessory anchor not found : invalid index");
      }
      return theParent.placeAccessoryAt(
          accessory, index, anchor, sceneUpdater, detachedAccessories, applyPlacement, pose);
    } else {
      // Unnamed accessory: pick a slot of this furniture whose bounds list one of the accessory's
      // types.
      DoorSlotParts mergedParts = accessory.slotSet.parts;

      // Get all slot SymmetricElement compatible for accessory type
      DoorLayout set = slotSet;
      Array<SymmetricElement> allElements = new Array<>(set.anchors.size);
      // For each accessory type in order, the anchors listing that type are gathered. Duplicates
      // are dropped only within one type, so an anchor matching two types appears twice. Example:
      // types [A, B], anchor s1 with [B] and s2 with [A, B] give [s2, s1, s2].
      for (String type : mergedParts.types) {
        Array<SymmetricElement> elements = new Array<>(set.anchors.size);
        for (SymmetricElement element : set.anchors) {
          for (String location : element.bounds.types) {
            if (type.equals(location) && !elements.contains(element, /*identity*/ true)) {
              elements.add(element);
            }
          }
        }
        allElements.addAll(elements);
      }
      // No compatible slot is only logged at debug level; the code then falls through to the child
      // accessories.
      if (allElements.size == 0) {
        Gdx.app.debug(
            "Accessory not compatible",
            "No slot with the accessory type and location exists in this furniture");
      } else {
        if (allElements.size > 1) {
          // can't get a unique result
          Gdx.app.log(
              "Accessory not compatible",
              "Too much slot with the accessory type and location exists in the furniture : get the first one");
        }
        // The first entry wins, that is the first anchor listing the first matching type: s2 in
        // the example above.
        anchorToUse = allElements.iterator().next();
      }
      if (anchorToUse != null) {
        int index = slotSet.anchors.indexOf(anchorToUse, true);
        if (index < 0) {
          accessory.remove();
          throw new AccessoryException(accessory, this, "Accessory index error on default anchor");
        } else {
          return placeAccessoryAt(
              accessory,
              index,
              anchorToUse,
              sceneUpdater,
              detachedAccessories,
              applyPlacement,
              pose);
        }
      } else {
        // Try to add to an accessory
        boolean tried = false;
        // Offers the accessory to each child accessory in child order and stops at the first that
        // takes it.
        for (BasicObj item : getChildren()) {
          if (item.isAccessory()) {
            AccessoryObj parent = (AccessoryObj) item;
            tried = true;
            if (parent.addAccessory(
                accessory, sceneUpdater, detachedAccessories, applyPlacement, pose)) {
              return true;
            }
          }
        }
        // Throws only when some child accessory was asked; a furniture with no accessory children
        // falls through and returns false.
        if (tried) {
          accessory.remove();
          throw new AccessoryException(accessory, this, "Accessory is not compatible");
        }
      }
    }
    return false;
  }

  /**
   * Picks the first anchor whose identifier equals anchorId ignoring case. The slot here is
   * emptied only when the parent id also matches: currentParentId is -1 at the top level or when
   * parentId is -1, otherwise the parent accessory's objectId.
   */
  public final BasicObj detachChild(String anchorId, long parentId) {
    SymmetricElement anchor = null;
    for (SymmetricElement e : slotSet.anchors) {
      if ((anchor == null) && e.identifier.equalsIgnoreCase(anchorId)) {
        anchor = e;
      }
    }
    int index = slotSet.anchors.indexOf(anchor, true);
    Furniture2 parentAccessory = getParentAccessory();
    long currentParentId =
        parentAccessory == null || parentId == -1L ? -1 : parentAccessory.objectId;
    if (index >= 0 && currentParentId == parentId) {
      BasicObj object = slotObjects.get(index);
      // The slot is cleared even when it held nothing; a matched but empty slot returns null
      // without searching deeper.
      slotObjects.set(index, null);
      if (object != null) {
        // We found it
        getChildren().removeValue(object, /*identity*/ true);
        return object;
      }
    } else {
      // Each child is tried as an AccessoryObj. Children of other types fail the cast and are
      // skipped by the empty catch, as is any exception from the nested call.
      for (BasicObj item : getChildren()) {
        try {
          AccessoryObj acc = (AccessoryObj) item;
          if (acc != null) {
            BasicObj poppedItem = acc.detachChild(anchorId, parentId);
            if (poppedItem != null) {
              return poppedItem;
            }
          }
        } catch (Exception ignored) {

        }
      }
    }
    return null;
  }

  /**
   * Builds hidden child points from config: one ConfigPoint per configuration entry and one
   * InfoPoint per information entry. Each point is placed from its JSON element and set up with
   * updateDirection before being added. slotSet must be set when there are configuration entries,
   * since each point's anchor ids are resolved against its anchors.
   */
  public final void addPoisAndAnchors() {
    if (config != null) {
      Iterator<AnchorPoi> anchors = config.configuration.newIterator();
      while (anchors.hasNext()) {
        AnchorPoi poi = anchors.next();
        ConfigPoint point = new ConfigPoint(poi, this);
        point.shadeEnabled = poi.shadePoi;
        point.locked = poi.enabled;
        applyPlacement(poi, point);

        point.updateDirection();
        addChild(point);
        point.hide();
        DoorLayout slot = slotSet;
        // Each anchor id maps to the display name of the first anchor whose identifier matches
        // ignoring case. An id with no match adds nothing, which the size check below reports.
        for (String id : point.anchorIds) {
          for (SymmetricElement element : slot.anchors) {
            if (element.identifier.equalsIgnoreCase(id)) {
              point.anchorNames.add(element.displayName);
              break;
            }
          }
        }
        if (point.anchorIds.size() != point.anchorNames.size()) {
          Gdx.app.error(
              "ConfigPoi Error",
              "Parsing error in anchor names: an anchor id was not found for POI "
                  + point.getName());
        }
      }
      Iterator<BasicPoi> items = config.information.newIterator();
      while (items.hasNext()) {
        BasicPoi poi = items.next();
        InfoPoint point = new InfoPoint(poi, this);
        applyPlacement(poi, point);

        point.updateDirection();
        addChild(point);
        point.hide();
      }
    }
  }

  /**
   * Stores the flag here and pushes the same value down every level of child accessories.
   */
  public final void setAccessoriesHidden(boolean state) {
    accessoriesHidden = state;
    for (BasicObj object : getChildren()) {
      if (object.isAccessory()) {
        AccessoryObj subAccessory = (AccessoryObj) object;
        subAccessory.setAccessoriesHidden(state);
      }
    }
  }

  /**
   * Acts only when RenderSettings.selectionEnabled is false. A selected piece that is hidden, or
   * whose accessories are hidden, loses its selection display; any other selected piece shows it.
   */
  public final void refreshSelection() {
    if (!RenderSettings.selectionEnabled) {
      if ((hidden || accessoriesHidden) && isSelected()) {
        hideSelection();
      } else if (isSelected()) {
        showSelection();
      }
    }
  }

  /**
   * Visits the whole tree from the root, not just this piece, and returns the Collector's
   * structures list. With no root the result is a new empty array.
   */
  public final Array<BasePoint> getBasePoints() {
    BasicObj root = getRootParent();
    if (root != null) {
      Collector collector = new Collector();
      root.accept(collector);
      return collector.structures;
    } else {
      return new Array<>();
    }
  }

  /**
   * Same traversal as getBasePoints, but returns the Collector's connections list.
   */
  public final Array<BasePoint> getBasePointsSecondary() {
    BasicObj root = getRootParent();
    if (root != null) {
      Collector collector = new Collector();
      root.accept(collector);
      return collector.connections;
    } else {
      return new Array<>();
    }
  }

  /**
   * Puts the accessory into slot index. Any accessory already there is taken out of the children
   * first and, if a map is given and the placement succeeds, recorded in detachedAccessories
   * together with its own
   * sub-accessories. If the modular collision test fails, the new accessory is removed again and
   * the previous item is put back. slotObjects is updated only on success.
   */
  private boolean placeAccessoryAt(
      AccessoryObj accessory,
      int index,
      SymmetricElement anchorToUse,
      SceneController sceneUpdater,
      Map<AccessoryObj, Furniture2> detachedAccessories,
      boolean applyPlacement,
      Model3D.Pose pose) {
    BasicObj item = slotObjects.get(index);
    boolean failure = false;
    if (item != null) {
      // The event is sent while the old item is still attached, so getRootParent on it still
      // reaches the tree it sits in.
      if (sceneUpdater != null) {
        BasicObj placedItem = item.getRootParent();
        AccessoryObj theItem = (AccessoryObj) item;
        sceneUpdater.onObjectEvent(placedItem, theItem.name, theItem.anchorId);
      }
      getChildren().removeValue(item, /*identity*/ true);
      item.setParent(null);
    }
    addChild(accessory);
    // Without applyPlacement the accessory keeps its current transform and no collision test runs.
    if (applyPlacement) {
      if (pose != null) {
        // A given pose overrides the regular placement
        final Vector3 endPosition = pose.position;
        final Quaternion deltaRotation = pose.rotation;
        // Rotate about the current OBB center
        final Vector3 pivot = accessory.computeObjectBoundingBox().center();
        final boolean compose = true;
        accessory.rotateAround(deltaRotation, pivot, compose);
        accessory.setPosition(endPosition.x, endPosition.y, endPosition.z, true);
      } else {
        // Regular placement from the anchor
        applyPlacement(anchorToUse, accessory);
      }
      // Test for collision between modular parts
      Furniture2 furniture = (Furniture2) getRootParent();
      if (furniture.isModular()) {
        Map<Furniture2, BoundingBox2> innerOBBs = furniture.getInnerOBBs();
        BoundingBox2 newBB = innerOBBs.get(accessory);
        // The new accessory's box is passed a tenth of each of its dimensions to grow before
        // testing; for a 60 x 80 x 40 box that is 6, 8 and 4.
        newBB.grow(newBB.getWidth() / 10, newBB.getHeight() / 10, newBB.getDepth() / 10);
        // Each other piece is tested. A pair is skipped when either side has modularEnabled false,
        // and the first intersection marks failure.
        for (Furniture2 f : innerOBBs.keySet()) {
          if ((f == accessory) || !f.modularEnabled || !accessory.modularEnabled) {
            continue;
          }
          if (innerOBBs.get(f).intersects(newBB, true)) {
            failure = true;
            break;
          }
        }
      }
    }
    // Vertical adjustment runs only for successful placements while picking is enabled. The flag
    // passed tells whether the accessory's own box is valid.
    if (!failure && SceneController.isPickingEnabled()) {
      adjustVertically(accessory, item, accessory.getObjectBoundingBox().isValid());
    }
    if (!failure) {
      slotObjects.set(index, accessory);
      // A displaced accessory is recorded, with its nested accessories, only when a map is given;
      // otherwise it just stays detached.
      if (item != null && detachedAccessories != null) {
        detachAccessories(detachedAccessories, (AccessoryObj) item);
      }
      if (sceneUpdater != null) {
        // In the accessory menu mode, placing a visible accessory into an accessory clears that
        // accessory's active state. The cast relies on a piece with a parent accessory being an
        // AccessoryObj.
        if (sceneUpdater.interactionState.displayMode
                == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU
            && getParentAccessory() != null) {
          AccessoryObj self = (AccessoryObj) this;
          if (self.state.active && !accessory.hidden2) {
            self.clearActive();
          }
        }
      }
      return true;

    } else {
      // Failure path: slotObjects was never changed, so it still points at the previous item that
      // is added back here.
      removeChild(accessory);

      if (item != null) {
        addChild(item);
        if (sceneUpdater != null) sceneUpdater.onAccessoryChanged((AccessoryObj) item);
      }
      return false;
    }
  }

  /**
   * Every accessory in the displaced subtree is detached and mapped to this furniture, not to its
   * direct parent. Nested accessories are gathered in toRemove and removed after the loop, since
   * removing them during the loop would shift the array being iterated.
   */
  private void detachAccessories(
      Map<AccessoryObj, Furniture2> detachedAccessories, AccessoryObj accessory) {
    accessory.setParent(null);
    detachedAccessories.put(accessory, this);
    Array<BasicObj> toRemove = new Array<>();
    for (BasicObj child : accessory.getChildren()) {
      if (child.isAccessory()) {
        toRemove.add(child);
        detachAccessories(detachedAccessories, (AccessoryObj) child);
      }
    }
    accessory.getChildren().removeAll(toRemove, true);
  }

  /**
   * Works in the root's unrotated frame. The conjugate of the root rotation is applied to the root
   * box without the child, to the child's box, and to the previous item's box moved to the child's
   * world position. The top of the child or of the item is compared with the bottom of the
   * furniture, and only when their y values are close does the root get a vertical offset.
   */
  private void adjustVertically(BasicObj child, BasicObj item, boolean placedOnTheSameSlot) {
    Quaternion inverseRotation = getRootParent().getRotation().cpy().conjugate();
    BoundingBox2 furnitureOBB =
        ((Furniture2) getRootParent()).getWorldBoundingBoxWithout(child).rotate(inverseRotation);
    BoundingBox2 childOBB = child.getExternalModelBB().rotate(inverseRotation);
    BoundingBox2 itemOBB = null;

    if (item != null) {
      itemOBB = ((Furniture2) item).computeObjectBoundingBox().rotate(inverseRotation);
      itemOBB.translate(child.getWorldPosition());
    }

    if (childOBB.isValid() || (item != null && itemOBB.isValid())) {
      Vector3 redPoint;

      // placedOnTheSameSlot carries whether the accessory's box is valid. True measures the
      // child's top along the furniture's up axis, false the previous item's top along Y.
      if (placedOnTheSameSlot)
        redPoint =
            childOBB
                .getCenter(new Vector3())
                .add(furnitureOBB.upAxis.cpy().scl(childOBB.getHeight() / 2));
      else
        redPoint =
            itemOBB.getCenter(new Vector3()).add(Vector3.Y.cpy().scl(itemOBB.getHeight() / 2));

      Vector3 bluePoint =
          furnitureOBB
              .getCenter(new Vector3())
              .add(Vector3.Y.cpy().scl(-furnitureOBB.getHeight() / 2));

      // Offsets given to the root: with a valid previous item, child height minus item height
      // (child 0.5, item 0.3 gives +0.2) or the negated item height. Without one, the child
      // height, and only when the child's box is valid.
      if (Geometry.epsilonEquals(redPoint.y, bluePoint.y, 1)) {
        if (item != null && itemOBB.isValid()) {
          if (placedOnTheSameSlot) {
            Vector3 offset = Vector3.Y.cpy().scl(childOBB.getHeight() - itemOBB.getHeight());
            getRootParent().setPosition(offset.x, offset.y, offset.z, true);
          } else {
            Vector3 offset = Vector3.Y.cpy().scl(-itemOBB.getHeight());
            getRootParent().setPosition(offset.x, offset.y, offset.z, true);
          }
        } else {
          if (placedOnTheSameSlot) {
            Vector3 offset = Vector3.Y.cpy().scl(childOBB.getHeight());
            getRootParent().setPosition(offset.x, offset.y, offset.z, true);
          }
        }
      }
    }
  }

  @Override
  public void accept(ObjectVisitor visitor) {
    // Pre-order traversal: the visitor sees this piece before any child, points and accessories
    // included.
    visitor.visit(this);
    for (BasicObj child : getChildren()) {
      child.accept(visitor);
    }
  }

  @Override
  public void clearAll() {}

  /**
   * Takes the per-axis maximum over slot accessories that have a parent accessory, starting from
   * zero, then adds origin. Example: extents (1, 2, 0) and (3, 1, 0) with origin (0.5, 0, 0) give
   * (3.5, 2, 0). Negative extents never lower a component below zero.
   */
  public Vector3 getExtent() {
    Vector3 direction = new Vector3();
    if (slotObjects != null) {
      for (BasicObj object : slotObjects) {
        if (object != null) {
          if (((Furniture2) object).getParentAccessory() != null) {
            AccessoryObj accessory = (AccessoryObj) object;
            if (accessory.getExtent().x > direction.x) {
              direction.x = accessory.getExtent().x;
            }
            if (accessory.getExtent().y > direction.y) {
              direction.y = accessory.getExtent().y;
            }
            if (accessory.getExtent().z > direction.z) {
              direction.z = accessory.getExtent().z;
            }
          }
        }
      }
    }
    return direction.add(origin);
  }

  public final void setOrigin(Vector3 origin) {
    // Swaps y and z on the way in: (1, 2, 3) is stored as (1, 3, 2). delta is not recomputed here.
    this.origin.set(origin.x, origin.z, origin.y);
  }

  public final Vector3 getCenter() {
    BoundingBox2 obb = getObjectBoundingBox();
    // Reference point of the object bounding box, written into a new vector.
    return obb.getReferencePoint(new Vector3());
  }

  public final void setLocalOffset(Vector3 position) {
    // Also swaps y and z. delta is recomputed from the current target and origin, so setTarget and
    // setOrigin must come first for their new values to count. Example: stored target (10, 0, 5),
    // origin (2, 0, 1) and offset (1, 0, 0) give delta (7, 0, 4).
    this.position.set(position.x, position.z, position.y);
    delta.set(target.cpy().sub(origin).sub(this.position));
  }

  public final void setTarget(Vector3 target) {
    // Swaps y and z like setOrigin; delta is not refreshed here.
    this.target.set(target.x, target.z, target.y);
  }

  @Override
  public BoundingBox2 getExternalModelBB() {
    // Merges the world-space boxes of the Shadable children into the shared bbox field. The
    // returned box is overwritten by the next call to this method or to computeObjectBoundingBox.
    bbox.clear();

    for (BasicObj actor : getChildren()) {
      if (actor instanceof Shadable) {
        Vector3 position = actor.getWorldPosition();
        Quaternion rotation = actor.getWorldRotation();
        BoundingBox2 obb = actor.getBB(position, rotation);
        bbox.extend(obb);
      }
    }
    return bbox;
  }

  public final BoundingBox2 computeObjectBoundingBox() {
    // Local-space counterpart: each Shadable child's object box is shifted by that child's local
    // position before merging into the same shared bbox.
    bbox.clear();

    for (BasicObj actor : getChildren()) {
      if (actor instanceof Shadable) {
        bbox.extend(actor.getObjectBoundingBox().translate(actor.getPosition()));
      }
    }
    return bbox;
  }

  @Override
  public Map<Furniture2, BoundingBox2> getInnerOBBs() {
    // Maps this piece to a box taken from a Shadable child with this piece's world transform, and
    // merges in the maps of child accessories. With several Shadable children, the last one's box
    // replaces the earlier ones under the same key.
    Map<Furniture2, BoundingBox2> obbs = new HashMap<>();
    for (BasicObj actor : getChildren()) {
      if (actor instanceof Shadable) {
        Vector3 position = getWorldPosition();
        Quaternion rotation = getWorldRotation();
        BoundingBox2 obb = actor.getBB(position, rotation);
        obbs.put(this, obb);
      } else if (actor.isAccessory()) {
        obbs.putAll(actor.getInnerOBBs());
      }
    }
    return obbs;
  }

  @Override
  public boolean isModular() {
    return modular;
  }

  public final void setModular(boolean alwaysEnabled) {
    // Sets the root switch and the per-piece switch to the same value.
    modular = alwaysEnabled;
    modularEnabled = alwaysEnabled;
  }

  public final void setTypes(ArrayList<String> types) {
    // A non-null list is copied into the existing one; null replaces the field with null.
    if (types != null) {
      this.types.clear();
      this.types.addAll(types);
    } else {
      this.types = null;
    }
  }

  public final void setAnchorNames(ArrayList<String> anchorNames) {
    // A null list leaves the current names unchanged; otherwise the contents are copied into the
    // final list.
    if (anchorNames != null) {
      this.anchorNames.clear();
      this.anchorNames.addAll(anchorNames);
    }
  }

  @Override
  public void centerInstanceToPos(Model3D.Orientation orientation) {
    // Measures how far simpleObj.centerInstanceToPos moves the main object's world center and
    // passes the negated shift to setPosition. A center going from (0, 0, 0) to (2, 1, 0) gives
    // setPosition(-2, -1, 0, true). The bounds are refreshed afterwards.
    Vector3 centerBefore = new Vector3();
    Vector3 centerAfter = new Vector3();
    simpleObj.getWorldBoundingBox().getCenter(centerBefore);
    simpleObj.centerInstanceToPos(orientation);
    simpleObj.getWorldBoundingBox().getCenter(centerAfter);
    centerAfter.sub(centerBefore);
    simpleObj.setPosition(-centerAfter.x, -centerAfter.y, -centerAfter.z, true);
    updateBounding(false, true);
  }

  @Override
  public void computePosToCn(Model3D.Orientation orientation) {
    BoundingBox2 bbox1 = getObjectBoundingBox();
    // Wall orientation takes the box's wall anchor; every other orientation takes its floor
    // anchor.
    if (orientation == Model3D.Orientation.wall) {
      setPosToCn(bbox1.getWallAnchor());
    } else {
      setPosToCn(bbox1.getFloorAnchor());
    }
  }

  public final Quaternion getSimpleObjRotation() {
    return simpleObj.getWorldRotation();
  }

  @Override
  public String toString() {
    return getName();
  }

  public final void setMarkerAndAxes(
      Model3D.MarkerCenter center,
      Model3D.AxisPosition xAxis,
      Model3D.AxisPosition yAxis,
      Model3D.AxisPosition zAxis,
      Vector3 markerOffset) {
    // Null arguments keep the current values; a given markerOffset is stored by reference, not
    // copied.
    if (center != null) markerCenter = center;
    if (xAxis != null) xAxisPosition = xAxis;
    if (yAxis != null) yAxisPosition = yAxis;
    if (zAxis != null) zAxisPosition = zAxis;
    if (markerOffset != null) this.markerOffset = markerOffset;
  }

  /** Rotates the anchor and POI coordinates by the default rotation. */
  public final void conjugateTransforms() {
    // Changes the JSON elements in place, so each call applies the rotation again. Positions are
    // transformed by DEFAULT_ROTATION, and rotations are left-multiplied by a copy of its
    // conjugate, which leaves the constant unchanged. slotSet must be set, while config and its
    // lists may be null.
    for (SymmetricElement element : slotSet.anchors) {
      if (element.position != null) {
        ViewConstants.DEFAULT_ROTATION.transform(element.position);
      }
      if (element.rotation != null) {
        element.rotation.mulLeft(ViewConstants.DEFAULT_ROTATION.cpy().conjugate());
      }
    }
    if (config != null) {
      if (config.configuration != null) {
        Iterator<AnchorPoi> anchors = config.configuration.newIterator();
        while (anchors.hasNext()) {
          AnchorPoi anchor = anchors.next();
          if (anchor.position != null) {
            ViewConstants.DEFAULT_ROTATION.transform(anchor.position);
          }
          if (anchor.rotation != null) {
            anchor.rotation.mulLeft(ViewConstants.DEFAULT_ROTATION.cpy().conjugate());
          }
        }
      }
      if (config.information != null) {
        Iterator<BasicPoi> items = config.information.newIterator();
        while (items.hasNext()) {
          BasicPoi poi = items.next();
          if (poi.position != null) {
            ViewConstants.DEFAULT_ROTATION.transform(poi.position);
          }
          if (poi.rotation != null) {
            poi.rotation.mulLeft(ViewConstants.DEFAULT_ROTATION.cpy().conjugate());
          }
        }
      }
    }
  }

  public final void setSelectionState(Pickable.Selection selectState) {
    // Clear all first
    getRootParent().setSelection(Pickable.Selection.NOT_SELECTED);
    this.selection = selectState;
    for (BasicObj object : getChildren()) {
      if (object instanceof ShadableRenderObj) {
        object.setSelection(selectState);
      }
    }
  }

  public final AccessoryObj findAccessoryById(long id) {
    // Depth-first: each accessory child is checked, then its own subtree, before the next sibling.
    // Returns null when no accessory has the id.
    for (BasicObj object : getChildren()) {
      if (object.isAccessory()) {
        AccessoryObj accessory = (AccessoryObj) object;
        if (accessory.objectId == id) return accessory;
        AccessoryObj result = accessory.findAccessoryById(id);
        if (result != null) return result;
      }
    }
    return null;
  }

  @Override
  public void actionAttributes(
      AttributeCommand.AttributeAction attribute, String channel, long accessoryId) {
    // An id of -1 is handled here, at whatever level the call starts. Any other id is handled only
    // by the accessory whose objectId matches; every other level passes the call to all its
    // accessory children.
    if (accessoryId != -1 && (!isAccessory() || objectId != accessoryId)) {
      for (BasicObj object : getChildren()) { // continue search
        if (object.isAccessory()) {
          object.actionAttributes(attribute, channel, accessoryId);
        }
      }
    } else {
      super.actionAttributes(attribute, channel, accessoryId);
    }
  }

  public final Array<BasePoint> getBasePointAccessories() {
    Array<BasePoint> out = new Array<>();
    // Only direct children whose asConfigPoint is non-null are returned; points held by nested
    // accessories are not included.
    for (BasicObj object : getChildren()) {
      if (object.asBasePoint() != null) {
        if (object.asBasePoint().asConfigPoint() != null) {
          out.add((ConfigPoint) object);
        }
      }
    }
    return out;
  }

  public final boolean hasAccessoriesHidden() {
    // True when this level or any nested accessory has its accessoriesHidden flag set.
    if (accessoriesHidden) return true;
    for (BasicObj object : getChildren()) {
      if (object.isAccessory()) {
        AccessoryObj accessory = (AccessoryObj) object;
        if (accessory.accessoriesHidden) return true;
        if (accessory.hasAccessoriesHidden()) return true;
      }
    }
    return false;
  }

  public final AccessoryObj getFirstAccessory() {
    // First accessory in child order, or null when there is none.
    for (BasicObj object : getChildren()) {
      if (object.isAccessory()) return (AccessoryObj) object;
    }
    return null;
  }

  public AccessoryObj getParentAccessory() {
    // Null at this level. collectSimpleObjsInto, detachChild, placeAccessoryAt and getExtent read
    // a null parent accessory as being outside any accessory.
    return null;
  }
}
