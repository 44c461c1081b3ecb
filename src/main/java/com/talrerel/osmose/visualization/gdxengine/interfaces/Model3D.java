/*
 * Holds the description of one placeable 3D object: two payloads of type T, naming and reference
 * strings, flags, time stamps, marker layout, a material, a physics type, and position, size and
 * rotation vectors. Each constructor sets the payloads, type and label, and depending on the
 * overload also name, reference, times and flags. Every other field keeps its initializer, such as
 * visible true, priority 7, floor orientation, metric units, no physics and -1 times. The setters
 * store values without checks, and the nested Pose pairs a position with a quaternion rotation and
 * compares the two by value.
 */
package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

import java.io.Serializable;
import java.util.ArrayList;

public class Model3D<T> {
  public Vector3 anchor;
  public MarkerCenter markerCenter;
  public AxisPosition axisX;
  public AxisPosition axisY;
  public AxisPosition axisZ;
  public Type type;
  public String name;
  public String reference;
  public String label;
  public boolean movable;
  public boolean stackable;
  public boolean visible = true;
  public boolean exported;
  public boolean selected;
  public boolean reversed;

  public boolean transparent;
  public boolean dynamic;
  public boolean shadowed;

  public Array<String> tags;
  public ArrayList<String> keywords;
  public ArrayList<String> aliases;
  public Vector3 scale;
  /**
   * position, size and rotation are final and are filled in place by their setters, so a reference
   * taken to one of them sees later changes.
   */
  public final Vector3 position = new Vector3();
  private Vector3 dimensions;
  public final Vector3 size = new Vector3();
  public final Vector3 rotation = new Vector3();
  public Pose pose;
  public Orientation orientation = Orientation.floor;
  public boolean mirrorY;
  public boolean mirrorX;
  /**
   * -1 in startTime, endTime and lastTime is the value before any time is set; only the full
   * constructor and the setters change them, and no constructor sets lastTime.
   */
  public long startTime = -1;
  public long endTime = -1;
  public long lastTime = -1;
  public int priority = 7;
  public DimensionUnit dimensionUnit = DimensionUnit.METRIC;
  public PhysicsType physicType = PhysicsType.NO_PHYSIC;
  public TextureData2 material;
  public T primary, secondary;

  /**
   * Sets every field it takes, including visible, which can override the true default; anchor,
   * marker layout, scale, pose and the collections stay null.
   */
  public Model3D(T primary, T secondary, String name, Type type, String reference, long startTime, long endTime, boolean shadowed, boolean transparent, boolean visible, boolean dynamic, boolean exported, String label) {
    this.primary = primary;
    this.secondary = secondary;
    this.name = name;
    this.type = type;
    this.reference = reference;
    this.startTime = startTime;
    this.endTime = endTime;
    this.shadowed = shadowed;
    this.transparent = transparent;
    this.visible = visible;
    this.dynamic = dynamic;
    this.exported = exported;
    this.label = label;
  }

  /**
   * Leaves name and reference null and every flag at its initializer.
   */
  public Model3D(T primary, T secondary, Type type, String label) {
    this.primary = primary;
    this.secondary = secondary;
    this.type = type;
    this.label = label;
  }

  /**
   * Single-payload form: secondary is set to null, and the model gets a name but no reference.
   */
  public Model3D(T model, String name, Type type, String label) {
    primary = model;
    secondary = null;
    this.name = name;
    this.type = type;
    this.label = label;
  }

  public final void setMaterial(TextureData2 material) {
    this.material = material;
  }

  /**
   * Sets the marker center, the three axis positions and the anchor together; the anchor is stored
   * by reference.
   */
  public final void setMarkerLayout(MarkerCenter markerCenter, AxisPosition axisX, AxisPosition axisY, AxisPosition axisZ, Vector3 anchor) {
    this.markerCenter = markerCenter;
    this.axisX = axisX;
    this.axisY = axisY;
    this.axisZ = axisZ;
    this.anchor = anchor;
  }

