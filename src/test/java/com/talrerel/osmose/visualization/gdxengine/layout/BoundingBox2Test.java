/*
 * Checks the oriented boxes the layout uses for ray picking, overlap and distance, rotation and
 * room containment, on cubes from box() whose sizes make each expected number a sum of half edges.
 */
package com.talrerel.osmose.visualization.gdxengine.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import org.junit.Test;

/** Picking, collision and room containment of the scene's oriented boxes. */
public class BoundingBox2Test {
  /**
   * A cube of edge size centred on the point, so box(0, 0, 0, 100) spans -50 to 50 on each axis.
   */
  private static BoundingBox2 box(float x, float y, float z, float size) {
    return new BoundingBox2(new Vector3(x, y, z), Vector3.Z, new Vector3(size, size, size));
  }

  @Test
  public void rayFromScreenPointHitsTheNearFace() {
    final BoundingBox2 item = box(0, 0, 0, 100);
    final Vector3 hit = new Vector3();
    // The ray falls from z 500 inside the cube's x and y span, so the first face it meets is the
    // top at z 50.
    assertTrue(item.intersects(new Ray(new Vector3(10, 20, 500), new Vector3(0, 0, -1)), hit));
    assertEquals(50f, hit.z, 0.01f);
    assertEquals(BoundingBox2.BoxFace.FACE_Z_POS, item.getFace(hit));
    assertFalse(item.intersects(new Ray(new Vector3(200, 0, 500), new Vector3(0, 0, -1)), hit));
  }

  @Test
  public void itemsCollideOnlyWhenTheyOverlap() {
    final BoundingBox2 a = box(0, 0, 0, 100);
    // Centres 80 apart against half edges of 50 and 50 overlap by 20; at 300 apart the facing
    // faces are 300 - 100 = 200 apart.
    assertTrue(a.overlaps(box(80, 0, 0, 100), false));
    final BoundingBox2 far = box(300, 0, 0, 100);
    assertFalse(a.overlaps(far, false));
    assertEquals(200f, a.distanceTo((BoundingShape) far), 0.01f);
  }

  @Test
  public void rotatedBoxKeepsItsSizeAlongItsOwnAxes() {
    final BoundingBox2 item = new BoundingBox2(new Vector3(), Vector3.Z, new Vector3(200, 50, 100));
    item.setRotation(new Quaternion(Vector3.Y, 90));
    assertEquals(200f, item.getWidth(), 0.01f);
    assertEquals(100f, item.getDepth(), 0.01f);
    // Width and depth stay on the box's own axes, while getDimensions gives the world extents,
    // which the quarter turn about Y swaps.
    assertEquals(100f, item.getDimensions().x, 0.01f);
    assertEquals(200f, item.getDimensions().z, 0.01f);
  }

  @Test
  public void roomReportsHowFarAnItemSticksOut() {
    final BoundingBox2 room = box(0, 0, 0, 1000);
    assertTrue(room.contains(box(0, 0, 0, 100)));
    // The item reaches 480 + 50 = 530 against the room's face at 500, so contains leaves 30 in
    // faceDistances for the first axis.
    assertFalse(room.contains(box(480, 0, 0, 100)));
    assertEquals(30f, room.faceDistances.get(room.getAxes().get(0)), 0.01f);
  }
}
