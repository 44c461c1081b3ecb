package com.talrerel.sheet.detect.corners;

import a.b.c.a.f_2;
import a.d.f.e_2;
import a.f.f.l;

import com.talrerel.blanksheet.geometry.PixelPoint;

/**
 * Thresholds the image with Otsu's level and takes one four-sided polygon from the polygon
 * detector as the corners.
 */
public final class PolygonCornerFinder extends CornerFinder {

    @Override
    public boolean findCorners(l gray, PixelPoint[] corners) {
        int otsu = a.b.c.a.d_2.computeOtsu(gray,0,255);
        l binary = new l(gray.getWidth(),gray.getHeight());
        f_2.threshold(gray, binary, otsu, true);

        a.b.g.d.a_2 detector = e_2.polygon(new a.d.f.b_2(4, 4), l.class);
        detector.process(gray,binary);
        org.b.f.a_2 foundPolygons = detector.getFoundPolygons();

        if(foundPolygons.size > 0) {
            if(cancelled) return false;

            // When several polygons are found, the last one in the list is used.
            c.e.g.c_2 polygon = (c.e.g.c_2) foundPolygons.removeTail();
            c.e.e.b_2[] cornerPoints = polygon.a.data;
            for(int i = 0; i < 4; ++i) {
                c.e.e.b_2 info_point = cornerPoints[i];
                corners[i] = new PixelPoint((float)info_point.a, (float)info_point.b);
            }
            return true;
        }

        return false;
    }

}
