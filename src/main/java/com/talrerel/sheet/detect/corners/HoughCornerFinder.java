/*
 * Estimates sheet corners as intersections of straight lines found by the BoofCV polar Hough
 * detector. It intersects every pair of lines and keeps points within the image rectangle. It then
 * drops any point within 10 pixels of an earlier one and succeeds only when exactly four remain.
 * Corner order follows line detection order, not position around the sheet, and corners is left
 * untouched on failure.
 */
package com.talrerel.sheet.detect.corners;

import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayU8;

import georegression.struct.line.LineSegment2D_F32;
import georegression.struct.point.Point2D_F32;

import com.talrerel.ar.math.PixelPoint;
import com.talrerel.blanksheet.BlanksheetAR;

import java.util.ArrayList;
import java.util.List;

public final class HoughCornerFinder extends CornerFinder {
    @Override
    public boolean findCorners(GrayU8 image, PixelPoint[] corners) {
        GrayU8 inputImage = image.clone();
        GrayF32 lines_input = boofcv.core.image.ConvertImage.convert(inputImage, (GrayF32) null);
        List<georegression.struct.line.LineParametric2D_F32> lines = boofcv.factory.feature.detect.line.FactoryDetectLineAlgs.houghPolar(
            new boofcv.factory.feature.detect.line.ConfigHoughPolar(2, 30, 2.0,
                Math.PI / 180, 25.0f, 4),
            GrayF32.class, GrayF32.class).detect(lines_input);

        if(BlanksheetAR.getInstance().debug)
            BlanksheetAR.getInstance().dispatch("lines");

        // Compute all intersections between lines
        List<PixelPoint> points = new ArrayList<>();

        for(int i = 0; i < lines.size(); ++i) {
            if(cancelled) return false;

            georegression.struct.line.LineParametric2D_F32 l1 = lines.get(i);
            for(int j = i + 1; j < lines.size(); ++j) {
                if(cancelled) return false;

                georegression.struct.line.LineParametric2D_F32 l2 = lines.get(j);
                PixelPoint intersection_point = new PixelPoint();

                // Two points, p and p plus the direction, define each infinite line for the
                // determinant formula below.
                Point2D_F32 line1start = new Point2D_F32(l1.p.x, l1.p.y);
                Point2D_F32 line1end = new Point2D_F32(l1.p.x + l1.slope.x, l1.p.y + l1.slope.y);
                Point2D_F32 line2start = new Point2D_F32(l2.p.x, l2.p.y);
                Point2D_F32 line2end = new Point2D_F32(l2.p.x + l2.slope.x, l2.p.y + l2.slope.y);

                LineSegment2D_F32 line1 = new LineSegment2D_F32(line1start, line1end);
                LineSegment2D_F32 line2 = new LineSegment2D_F32(line2start, line2end);
                Point2D_F32 v;

                {
                    Point2D_F32 a = line1.a;
                    Point2D_F32 b = line1.b;
                    Point2D_F32 c = line2.a;
                    Point2D_F32 d = line2.b;

                    // Intersection of two lines through point pairs using 2x2 determinants, e.g.
                    // (0,0)-(1,1) and (0,2)-(1,1) give detX = -2, detY = -2, div = -2 and the
                    // point (1,1).
                    float detL1 = (a.x * b.y) - (a.y * b.x);
                    float detL2 = (c.x * d.y) - (c.y * d.x);
                    float x1mx2 = a.x - b.x;
                    float x3mx4 = c.x - d.x;
                    float y1my2 = a.y - b.y;
                    float y3my4 = c.y - d.y;

                    float detX = detL1 * x3mx4 - x1mx2 * detL2;
                    float detY = detL1 * y3my4 - y1my2 * detL2;
                    float div = x1mx2 * y3my4 - y1my2 * x3mx4;

                    v = new Point2D_F32(detX / div, detY / div);
                }
                intersection_point.set(v.x, v.y);

                // Keeps intersections with 0 ≤ x ≤ width and 0 ≤ y ≤ height; both ends are
                // inclusive.
                boolean collide = (false
                    || intersection_point.x < 0 || intersection_point.x > image.getWidth()
                    || intersection_point.y < 0 || intersection_point.y > image.getHeight()
                ) == false;
                if(collide) {
                    points.add(new PixelPoint(intersection_point.x, intersection_point.y));
                }

            }
        }

        // find points that are too close to an earlier point
        float groupingThreshold = 10f;
        // Each later point within 10 pixels of any earlier point is listed, even when that earlier
        // point is itself listed, so a chain of close points collapses toward its first member.
        ArrayList<PixelPoint> duplicatePoints = new ArrayList<>();
        for(int i = 0; i < points.size(); ++i) {
            if(cancelled) return false;

            PixelPoint p1 = points.get(i);

            for(int j = i + 1; j < points.size(); ++j) {
                if(cancelled) return false;

                PixelPoint p2 = points.get(j);

                if(p1.distance(p2) < groupingThreshold) {
                    duplicatePoints.add(p2);
                }
            }
        }

        // drop the near duplicates
        for(PixelPoint duplicate : duplicatePoints) {
            points.remove(duplicate);
        }

        // Corner sets other than exactly four, e.g. extra intersections from background lines,
        // fail.
        if(points.size() == 4) {
            for(int i = 0; i < 4; ++i) {
                corners[i] = points.get(i);
            }
            return true;
        }
        else {
            return false;
        }
    }
}
