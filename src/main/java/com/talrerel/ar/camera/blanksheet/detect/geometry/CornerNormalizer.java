package com.talrerel.ar.camera.blanksheet.detect.geometry;

import com.talrerel.ar.math.PixelPoint;

/**
 * The segmented sheet ends where the blurred gradient rises, about one blur size inside the real
 * edges: pushes every side of the ordered quadrilateral outwards by that distance.
 */
public final class CornerNormalizer {
    private CornerNormalizer() {
    }

    public static void normalize(final PixelPoint[] corners, final int offset) {
        final int count = corners.length;
        float cx = 0f;
        float cy = 0f;
        for (PixelPoint corner : corners) {
            cx += corner.x / count;
            cy += corner.y / count;
        }
        final float[][] normals = new float[count][];
        for (int i = 0; i < count; i++) {
            normals[i] = outwardNormal(corners[i], corners[(i + 1) % count], cx, cy);
        }
        for (int i = 0; i < count; i++) {
            // Offsetting the two lines through a corner by d moves the corner by
            // d * (n1 + n2) / (1 + n1.n2).
            final float[] n1 = normals[(i + count - 1) % count];
            final float[] n2 = normals[i];
            final float scale = offset / (1f + n1[0] * n2[0] + n1[1] * n2[1]);
            corners[i].set(corners[i].x + (n1[0] + n2[0]) * scale, corners[i].y + (n1[1] + n2[1]) * scale);
        }
    }

    private static float[] outwardNormal(final PixelPoint a, final PixelPoint b, final float cx, final float cy) {
        float nx = b.y - a.y;
        float ny = a.x - b.x;
        final float length = (float) Math.sqrt(nx * nx + ny * ny);
        nx /= length;
        ny /= length;
        if (nx * (a.x - cx) + ny * (a.y - cy) < 0f) {
            nx = -nx;
            ny = -ny;
        }
        return new float[] {nx, ny};
    }
}
