/*
 * Holds an object's local transform (position, rotation, scale and a reflection matrix) and
 * rebuilds the combined matrix mat after each setter. Most setters then call the subclass's
 * updateBounding so that cached bounds follow the move. Construction registers the instance in the
 * Referencer singleton, which picks and updates it; ref, unRef and finalize add or drop that
 * registration. Subclasses supply bounding boxes, hulls, ray and 2D picking, visibility and the
 * centering offset posToCn.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

import java.util.Map;

public abstract class Pickable {

    /**
     * Rebuilt by updateMatrix. getMatrix hands out this same instance, so callers see later
     * updates, and any edit they make is overwritten on the next rebuild.
     */
    protected final Matrix4 mat = new Matrix4();

    /**
     * getPosition returns this live vector, so editing it directly leaves mat stale until another
     * setter runs.
     */
    private final Vector3 position = new Vector3(0, 0, 0);
    /**
     * Scratch vector reused by getWorldPosition, so each call overwrites the result of the
     * previous one.
     */
    private final Vector3 worldPosition = new Vector3(0, 0, 0);
    private final Vector3 scale = new Vector3(1, 1, 1);
    /**
     * Starts as identity and is the left-most factor in updateMatrix, so it acts on the object
     * after translation, rotation and scale.
     */
    private final Matrix4 reflection = new Matrix4();

    private final Quaternion rotation = new Quaternion();
    /**
     * Position de la base de l obj dans l ambiance (comment l'objet s'integre dans la scene)
     */
    private final Vector3 offsetBasePos = new Vector3();
    /**
     * Position de la base du mesh dans l obj (axe base du mesh)
     */
    private final Vector3 posToCn = new Vector3();

    /**
     * When false, Referencer.pickObj skips this object if asked for selectable objects only.
     */
    private boolean isSelectable = true;

    private String name = "noName";
    private boolean isARoom;

    /**
     * The instance is registered before any subclass constructor body runs, so the registry can
     * hold a partly built object.
     */
    public Pickable() {
        Referencer.add(this);
        updateMatrix();
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        // Keeps only the last path segment: "models/room/chair" becomes "chair". With no slash the
        // whole string is kept, and because split drops trailing empty strings, "a/b/" gives "b".
        String[] arr = n.split("/");
        name = arr[arr.length - 1];
    }

    public void unRef() {
        Referencer.remove(this);
    }

    public void ref() {
        Referencer.add(this);
    }

    public boolean isARoom() {
        return isARoom;
    }

    public void setAsRoom(boolean bool) {
        isARoom = bool;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        unRef();
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean b) {
        isSelectable = b;
    }

    public void setPosition (float x, float y, float z, boolean isRelative) {
        if (isRelative) {
            this.position.add(x, y, z);
        } else {
            this.position.set(x, y, z);
        }
        updateMatrix();
        // Translation only, so the rotation flag is false.
        updateBounding(false, false);
    }

    public Vector3 getPosition() {
        return this.position;
    }

    public Vector3 getWorldPosition() {
        // Reads the translation column of mat, which includes the reflection: with identity it
        // equals position, with the x mirror diag(-1,1,1,1) position (2,3,4) gives (-2,3,4).
        return mat.getTranslation(worldPosition);
    }

    public void setRotation(Vector3 axis, float degrees, boolean isRelative) {
        if (isRelative) {
            // Quaternion.mul post-multiplies, so the new turn is applied in the object's current
            // local frame; the angle is in degrees.
            rotation.mul(new Quaternion(axis, degrees));
        } else {
            rotation.set(axis, degrees);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public void setRotation(Vector3 prevLine, Vector3 line,
                            boolean isRelative) {
        if (isRelative) {
            Quaternion q = new Quaternion();
            // Builds the shortest rotation that takes prevLine's direction onto line's.
            q.setFromCross(prevLine, line);
            rotation.mul(q);
        } else {
            rotation.setFromCross(prevLine, line);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public void setRotation(Quaternion quat, boolean isRelative) {
        if (isRelative) {
            rotation.mul(quat);
        } else {
            rotation.set(quat);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    /**
     * @param origin  Point in 3D space around which the object will rotate
     * @param degrees The rotation angle in degrees.
     */
    public void rotateAround(Vector3 axis, float degrees, Vector3 origin, boolean isRelative) {
        // Example: position (2,0,0), origin (1,0,0), axis Y, 90 degrees: the offset (1,0,0) turns
        // to (0,0,-1), so the new position is (1,0,-1).
        Vector3 objectOffOrigin = new Vector3(position).sub(origin);
        Quaternion rotOffOrigin = new Quaternion(axis, degrees);
        objectOffOrigin.mul(rotOffOrigin);
        Vector3 rotPos = origin.cpy().add(objectOffOrigin);

        if (isRelative) {
            rotation.mul(rotOffOrigin);
            // Adding (rotPos - position) sets position to rotPos, so both branches move the object
            // to the same point; they differ only in the rotation.
            position.add(rotPos.sub(position));
        } else {
            rotation.set(rotOffOrigin);
            position.set(rotPos);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public void rotateAround(Quaternion quat, Vector3 origin, boolean isRelative) {
        Vector3 objectOffOrigin = new Vector3(position).sub(origin);
        objectOffOrigin.mul(quat);
        Vector3 rotPos = origin.cpy().add(objectOffOrigin);

        if (isRelative) {
            rotation.mul(quat);
            position.add(rotPos.sub(position));
        } else {
            rotation.set(quat);
            position.set(rotPos);
        }
        updateMatrix();
        updateBounding(true, false);
    }

    public Quaternion getRotation() {
        return rotation;
    }

    public Quaternion getWorldRotation() {
        Quaternion rot = new Quaternion();
        // Axes are normalised so scale does not distort the extracted rotation.
        return mat.getRotation(rot, true).nor();
    }

    public void setScale(float scaleFactor, boolean isRelative) {
        setScale(new Vector3(scaleFactor, scaleFactor, scaleFactor), isRelative);
    }

    public void setScale(Vector3 scaleFactor, boolean isRelative) {
        if (isRelative) {
            this.scale.scl(scaleFactor);
        } else {
            this.scale.set(scaleFactor);
        }
        // Unlike the other transform setters, this one does not call updateBounding.
        updateMatrix();
    }

    public Matrix4 getReflection() {
        return reflection;
    }

    public void setReflection(Matrix4 mirrorMatrix) {
        this.reflection.set(mirrorMatrix);
        updateMatrix();
        // The only caller here that passes true for resetReflectionToI.
        updateBounding(true, true);
    }

    public Vector3 getScale() {
        return scale;
    }

    public Matrix4 getMatrix() {
        return mat;
    }

    /*
     * Effectue la hierarchie MATRICIELLE
     */
    protected void updateMatrix() {
        // The product is reflection × translation × rotation × scale, so a vertex is first scaled,
        // then rotated, then translated, and finally reflected.
        mat.set(reflection);
        mat.translate(position);
        mat.rotate(rotation);
        mat.scale(scale.x, scale.y, scale.z);
    }

    public abstract void updateBounding(boolean isRotate, boolean resetReflectionToI);

    public abstract void resetBounding();

    public abstract BoundingBox2 getWorldBoundingBox();

    public abstract BoundingBox2 getObjectBoundingBox();

    public abstract BoundingBox2 getExternalModelBB();

    /**
     * No-op by default; Referencer.updateAllRefObjs calls it on each pass with its camera
     * controller.
     */
    protected void update(CameraController cameraProvider) {}

    /**
     * @return distance to the intersection along the ray, negative if there is none
     */
    public abstract float getRayIntersection(Ray ray);

    public abstract float getRayIntersection(Ray ray, Vector3 ray2Dhit);

    public abstract boolean get2DPick(Vector2 screenPos);

    public abstract void show();

    public abstract void hide();

    public abstract void remove();

    public abstract boolean isModular();

    public boolean isAccessory() {
        return false;
    }

    public Vector3 getBasePos() {
        // The offset is added without rotation, unlike posToCn in getCenteredPos.
        return position.cpy().add(offsetBasePos);
    }

    public Vector3 getOffsetBasePos() {
        return offsetBasePos.cpy();
    }

    public void setOffsetBasePos(Vector3 pos) {
        offsetBasePos.set(pos);
    }

    public Vector3 getCenteredPos() { // return: CENTERED POS
        // posToCn is turned by rotation but not scaled. Example: position origin, posToCn (1,0,0),
        // 90 degrees about Y gives (0,0,-1).
        return getPosition().cpy().add(posToCn.cpy().mul(rotation));
    }

    public Vector3 getPosToCn() {
        return posToCn;
    }

    public void setPosToCn(Vector3 centeredPos) {
        posToCn.set(centeredPos);
    }

    /**
     * The world position includes the reflection, but the added posToCn offset is only rotated,
     * not reflected.
     */
    public Vector3 getWorldCenteredPos() {
        // As in getCenteredPos, posToCn is turned by the object's rotation before being added.
        return getWorldPosition().cpy().add(posToCn.cpy().mul(rotation));
    }

    public abstract void computePosToCn(Model3D.Orientation orientation);

    public abstract void centerInstanceToPos(Model3D.Orientation orientation);

    public abstract ConvexHull getObjectHull();

    public abstract ConvexHull getWorldHull();

    public abstract Map<Furniture2, BoundingBox2> getInnerOBBs();

    public enum Selection {
        SELECTED,
        NOT_SELECTED,
        NORMAL

    }
}
