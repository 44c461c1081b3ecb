package com.talrerel.sheet.detect.corners;

import a.f.f.b_2;
import a.f.f.l;

import c.e.c.g;
import c.e.e.a_2;

import com.talrerel.blanksheet.geometry.PixelPoint;
import com.talrerel.blanksheet.BlanksheetAR;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects straight lines, intersects every pair, and succeeds only when exactly four distinct
 * intersections fall inside the image.
 */
public final class HoughCornerFinder extends CornerFinder {
    @Override
    public boolean findCorners(l image, PixelPoint[] corners) {
        l inputImage = image.clone();
        b_2 lines_input = a.c.a.a_2.convert(inputImage, (b_2) null);
        List<c.e.c.b_2> lines = a.d.b.a.b.d_2.houghPolar(
            new a.d.b.a.b.c_2(2, 30, 2.0,
                Math.PI / 180, 25.0f, 4),
            b_2.class, b_2.class).detect(lines_input);

        if(BlanksheetAR.getInstance().debug)
            BlanksheetAR.getInstance().dispatch("lines");

        // Compute all intersections between lines
        List<PixelPoint> points = new ArrayList<>();

        for(int i = 0; i < lines.size(); ++i) {
            if(cancelled) return false;

            c.e.c.b_2 l1 = lines.get(i);
            for(int j = i + 1; j < lines.size(); ++j) {
                if(cancelled) return false;

                c.e.c.b_2 l2 = lines.get(j);
                PixelPoint intersection_point = new PixelPoint();

                a_2 line1start = new a_2(l1.a.x, l1.a.y);
                // Lines are given as a point plus a direction, so the second point is the point
                // plus the direction.
                a_2 line1end = new a_2(l1.a.x + l1.b.x, l1.a.y + l1.b.y);
                a_2 line2start = new a_2(l2.a.x, l2.a.y);
                a_2 line2end = new a_2(l2.a.x + l2.b.x, l2.a.y + l2.b.y);

                g line1 = new g(line1start, line1end);
                g line2 = new g(line2start, line2end);
                a_2 v;

                {
                    a_2 a = line1.a;
                    a_2 b = line1.b;
                    a_2 c = line2.a;
                    a_2 d = line2.b;

                    float detL1 = (a.x * b.y) - (a.y * b.x);
                    float detL2 = (c.x * d.y) - (c.y * d.x);
                    float x1mx2 = a.x - b.x;
                    float x3mx4 = c.x - d.x;
                    float y1my2 = a.y - b.y;
                    float y3my4 = c.y - d.y;

                    float detX = detL1 * x3mx4 - x1mx2 * detL2;
                    float detY = detL1 * y3my4 - y1my2 * detL2;
                    // Two-line intersection by determinants; parallel lines give div 0 and a NaN
                    // or infinite result, which the bounds test below rejects.
                    float div = x1mx2 * y3my4 - y1my2 * x3mx4;

                    v = new a_2(detX / div, detY / div);
                }
                intersection_point.set(v.x, v.y);

                // Keeps points within [0, width] by [0, height]; both ends are inclusive.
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
        ArrayList<PixelPoint> duplicatePoints = new ArrayList<>();
        for(int i = 0; i < points.size(); ++i) {
            if(cancelled) return false;

            PixelPoint p1 = points.get(i);

            for(int j = i + 1; j < points.size(); ++j) {
                if(cancelled) return false;

                PixelPoint p2 = points.get(j);

                // Later points within 10 pixels of an earlier point are marked; the first of each
                // cluster is kept.
                if(p1.distance(p2) < groupingThreshold) {
                    duplicatePoints.add(p2);
                }
            }
        }

        // drop the near duplicates
        for(PixelPoint duplicate : duplicatePoints) {
            // remove drops the first equal element in the list, so the result depends on
            // PixelPoint equality.
            points.remove(duplicate);
        }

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
