/*
 * Process-wide registry singleton that holds every registered Pickable, a separate list of
 * PhysicBody, and the camera controller passed to each object's update. Pickables add themselves
 * when constructed. Bodies join through addBody only when their world bounding box is valid.
 * pickObj and pickObj2D scan the pickables and return a Ticket that sorts hits into composed and
 * simple maps. pickBody returns the nearest body by squared hit distance. Copy-on-write lists let
 * the loops run while objects register or unregister.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Referencer {

    // Singleton instance
    private static Referencer instance;

    /**
     * Iterators over a copy-on-write list see a snapshot, so adding or removing during a loop does
     * not throw; each add or remove copies the array.
     */
    private final CopyOnWriteArrayList<Pickable> pickableArrayList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<PhysicBody> physicBodyArrayList = new CopyOnWriteArrayList<>();
    /**
     * Null until setCameraProvider is called; passed unchanged to each object's update.
     */
    private CameraController cameraProvider;

    private Referencer() {

    }

    public static Referencer getInstance() {
        if (instance == null) {
            instance = new Referencer();
        }
        return instance;
    }

    public static void deleteInstance() {
        if (Referencer.instance != null) {
            Referencer.getInstance().getBodyList().clear();
            Referencer.getInstance().getComposedObjList().clear();
            Referencer.getInstance().getPickableList().clear();
            Referencer.getInstance().getSimpleObjList().clear();
            instance = null;
        }
    }

    /**
     * Returns the first match in registration order, ignoring case. Stored names keep only their
     * last path segment, so a full path such as "models/chair" does not match an object named
     * "chair".
     */
    public static Pickable get(String n) throws UnreferencedObjectException {
        for (Pickable obj : getInstance().getPickableList()) {
            if (obj.getName().equalsIgnoreCase(n)) {
                return obj;
            }
        }
        throw new UnreferencedObjectException(n);
    }

    public static void add(Pickable obj) {

        // The contains check keeps one entry per object, so the constructor's add followed by
        // ref() does not register it twice.
        if (!getInstance().getPickableList().contains(obj)) {
            getInstance().getPickableList().add(obj);
        }
        // Gdx.app must already be set, because both add and remove log through it.
        Gdx.app.debug("Obj Ref count +", String.valueOf(getInstance().getPickableList().size()));
    }

    public static void remove(Pickable obj) {
        getInstance().getPickableList().remove(obj);
        Gdx.app.debug("Obj Ref count -", String.valueOf(getInstance().getPickableList().size()));
    }

    public static void clear() {
        getInstance().getPickableList().clear();
    }

    public static void removeAll() {
        // Composed objects get remove() before simple ones. Entries of any other Pickable type are
        // not sent remove(), only dropped when the lists are cleared.
        for (Pickable composedObj : getInstance().getComposedObjList()) {
            composedObj.remove();
        }
        for (Pickable simpleObj : getInstance().getSimpleObjList()) {
            simpleObj.remove();
        }
        clear();
        clearBodies();
        // Dropping the singleton means the camera controller must be set again on the new
        // instance.
        instance = null;
    }

    public static PhysicBody getBody(String n) throws UnreferencedObjectException {
        for (PhysicBody obj : getInstance().getBodyList()) {
            if (obj.getName().equalsIgnoreCase(n)) {
                return obj;
            }
        }
        throw new UnreferencedObjectException(n);
    }

    public static void addBody(PhysicBody obj) {
        BoundingBox2 bb = obj.getWorldBoundingBox();
        // A body whose world box is not valid is silently not registered, so getBody and pickBody
        // will never see it.
        if (!getInstance().getBodyList().contains(obj) && bb.isValid()) {
            getInstance().getBodyList().add(obj);
        }
        Gdx.app.debug("Body Ref count +", String.valueOf(getInstance().getBodyList().size()));
    }

    public static void removeBody(PhysicBody obj) {
        getInstance().getBodyList().remove(obj);
        Gdx.app.debug("Body Ref count -", String.valueOf(getInstance().getBodyList().size()));
    }

    public static void clearBodies() {
        getInstance().getBodyList().clear();
    }

    public static void updateAllObjects() {
        getInstance().updateAllRefObjs();
    }

    public void setCameraProvider(CameraController cameraProvider) {
        this.cameraProvider = cameraProvider;
    }

    private CopyOnWriteArrayList<Pickable> getPickableList() {
        return pickableArrayList;
    }

    public CopyOnWriteArrayList<PhysicBody> getBodyList() {
        return physicBodyArrayList;
    }

    public void updateAllRefObjs() {
        // Composed objects update before simple ones. Pickables of neither type are not updated.
        for (Pickable composedObj : getComposedObjList()) {
            composedObj.update(cameraProvider);
        }
        for (Pickable simpleObj : getSimpleObjList()) {
            simpleObj.update(cameraProvider);
        }
    }

    public ArrayList<Pickable> getComposedObjList() {
        // Builds a new list on each call by instanceof filtering, so changes to the result do not
        // reach the registry.
        ArrayList<Pickable> rez = new ArrayList<>();
        for (Pickable cur : pickableArrayList) {
            if (cur instanceof ComposedObj) {
                rez.add(cur);
            }
        }
        return rez;
    }

    private ArrayList<Pickable> getSimpleObjList() {
        ArrayList<Pickable> rez = new ArrayList<>();
        for (Pickable cur : pickableArrayList) {
            if (cur instanceof SimpleObj) {
                rez.add(cur);
            }
        }
        return rez;
    }

    /**
     * @param checkForSelectableOnly Compute intersections only foreach object that is selectable
     * @return A Ticket which content depends of the picking result :
     * Try ticket.parent() and ticket.nextObject()
     */
    public Ticket pickObj(Ray ray, boolean checkForSelectableOnly) {
        // Hits are keyed by distance in TreeMaps, so two objects at exactly the same distance
        // collide and the later one in list order replaces the earlier. BasePoint instances are
        // never picked, and a negative distance means a miss.
        Ticket ticket = new Ticket();
        for (Pickable cur : pickableArrayList) {
            if (checkForSelectableOnly && !cur.isSelectable())
                continue;
            if (cur instanceof BasePoint)
                continue;
            float dist = cur.getRayIntersection(ray);
            if (dist >= 0.0f) {
                if (cur instanceof ComposedObj) {
                    ticket.composedObjSortedMap.put(dist, (ComposedObj) cur);
                } else if (cur instanceof SimpleObj) {
                    ticket.objSortedMap.put(dist, (SimpleObj) cur);
                }
            }
        }
        return ticket;
    }

    public Ticket pickObj2D(Vector2 screenPos, boolean checkForSelectableOnly) {
        Ticket ticket = new Ticket();
        for (Pickable cur : pickableArrayList) {
            // Same as !checkForSelectableOnly || isSelectable. Here every hit is keyed at 0.0, so
            // each map keeps only the last hit in list order, and BasePoint is not excluded.
            if ((checkForSelectableOnly && cur.isSelectable()) || !checkForSelectableOnly) {
                if (cur.get2DPick(screenPos)) {
                    if (cur instanceof ComposedObj) {
                        ticket.composedObjSortedMap.put(0.0f, (ComposedObj) cur);
                    } else if (cur instanceof SimpleObj) {
                        ticket.objSortedMap.put(0.0f, (SimpleObj) cur);
                    }
                }
            }
        }
        return ticket;
    }

    public PhysicBody pickBody(Ray ray, PhysicBody excludedObj) {
        Iterator<PhysicBody> it = physicBodyArrayList.iterator();

        PhysicBody object;
        SortedMap<Float, PhysicBody> sortedMap = new TreeMap<>();

        while (it.hasNext()) {
            object = it.next(); //SimpleObj or ComposedObj

            // When both are composed, a child with a parent is replaced by its parent, one level
            // up. A child of the excluded object then matches it and is skipped, and any other hit
            // reports its parent.
            if (object instanceof ComposedObj) {
                ComposedObj sub = (ComposedObj) object;

                if (sub.getParent() != null && excludedObj instanceof ComposedObj) {
                    object = sub.getParent();
                }
            }

            if (object == excludedObj) {
                continue;
            }

            BoundingBox2 bb = object.getWorldBoundingBox();
            Vector3 hitPointWorldSpace = new Vector3();

            if (bb != null && checkIntersection(ray, bb, hitPointWorldSpace)) {
                // The key is the squared distance from the ray origin, which orders hits without a
                // square root: a hit at (3,4,0) from the origin gives 25. Equal keys overwrite.
                sortedMap.put(
                        ray.origin.cpy().sub(hitPointWorldSpace).len2(),
                        object);
            }
        }

        if (!sortedMap.isEmpty()) {
            return sortedMap.get(sortedMap.firstKey());
        }
        return null;
    }

    /**
     * intersects fills hitPointWorldSpace when the ray hits the box.
     */
    private boolean checkIntersection(Ray ray, BoundingBox2 boundingBox, Vector3 hitPointWorldSpace) {
        return boundingBox.intersects(ray, hitPointWorldSpace);
    }

    /**
     * Result of a pick: both maps are ordered by ascending distance key, so firstKey is the
     * nearest hit.
     */
    public static class Ticket {
        public SortedMap<Float, ComposedObj> composedObjSortedMap = new TreeMap<>();
        public SortedMap<Float, SimpleObj> objSortedMap = new TreeMap<>();
        // created on first use so that it sees the objects added after construction
        private Iterator objectsIterator;

        /**
         * @return Nearest ComposedObject
         */
        public ComposedObj parent() {
            if (!composedObjSortedMap.isEmpty()) {
                return composedObjSortedMap.get(composedObjSortedMap.firstKey());
            } else {
                return null;
            }
        }

        /**
         * @return Nearest SimpleObject
         */
        public SimpleObj object() {
            if (!objSortedMap.isEmpty()) {
                return objSortedMap.get(objSortedMap.firstKey());
            } else {
                return null;
            }
        }

        /**
         * @return Next SimpleObject by increasing distance
         */
        public SimpleObj nextObject() {
            // The first call returns the same object as object(). Later calls go outward by
            // distance, and once the map is exhausted the result stays null.
            if (objectsIterator == null) {
                objectsIterator = objSortedMap.values().iterator();
            }
            if (objectsIterator.hasNext()) {
                return (SimpleObj) objectsIterator.next();
            }
            return null;
        }
    }
}
