package com.talrerel.osmose.visualization.gdxengine.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import org.junit.Test;

/** How far an item that ran into another must move back, as collisions and placement ask it. */
public class ConvexHullTest {
  @Test
  public void penetrationRightAfterTheOverlapTestIsTheDepthAlongTheMove() {
    final BoundingBox2 moved = new BoundingBox2(new Vector3(0, 0, 0), Vector3.Z, new Vector3(100, 100, 100));
    final BoundingBox2 other = new BoundingBox2(new Vector3(80, 0, 0), Vector3.Z, new Vector3(100, 100, 100));
    assertTrue(moved.overlaps(other, false));
    // 20 of overlap along the move, plus the 0.5 margin.
    final Vector3 penetration = moved.getPenetration(other, new Vector3(1, 0, 0));
    assertEquals(20.5f, penetration.x, 0.01f);
    assertEquals(0f, penetration.y, 0.01f);
    assertEquals(0f, penetration.z, 0.01f);
  }
}
