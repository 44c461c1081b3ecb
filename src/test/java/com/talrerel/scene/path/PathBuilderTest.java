package com.talrerel.scene.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;

import org.junit.Test;

public class PathBuilderTest {

    @Test
    public void relativeMovesStartFromTheLastPointAndClosingRepeatsTheFirst() {
        PathBuilder path = new PathBuilder();
        path.beginPath();
        path.lineTo(1, 1);
        path.lineToRelative(2, 0);
        path.verticalLineToRelative(3);
        path.horizontalLineToOrigin();
        path.closePath();
        path.endPath();
        path.beginPath();
        path.lineToRelative(5, 5);
        path.endPath();
        path.invertY();

        float[] points = new float[10];
        int i = 0;
        for (Vector22 point : path.subPaths.get(0)) {
            points[i++] = point.x;
            points[i++] = point.y;
        }
        assertArrayEquals(new float[]{1, -1, 3, -1, 3, -4, 0, -4, 1, -1}, points, 0);
        // A new path starts from the origin again.
        assertEquals(5, path.subPaths.get(1).get(0).x, 0);
    }
}