  public final void setMirror(boolean mirrorX, boolean mirrorY) {
    this.mirrorX = mirrorX;
    this.mirrorY = mirrorY;
  }

  public final void setPriority(int priority) {
    this.priority = priority;
  }

  public final void setOrientation(Orientation orientation) {
    this.orientation = orientation;
  }

  public final void setPosition(float x, float y, float z) {
    position.set(x, y, z);
  }

  public final void setSize(float x, float y, float z) {
    size.set(x, y, z);
  }

  public final void setRotation(float x, float y, float z) {
    rotation.set(x, y, z);
  }

  public final T getPrimary() {
    return primary;
  }

  /**
   * Replaces only primary; secondary keeps its earlier value.
   */
  public final void setPrimary(T replacement) {
    primary = replacement;
  }

  public final Type getType() {
    return type;
  }

  public final void setReference(String reference) {
    this.reference = reference;
  }

  public final void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public final long getEndTime() {
    return endTime;
  }

  public final void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public final void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }

  public final void setShadowed(boolean shadowed) {
    this.shadowed = shadowed;
  }

  public final void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public final void setDynamic(boolean dynamic) {
    this.dynamic = dynamic;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public final void setExported(boolean exported) {
    this.exported = exported;
  }

  public final void setPose(Pose pose) {
    this.pose = pose;
  }

  public final void setStackable(boolean stackable) {
    this.stackable = stackable;
  }

  public final void setTags(Array<String> tags) {
    this.tags = tags;
  }

  public final void setKeywords(ArrayList<String> keywords) {
    this.keywords = keywords;
  }

  public final void setAliases(ArrayList<String> aliases) {
    this.aliases = aliases;
  }

  /**
   * scale is stored by reference, as dimensions is below, so a caller mutating the passed vector
   * changes this model too.
   */
  public final void setScale(Vector3 scale) {
    this.scale = scale;
  }

  public final void setDimensions(Vector3 dimensions) {
    this.dimensions = dimensions;
  }

  public final void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final void setMovable(boolean movable) {
    this.movable = movable;
  }

  public final void setDimensionUnit(DimensionUnit unit) {
    this.dimensionUnit = unit;
  }

  public final void setPhysicType(PhysicsType physicType) {
    this.physicType = physicType;
  }

  public enum AxisPosition {
    BACK, FRONT, CENTER
  }

  public enum Type {
    furniture, accessory, shade
  }

  public enum DimensionUnit {
    METRIC, IMPERIAL, REBEL
  }

  public enum MarkerCenter {
    CENTER, NORTH, NORHT_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST
  }

  public enum Orientation {
    floor, wall, @Deprecated ceiling, floor_and_wall, @Deprecated wall_or_ceiling, @Deprecated floor_or_wall_or_ceiling
  }

  /**
   * Utility class used as a POJO to hold position and rotation of an object.
   */
  public static final class Pose implements Serializable {
    public Vector3 position;
    public Quaternion rotation;

    /**
     * Both parts are kept by reference and may be null.
     */
    public Pose(Vector3 pos, Quaternion rot) {
      position = pos;
      rotation = rot;
    }

    public final Vector3 getPosition() {
      return position;
    }

    public final Quaternion getRotation() {
      return rotation;
    }

    @Override
    public final boolean equals(Object o) {
      // Compares classes exactly and each part null-safely through its own equals, so two Poses
      // with equal vectors and quaternions match.
      if ((o == null) || (o.getClass() != getClass())) return false;
      Pose pose = (Pose) o;
      return (position == null ? pose.position == null : position.equals(pose.position)) && (rotation == null ? pose.rotation == null : rotation.equals(pose.rotation));
    }

    @Override
    public final int hashCode() {
      // Combines the part hashes as 31 * position hash + rotation hash, with 0 for a null part,
      // matching what equals compares; for example, hashes 5 and 2 give 157.
      int result = position == null ? 0 : position.hashCode();
      result = 31 * result + (rotation == null ? 0 : rotation.hashCode());
      return result;
    }
  }
}
