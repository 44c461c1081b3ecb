/*
 * Picks four corner candidates from a mask where 255 marks paper, scoring each boundary pixel by
 * how much filled area surrounds it, since a sheet's corners see the least. The method copies the
 * mask, then marks boundary pixels. It next computes each boundary pixel's fill fraction over a
 * square window and averages those fractions over the same window. Finally it takes the lowest
 * score four times, clearing a window around each pick. Every loop polls cancelled and returns
 * false when it is set.
 */
package com.talrerel.sheet.detect.corners;

import boofcv.struct.image.GrayU8;

import com.talrerel.ar.math.PixelPoint;

public final class ConfidenceCornerFinder extends CornerFinder {

    @Override
    @SuppressWarnings("Duplicates")
    public boolean findCorners(GrayU8 lumi, PixelPoint[] corners) {
        if(corners == null || corners.length != 4)
            throw new Error("FindCornersByConfidence: corners must be an array of size 4");

        // Window size
        int C = 3;
        // Half the window side is a third of the smaller dimension, e.g. 300x240 gives 80; loops
        // span -WS to WS-1, i.e. 2·WS pixels per side.
        int windowSize = Math.min(lumi.getHeight(), lumi.getWidth()) / C;

        // Copy the input image
        GrayU8 lumiBinary = new GrayU8(lumi.getWidth(), lumi.getHeight());
        for(int y = 0; y < lumiBinary.getHeight(); ++y)
            for(int x = 0; x < lumiBinary.getWidth(); ++x)
                lumiBinary.unsafe_set(x, y, lumi.get(x, y));

        // Clear internal edges
        GrayU8 lumiEdge = lumiBinary.clone();
        // Frame pixels are not visited and keep their cloned value, so filled pixels on the image
        // border stay marked as boundary.
        for(int y = 1; y < lumiBinary.getHeight() - 1; ++y)
            for(int x = 1; x < lumiBinary.getWidth() - 1; ++x) {
                if(cancelled) return false;

                if(lumiBinary.get(x, y) == 255) {
                    // A filled pixel is boundary when any 4-neighbour is not 255.
                    boolean has_clear_neighbor = (
                        lumiBinary.get(x - 1, y) != 255
                            || lumiBinary.get(x, y - 1) != 255
                            || lumiBinary.get(x + 1, y) != 255
                            || lumiBinary.get(x, y + 1) != 255
                    );

                    if(has_clear_neighbor) {
                        lumiEdge.unsafe_set(x, y, 255);
                        continue;
                    }
                }

                lumiEdge.unsafe_set(x, y, 0);
            }

        // PHASE 1: Fraction of filled pixels in the window around each edge pixel
        int WS = windowSize;
        int w = 0;
        GrayU8 LumiW = new GrayU8(lumi.getWidth(), lumi.getHeight());
        for(int y = 0; y < lumiBinary.getHeight(); ++y)
            for(int x = 0; x < lumiBinary.getWidth(); ++x) {
                if(cancelled) return false;

                if(lumiEdge.unsafe_get(x, y) == 255) {
                    for(int j = -WS; j < WS; ++j) {
                        for(int i = -WS; i < WS; ++i) {
                            int dx = x + i;
                            int dy = y + j;
                            if(dx < 0 || dx >= lumiEdge.getWidth() || dy < 0 || dy >= lumiEdge.getHeight())
                                continue;

                            w += lumiBinary.unsafe_get(dx, dy) == 255 ? 1 : 0;
                        }
                    }
                    // Scales the filled count to 0–255: a sheet corner sees about a quarter of the
                    // window filled (around 64), a straight edge about half (around 128). The
                    // divisor (2·WS+1)² exceeds the 4·WS² pixels counted, so even a full window
                    // stays just under 255.
                    LumiW.unsafe_set(x, y, (int) (w * 255 / Math.pow(WS * 2 + 1, 2)));
                }
                w = 0;
            }

        // PHASE 2: Accumulate the coefficient over the window of each edge pixel
        GrayU8 LumiS = new GrayU8(lumi.getWidth(), lumi.getHeight());
        for(int y = 0; y < lumiBinary.getHeight(); ++y)
            for(int x = 0; x < lumiBinary.getWidth(); ++x) {
                if(cancelled) return false;

                if(lumiEdge.unsafe_get(x, y) == 255) {
                    float sum = 0;
                    for(int j = -WS; j < WS; ++j) {
                        for(int i = -WS; i < WS; ++i) {
                            int dx = x + i;
                            int dy = y + j;
                            if(dx < 0 || dx >= lumiEdge.getWidth() || dy < 0 || dy >= lumiEdge.getHeight())
                                continue;

                            // Adds each in-bounds neighbour's value from the window.
                            sum += LumiW.unsafe_get(dx, dy) / 255.0f;
                        }
                    }
                    // Non-boundary pixels hold 0 in LumiW, so this average is low where boundary
                    // pixels are sparse or have little fill around them.
                    LumiS.unsafe_set(x, y, (int) (sum * 255 / Math.pow(WS * 2 + 1, 2)));
                }
            }

        // PHASE 3: Find the smallest four points
        for(int idx = 0; idx < 4; ++idx) {
            float smallest = 99999;
            int bestX = 0;
            int bestY = 0;
            for(int y = 0; y < lumiBinary.getHeight(); ++y)
                for(int x = 0; x < lumiBinary.getWidth(); ++x) {
                    if(cancelled) return false;

                    if(lumiEdge.unsafe_get(x, y) == 255) {
                        float point = LumiS.unsafe_get(x, y);
                        if(point < smallest) {
                            smallest = point;
                            bestX = x;
                            bestY = y;
                        }
                    }
                }

            // No boundary pixel remains; slots filled in earlier rounds keep their new values.
            if(smallest == 99999) return false;

            // Clear the area around the best point
            for(int j = -WS; j < WS; ++j) {
                for(int i = -WS; i < WS; ++i) {
                    if(cancelled) return false;

                    int dx = bestX + i;
                    int dy = bestY + j;
                    if(dx < 0 || dx >= lumiEdge.getWidth() || dy < 0 || dy >= lumiEdge.getHeight())
                        continue;

                    lumiEdge.unsafe_set(dx, dy, 0);
                }
            }

            // Reuses existing slot objects and allocates only for null slots.
            PixelPoint corner = corners[idx];
            if(corner == null) {
                corner = new PixelPoint();
                corners[idx] = corner;
            }

            corner.set(bestX, bestY);
        }

        return true;
    }

}
