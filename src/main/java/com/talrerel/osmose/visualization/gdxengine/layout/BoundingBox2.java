package com.talrerel.osmose.visualization.gdxengine.layout;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Segment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An oriented bounding box: a convex hull of its eight corners with an orientation. Its width,
 * height and depth run along the box's own X, Y and Z axes; center and size are read from the
 * corners, so a hull merged into it is covered by the box read back along the same axes.
 */
public class BoundingBox2 extends ConvexHull implements BoundingShape, Bounds {
  private static final float EPSILON = 0.001f;

  /** A face of the box, by the local axis it is normal to and its side. */
  public enum BoxFace {
    FACE_X_NEG,
    FACE_X_POS,
    FACE_Y_NEG,
    FACE_Y_POS,
    FACE_Z_NEG,
    FACE_Z_POS,
    FACE_ERROR
  }

  private final Quaternion orientation = new Quaternion();

  /** Center of the box, also under center and position. */
  public final Vector3 x = new Vector3();
  public final Vector3 center = new Vector3();
  public final Vector3 position = new Vector3();
  /** The box's up axis (local Y), also under upAxis. */
  public final Vector3 axis = new Vector3(Vector3.Y);
  public final Vector3 upAxis = new Vector3(Vector3.Y);
  /** Local X. */
  public final Vector3 widthAxis = new Vector3(Vector3.X);
  /** Local Z. */
  public final Vector3 depthAxis = new Vector3(Vector3.Z);
  /** The axes by their role in alignment: A the depth, B the width, C the height axis. */
  public final Vector3 A = new Vector3(Vector3.Z), B = new Vector3(Vector3.X), C = new Vector3(Vector3.Y);
  /** From the center to the middle of the front face (local +Z). */
  public final Vector3 front = new Vector3();
  /** Normals of the floor and the wall the box stands on / against. */
  public final Vector3 floorNormal = new Vector3(Vector3.Y);
  public final Vector3 wallNormal = new Vector3(Vector3.Z);
  /** The point the box turns around. */
  public final Vector3 pivot = new Vector3();

  public final Vector3 corner0 = new Vector3(), corner1 = new Vector3(), corner2 = new Vector3(),
      corner3 = new Vector3(), corner4 = new Vector3(), corner5 = new Vector3(),
      corner6 = new Vector3(), corner7 = new Vector3();

  /**
   * The twelve edges: 0-3 run along X, 4-7 along Y, 8-11 along Z. Each is also under its name,
   * e.g. edgeYNegZNeg runs along X at the low Y and low Z side.
   */
  public final ArrayList<Segment> edges = new ArrayList<>();
  public final Segment edgeYNegZNeg = new Segment(), edgeYPosZNeg = new Segment(),
      edgeYNegZPos = new Segment(), edgeYPosZPos = new Segment();
  public final Segment edgeXNegZNeg = new Segment(), edgeXPosZNeg = new Segment(),
      edgeXNegZPos = new Segment(), edgeXPosZPos = new Segment();
  public final Segment edgeXNegYNeg = new Segment(), edgeXPosYNeg = new Segment(),
      edgeXNegYPos = new Segment(), edgeXPosYPos = new Segment();

  /** How far the box last tested by contains sticks out of this one, along each axis. */
  public final Map<Vector3, Float> faceDistances = new HashMap<>();

  public BoundingBox2() {
    edges.add(edgeYNegZNeg);
    edges.add(edgeYPosZNeg);
    edges.add(edgeYNegZPos);
    edges.add(edgeYPosZPos);
    edges.add(edgeXNegZNeg);
    edges.add(edgeXPosZNeg);
    edges.add(edgeXNegZPos);
    edges.add(edgeXPosZPos);
    edges.add(edgeXNegYNeg);
    edges.add(edgeXPosYNeg);
    edges.add(edgeXNegYPos);
    edges.add(edgeXPosYPos);
  }

  public BoundingBox2(final BoundingBox2 other) {
    this();
    set(other);
  }

  /** An axis-aligned box. */
  public BoundingBox2(final BoundingBox box) {
    this();
    setAxisAligned(box);
  }

