package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Class PhysicBody. */
public abstract class PhysicBody extends Pickable {
  public static final float ROTATION_MARGIN = 2; 											// Margin in degree allow between the position of the objects.
  public static final int MAX_ITERATION = 50; 												// Limit of rectification iterations

  private boolean isPhysicalSupport;

  // ###########################################################################
  //        Properties
  // ###########################################################################
  private ConvexHull hull;
  private BoundingBox2 bbox;
  private PhysicsType physicMode = PhysicsType.NO_PHYSIC;

  protected PhysicBody() {
  }

  protected Quaternion tmpQuaternion = new Quaternion();


  public static final float MAGNETISM_DISTANCE = 50f;

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    // A body still registered with Referencer is removed when it is collected, so the shared body
    // list does not keep stale entries.
    if (isPhysicalBody()) {
      unRefBody();
    }
  }

  public void unRefBody() {
    if (isPhysicalBody()) {Referencer.removeBody(this);}
  }

  public void refBody() {
    Referencer.addBody(this);
  }

  /**
   * Scale or position changed.
   *
   * @param rotated whether the mesh changed its rotation.
   * @param rebuildHull whether the bounding box should be rebuilt from scratch.
   */
  @Override
  public void updateBounding(boolean rotated, boolean rebuildHull) {
    switch (physicMode) {
      case NO_PHYSIC:
        // A box already built follows the object as the collision box does; a rebuild drops it.
        if (bbox != null && rebuildHull) {
          bbox = null;
        } else if (bbox != null) {
          bbox.move(getPosition().cpy().sub(bbox.pivot.cpy()));
          bbox.setPivot(getPosition());
          if (rotated) {
            bbox.rotate(mat.getRotation(new Quaternion()));
          }
        }
        if (hull != null) {
          hull = null;
        }
        break;
      case BOX_COLLISION:
        // The stored box is moved by the change in position since the last pivot, then the pivot
        // is reset so the next call measures from here. A rebuild, or a missing box, recreates it
        // from the object box.
        if (bbox != null && !rebuildHull) {
          bbox.move(getPosition().cpy().sub(bbox.pivot.cpy()));
          bbox.setPivot(getPosition());
          if (rotated) {
            bbox.rotate(mat.getRotation(new Quaternion()));
          }
        } else {
          bbox = getBB(getPosition(), getRotation());
          bbox.setPivot(getPosition());
        }
        if (hull != null) {
          hull = null;
        }
        break;
      case HULL_COLLISION:
        if (bbox != null && !rebuildHull) {
          bbox.move(getPosition().cpy().sub(bbox.pivot.cpy()));
          bbox.setPivot(getPosition());
          if (rotated) {
            bbox.rotate(mat.getRotation(new Quaternion()));
          }
        } else {
          bbox = getBB(getPosition(), getRotation());
          bbox.setPivot(getPosition());
        }
        // Rooms never get a hull and collide only through their box.
        if (!isARoom()) {
          if (hull == null) {
            hull = getHull(getWorldPosition(), getRotation());
          } else {
            hull.translate(getWorldPosition().cpy().sub(hull.getPivot()));
            hull.setPivot(getWorldPosition());
            if (rotated) {
              hull.rotate(mat.getRotation(new Quaternion()));
            }
          }
        }
        break;
    }
  }

  public boolean isPhysicalSupport() {
    return isPhysicalSupport;
  }

  public void setPhysicalSupport(boolean isPhysicalSupport) {
    this.isPhysicalSupport = isPhysicalSupport;
    // Marking a body as a support makes it collide with box collision unless it already has a
    // physics mode. An existing mode is kept.
    if (isPhysicalSupport && !isPhysicalBody()) {
      setPhysicMode(PhysicsType.BOX_COLLISION);
    }
  }


  // ###########################################################################
  //        Physics
  // ###########################################################################
  /**
   * Rotates the body around a pivot, limiting the angle to the max angle where a collision occurs.
   *
   * @param rotationAxis the rotation axe
   * @param angle value in degree
   * @param warnListener notify change to the listener
   * @param pivot the pivot of the rotation
   * @param hotSpots the bodies ignored by the collision
   * @return the applied angle
   */
  public float setBodyRotation(Vector3 rotationAxis, float angle, boolean warnListener,
      Vector3 pivot, Array<Furniture2> hotSpots) {

    // Broad phase
    CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
    Array<PhysicBody> candidates = new Array<>();
    for (PhysicBody body : bodies) {
      if (body != this && !hotSpots.contains((Furniture2) body, true)) {
        candidates.add(body);
      }
    }

    // The sign is taken before the loop because angle is overwritten by each collision. Later
    // obstacles are then tested with the already-limited angle.
    int sign = angle > 0 ? 1 : -1;
    boolean bug_doNotIgnore = true;
    // Get max angle where collision occur and find the piece of wall impacted
    for (PhysicBody otherBody : candidates) {

      // Rotate A
      Quaternion q = tmpQuaternion.set(rotationAxis, angle);
      BoundingBox2 rotatedBBox = getBbox().duplicate().rotateAround(pivot, q).shiftVertically(-
          this.getOffsetBasePos().y);
      // Get other objects bbox
      BoundingBox2 otherObjectBBox = otherBody.getBbox();
      if (otherObjectBBox != null && otherObjectBBox.isValid()) {

        // Intersection betweent the two boxes
        boolean collide = otherBody.isARoom() ? !otherObjectBBox.contains(rotatedBBox)
            : rotatedBBox.overlaps(otherObjectBBox, false);
        if (collide) {
          angle = getMaxAngle(getBbox(), otherObjectBBox, sign, rotationAxis, otherBody.isARoom());
          int obstacleAngleSign = angle >= 0 ? 1 : -1;
          // getMaxAngle can return Float.POSITIVE_INFINITY when no candidate angle lies on a
          // segment, so infinity is treated like an angle below the margin and no rotation is
          // applied. With ROTATION_MARGIN at 2, a limit of 1.5 degrees becomes 0.
          if (Math.abs(angle) < ROTATION_MARGIN || Float.isInfinite(angle)) {
            angle = 0;
          }
          // getMaxAngle gives a magnitude whose sign may not match the requested direction, so the
          // result is flipped back to the caller's rotation sign.
          if (sign != obstacleAngleSign) {
            angle = angle * -1;
          }

          // Apply rotation
          rotateAround(rotationAxis, angle, pivot, warnListener);
          // Undo the rotation if the boxes still overlap
          if (getBbox().overlaps(otherObjectBBox, false)) {
            rotateAround(rotationAxis, -angle, pivot, warnListener);
            bug_doNotIgnore = false;
            angle = 0;
          }
          // Once any collision has been handled, the rotation has already been applied (or undone)
          // inside the loop. Clearing the flag keeps the final step from rotating a second time.
          bug_doNotIgnore = false;
        }
      }
    }
    // This is reached only when no candidate collided, so the full requested angle is applied
    // once.
    if (bug_doNotIgnore) {
      rotateAround(rotationAxis, angle, pivot, warnListener);
    }
    return angle;
  }

  /**
   * Sets the body position. The position is set if it's a valid position otherwise the nearest
   * valid position is set.
   *
   * @param offset the offset
   * @param warnListener notify the change to listener
   * @param collisionType the type of collision for the body
   * @param hotSpots the hot spots
   * @return true, if adjusting position has failed.
   */
  public boolean setBodyPosition(Vector3 offset, boolean warnListener, PhysicsType collisionType,
      Array<Furniture2> hotSpots) {
    boolean adjustingPositionFailed = false;
    boolean matrix = false;

    // A zero offset returns at once without touching collision state. alignBehind depends on this
    // when it clears a correction that is too large.
    if (offset.isZero()) {
      return false;
    }

    setPosition(offset.x, offset.y, offset.z, warnListener);

    // Broad phase
    CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
    ArrayList<PhysicBody> candidates = new ArrayList<>();
    BoundingBox2 bboxTomove = getBbox().duplicate().shiftVertically(getOffsetBasePos().y);
    broadPhase(bodies, candidates, bboxTomove, hotSpots);
    // No nearby bodies means the move already applied is kept as is.
    if (candidates.isEmpty()) {
      return false;
    }


    Vector3 normal = new Vector3();
    Vector3 totalcorrection = new Vector3();
    ConvexHull hull2move = collisionType == PhysicsType.HULL_COLLISION ? getHull().copy() : null;
    BoundingBox2 bbox2move = getBbox().duplicate();
    int i = 0;

    // The loop re-runs every candidate until a pass moves nothing, up to MAX_ITERATION passes.
    // matrix is true when any candidate moved the body in the pass, and broadPhase places rooms at
    // the end of the list.
    do {
      matrix = true;
      // Offsets shorter than about 0.01 on every axis skip rectification, but the loop still
      // counts one pass.
      if (!offset.epsilonEquals(Vector3.Zero, 0.01f)) {
        matrix = false;
        for (PhysicBody otherBody : candidates) {
          matrix = (otherBody.isARoom() ? rectifyPositionRoom(otherBody, bbox2move, hull2move, normal,
                totalcorrection) : rectifyPosition(otherBody, hull2move, bbox2move, offset, normal, totalcorrection))
                || matrix;
        }
      }
      i++;
    } while (matrix && i < MAX_ITERATION);

    // If the accumulated correction is too large, revert the moving.
    if (totalcorrection.len() > offset.len()*1.5f) {
      // setPosition is called here with the same kind of vector as the initial move, so negating
      // the offset moves the body back by that amount.
      offset.scl(-1);
      setPosition(offset.x, offset.y, offset.z, true);
      adjustingPositionFailed = true;
      return adjustingPositionFailed;
    }

    // recollide the rectified bbox with the other bodies
    candidates.clear();
    broadPhase(bodies, candidates, bbox2move, hotSpots);
    for (PhysicBody otherBody : candidates) {
      if (otherBody.isARoom()) {
        if (!otherBody.getBbox().contains(bbox2move)) {
          offset.scl(-1);
          setPosition(offset.x, offset.y, offset.z, true);
          adjustingPositionFailed = true;
          return adjustingPositionFailed;
        }
      } else {
        if (collisionType == PhysicsType.HULL_COLLISION) {
          if (hull2move.collides(otherBody.getPhysicBound())) {
            offset.scl(-1);
            setPosition(offset.x, offset.y, offset.z, true);
            adjustingPositionFailed = true;
            return adjustingPositionFailed;
          }
        } else if (bbox2move.collides(otherBody.getPhysicBound())) {
          offset.scl(-1);
          setPosition(offset.x, offset.y, offset.z, true);
          adjustingPositionFailed = true;
          return adjustingPositionFailed;
        }
      }
    }

    // do not move on ignored axis
    if (offset.y == 0)
      totalcorrection.y = 0;
    if (offset.z == 0)
      totalcorrection.z = 0;

    // place object to correct position
    setPosition(totalcorrection.x, totalcorrection.y, totalcorrection.z, true);

    // More than one pass means an obstacle changed the requested placement, and this is reported
    // to the caller as a failed adjustment.
    if (i > 1)
      adjustingPositionFailed = true;
    return adjustingPositionFailed;
  }

  /**
   * Broad phase for collision detection.
   *
   * @param bodies contain every body
   * @param candidates filter the body based on some attributes
   * @param bbox2move bounding box of current object
   * @param hotSpots not included in the broadphase.
   */
  private void broadPhase(CopyOnWriteArrayList<PhysicBody> bodies,
      ArrayList<PhysicBody> candidates, BoundingBox2 bbox2move, Array<Furniture2> hotSpots) {
    // Get other body
    for (int index = 0; index < bodies.size(); index++) {
      // get physic object
      PhysicBody otherBody = bodies.get(index);
      if (otherBody != this && (hotSpots == null || !hotSpots.contains((Furniture2) otherBody, true))) {
        BoundingBox2 otherBBox = otherBody.getBbox();
        if (otherBody.isARoom()) {

          // A room only matters once the moving box is no longer fully inside it.
          if (!otherBBox.contains(bbox2move)) {
            // Rooms are appended, the other bodies are put first
            candidates.add(otherBody);
          }
        } else {
          Vector3 position = bbox2move.getCenter(new Vector3());
          Vector3 otherPosition = otherBBox.getCenter(new Vector3());
          Vector3 sizeA = bbox2move.getSize(new Vector3());
          Vector3 sizeB = otherBBox.getSize(new Vector3());
          // This is a coarse distance test using box diagonals. With diagonals of 2 and 4 the
          // threshold is 9, and bodies whose centers are farther apart are skipped.
          float threeshold = (sizeA.len() + sizeB.len()) * 1.5f;
          float distance = position.dst(otherPosition);
          if (distance <= threeshold) {
            // Furniture is inserted at the front, so rooms are always processed after every piece
            // of furniture.
            candidates.add(0, otherBody);
          }
        }
      }
    }
  }

  /**
   * Gets the hull.
   *
   * @return the hull
   */
  public ConvexHull getHull() {
    if (hull == null) {
      hull = getHull(getPosition(), getRotation());
    }
    return hull;
  }

  /**
   * rectify position of rooms.
   *
   * @param otherBody physics body with which we want to rectify position
   * @param bbox2move bounding box of current object
   * @param hull2move hull of current object
   * @param normal last normal used to avoid collision
   * @param totalcorrection amount of correction accumulated
   * @return true, if successful
   */
  private boolean rectifyPositionRoom(PhysicBody otherBody, BoundingBox2 bbox2move,
      ConvexHull hull2move, Vector3 normal, Vector3 totalcorrection) {

    boolean moved = false;

    // get world for room
    BoundingBox2 worldbBox = otherBody.getWorldBoundingBox();
    if (!worldbBox.contains(bbox2move)) {
      moved = true;
      Float distance = 0.0f;
      float sign = 0;

      // Distance per axis
      Map<Vector3, Float> distanceMap = new HashMap<Vector3, Float>(worldbBox.faceDistances);

      // For each face
      for (Vector3 face : worldbBox.getAxes()) {
        // The push direction points from the body's side back toward the room center on each axis.
        sign = worldbBox.getCenter(new Vector3()).sub(bbox2move.getCenter(new Vector3())).dot(face) > 0 ? -1 : 1;
        distance = distanceMap.get(face);
        // Project the right distance on axes and translate at the end

        bbox2move.move(Geometry.round(face.scl(sign * distance).add(face.cpy().setLength(0.5f)), 1000));
        if (hull2move != null) {
          // face was already scaled in place on the line above, so the hull and the total
          // correction receive the same push as the box.
          hull2move.translate(face);
        }
        totalcorrection.add(face);
        normal.set(face);
      }
    }

    return moved;
  }

  /**
   * Gets the hull.
   *
   * @param pivot the pivot
   * @param rotation the rot
   * @return the hull
   */
  public ConvexHull getHull(Vector3 pivot, Quaternion rotation) {

    ConvexHull rotatedHull = this.getObjectHull()
        .transform(
            new Matrix4(pivot, rotation, new Vector3(1, 1, 1)));
    rotatedHull.setPivot(pivot);

    return rotatedHull;
  }

  /**
   * rectify position against another body.
   *
   * @param otherBody physics body with which we want to rectify position
   * @param hull2move hull of current object
   * @param bbox2move bounding box of current object
   * @param velocity vector on which moving current object
   * @param normal last normal used to avoid collision
   * @param totalcorrection amount of correction accumulated
   * @return true, if successful
   */
  private boolean rectifyPosition(PhysicBody otherBody, ConvexHull hull2move,
      BoundingBox2 bbox2move,
      Vector3 velocity, Vector3 normal, Vector3 totalcorrection) {

    boolean moved = false;
    Vector3 correction = new Vector3();
    // Compute overlap for hull
    if (hull2move != null) {
      ConvexHull otherHull = otherBody.getPhysicBound();
      if (hull2move.overlaps(otherHull, false)) {
        moved = true;

        // Update hull
        correction.set(hull2move.findPenetration(otherHull, velocity.cpy()));
        // The penetration vector is turned to oppose the velocity, so the body is always pushed
        // back against its direction of travel and never further along it.
        if (correction.dot(velocity) > 0) {
          correction.scl(-1);
        }
        hull2move.translate(Geometry.round(correction, 1000));
        bbox2move.move(correction);
      }
    }
    // Compute overlap for box
    else {
      ConvexHull otherBBox = otherBody.getPhysicBound();
      // Found pivot
      if (bbox2move.overlaps(otherBBox, false)) {
        moved = true;

        // Update BBox
        correction.set(bbox2move.findPenetration(otherBBox, velocity.cpy()));
        if (correction.dot(velocity) > 0) {
          correction.scl(-1);
        }
        bbox2move.move(correction);
      }
    }

    // The last correction is recorded even when there is no overlap, in which case normal becomes
    // zero.
    normal.set(correction);
    totalcorrection.add(correction);
    return moved;
  }

  /**
   * Choose necessary bound for collision.
   *
   * @return bounding for collision
   */
  public ConvexHull getPhysicBound() {
    ConvexHull bound;
    // Any mode other than hull, including NO_PHYSIC, answers with the box.
    switch (physicMode) {
      case HULL_COLLISION:
        bound = getHull();
        break;
      case BOX_COLLISION:
      default:
        bound = getBbox();
        break;
    }
    return bound;
  }

  /**
   * Gets the current BB of the object according to its position and its rotation.
   * Not recursive. Used for collision detection.
   *
   * @param position the position
   * @param rot the rot
   * @return the bBs the current BB according to its position and rotation
   */
  public BoundingBox2 getBB(Vector3 position, Quaternion rot) {
    // The object box is duplicated so that rotating and moving it does not change the shared
    // object box.
    BoundingBox2 bBox = getObjectBoundingBox().duplicate();
    bBox.setRotation(rot);
    bBox.move(position);
    bBox.setPivot(position);
    return bBox;
  }

  /**
   * Gets the Angle between two body at max (when they collide) and gets the face of the object that
   * collides.
   *
   * @param box the box
   * @param otherBox the other box
   * @param sign the sign
   * @param rotationAxis the rotation's axis
   * @param isRoom true if the other box belongs to a room
   *
   * @return max angle in degree
   */
  public float getMaxAngle(BoundingBox2 box, BoundingBox2 otherBox, int sign, Vector3 rotationAxis,
      boolean isRoom) {
    Vector3 pA = null;
    Vector3 pB = null;
    Vector3 endA = null;
    Vector3 endB = null;
    Vector3 out = new Vector3();
    Vector3 centerA = box.getCenter(new Vector3());
    Vector3 centerB = otherBox.getCenter(new Vector3());


    if (!isRoom) {
      pB = otherBox.relativeOffset(box);
      pA = otherBox.projectPoint(pB);

      // Cast a ray and find the face who collides with a
      Vector3 dir = centerB.cpy().sub(centerA);
      Ray ray = new Ray(centerA, dir);
      box.castRay(ray, out);

      // Get closest face
      BoundingBox2.BoxFace faceA = box.getFace(out);

      ray.set(pB, centerB.cpy().sub(pB));
      otherBox.castRay(ray, out);

      // Get closest face
      BoundingBox2.BoxFace faceB = otherBox.getFace(out);
      if (faceB == BoundingBox2.BoxFace.FACE_ERROR || faceA == BoundingBox2.BoxFace.FACE_ERROR) {
        return 0;
      }

      // IntersectRayPlane
      endA = otherBox.faceIntersection(pA, faceB, rotationAxis);
      endB = box.faceIntersection(pB, faceA, rotationAxis);
    } else {
      pA = otherBox.projectPoint(centerA);
      pB = box.projectPoint(pA);

      // get the axe used to translate : define the direction
      BoundingBox2.BoxFace boxFace;
      BoundingBox2.BoxFace otherFace;
      // For a room, only its first axis is used to choose the pair of opposite faces. An axis that
      // is not exactly X, Y or Z gives 0.
      Vector3 dir = otherBox.getAxes().get(0);
      BoundingBox2.BoxFace[] possibleFaces = new BoundingBox2.BoxFace[2];
      if (dir.equals(Vector3.X)) {
        possibleFaces[0] = BoundingBox2.BoxFace.FACE_X_NEG;
        possibleFaces[1] = BoundingBox2.BoxFace.FACE_X_POS;
        otherFace = otherBox.findFace(pA, possibleFaces);
      } else if (dir.equals(Vector3.Y)) {
        possibleFaces[0] = BoundingBox2.BoxFace.FACE_Y_NEG;
        possibleFaces[1] = BoundingBox2.BoxFace.FACE_Y_POS;
        otherFace = otherBox.findFace(pA, possibleFaces);
      } else if (dir.equals(Vector3.Z)) {
        possibleFaces[0] = BoundingBox2.BoxFace.FACE_Z_NEG;
        possibleFaces[1] = BoundingBox2.BoxFace.FACE_Z_POS;
        otherFace = otherBox.findFace(pA, possibleFaces);
      } else {
        return 0;
      }

      // Find other body face regarding the room face

      if (otherFace == BoundingBox2.BoxFace.FACE_X_NEG || otherFace == BoundingBox2.BoxFace.FACE_Y_NEG
          || otherFace == BoundingBox2.BoxFace.FACE_Z_NEG) {
        dir.scl(-1);
      }

      // get closest face for furniture
      Ray ray = new Ray(centerA, dir);
      box.castRay(ray, out);
      boxFace = box.getFace(out);

      if (otherFace == BoundingBox2.BoxFace.FACE_ERROR || boxFace == BoundingBox2.BoxFace.FACE_ERROR) {
        return 0;
      }

      // IntersectRayPlane
      endA = otherBox.faceIntersection(pA, otherFace, rotationAxis);
      endB = box.faceIntersection(pB, boxFace, rotationAxis);
    }
    // A face intersection parallel to the rotation axis yields no end point. The result is then 0,
    // which the caller treats as no rotation allowed.
    if (endB == null || endA == null) {
      return 0;
    }
    // project Everything on the plane (Y) to calculate angle with the 2
    // given end amputated from it's Y as short as possible.
    pB.sub(rotationAxis.cpy().scl(pB));
    pA.sub(rotationAxis.cpy().scl(pA));
    endB.sub(rotationAxis.cpy().scl(endB));
    endA.sub(rotationAxis.cpy().scl(endA));
    centerA.sub(rotationAxis.cpy().scl(centerA));
    Vector3 clp1, clp2;

    // Get farest end to center
    clp1 = new Vector3();
    clp2 = new Vector3();
    getPointConcernedInRotation(clp1, clp2, pB, endB, pA, endA, sign, centerA);

    // Angle segment circle for each object
    float angle1 = getAngleSegmentCircle(pA, endA, centerA, clp1);
    float angle2 = getAngleSegmentCircle(pB, endB, centerA, clp2);
    float angle =  Math.min(angle1, angle2);

    // Take the smallest one
    return angle;
  }

  /**
   * Gets the potential closest point in the rotation to a segment of a BBox. Euclidean distance is
   * taken.
   *
   * @param clp1 output of point in the segment A closest point to segment B
   * @param clp2 output of point in the segment B closest point to segment A
   * @param pA the start of the A segment
   * @param pB the end of the furniture A segment
   * @param pC the start of the segment B
   * @param pD the end of the segment B
   * @param sign the angle rotation sign
   * @param center the center of the world
   */
  private void getPointConcernedInRotation(Vector3 clp1, Vector3 clp2, Vector3 pA, Vector3 pB,
      Vector3 pC, Vector3 pD, int sign, Vector3 center) {
    // The vector normal to the segment, within [0 Y] axes
    Vector3 pcm = pC.cpy().sub(center);

    // Compute the normal to the furniture segment in [Y] axes.
    Vector3 va = pB.cpy().sub(pA).crs(Vector3.Y).nor();

    // Check the sign and invert the direction accordingly
    if (pcm.dot(va) < 0) {
        va.scl(-1);
      
      // Needed if we want to retrieve the point closest to the normal
      Vector3 temp = new Vector3(pA);
      pA.set(pB);
      pB.set(temp);
    }

    // Give an offset to the normal according to the direction of the rotation.
    // The normal ([Y] axes) thus now has an orientation.
    if (sign == 1) {
      va.mul(new Quaternion(Vector3.Y, 1));
    } else {
      va.mul(new Quaternion(Vector3.Y, -1));
    }

    // Check if the segment and the offset aligned normal are approximatively in the same direction
    // Then assign the farest point to this correction to clpA, the closest point to the normal if
    // not
    if (pB.cpy().sub(pA).dot(va) > 0) {
      clp1.set(pA);
    } else {
      clp1.set(pB);
    }

    // Assign the normal's closest point on the segment AB to the closest point on the BC [Y] axes
    // projected segment
    clp2.set(getClosestPointSegment(pC, pD, clp1));
  }

  /**
   * Gets the closest point segment.
   *
   * @param pC start of the segment
   * @param pD the end of the segment
   * @param v the reference point
   * @return the closest point segment
   */
  private Vector3 getClosestPointSegment(Vector3 pC, Vector3 pD, Vector3 v) {
    Vector3 point = pC;
    // This returns one endpoint of the segment, not a projection. On a tie it returns pC, and it
    // hands back the caller's vector itself rather than a copy.
    if (v.dst(pC) > v.dst(pD)) {
      point = pD;
    }

    return point;
  }

  /**
   * Gets the angle segment circle.
   *
   * @param pA the segment start
   * @param pB the segment end
   * @param center the center of the circle
   * @param farest the farest
   * @return the angle segment circle
   */
  private float getAngleSegmentCircle(Vector3 pA, Vector3 pB, Vector3 center, Vector3 farest) {
    float out = Float.POSITIVE_INFINITY;
    float projSize = 0;
    Vector3 vai = Geometry.projectOnLine(pA, pB, center);
    Vector3 c = vai.cpy().sub(center);
    Vector3 normal = pA.cpy().sub(pB);

    // Right-triangle relation: with the farthest point at radius 5 from the center and the segment
    // line at distance 3, the half-chord is sqrt(25 - 9) = 4.
    projSize = (float) Math.sqrt(center.dst(farest) * center.dst(farest) - c.len() * c.len());
    normal.setLength(projSize);
    // Find direction
    Vector3 lcp = farest.cpy().sub(vai);
    // Of the two chord endpoints, the one on the same side as the farthest point is kept.
    if (normal.dot(lcp) < 0) {
      normal.scl(-1);
    }
    // Get the point which represent the max distance to keep from the center for the body B
    Vector3 vpoint = center.cpy().add(c).add(normal);
    // Check between
    if (Geometry.isBetween(pA, pB, vpoint)) {
      final Vector3 direction = farest.cpy().sub(center).nor();
      float angleRad = (float) Math.acos(vpoint.sub(center).nor().dot(direction));
      // converts radians to degrees
      out = angleRad * 57.295776f;
      if (Float.isNaN(out)) {
        out = 0f;
      }
    }
    return out;
  }


  // ###########################################################################
  //        Physics
  // ###########################################################################
  /** Gets the bounding box for physics. */
  public BoundingBox2 getBbox() {
    // The box is built lazily, and rebuilt whenever the cached one reports itself invalid.
    if (bbox == null || !bbox.isValid()) bbox = getBB(getPosition(), getRotation());
    return bbox;
  }

  /** Reset bounding for Physics. */
  @Override
  public void resetBounding() {
    if (isPhysicalBody()) {
      this.bbox = getBB(getPosition(), getRotation());
      refBody();
      if (physicMode == PhysicsType.HULL_COLLISION) {
        this.hull = getHull(getPosition(), getRotation());
      }
    }
  }

  @Override
  public void remove() {
    this.bbox = null;
    this.hull = null;
  }


  // ###########################################################################
  //        Magnetism
  // ###########################################################################

  /**
   * Attracts the body to the closest furniture.
   *
   * @param type the type
   * @param spacePosition the space position
   * @param hotSpots the hot spots
   * @return the closest furniture
   */
  public Furniture2 applyMagnetism(PhysicsType type, Model3D.Orientation spacePosition,
      Array<Furniture2> hotSpots) {
    Furniture2 closestFurniture;
    Vector3 size = new Vector3();
    Vector3 size2 = new Vector3();
    size.set(getPhysicBound().getDimensions());
    CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();

    // Pick closest and furthest piece
    Vector3 distanceDirection = new Vector3();
    Vector3 farest = new Vector3();
    closestFurniture = getClosestFurniture(bodies, distanceDirection, size, size2, farest, type,
        spacePosition, hotSpots);
    if (Geometry.isNonZero(farest) && !Float.isInfinite(farest.x)) {
      setBodyPosition(farest, true, type, hotSpots);
    }

    return closestFurniture;
  }

  /**
   * Align the body behind another body.
   *
   * @param hoveredFurniture the hovered furniture
   * @param collisionType the type of collision for the current body
   * @param spacePosition the space position
   * @param hotSpots the hot spots
   * @return true, if adjusting the position has failed; false if there is nothing to align with
   */
  public boolean alignBehind(Furniture2 hoveredFurniture, PhysicsType collisionType,
      Model3D.Orientation spacePosition, Array<Furniture2> hotSpots) {
    boolean collisionFail = false;

    BoundingBox2 bBoxBody = getBbox();
    Vector3 bodySize = new Vector3();
    bBoxBody.getSize(bodySize);
    Furniture2 closestFurniture = hoveredFurniture;
    // When hover is enabled, the hovered furniture is trusted as the target and no search is done.
    if (!SceneController.isHoverEnabled()) {
      CopyOnWriteArrayList<PhysicBody> bodies = Referencer.getInstance().getBodyList();
      Vector3 size = new Vector3();
      Vector3 farest = new Vector3();
      Vector3 distanceDirection = new Vector3();
      closestFurniture = getClosestFurniture(bodies, distanceDirection, bodySize, size, farest,
          collisionType, spacePosition, hotSpots);
      if (closestFurniture == null) {
        return false;
      }
    }
    // Parent of the furniture = closest furniture
    Vector3 correction = new Vector3();
    if (!hotSpots.contains(closestFurniture, true)) {
      // Align Top/Bottom
      BoundingBox2 fBbox = closestFurniture.getBbox();

      // Only align bodies sharing the same orientation
      if (((Furniture2) this).orientation != closestFurniture.orientation) {
        return false;
      }
      Vector3 oBAxis = new Vector3();
      float alignFactor = 1;

      switch (closestFurniture.orientation) {
        case wall:
          Vector3 Flwa = fBbox.wallNormal.cpy().scl(-1);
          bBoxBody.castRay(new Ray(bBoxBody.getCenter(new Vector3()), Flwa), oBAxis);
          // Correction moves the body's face (where a ray from its center hits toward the wall)
          // onto the back plane of the target box. Only the in-plane axes that the wall normal
          // actually uses are kept.
          fBbox.getCenter(correction).add(Flwa.cpy().scl(fBbox.getDepth() / 2)).sub(oBAxis);
          correction.scl(
              Geometry.nearlyEquals(Flwa.x, 0, 0.01f) ? 0 : 1,
              Geometry.nearlyEquals(Flwa.y, 0, 0.01f) ? 0 : alignFactor, 0);
          break;
        case floor:
          Vector3 Flfa = fBbox.floorNormal.cpy().scl(-1);
          bBoxBody.castRay(new Ray(bBoxBody.getCenter(new Vector3()), Flfa), oBAxis);
          fBbox.getCenter(correction).add(Flfa.cpy().scl(fBbox.getHeight() / 2)).sub(oBAxis);
          correction.scl(
              Geometry.nearlyEquals(Flfa.x, 0, 0.01f) ? 0 : 1,
              0,
              Geometry.nearlyEquals(Flfa.z, 0, 0.01f) ? 0 : alignFactor);
          break;
        default:
          break;
      }

      // Alignments longer than MAGNETISM_DISTANCE (50) are dropped. The zero correction then makes
      // setBodyPosition return false without moving.
      if (correction.len() > MAGNETISM_DISTANCE) {
        correction.scl(0);
      }
    }

    collisionFail = setBodyPosition(correction, true, collisionType, hotSpots);
    return collisionFail;
  }

  /**
   * Gets the closest furniture.
   *
   * @param bodies the bodies
   * @param distanceDirection the distance direction
   * @param size the size
   * @param size2 the size2
   * @param pivot2 output offset towards the closest furniture
   * @param type the type
   * @param spacePosition the space position
   * @param hotSpots the hot spots
   * @return the closest furniture
   */
  private Furniture2 getClosestFurniture(CopyOnWriteArrayList<PhysicBody> bodies,
      Vector3 distanceDirection, Vector3 size, Vector3 size2, Vector3 pivot2, PhysicsType type,
      Model3D.Orientation spacePosition, Array<Furniture2> hotSpots) {

    // pivot2 starts at infinity so that the first body within MAGNETISM_DISTANCE is always closer.
    pivot2.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    Furniture2 closestFurniture = null;
    for (PhysicBody otherBody : bodies) {
      // Resetting to infinity for every body means a body skipped by the filters fails the length
      // test below and is never chosen.
      distanceDirection.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
          Float.POSITIVE_INFINITY);
      if (otherBody != this) {
        if (!otherBody.isARoom()) {
          Furniture2 o2 = (Furniture2) otherBody;
          if (!hotSpots.contains(o2, true)) {
            // Broadphase
            if (otherBody.getPhysicBound() != null) {
              size2.set(otherBody.getPhysicBound().getDimensions());
              float sumlen = size.len() + size2.len();
              Vector3 pos1 = getPhysicBound().getCentroid();

              Vector3 pos2 = otherBody.getPhysicBound().getCentroid();

              float dist = pos1.dst(pos2);
              // This uses the same coarse 1.5 times summed-diagonal test as broadPhase, so the
              // exact closest-point query runs only on nearby bodies.
              if (dist <= 1.5f * sumlen) {
                Vector3 distance = getPhysicBound().closestPoint(otherBody.getPhysicBound());
                distanceDirection.set(distance); // Create a copy

              }
            }
          }
          if (Geometry.isNonZero(distanceDirection)) {
            // The component normal to the supporting surface is dropped so the snap slides along
            // that surface. Y is dropped for floor items and Z for wall items.
            switch (spacePosition) {
              case floor:
                distanceDirection.y = 0;
                break;
              case wall:
                distanceDirection.z = 0;
                break;
              default:
                break;
            }

            if (distanceDirection.len() < MAGNETISM_DISTANCE
                && distanceDirection.len() < pivot2.len()) {
              // Can be snapped or directly applied the magnetism
              // directly in a case
              if (distanceDirection.len() > 1) {
                pivot2.set(distanceDirection);
              }
              closestFurniture = o2;
            }
          }
        }
      }
    }
    return closestFurniture;
  }

  // ###########################################################################
  //        GET / SET
  // ###########################################################################
  /**
   * Gets the physic mode. Indicate whether there is physic applied or not.
   */
  public PhysicsType getPhysicMode() {
    return physicMode;
  }

  /** Sets the physic mode. */
  public void setPhysicMode(PhysicsType mode) {
    // Turning physics on rebuilds the bounds from the current rotation and registers the body.
    // NO_PHYSIC unregisters it but keeps the cached bounds.
    if (mode == PhysicsType.NO_PHYSIC) {
      this.unRefBody();
    }
    this.physicMode = mode;
    if (isPhysicalBody()) {
      updateBounding(true, false);
      refBody();
    }
  }

  public boolean isPhysicalBody() {
    return physicMode != PhysicsType.NO_PHYSIC;
  }
}
