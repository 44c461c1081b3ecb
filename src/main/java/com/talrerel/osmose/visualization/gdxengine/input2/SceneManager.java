/*
 * Keeps the scene's objects (furniture, at most one room and a dimension overlay) in step with
 * add, remove and update events, and computes bounds and placements for them. onObjectAdded and
 * onObjectRemoved maintain allObjects, furnitures and roomObject, which every query, placement and
 * layout method reads. placeObject either stacks a pending item on a checked wall-mounted piece or
 * runs computePlacement's ring search around a start point, throwing FurnitureNoPlaceException
 * when every ring is blocked. Position changes are published as a Snapshot through observable and
 * followed by listener.onStart, so listener and registry must be assigned before the methods that
 * use them run.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ComposedPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.DimensionedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.LineBoxObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.DoorSet;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ItemAligner;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.FurnitureNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.common.observable.ObservableValue;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class SceneManager implements Disposable, ObjectListener {
	private static final Color TRANSLUCENT_WHITE = new Color(1f, 1f, 1f, 0.4f);
	private static final Color RED = new Color(1f, 0.2f, 0.1f, 1f);
	/**
	 * Footprint size from setSize; alignToAnchor reads x as the extent along X and y as the extent
	 * along Z.
	 */
	private final Vector2 footprint = new Vector2();
	/**
	 * When true, placeObject puts every object at the origin and skips all searching.
	 */
	public boolean frozen;
	public PoiEventHandler gridHelper;
	public SelectionController boundsTracker;
	public TicketReadySignal snapHelper;
	public ItemSelection registry;
	public Furniture2 roomObject;
	public DimensionedObj overlay;
	public Listener listener;
	/**
	 * Lazily created by updateSceneBounds as the union of the registry items' world boxes.
	 */
	public BoundingBox2 sceneBox;
	public final CameraInputHandler context;
	/**
	 * Built over the furnitures array; while flag bit 0x10 is set it also keeps one outline box
	 * per furniture.
	 */
	public final ComposedPoint objectIndex;
	public final Array<Furniture2> furnitures;
	public final ItemAligner boundsCache;
	public ObservableValue<Snapshot> observable;
	/** The screen, white page and view rectangles the screen-dimension command hands over. */
	public final ScreenZones screenZones = new ScreenZones();
	final AccessoryHandler accessoryHandler;
	/**
	 * Every non-null object reported to onObjectAdded, including the room and objects that are not
	 * Furniture2; drives hiding, showing, shading and the bounds methods.
	 */
	private final Array<BasicObj> allObjects;

	public SceneManager(final CameraInputHandler context) {
		this.context = context;
		gridHelper = new PoiEventHandler();
		boundsTracker = new SelectionController();
		snapHelper = new TicketReadySignal();
		boundsCache = new ItemAligner();
		furnitures = new Array<>();
		allObjects = new Array<>();
		observable = new ObservableValue<>();
		accessoryHandler = new AccessoryHandler();
		objectIndex = new ComposedPoint(furnitures);
	}

	/**
	 * Maps each object id to its position and rotation and publishes them with source id -1. An
	 * empty array publishes nothing, but listener.onStart is still called, so listener must be
	 * non-null.
	 */
	public final void notifyPositions(final Array<Furniture2> objects) {
		final Map<Long, Model3D.Pose> positionMap = new HashMap<>();
		if (objects.size > 0) {
			for (Furniture2 obj : objects) positionMap.put(obj.getObjectId(), new Model3D.Pose(obj.getPosition(), obj.getRotation()));
			observable.set(new Snapshot(positionMap, -1));
		}
		listener.onStart();
	}

	public final void setSize(final Vector2 size) {
		footprint.set(size);
	}

	/**
	 * Applies only to a lone furniture with no room: resets it to the origin with an identity
	 * rotation, publishes, and signals the end of placement.
	 */
	public final void placeSingleObject() {
		if (furnitures.size == 1 && !hasRoom()) {
			final Furniture2 obj = furnitures.first();
			obj.setPosition(0, 0, 0, false);
			obj.setRotation(new Quaternion(), false);
			notifyPositions(furnitures);
			listener.onFinish();
			// A visible overlay is rebuilt and retargeted so its frame matches the moved object.
			if (hasOverlay() && overlay.getVisibility()) {
				removeOverlay();
				createOverlay();
				overlay.setTarget(obj);
				overlay.refreshFrame();
			}
		}
	}

	public final void hideAll() {
		for (BasicObj obj : allObjects) obj.hide();
	}

	public final void showAll() {
		for (BasicObj obj : allObjects) obj.show();
	}

	/**
	 * Returns true once any Shadable object accepts the shade. Because the else branch sets b to
	 * true whenever b is already true, a later refusal cannot reset it, yet applyShade is still
	 * called on each Shadable. A null shade, and any object that is not Shadable, gets its default
	 * materials restored instead.
	 */
	public final boolean applyShade(final Bundle2 shade) {
		boolean b = false;
		for (BasicObj obj : allObjects) {
			if (shade != null && obj instanceof Shadable) {
				if (!obj.applyShade(shade) && !b) b = false;
				else b = true;
			}
			else obj.restoreDefaultMaterials();
		}
		return b;
	}

	public final Furniture2 findObjectById(final long id) {
		// -1 selects the first furniture; libGDX Array.first throws IllegalStateException when
		// furnitures is empty.
		if (id == -1) return furnitures.first();
		for (Furniture2 obj : furnitures) {
			if (obj.getObjectId() == id) return obj;
		}
		// The room is searched only after every furniture; an unknown id yields null.
		if (roomObject != null && roomObject.getObjectId() == id) return roomObject;
		return null;
	}

	/**
	 * Returns a new array with the furniture in order and the room, if any, last.
	 */
	public final Array<Furniture2> copyObjects () {
		final Array<Furniture2> objects = new Array<>();
		objects.addAll(furnitures);
		if (hasRoom()) objects.add(roomObject);
		return objects;
	}

	public final BoundingBox2 computeObjectBounds() {
		final BoundingBox2 bounds = new BoundingBox2();
		bounds.reset();
		// Includes the room, unlike computeBoundingBox and computeNonRoomBounds.
		for (BasicObj obj : allObjects) bounds.include(obj.getWorldBoundingBox());
		return bounds;
	}

	public final BoundingBox computeBoundingBox() {
		final BoundingBox bounds = new BoundingBox();
		// Starts from an inverted infinite box so the first ext sets real limits; with no non-room
		// objects the box stays inverted.
		bounds.inf();
		for (BasicObj obj : allObjects)
			if (!obj.isARoom())
				bounds.ext(obj.getWorldBoundingBox().toBoundingBox());
		return bounds;
	}

	public final BoundingBox2 computeNonRoomBounds() {
		final BoundingBox2 bounds = new BoundingBox2();
		bounds.reset();
		for (BasicObj obj : allObjects)
			if (!obj.isARoom())
				bounds.include(obj.getWorldBoundingBox());
		return bounds;
	}

	/**
	 * Compares the exact class, so subclasses of DoorSet are not returned.
	 */
	public final Array<DoorSet> getComposedObjects() {
		final Array<DoorSet> ret = new Array<>();
		for (Furniture2 obj : furnitures)
			if (obj.getClass() == DoorSet.class)
				ret.add((DoorSet) obj);
		return ret;
	}
	@Override
	public final void onObjectAdded(BasicObj obj) {
		// The overlay is created before the null check, so even a null notification leaves an
		// overlay in place.
		if (overlay == null) createOverlay();
		if (obj == null) return;
		allObjects.add(obj);
		try {
			// Objects that are not Furniture2 throw here and stay only in allObjects.
			final Furniture2 f = (Furniture2) obj;
			applyOffsetBase(f);
			// A new room replaces roomObject; the previous room remains in allObjects.
			if (f.isARoom()) roomObject = f;
			else furnitures.add(f);
			f.computePosToCn(f.orientation);
			// Bit 0x10 of the index flags enables outlines; any existing outline for the object is
			// removed before a new one is stored, so re-adding replaces it.
			if ((objectIndex.flags & 0x10) == 16 && objectIndex.pointRepresentations != null) {
				if (objectIndex.pointRepresentations.containsKey(f)) objectIndex.removeRepresentation(f);
				objectIndex.pointRepresentations.put(f, new LineBoxObj(f.getWorldBoundingBox(), ComposedPoint.TEAL_COLOR));
			}
		}
		catch (ClassCastException ignored) {}
	}

	@Override
	public final void onObjectRemoved(BasicObj obj) {
		allObjects.removeValue(obj, true);
		Furniture2 f;
		try {
			f = (Furniture2) obj;
			// A registered object is passed to boundsTracker.addSelected only while more than two
			// furnitures exist; otherwise it is dropped from the registry.
			if (registry.contains(f) && furnitures.size > 2) boundsTracker.addSelected(f);
			else registry.remove(f);
			if (f != null) {
				objectIndex.removeRepresentation(f);
				if (f.isARoom()) roomObject = null;
				else furnitures.removeValue(f, true);
			}
		}
		catch (ClassCastException ignored) {}
		obj.remove();
		// The overlay goes away with the last furniture and is recreated by the next
		// onObjectAdded.
		if (furnitures.size == 0) removeOverlay();
	}

	/**
	 * The accessory's root parent must be both a Furniture2 and a ComposedObj, as the casts below
	 * require.
	 */
	@Override
	public final void onAccessoryChanged(AccessoryObj obj) {
		// Bounds are reset before the offset base and position are recomputed, so both use the box
		// with the changed accessory.
		obj.getRootParent().resetBounding();
		applyOffsetBase((Furniture2) obj.getRootParent());
		obj.getRootParent().computePosToCn(((Furniture2) obj.getRootParent()).orientation);
		if (!RenderSettings.selectionEnabled) ((ComposedObj) obj.getRootParent()).updateSelectionBox();
		// Scene bounds come from registry items, so registry must be set.
		updateSceneBounds();
	}
	/**
	 * Sets the offset base to the box centre shifted down by half the height for floor types, or
	 * back by half the depth for wall. The position is added and then subtracted, so the result
	 * equals that shifted centre. Example: centre (0,50,0) with height 100 on a floor item gives
	 * (0,0,0). Any other orientation leaves the offset base unchanged.
	 */
	private static void applyOffsetBase(Furniture2 f) {
		final BoundingBox2 bb = f.getObjectBoundingBox();
		final Vector3 center = bb.getCenter(new Vector3()).add(f.getPosition());
		switch (f.orientation) {
			case wall:
				Vector3 offset = Vector3.Z.cpy().scl(-bb.getDepth() / 2);
				f.setOffsetBasePos(offset.add(center).sub(f.getPosition()));
				break;
			case floor:
			case floor_and_wall:
				offset = Vector3.Y.cpy().scl(-bb.getHeight() / 2);
				f.setOffsetBasePos(offset.add(center).sub(f.getPosition()));
				break;
		}
	}

	@Override
	public final void onObjectUpdated(BasicObj obj, String property, long objectId) {
		obj.getRootParent().resetBounding();
		final Furniture2 parent = (Furniture2) obj;
		applyOffsetBase(parent);
		obj.computePosToCn(parent.orientation);
	}
	final boolean hasOverlay() {
		return overlay != null && overlay.hasContent();
	}
	/**
	 * A pending item first tries a free slot on top of a checked wall-mounted piece other than
	 * itself; the ring search from the origin handles every other case and the case where no slot
	 * is free.
	 */
	public final void placeObject(final Furniture2 o) throws FurnitureNoPlaceException {
		Vector3 pos = null;
		if (frozen)  {
			o.setPosition(0, 0, 0, false);
			return;
		}
		if (o.pending) {
			final Array<Furniture2> availableWalls = new Array<>();
			for (Furniture2 obj : furnitures)
				if (obj.checked && !obj.isARoom() && obj != o && (obj.orientation == Model3D.Orientation.floor_and_wall || obj.orientation == Model3D.Orientation.wall)) availableWalls.add(obj);
			if (availableWalls.size > 0) pos = computeFreeSlot(o, availableWalls);
			if (pos == null) pos = computeDefaultPosition(o, hasRoom());
		}
		else pos = computeDefaultPosition(o, hasRoom());
		o.setPosition(pos.x, pos.y, pos.z, false);
	}
	/**
	 * Lifts the item's bottom point along its box axis to one unit above a wall piece's top and
	 * keeps the first lift that overlaps no other non-room furniture. Example: the item's bottom
	 * is at y 0 and the wall box has centre y 100 and height 60, so the offset is y 131. A blocked
	 * try is translated back before the next wall. Returns the item position plus the offset, or
	 * null when the last wall tried was blocked.
	 */
	private Vector3 computeFreeSlot(final Furniture2 toBePlaced, final Array<Furniture2> walls) {
		final BoundingBox2 bbOfInterest = toBePlaced.getWorldBoundingBox();
		Vector3 pointOfInterest = bbOfInterest.getCenter(new Vector3()).add(bbOfInterest.axis.cpy().scl(-bbOfInterest.getHeight() / 2));
		Vector3 offset = new Vector3();
		boolean hasBlocker = false;
		final BoundingBox2 scrap = new BoundingBox2();
		for (Furniture2 wall : walls) {
			scrap.merge(wall.getWorldBoundingBox());
			offset.set(scrap.getCenter(new Vector3()).add(scrap.axis.cpy().scl(scrap.getHeight() / 2 + 1)));
			offset.sub(pointOfInterest);
			bbOfInterest.translate(offset);
			for (Furniture2 o : furnitures) {
				if (o.isARoom() || o == wall || o == toBePlaced) continue;
				hasBlocker = o.getWorldBoundingBox().overlaps(bbOfInterest, false);
				if (hasBlocker) break;
			}
			if (!hasBlocker) break; else bbOfInterest.translate(offset.scl(-1));
		}
		if (!hasBlocker) {
			offset.set(toBePlaced.getPosition().cpy().add(offset));
			return offset;
		}
		else return null;
	}

	private Vector3 computeDefaultPosition(Furniture2 toBePlaced, boolean withRoom)
			throws FurnitureNoPlaceException {
		final Vector3 position = new Vector3();
		return computePlacement(toBePlaced, withRoom, position);
	}
	/**
	 * Finds a free position for an item. It picks a start point, lifts it above y 0 and in front
	 * of z 0, and tests the item's box there. If that is blocked, it tries rings of growing radius
	 * around the start until the box overlaps no other non-room furniture and, when preRender is
	 * true, fits inside the room box. preRender true requires roomObject. With preRender false the
	 * start is newPosition, the radius cap is 50000 and no room test is made.
	 */
	public final Vector3 computePlacement(Furniture2 toBePlaced, boolean preRender, Vector3 newPosition)
			throws FurnitureNoPlaceException {
		Vector3 iteration = newPosition.cpy(), insertion = newPosition.cpy();
		float radius = 50_000F;
		final BoundingBox2 roomBounds;
		if (preRender) {
			roomBounds = roomObject.getObjectBoundingBox();
			switch (toBePlaced.orientation) {
				case floor:
					// getCenter writes into iteration and returns it, so this sets the start to
					// the room centre at floor level.
					roomBounds.getCenter(iteration).y = 0;
					radius = Math.max(roomBounds.getWidth(), roomBounds.getDepth());
					break;
				case wall:
					if (toBePlaced.pending) {
						roomBounds.getCenter(iteration).z = 0;
						iteration.y = toBePlaced.getObjectBoundingBox().getHeight() / 2;
						radius = roomBounds.getWidth();
						break;
					}
					else {
						roomBounds.getCenter(iteration);
						adjustToWall(iteration, roomBounds);
						radius = Math.max(roomBounds.getWidth(), roomBounds.getHeight());
					}
					break;
				// A miss leaves the centre's x and sets z to 0; y always drops to the floor.
				case floor_and_wall://snap to the wall hit by a ray cast along -Z
					roomBounds.getCenter(iteration);

					final Vector3 raycastContacts = new Vector3();
					final Ray ray = new Ray(iteration, Vector3.Z.cpy().scl(-1));
					final float frontalScalar = roomObject.getRayIntersection(ray, raycastContacts);
					if (frontalScalar >= 0F) iteration.set(raycastContacts);
					else iteration.z = 0;

					iteration.y = 0F;
					radius = roomBounds.getWidth();
					break;
			}
		}
		else roomBounds = null;
		final BoundingBox2 bbox = toBePlaced.getBbox();
		final Vector3 bboxCenter = new Vector3();
		bbox.getCenter(bboxCenter);
		final Vector3 translationVector = new Vector3();
		// Measures the box's bottom (y) and back (z) face; a negative value is added back to the
		// start. Example: a floor box with centre y -20 and height 100 has its bottom at -70, so
		// the start rises by 70.
		switch (toBePlaced.orientation) {
			case floor_and_wall:
				bboxCenter.add(Vector3.Y.cpy().scl(-bbox.getHeight() / 2));
				bboxCenter.add(Vector3.Z.cpy().scl(-bbox.getDepth() / 2));
				if (bboxCenter.y < 0) {
					translationVector.set(0, -bboxCenter.y, 0);
					iteration.add(translationVector);
				}
				if (bboxCenter.z < 0) {
					translationVector.set(0, 0, -bboxCenter.z);
					iteration.add(translationVector);
				}
				break;
			case wall:
				bboxCenter.add(Vector3.Z.cpy().scl(-bbox.getDepth() / 2));
				if (bboxCenter.z < 0) {
					translationVector.set(0, 0, -bboxCenter.z);
					iteration.add(translationVector);
				}
				break;
			case floor:
				bboxCenter.add(Vector3.Y.cpy().scl(-bbox.getHeight() / 2));
				if (bboxCenter.y < 0) {
					translationVector.set(0, -bboxCenter.y, 0);
					iteration.add(translationVector);
				}
				break;
		}
		// translationVector keeps only the box-centre axes the item may move along; translation
		// turns a found spot back into a world position on success.
		bbox.getCenter(translationVector);
		switch (toBePlaced.orientation) {
			case floor_and_wall:
				translationVector.scl(1, 0, 0);
				break;
			case wall:
				translationVector.z = 0;

				if (toBePlaced.pending) translationVector.y = 0;
				break;
			case floor:
				translationVector.y = 0;
				break;
		}
		Vector3 translation = toBePlaced.getWorldPosition().cpy().sub(translationVector);
		final float testedLength;
		switch (toBePlaced.orientation) {
			case floor:
				testedLength = Math.min(bbox.getWidth(), bbox.getDepth());
				break;
			case floor_and_wall:
				testedLength = bbox.getWidth();
				break;
			case wall:
				if (!toBePlaced.pending) testedLength = Math.min(bbox.getWidth(), bbox.getHeight());
				else testedLength = bbox.getWidth();
				break;
			default:
				testedLength = 1000F;
		}
		// The ring spacing is one unit more than the tested box length, so neighbouring rings do
		// not reuse a slot the same box already covers.
		final float spread = testedLength + 1F;
		final Array<BoundingBox2> arr = new Array<>(furnitures.size);
		for (Furniture2 f : furnitures) {
			if (f != toBePlaced && !f.isARoom()) arr.add(f.getBbox());
		}
		boolean hasBlocker = false;
		final Matrix4 testMatrix = new Matrix4();
		insertion.set(iteration);
		// Moves the box to the start point before the first overlap test; later tests move it
		// relative to insertion.
		testMatrix.setToTranslation(iteration.cpy().sub(translationVector));
		bbox.transform(testMatrix);
		if (arr.size > 0) loop:
		for (BoundingBox2 b : arr) {
			hasBlocker = b.overlaps(bbox, false);
			if (hasBlocker) break loop;
		} else hasBlocker = false;
		if (!hasBlocker && roomBounds != null && !roomBounds.contains(bbox)) hasBlocker = true;
		// A free start point is returned as it is, without the translation added on ring-search
		// success.
		if (!hasBlocker) return iteration;

		int increments;
		// The count is truncated to an int. Example: a floor item in a room 4000 wide with a
		// 600x400 box gives spread 401 and 4000/802 = 4 rings; a radius below spread gives 0 rings
		// and the exception right away.
		if (toBePlaced.orientation == Model3D.Orientation.floor_and_wall || toBePlaced.pending) increments = (int) (radius / spread);
		else increments = (int) (radius / (2 * spread));

		int currentInc = 0;

		// search outwards ring by ring until the box no longer overlaps another object
		while (hasBlocker && currentInc < increments) {
			currentInc++;
			boolean test = true;

			// Ring n tries 8n evenly spaced angles, so angular density keeps pace with
			// circumference.
			final double numSteps = currentInc * 8D;

			final double radPerStep = 2 * Math.PI / numSteps;

			int i = 0;

			while (test && i < numSteps) {
				switch (toBePlaced.orientation) {
					case floor:
						final float currRadius = currentInc * spread;

						final double theta = i * radPerStep;

						// Floor items circle in the XZ plane around the start point.
						iteration.set(currRadius * (float) Math.cos(theta), 0.0F, currRadius * (float) Math.sin(theta)).add(insertion);

						break;
					case floor_and_wall:
						if (i > 1) { //only the two horizontal directions are tried
							test = false;
							break;
						}
						// i 0 tries +x and i 1 tries -x at the ring's distance.
						iteration.set(currentInc * spread * (i == 1 ? -1 : 1), 0, 0).add(insertion);
						break;
					case wall:
						if (toBePlaced.pending) {
							if (i > 1) { //only the two horizontal directions are tried
								test = false;
								break;
							}
							iteration.set(currentInc * spread * (i == 1 ? -1 : 1), 0, 0).add(insertion);
						}
						else {
							final float currentRadius = currentInc * spread;
							final double phi = i * radPerStep;

							// Fixed wall items circle in the XY plane on the wall.
							iteration.set(currentRadius * (float) Math.cos(phi), currentRadius * (float) Math.sin(phi), 0.0F).add(insertion);

							float heightTest = bbox.getHeight() * 0.5F;
							if (!preRender) {//keep the item at least 1200 plus half its height up
								if (iteration.y - (1200 + heightTest) < 0) iteration.y = 1200 + heightTest;
							}
						}
						break;
				}
				if (test) {
					// The offset is taken from insertion because bbox already sits at the start
					// point; a failed try is undone with the inverse matrix.
					testMatrix.setToTranslation(iteration.cpy().sub(insertion));
					bbox.transform(testMatrix);
					for (BoundingBox2 b : arr) {
						hasBlocker = b.overlaps(bbox, false);
						if (hasBlocker) break;
					}
					if (!hasBlocker && roomBounds != null && !roomBounds.contains(bbox)) hasBlocker = true;
					if (!hasBlocker) {
						iteration.add(translation);
						return iteration;
					}
					else bbox.transform(testMatrix.inv());
				}
				i++;
			}
		}
		// Reached when every ring is exhausted while still blocked.
		throw new FurnitureNoPlaceException(toBePlaced);
	}

	/**
	 * A point behind the room box's minimum z is moved to its maximum z, then a ray cast along -Z
	 * against the room mesh places it 5 units in front of the first hit. roomObject must be
	 * non-null even when roomBounds is another box.
	 */
	private void adjustToWall(final Vector3 iterPosition, final BoundingBox2 roomBounds) {
		if (iterPosition.z < roomBounds.getMin().z) iterPosition.z = roomBounds.getMaxZ();
		final Vector3 raycastContacts = new Vector3();
		final Ray ray = new Ray(iterPosition, Vector3.Z.cpy().scl(-1));
		final float frontalScalar = roomObject.getRayIntersection(ray, raycastContacts);
		if (frontalScalar >= 0F) iterPosition.set(raycastContacts.add(0, 0, 5));
	}

	/**
	 * observable is null afterwards, so notifyPositions must not run after dispose.
	 */
	@Override
	public final void dispose() {
		if (boundsTracker != null) boundsTracker.dispose();
		if (gridHelper != null) gridHelper.dispose();
		if (snapHelper != null) snapHelper.dispose();
		boundsTracker = null;
		gridHelper = null;
		snapHelper = null;
		for (Furniture2 f : furnitures) f.remove();
		furnitures.clear();
		for (BasicObj obj : allObjects) obj.remove();
		allObjects.clear();
		if (observable != null)  observable.clear();
		observable = null;
		// Unloads the overlay's two assets from the shared asset manager.
		AssetManagerDisposer.primaryAssets.unload(DimensionedObj.flipHorsToutPath);
		AssetManagerDisposer.primaryAssets.unload(DimensionedObj.flipNormalPath);
	}
	/**
	 * Replaces the reference without removing an existing overlay; placeSingleObject calls
	 * removeOverlay first.
	 */
	final void createOverlay() {
		overlay = new DimensionedObj(context);
	}
	public final boolean hasRoom() {
		return roomObject != null;
	}
	public final void removeOverlay() {
		if (overlay != null) {
			overlay.remove();
			overlay = null;
		}
	}
	public final void updateSceneBounds() {
		if (sceneBox == null) sceneBox = new BoundingBox2();
		sceneBox.reset();
		for (Furniture2 obj : registry.items) sceneBox.include(obj.getWorldBoundingBox());
	}

	/**
	 * Averages the registry items' centred positions into out after zeroing it. With no items the
	 * factor is infinite and each component becomes NaN.
	 */
	public final Vector3 averageCenter(final Vector3 out) {
		if (!out.isZero()) out.set(0, 0, 0);
		for (int i = 0; i < registry.items.size; i++) out.add(registry.items.get(i).getCenteredPos());
		return out.scl(1F / registry.items.size);
	}

	/**
	 * Estimates the dimensions of a compacted layout and passes them to the overlay; it changes
	 * only padded copies of the world boxes and calls no setPosition. overlay must exist, which
	 * onObjectAdded ensures.
	 */
	public final void autoArrange() {
		boolean hasWall = false;
		for (Furniture2 f2 : furnitures) {
			if (f2.orientation == Model3D.Orientation.wall) {
				hasWall = true;
				break;
			}
		}
		if (furnitures.size > 0) {
			final DimensionedObj dimOverlay = overlay;

			final BoundingBox toRedux = computeBoundingBox();
			final Model3D.DimensionUnit unit = furnitures.first().dimensionUnit;

			final BoundingBox reduxBounds = new BoundingBox();
			reduxBounds.inf();
			final Vector3 vec0 = new Vector3(), currDimensionVector = new Vector3();
			final Array<BoundingBox2> expandedBounds = new Array<>();
			final Array<BoundingBox2> standardBounds = new Array<>();
			for (Furniture2 f : furnitures) {
				// Extents are scaled by 10 or 25.4 by unit. Example: an imperial extent of 20
				// becomes 508. A component that is zero or negative falls back to the world box
				// dimension on that axis.
				switch (f.dimensionUnit) {
					case METRIC:
						currDimensionVector.set(f.getExtent()).scl(10F);
						break;
					case IMPERIAL:
						currDimensionVector.set(f.getExtent()).scl(25.4F);
						break;
				}
				vec0.set(f.getWorldBoundingBox().getDimensions());
				if (currDimensionVector.x <= 0) currDimensionVector.x = vec0.x;
				if (currDimensionVector.y <= 0) currDimensionVector.y = vec0.y;
				if (currDimensionVector.z <= 0) currDimensionVector.z = vec0.z;
				vec0.set(currDimensionVector);
				final BoundingBox2 disposableBounds0 = f.getWorldBoundingBox();
				expandedBounds.add(new BoundingBox2(disposableBounds0).expandedBy(vec0));
				standardBounds.add(disposableBounds0);
			}
			final Comparator<BoundingBox2> sortingFct = new BoundsLengthComparator(this);
			// Both lists are sorted with the same centroid-length key so earlier indices hold
			// boxes farther from the origin.
			expandedBounds.sort(sortingFct);
			standardBounds.sort(sortingFct);

			final int expandedBoundsSize = expandedBounds.size;
			int i = 0;
			for (; i < expandedBoundsSize; i++) {
				final BoundingBox2 box = expandedBounds.get(i);
				final BoundingBox2 standardBox = standardBounds.get(i);
				int j = i + 1;
				for (; j < expandedBoundsSize; j++) {
					final BoundingBox2 checkedBounds = expandedBounds.get(j);
					final BoundingBox2 checkedStandardBounds = standardBounds.get(j);
					// Overlapping padded boxes push box i out by the penetration along the
					// direction from i to j, then each earlier neighbour pair is resolved again
					// down to index 0.
					if (box.overlaps(checkedBounds, true)) {
						final Vector3 pretransform = box.getPenetration(checkedBounds, checkedBounds.x.cpy().sub(box.x.cpy()));
						pretransform.scl(-1);
						box.translate(pretransform);

						if (i > 0) for (int k = i; k > 0; k--) {
							BoundingBox2 bb0 = expandedBounds.get(k - 1);
							BoundingBox2 bb1 = expandedBounds.get(k);
							if (bb0.overlaps(bb1, true)) {
								pretransform.set(bb0.getPenetration(bb1, bb1.x.cpy().sub(bb0.x.cpy())));
								bb0.translate(pretransform.scl(-1));
							}
						}
					}
					else if (standardBox.distance(checkedStandardBounds) < 50) {
						vec0.set(box.closestPoint(checkedBounds));
						box.translate(vec0);
						if (i > 0) for (int k = i; k > 0; k--) {
							BoundingBox2 bbSource0 = standardBounds.get(k);
							BoundingBox2 bb0 = expandedBounds.get(k);
							for (int l = k - 1; l >= 0; l--) {
								BoundingBox2 bbSource1 = standardBounds.get(l);
								BoundingBox2 bb1 = expandedBounds.get(l);
								if (bb1.overlaps(bb0, true)) {
									vec0.set(bb1.getPenetration(bb0, bb0.x.cpy().sub(bb1.x.cpy())));
									bb1.translate(vec0.scl(-1));
								}
								else if (bbSource1.distance(bbSource0) < 50) bb1.translate(bb1.closestPoint(bb0));
							}
						}
					}
				}
			}
			for (BoundingBox2 box : expandedBounds) {
				reduxBounds.ext(box.toBoundingBox());
			}
			// Reports the original non-room bounds, whether any wall item exists, the first
			// furniture's unit, and the size of the union of the moved padded boxes.
			dimOverlay.setDimensions(toRedux, hasWall, unit, reduxBounds.getDimensions(vec0));
		}
	}

	/**
	 * Moves every furniture and the room by one delta so that the combined bounds' centre reaches
	 * the target in X and Z; y is kept. Example: centre (100,40,-50) and target origin give delta
	 * (-100,0,50). Only the furniture poses are published.
	 */
	public final void translateTo(Vector3 to) {
		final Vector3 f0 = new Vector3();
		computeObjectBounds().getCenter(f0);
		final Vector3 delta = to.cpy().sub(f0);
		delta.y = 0;
		for (Furniture2 f : copyObjects()) f.setPosition(delta.x, delta.y, delta.z, true);
		notifyPositions(furnitures);
	}

	/**
	 * Places a lone furniture without a room so that its chosen side on each axis meets the
	 * footprint point named by its marker. NORTH is -Z and EAST is +X. Example: footprint
	 * (2000,1000) and SOUTH_EAST give target (1000,0,500). A marker not listed leaves the target
	 * at the origin, and the target y is always 0.
	 */
	public final void alignToAnchor() {
		if (furnitures.size == 1 && !hasRoom()) {
			final Furniture2 f = furnitures.first();
			f.setPosition(0, 0, 0, false);
			final Vector3 targetVector = new Vector3();
			switch (f.markerCenter) {
				case NORTH:
					targetVector.set(0, 0, -footprint.y / 2);
					break;
				case NORHT_EAST:
					targetVector.set(footprint.x / 2, 0, -footprint.y / 2);
					break;
				case EAST:
					targetVector.set(footprint.x / 2, 0, 0);
					break;
				case SOUTH_EAST:
					targetVector.set(footprint.x / 2, 0, footprint.y / 2);
					break;
				case SOUTH:
					targetVector.set(0, 0, footprint.y / 2);
					break;
				case SOUTH_WEST:
					targetVector.set(-footprint.x / 2, 0, footprint.y / 2);
					break;
				case WEST:
					targetVector.set(-footprint.x / 2, 0, 0);
					break;
				case NORTH_WEST:
					targetVector.set(-footprint.x / 2, 0, -footprint.y / 2);
					break;
			}
			final BoundingBox2 bb = f.getWorldBoundingBox();
			final Vector3 bbCenter = bb.getCenter(new Vector3());
			final Vector3 bbDimensions = bb.getDimensions();
			// Box dimensions are rotated back by the conjugate rotation so BACK and FRONT refer to
			// the item's own axes.
			bbDimensions.mul(bb.getRotation().conjugate());
			Geometry.toLocalAxes(bbDimensions);

			final Vector3 posToCenter = new Vector3(), posToBoxCenter = new Vector3();
			// BACK uses the face at centre plus half the size, FRONT the face at centre minus
			// half. Example: a centre x of 0, a size of 400 and FRONT give x -200, so a target x
			// of 1000 moves the item by 1200.
			switch (f.xAxisPosition) {
				case BACK:
					posToBoxCenter.set(bbCenter).add(bbDimensions.x / 2, 0, 0);
					break;
				case CENTER:
					posToBoxCenter.set(bbCenter);
					break;
				case FRONT:
					posToBoxCenter.set(bbCenter).add(-bbDimensions.x / 2, 0, 0);
			}
			posToCenter.add(targetVector.x - posToBoxCenter.x, 0, 0);
			switch (f.yAxisPosition) {
				case BACK:
					posToBoxCenter.set(bbCenter).add(0, bbDimensions.y / 2, 0);
					break;
				case CENTER:
					posToBoxCenter.set(bbCenter);
					break;
				case FRONT:
					posToBoxCenter.set(bbCenter).add(0, -bbDimensions.y / 2, 0);
			}
			posToCenter.add(0, targetVector.y - posToBoxCenter.y, 0);
			switch (f.zAxisPosition) {
				case BACK:
					posToBoxCenter.set(bbCenter).add(0, 0, bbDimensions.z / 2);
					break;
				case CENTER:
					posToBoxCenter.set(bbCenter);
					break;
				case FRONT:
					posToBoxCenter.set(bbCenter).add(0, 0, -bbDimensions.z / 2);
			}
			posToCenter.add(0, 0, targetVector.z - posToBoxCenter.z);
			// The marker offset is added after alignment and the sum is applied through the
			// relative setPosition form.
			posToCenter.add(f.markerOffset);
			f.setPosition(posToCenter.x, posToCenter.y, posToCenter.z, true);
		}

	}

	/**
	 * Raises the item so its top sits one unit above the target's top when it is lower. Example: a
	 * top at 80 under a target top of 200 gives y 121. Wall items are also pushed toward the
	 * room's back wall through adjustToWall, which needs roomObject. The item and bbToBePlaced are
	 * moved by the same vector so they stay in step.
	 */
	public final Vector3 computeStackOffset(Furniture2 toBePlaced, BoundingBox2 bbToBePlaced, BoundingBox2 target) {
		Vector3 ret = new Vector3();
		final float bbMaxY = bbToBePlaced.getMax().y;
		final float targetMaxY = target.getMax().y;
		if (bbMaxY < targetMaxY) ret.y = targetMaxY - bbMaxY + 1;
		if (toBePlaced.orientation == Model3D.Orientation.wall || toBePlaced.orientation == Model3D.Orientation.floor_and_wall) {
			final Vector3 lowerVector = bbToBePlaced.getMin();
			adjustToWall(lowerVector, target);
			ret.add(lowerVector.sub(bbToBePlaced.getMin()));
		}
		toBePlaced.setPosition(ret.x, ret.y, ret.z, true);
		bbToBePlaced.translate(ret);
		return ret;
	}

	/**
	 * Poses keyed by object id; notifyPositions always sets sourceId to -1.
	 */
	public static final class Snapshot {
		public Map<Long, Model3D.Pose> positions;
		public long sourceId;

		public Snapshot(final Map<Long, Model3D.Pose> positions, final long objectId) {
			this.positions = positions;
			sourceId = objectId;
		}
	}
	/**
	 * onStart follows every notifyPositions call; onFinish follows placeSingleObject.
	 */
	public interface Listener {
		void onStart();
		void onFinish();
	}

	public static final class ScreenZones {
		public Rectangle screenRect;
		public Rectangle whitePageRect;
		public Rectangle viewRect;
	}
}