  /** A box of the given size around center, its front (local +Z) turned to direction. */
  public BoundingBox2(final Vector3 center, final Vector3 direction, final Vector3 size) {
    this();
    final Quaternion q = new Quaternion().setFromCross(Vector3.Z, direction.cpy().nor());
    build(center, size, q);
  }

  // ---------------------------------------------------------------------------------------------
  // state

  /** Puts the corners of a box of that center, size and orientation in place of the points. */
  private void build(final Vector3 center, final Vector3 size, final Quaternion q) {
    orientation.set(q).nor();
    updateAxes();
    final Vector3 h = new Vector3(size).scl(0.5f);
    final Vector3[] corners = {corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7};
    points.clear();
    for (int i = 0; i < 8; i++) {
      final float sx = (i & 1) == 0 ? -h.x : h.x;
      final float sy = (i & 2) == 0 ? -h.y : h.y;
      final float sz = (i & 4) == 0 ? -h.z : h.z;
      corners[i].set(center)
          .mulAdd(widthAxis, sx).mulAdd(upAxis, sy).mulAdd(depthAxis, sz);
      points.add(corners[i].cpy());
    }
    centroid = new Vector3(center);
    dimensions = toBoundingBox().getDimensions(new Vector3());
    x.set(center);
    this.center.set(center);
    position.set(center);
    front.set(depthAxis).scl(h.z);
    edgeYNegZNeg.set(corner0, corner1);
    edgeYPosZNeg.set(corner2, corner3);
    edgeYNegZPos.set(corner4, corner5);
    edgeYPosZPos.set(corner6, corner7);
    edgeXNegZNeg.set(corner0, corner2);
    edgeXPosZNeg.set(corner1, corner3);
    edgeXNegZPos.set(corner4, corner6);
    edgeXPosZPos.set(corner5, corner7);
    edgeXNegYNeg.set(corner0, corner4);
    edgeXPosYNeg.set(corner1, corner5);
    edgeXNegYPos.set(corner2, corner6);
    edgeXPosYPos.set(corner3, corner7);
  }

  private void updateAxes() {
    widthAxis.set(Vector3.X).mul(orientation);
    upAxis.set(Vector3.Y).mul(orientation);
    depthAxis.set(Vector3.Z).mul(orientation);
    axis.set(upAxis);
    A.set(depthAxis);
    B.set(widthAxis);
    C.set(upAxis);
    floorNormal.set(upAxis);
    wallNormal.set(depthAxis);
  }

