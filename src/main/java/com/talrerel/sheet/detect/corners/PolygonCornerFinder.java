/*
 * Binarises the mask with an Otsu threshold and runs the BoofCV polygon detector configured for
 * four-sided shapes. It copies the vertices of the last polygon found into corners and returns
 * false when none is found.
 */
package com.talrerel.sheet.detect.corners;

import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.factory.shape.FactoryShapeDetector;
import boofcv.struct.image.GrayU8;

import com.talrerel.ar.math.PixelPoint;

public final class PolygonCornerFinder extends CornerFinder {

    @Override
    public boolean findCorners(GrayU8 gray, PixelPoint[] corners) {
        int otsu = boofcv.alg.filter.binary.GThresholdImageOps.computeOtsu(gray,0,255);
        GrayU8 binary = new GrayU8(gray.getWidth(),gray.getHeight());
        // With down set to true, pixels at or below the threshold become 1, so the darker side is
        // foreground for the detector.
        ThresholdImageOps.threshold(gray, binary, otsu, true);

        boofcv.alg.shapes.polygon.BinaryPolygonDetector detector = FactoryShapeDetector.polygon(new boofcv.factory.shape.ConfigPolygonDetector(4, 4), GrayU8.class);
        detector.process(gray,binary);
        org.ddogleg.struct.FastQueue foundPolygons = detector.getFoundPolygons();

        if(foundPolygons.size > 0) {
            if(cancelled) return false;

            // removeTail takes the last polygon in the detector's queue; vertices are copied in
            // the order the detector stores them.
            georegression.struct.shapes.Polygon2D_F64 polygon = (georegression.struct.shapes.Polygon2D_F64) foundPolygons.removeTail();
            georegression.struct.point.Point2D_F64[] cornerPoints = polygon.vertexes.data;
            for(int i = 0; i < 4; ++i) {
                georegression.struct.point.Point2D_F64 info_point = cornerPoints[i];
                corners[i] = new PixelPoint((float)info_point.x, (float)info_point.y);
            }
            return true;
        }

        return false;
    }

}
