/*
 * Tests BlanksheetAR on images drawn in code: a bright A4 sheet lying at the world origin,
 * projected through a pinhole camera onto a dark, faintly textured background. Each test sets up
 * the shared singleton, detects the corners from a seed pixel and then estimates the camera pose,
 * comparing it with the known eye position. The singleton is disposed after every test, because
 * all tests share its state.
 */
package com.talrerel.blanksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrerel.vision.detection.core.whitepage.errors.DetectionException;
import com.talrerel.ar.math.PixelPoint;
import com.talrerel.image.InterleavedImage;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;

public class BlanksheetARTest {
    private static final int W = 640;
    private static final int H = 480;
    /**
     * Focal length in pixels. 5 mm focal length on a 6.4 mm wide sensor across 640 pixels gives 5
     * / 6.4 × 640 = 500, matching the settings in camera().
     */
    private static final double F = 500;

    // Camera above and in front of an A4 sheet lying at the origin, looking at it.
    private static final double[] EYE = {150, 900, -700};

    @After
    public void tearDown() {
        BlanksheetAR.getInstance().dispose();
    }

    /**
     * Pinhole projection: the point is moved relative to the eye, its depth is taken along d, and
     * x and y along r and u are divided by that depth and measured from the image centre.
     */
    private static double[] project(double[] r, double[] u, double[] d, double x, double y, double z) {
        double px = x - EYE[0], py = y - EYE[1], pz = z - EYE[2];
        double cz = d[0] * px + d[1] * py + d[2] * pz;
        return new double[] {
            W / 2.0 + F * (r[0] * px + r[1] * py + r[2] * pz) / cz,
            H / 2.0 + F * (u[0] * px + u[1] * py + u[2] * pz) / cz};
    }

    private static double[] unit(double[] v) {
        double n = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        return new double[] {v[0] / n, v[1] / n, v[2] / n};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /** The sheet's corners as the camera sees them, in image pixels. */
    private static double[][] sheetOnImage() {
        // The camera looks straight at the origin, so the origin projects to the image centre
        // (320, 240), which lies inside the sheet.
        double[] forward = unit(new double[] {-EYE[0], -EYE[1], -EYE[2]});
        double[] right = unit(cross(forward, new double[] {0, 1, 0}));
        // The cross product of forward and right points toward world -y, so image y grows
        // downward.
        double[] down = cross(forward, right);
        double[][] corners = new double[4][];
        // Corners of a 297 × 210 mm sheet in the y = 0 plane, taken in order around it so that
        // they form a convex quad.
        double[][] sheet = {{-148.5, -105}, {148.5, -105}, {148.5, 105}, {-148.5, 105}};
        for (int i = 0; i < 4; i++) {
            corners[i] = project(right, down, forward, sheet[i][0], 0, sheet[i][1]);
        }
        return corners;
    }

    private static boolean inside(double[][] quad, double x, double y) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            double[] a = quad[i], b = quad[(i + 1) % 4];
            // Sign of the cross product of edge a→b with a→point. A point is inside when no edge
            // gives the opposite sign, and a point on an edge (sign 0) counts as inside.
            double side = Math.signum((b[0] - a[0]) * (y - a[1]) - (b[1] - a[1]) * (x - a[0]));
            if (sign == 0) sign = (int) side;
            else if (side != 0 && side != sign) return false;
        }
        return true;
    }

    private static InterleavedImage image(double[][] quad) {
        ByteBuffer rgb = ByteBuffer.allocate(W * H * 3);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Inside the sheet a pixel is 235; outside it is 40 plus a value from 0 to 4 that
                // follows a fixed pattern, so the background is not perfectly flat. Blue is 10
                // below red and green.
                int value = quad != null && inside(quad, x + 0.5, y + 0.5) ? 235 : 40 + (x * 7 + y * 13) % 5;
                rgb.put((byte) value).put((byte) value).put((byte) (value - 10));
            }
        }
        InterleavedImage image = InterleavedImage.create(W, H);
        image.splitInterleaved(rgb, false);
        return image;
    }

    private static BlanksheetAR camera(InterleavedImage image) {
        BlanksheetAR ar = BlanksheetAR.getInstance();
        ar.setImage(image);
        ar.setFocalLength(5f, 5f);
        ar.setSensorSize(6.4f, 4.8f);
        ar.setMaxResolution(W, H);
        return ar;
    }

    @Test
    public void findsTheSheetCornersAndTheCameraPose() {
        double[][] expected = sheetOnImage();
        BlanksheetAR ar = camera(image(expected));
        double cx = 0, cy = 0;
        for (double[] corner : expected) {
            cx += corner[0] / 4;
            cy += corner[1] / 4;
        }

        // Detection starts from the average of the projected corners, a pixel inside the sheet.
        PixelPoint[] corners = ar.detectCorners((int) cx, (int) cy);

        for (double[] corner : expected) {
            double nearest = Double.MAX_VALUE;
            for (PixelPoint found : corners) {
                nearest = Math.min(nearest, Math.hypot(found.x - corner[0], found.y - corner[1]));
            }
            // Each projected corner must have a detected corner within 2.5 pixels. Detection order
            // is not checked here.
            assertTrue("corner " + corner[0] + "," + corner[1] + " missed by " + nearest, nearest < 2.5);
        }

        CameraPose pose = ar.estimatePose(corners);
        // Without gravity the sheet reads the same turned by half a turn.
        float sign = Math.signum(pose.position.x);
        assertEquals(EYE[0], sign * pose.position.x, 40);
        assertEquals(EYE[1], pose.position.y, 40);
        assertEquals(EYE[2], sign * pose.position.z, 40);
    }

    @Test
    public void gravityTurnsTheSheetsDepthAxisDownTheImage() {
        double[][] expected = sheetOnImage();
        BlanksheetAR ar = camera(image(expected));
        // Device y points up: gravity along -y reads as down the image.
        ar.setGravity(new PixelPoint(0f, -1f, 0f));

        PixelPoint[] corners = ar.detectCorners(320, 240);

        assertTrue(corners[3].y > corners[0].y);
        // The far side of the sheet is now its -z side: the camera stands on +z.
        CameraPose pose = ar.estimatePose(corners);
        // The pose is expected mirrored in x and z compared with EYE, with y unchanged.
        assertEquals(-EYE[0], pose.position.x, 40);
        assertEquals(EYE[1], pose.position.y, 40);
        assertEquals(-EYE[2], pose.position.z, 40);
    }

    @Test
    public void refusesAnImageWithoutSheet() {
        BlanksheetAR ar = camera(image(null));
        try {
            // The seed at the image centre lands on the textured background, and no sheet can be
            // found there.
            ar.detectCorners(W / 2, H / 2);
            fail("no sheet in the image");
        } catch (DetectionException expected) {
        }
    }
}