  /** The points' extent along the box axes: min in out[0], max in out[1] (local coordinates). */
  private Vector3[] localExtent() {
    final Vector3 min = new Vector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    final Vector3 max = new Vector3(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    for (final Vector3 p : points) {
      final float u = p.dot(widthAxis), v = p.dot(upAxis), w = p.dot(depthAxis);
      min.set(Math.min(min.x, u), Math.min(min.y, v), Math.min(min.z, w));
      max.set(Math.max(max.x, u), Math.max(max.y, v), Math.max(max.z, w));
    }
    return new Vector3[] {min, max};
  }

  /** Rebuilds the corners around the current points (after a merge or an extension). */
  private BoundingBox2 refit() {
    if (points.size == 0) return this;
    final Vector3 size = getSize(new Vector3());
    build(getCenter(new Vector3()), size, orientation);
    return this;
  }

  public final void set(final BoundingBox2 other) {
    orientation.set(other.orientation);
    pivot.set(other.pivot);
    setPivot(other.pivot);
    if (other.isValid()) {
      build(other.getCenter(new Vector3()), other.getSize(new Vector3()), other.orientation);
    } else {
      reset();
    }
  }

  public final BoundingBox2 setAxisAligned(final BoundingBox box) {
    build(box.getCenter(new Vector3()), box.getDimensions(new Vector3()), new Quaternion());
    return this;
  }

  public final boolean isValid() {
    return points.size > 0;
  }

  public final void reset() {
    points.clear();
    centroid = new Vector3();
    dimensions = new Vector3();
    faceDistances.clear();
  }

  public final void clear() {
    reset();
  }

  @Override
  public BoundingBox2 copy() {
    return new BoundingBox2(this);
  }

  public final BoundingBox2 duplicate() {
    return copy();
  }

  public final BoundingBox2 cpy() {
    return copy();
  }

  public final BoundingBox2 toWorld() {
    return copy();
  }

  // ---------------------------------------------------------------------------------------------
  // reading

  public final Vector3 getCenter(final Vector3 out) {
    if (points.size == 0) return out.setZero();
    final Vector3[] e = localExtent();
    final Vector3 mid = e[0].add(e[1]).scl(0.5f);
    return out.setZero().mulAdd(widthAxis, mid.x).mulAdd(upAxis, mid.y).mulAdd(depthAxis, mid.z);
  }

  public final Vector3 center() {
    return getCenter(new Vector3());
  }

  public final Vector3 computeCenter(final Vector3 out) {
    return getCenter(out);
  }

  public final float getCenterX() {
    return center().x;
  }

  public final float getCenterY() {
    return center().y;
  }

  public final float getCenterZ() {
    return center().z;
  }

  /** Width, height and depth along the box axes. */
  public final Vector3 getSize(final Vector3 out) {
    if (points.size == 0) return out.setZero();
    final Vector3[] e = localExtent();
    return out.set(e[1]).sub(e[0]);
  }

  public final Vector3 getDimensions(final Vector3 out) {
    return getSize(out);
  }

  public final float getWidth() {
    return getSize(new Vector3()).x;
  }

  public final float getHeight() {
    return getSize(new Vector3()).y;
  }

  public final float getDepth() {
    return getSize(new Vector3()).z;
  }

  public final Quaternion getRotation() {
    return orientation.cpy();
  }

  /** Lowest world corner (axis-aligned). */
  public final Vector3 getMin() {
    return toBoundingBox().min.cpy();
  }

  public final Vector3 getMax() {
    return toBoundingBox().max.cpy();
  }

  public final float getMaxZ() {
    return toBoundingBox().max.z;
  }

  public final float getOffsetY() {
    return pivot.y;
  }

  /** The middle of the bottom face. */
  public final Vector3 getReferencePoint(final Vector3 out) {
    return getCenter(out).mulAdd(upAxis, -getHeight() / 2);
  }

  public final Vector3 getFloorAnchor() {
    return getReferencePoint(new Vector3());
  }

  /** The middle of the back face. */
  public final Vector3 getWallAnchor() {
    return getCenter(new Vector3()).mulAdd(depthAxis, -getDepth() / 2);
  }

  public final Array<Vector3> getCorners() {
    return getPoints();
  }

  public final List<Vector3> getAxes() {
    final List<Vector3> axes = new ArrayList<>();
    axes.add(widthAxis.cpy());
    axes.add(upAxis.cpy());
    axes.add(depthAxis.cpy());
    return axes;
  }

  public final BoundingBox toBoundingBox() {
    final BoundingBox box = new BoundingBox();
    box.inf();
    for (final Vector3 p : points) box.ext(p);
    return box;
  }

  // ---------------------------------------------------------------------------------------------
  // moving and shaping

  @Override
  public BoundingBox2 translate(final Vector3 offset) {
    super.translate(offset);
    for (final Vector3 c : new Vector3[] {corner0, corner1, corner2, corner3, corner4, corner5, corner6, corner7}) {
      c.add(offset);
    }
    x.add(offset);
    center.add(offset);
    position.add(offset);
    return this;
  }

  public final BoundingBox2 move(final Vector3 offset) {
    return translate(offset);
  }

  public final BoundingBox2 shiftVertically(final float dy) {
    return translate(new Vector3(0, dy, 0));
  }

  public final BoundingBox2 setCenter(final Vector3 center) {
    return translate(center.cpy().sub(getCenter(new Vector3())));
  }

  public final BoundingBox2 setPosition(final Vector3 position) {
    return setCenter(position);
  }

  @Override
  public void setPivot(final Vector3 vector) {
    super.setPivot(vector);
    pivot.set(vector);
  }

  public final void setOffset(final Vector3 offset) {
    setPivot(offset);
  }

  public final BoundingBox2 setSize(final Vector3 size) {
    build(getCenter(new Vector3()), size, orientation);
    return this;
  }

  public final BoundingBox2 grow(final float dx, final float dy, final float dz) {
    return setSize(getSize(new Vector3()).add(dx, dy, dz));
  }

  public final BoundingBox2 expandedBy(final Vector3 margin) {
    return grow(margin.x, margin.y, margin.z);
  }

  /** Scales the box about the origin of its frame. */
  public final BoundingBox2 scale(final float sx, final float sy, final float sz) {
    final Vector3 center = getCenter(new Vector3()).scl(sx, sy, sz);
    final Vector3 size = getSize(new Vector3()).scl(Math.abs(sx), Math.abs(sy), Math.abs(sz));
    build(center, size, orientation);
    return this;
  }

  /**
   * Sets the size to dimensions and moves the box by position, then by delta (both in the box's
   * own axes).
   */
  public final BoundingBox2 resize(final Vector3 size, final Vector3 position, final Vector3 delta) {
    final Vector3 center = getCenter(new Vector3())
        .mulAdd(widthAxis, position.x + delta.x)
        .mulAdd(upAxis, position.y + delta.y)
        .mulAdd(depthAxis, position.z + delta.z);
    build(center, size, orientation);
    return this;
  }

  /** Turns the box to the given orientation, around its center. */
  public final BoundingBox2 setRotation(final Quaternion rotation) {
    final Vector3 center = getCenter(new Vector3());
    final Vector3 size = getSize(new Vector3());
    build(center, size, rotation);
    return this;
  }

  /** Turns the box around its pivot from its orientation to the given one. */
  @Override
  public BoundingBox2 rotate(final Quaternion rotation) {
    final Quaternion delta = rotation.cpy().mul(orientation.cpy().conjugate());
    return rotateAround(pivot, delta);
  }

  /** Turns the box by rotation around point. */
  public final BoundingBox2 rotateAround(final Vector3 point, final Quaternion rotation) {
    final Vector3 center = getCenter(new Vector3()).sub(point).mul(rotation).add(point);
    final Vector3 size = getSize(new Vector3());
    build(center, size, rotation.cpy().mul(orientation));
    return this;
  }

  public final BoundingBox2 rotateBy(final Vector3 point, final Quaternion rotation) {
    return rotateAround(point, rotation);
  }

  @Override
  public BoundingBox2 transform(final Matrix4 matrix) {
    final Quaternion rotation = matrix.getRotation(new Quaternion(), true);
    final Vector3 center = getCenter(new Vector3()).mul(matrix);
    final Vector3 size = getSize(new Vector3()).scl(matrix.getScale(new Vector3()));
    build(center, size, rotation.mul(orientation));
    return this;
  }

  /** Grows the box, along its own axes, to hold the point. */
  public final BoundingBox2 extend(final Vector3 point) {
    if (points.size == 0) {
      build(point, Vector3.Zero, orientation);
    } else {
      points.add(point.cpy());
      refit();
    }
    return this;
  }

  /** Grows the box, along its own axes, to hold the other one. */
  public final BoundingBox2 extend(final BoundingBox2 other) {
    if (!other.isValid()) return this;
    if (points.size == 0) {
      set(other);
    } else {
      points.addAll(other.getPoints());
      refit();
    }
    return this;
  }

  public final BoundingBox2 include(final BoundingBox2 other) {
    return extend(other);
  }

  // ---------------------------------------------------------------------------------------------
  // tests

  /** The point in the box's local frame, relative to its center. */
  private Vector3 toLocal(final Vector3 point) {
    final Vector3 d = point.cpy().sub(getCenter(new Vector3()));
    return new Vector3(d.dot(widthAxis), d.dot(upAxis), d.dot(depthAxis));
  }

  public final boolean contains(final Vector3 point) {
    final Vector3 l = toLocal(point);
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    return Math.abs(l.x) <= h.x + EPSILON && Math.abs(l.y) <= h.y + EPSILON
        && Math.abs(l.z) <= h.z + EPSILON;
  }

  /**
   * True when the other box lies inside this one. faceDistances then holds, for each of this
   * box's axes, how far the other box sticks out along it (0 when it does not).
   */
  public final boolean contains(final BoundingBox2 other) {
    faceDistances.clear();
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    final float[] half = {h.x, h.y, h.z};
    final Vector3[] axes = {widthAxis, upAxis, depthAxis};
    boolean inside = true;
    for (int a = 0; a < 3; a++) {
      float out = 0;
      for (final Vector3 p : other.points) {
        final float d = Math.abs(toLocal(p).dot(a == 0 ? Vector3.X : a == 1 ? Vector3.Y : Vector3.Z));
        out = Math.max(out, d - half[a]);
      }
      if (out > EPSILON) inside = false;
      faceDistances.put(axes[a].cpy(), Math.max(out, 0f));
    }
    return inside;
  }

  /** Where the ray enters the box, in hit; false when it misses. */
  public final boolean intersects(final Ray ray, final Vector3 hit) {
    final Vector3 center = getCenter(new Vector3());
    final Quaternion inverse = orientation.cpy().conjugate();
    final Ray local = new Ray(
        ray.origin.cpy().sub(center).mul(inverse), ray.direction.cpy().mul(inverse));
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    final BoundingBox box = new BoundingBox(h.cpy().scl(-1), h);
    if (!Intersector.intersectRayBounds(local, box, hit)) return false;
    hit.mul(orientation).add(center);
    return true;
  }

  public final boolean intersects(final ConvexHull other, final boolean excludeTouching) {
    return overlaps(other, excludeTouching);
  }

  public final boolean intersects(final BoundingShape other) {
    return overlaps((ConvexHull) other, false);
  }

  public final float distanceTo(final BoundingShape other) {
    return distance((ConvexHull) other);
  }

  public final Vector3 distanceTo(final Bounds other) {
    final Vector3 closest = closestPoint((ConvexHull) other);
    return closest == null ? new Vector3() : closest;
  }

  public final Vector3 getPenetration(final ConvexHull other, final Vector3 direction) {
    final Vector3 penetration = computePenetration(other, direction);
    return penetration == null ? new Vector3() : penetration;
  }

  /** Where the ray enters the box, in out (unchanged when it misses). */
  public final void castRay(final Ray ray, final Vector3 out) {
    final Vector3 hit = new Vector3();
    if (intersects(ray, hit)) out.set(hit);
  }

  /** The face the point lies on; FACE_ERROR when it lies on none. */
  public final BoxFace getFace(final Vector3 point) {
    final ArrayList<BoxFace> faces = facesOf(point);
    return faces.isEmpty() ? BoxFace.FACE_ERROR : faces.get(0);
  }

  /** Every face the point lies on (one on a face, two on an edge, three at a corner). */
  public final ArrayList<BoxFace> facesOf(final Vector3 point) {
    final ArrayList<BoxFace> faces = new ArrayList<>();
    final Vector3 l = toLocal(point);
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    final float tolerance = Math.max(EPSILON, 0.01f * Math.max(h.x, Math.max(h.y, h.z)));
    if (Math.abs(l.x + h.x) <= tolerance) faces.add(BoxFace.FACE_X_NEG);
    if (Math.abs(l.x - h.x) <= tolerance) faces.add(BoxFace.FACE_X_POS);
    if (Math.abs(l.y + h.y) <= tolerance) faces.add(BoxFace.FACE_Y_NEG);
    if (Math.abs(l.y - h.y) <= tolerance) faces.add(BoxFace.FACE_Y_POS);
    if (Math.abs(l.z + h.z) <= tolerance) faces.add(BoxFace.FACE_Z_NEG);
    if (Math.abs(l.z - h.z) <= tolerance) faces.add(BoxFace.FACE_Z_POS);
    return faces;
  }

  /** Of the given faces, the one nearest to the point. */
  public final BoxFace findFace(final Vector3 point, final BoxFace[] candidates) {
    BoxFace best = BoxFace.FACE_ERROR;
    float bestDistance = Float.POSITIVE_INFINITY;
    for (final BoxFace face : candidates) {
      final float d = Math.abs(getFacePlane(face).distance(point));
      if (d < bestDistance) {
        bestDistance = d;
        best = face;
      }
    }
    return best;
  }

  /** The plane of a face, its normal pointing out of the box. */
  public final Plane getFacePlane(final BoxFace face) {
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    final Vector3 center = getCenter(new Vector3());
    final Vector3 normal;
    final float half;
    switch (face) {
      case FACE_X_NEG: normal = widthAxis.cpy().scl(-1); half = h.x; break;
      case FACE_X_POS: normal = widthAxis.cpy(); half = h.x; break;
      case FACE_Y_NEG: normal = upAxis.cpy().scl(-1); half = h.y; break;
      case FACE_Y_POS: normal = upAxis.cpy(); half = h.y; break;
      case FACE_Z_NEG: normal = depthAxis.cpy().scl(-1); half = h.z; break;
      case FACE_Z_POS: normal = depthAxis.cpy(); half = h.z; break;
      default: return new Plane(Vector3.Y, 0);
    }
    return new Plane(normal, center.mulAdd(normal, half));
  }

  /** The point of the box nearest to the given one. */
  public final Vector3 projectPoint(final Vector3 point) {
    final Vector3 l = toLocal(point);
    final Vector3 h = getSize(new Vector3()).scl(0.5f);
    l.set(Math.max(-h.x, Math.min(h.x, l.x)), Math.max(-h.y, Math.min(h.y, l.y)),
        Math.max(-h.z, Math.min(h.z, l.z)));
    return getCenter(new Vector3()).mulAdd(widthAxis, l.x).mulAdd(upAxis, l.y).mulAdd(depthAxis, l.z);
  }

  /** The point of this box nearest to the other box's center. */
  public final Vector3 relativeOffset(final BoundingBox2 other) {
    return projectPoint(other.getCenter(new Vector3()));
  }

  /**
   * Where the circle that point describes around the rotation axis (through the pivot) crosses
   * the face's plane; the point itself when it never does.
   */
  public final Vector3 faceIntersection(final Vector3 point, final BoxFace face, final Vector3 rotationAxis) {
    final Plane plane = getFacePlane(face);
    final Vector3 axisDir = rotationAxis.cpy().nor();
    final Vector3 onAxis = pivot.cpy().mulAdd(axisDir, point.cpy().sub(pivot).dot(axisDir));
    final Vector3 radius = point.cpy().sub(onAxis);
    final float r = radius.len();
    if (r < EPSILON) return point.cpy();
    final Vector3 u = radius.cpy().nor();
    final Vector3 v = axisDir.cpy().crs(u);
    // points on the circle: onAxis + r (cos t u + sin t v); the plane gives a cos t + b sin t = c
    final float a = r * plane.normal.dot(u);
    final float b = r * plane.normal.dot(v);
    final float c = -plane.d - plane.normal.dot(onAxis);
    final float m = (float) Math.sqrt(a * a + b * b);
    if (m < EPSILON || Math.abs(c) > m) return point.cpy();
    final float phase = (float) Math.atan2(b, a);
    final float delta = (float) Math.acos(c / m);
    final float t1 = phase - delta, t2 = phase + delta;
    final float t = Math.abs(normalize(t1)) <= Math.abs(normalize(t2)) ? t1 : t2;
    return onAxis.mulAdd(u, r * (float) Math.cos(t)).mulAdd(v, r * (float) Math.sin(t));
  }

  private static float normalize(final float angle) {
    return (float) Math.atan2(Math.sin(angle), Math.cos(angle));
  }

  public static boolean haveCommonFace(final List<BoxFace> a, final List<BoxFace> b) {
    for (final BoxFace face : a) {
      if (b.contains(face)) return true;
    }
    return false;
  }

  /**
   * Of two parallel edges, the visible one farther from the eye (a dimension line is drawn on
   * it); the current choice when neither is visible.
   */
  public static Segment selectEdge(
      final Segment first, final Segment second, final Segment current, final Vector3 eye,
      final List<Segment> visible) {
    final boolean firstVisible = visible.contains(first);
    final boolean secondVisible = visible.contains(second);
    if (firstVisible && secondVisible) {
      return midDistance(first, eye) >= midDistance(second, eye) ? first : second;
    }
    if (firstVisible) return first;
    if (secondVisible) return second;
    return current;
  }

  private static float midDistance(final Segment segment, final Vector3 eye) {
    return segment.start.cpy().add(segment.end).scl(0.5f).dst(eye);
  }
}
