/*
 * Tests PathParser on JSON path lists. Each path's commands are turned into a list of 2D points,
 * and an unknown command raises an AssetException with the command's name.
 */
package com.talrerel.engine.core.assets.loader.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.assets.error.AssetException;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.engine.core.cache.path.PathData;

import org.junit.Test;

public class PathParserTest {

    @Test
    public void relativeMovesStartFromTheLastPointAndClosingRepeatsTheFirst() {
        // invertY flips every y. lineTo (1,1) gives (1,-1); a relative move of (2,0) gives (3,-1);
        // a vertical relative move of 3 gives (3,-4); the horizontal move to the origin gives
        // (0,-4); closePath repeats (1,-1).
        PathData data = new PathParser(new JsonReader()).parse("{\"invertY\":true,\"paths\":["
                + "[[\"lineTo\",1,1],[\"lineToRelative\",2,0],[\"verticalLineToRelative\",3],"
                + "[\"horizontalLineToOrigin\"],[\"closePath\"]],"
                + "[[\"lineToRelative\",5,5],[\"curveToRelative\",1,0]]]}");

        // Room for the five points of the first path, x and y for each.
        float[] points = new float[10];
        int i = 0;
        for (Vector22 point : data.paths.get(0)) {
            points[i++] = point.x;
            points[i++] = point.y;
        }
        assertArrayEquals(new float[]{1, -1, 3, -1, 3, -4, 0, -4, 1, -1}, points, 0);
        // A new path starts from the origin again; a curve is flattened to its control point.
        assertEquals(5, data.paths.get(1).get(0).x, 0);
        // The second path starts at the origin: the relative line gives x = 5, and the relative
        // curve adds 1 to reach 6.
        assertEquals(6, data.paths.get(1).get(1).x, 0);
    }

    @Test
    public void unknownCommandsAreRejected() {
        try {
            new PathParser(new JsonReader()).parse("{\"paths\":[[[\"arcTo\",1,1]]]}");
            fail();
        } catch (AssetException expected) {
            // The message includes the parser's prefix and the rejected command name.
            assertEquals("[Path Parser] : Unknown path command : arcTo", expected.getMessage());
        }
    }
}
