package com.talrerel.math;

import static org.junit.Assert.assertEquals;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

import org.junit.Test;

/** The vector, matrix and quaternion rules the model loaders rest on. */
public class MathTest {
    private static final float E = 1e-5f;

    private static void assertVector(float x, float y, float z, Vector32 v) {
        assertEquals(x, v.x, E);
        assertEquals(y, v.y, E);
        assertEquals(z, v.z, E);
    }

    @Test
    public void quaternionsRotateVectorsAndCompose() {
        Quaternion2 quarterZ = new Quaternion2(new Vector32(0, 0, 2), 90f);
        assertVector(0, 1, 0, new Vector32(1, 0, 0).rotate(quarterZ));
        // this * q applies q first: a quarter turn around X, then around Z.
        Quaternion2 both = quarterZ.copy().multiplyBy(new Quaternion2(Vector32.UNIT_X.copy(), 90f));
        assertVector(1, 0, 0, new Vector32(0, 0, 1).rotate(both));
        // Negative angles turn the other way.
        assertVector(0, -1, 0, new Vector32(1, 0, 0).rotate(new Quaternion2(Vector32.UNIT_Z.copy(), -90f)));
        // A zero axis gives no rotation.
        assertVector(1, 2, 3, new Vector32(1, 2, 3).rotate(new Quaternion2().setAxisAngle(0, 0, 0, 1)));
    }

    @Test
    public void vectorsRotateAroundAnAxisInDegrees() {
        assertVector(0, 0, -1, new Vector32(1, 0, 0).rotateAroundAxis(Vector32.UNIT_Y, 90f));
    }

    @Test
    public void matricesGiveBackTheirRotationTranslationAndScale() {
        Matrix42 matrix = new Matrix42().translate(1, 2, 3).rotate(new Quaternion2(Vector32.UNIT_Y.copy(), 90f)).scale(2, 3, 4);
        assertVector(1, 2, 3, matrix.getTranslation(new Vector32()));
        assertEquals(3, matrix.getScaleY(), E);
        Quaternion2 rotation = new Quaternion2().setFromMatrix(matrix);
        assertVector(0, 0, -1, new Vector32(1, 0, 0).rotate(rotation));
        assertEquals(24, matrix.determinant(), E);
    }

    @Test
    public void planeReflectionMirrorsAcrossThePlane() {
        Matrix42 mirror = new Matrix42().setToPlaneReflection(1, 0, 0, 5, 0, 0);
        float[] m = mirror.values;
        // The point (7, 1, 2) lies 2 in front of the plane x = 5 and lands 2 behind it.
        float x = m[0] * 7 + m[4] * 1 + m[8] * 2 + m[12];
        float y = m[1] * 7 + m[5] * 1 + m[9] * 2 + m[13];
        assertEquals(3, x, E);
        assertEquals(1, y, E);
        assertEquals(-1, mirror.determinant(), E);
    }
}
