/*
 * Finds a blank sheet of paper around a seed pixel in a multi-band image. prepareImage crops a
 * window around the seed and turns it into grayscale by averaging the bands. It then blurs it,
 * replaces it with Sobel edge strength and stretches that to 0–255. segmentPaper flood-fills
 * low-edge pixels from the same seed into segmentMask and returns a padded sub-image of the filled
 * area, so prepareImage must run first with the same seed and source image. The detector also
 * holds three corner finders for callers, and setting cancelled makes the fill return null.
 */
package com.talrerel.sheet.detect;

import boofcv.alg.filter.derivative.GradientSobel;
import boofcv.core.image.border.FactoryImageBorderAlgs;
import boofcv.struct.image.Planar;
import boofcv.struct.image.GrayF32;
import boofcv.struct.image.GrayU8;

import com.talrerel.vision.detection.core.whitepage.errors.DetectionException;
import com.talrerel.blanksheet.geometry.CropRect;
import com.talrerel.ar.math.PixelPoint;
import com.talrerel.blanksheet.util.DebugLog;
import com.talrerel.blanksheet.BlanksheetAR;
import com.talrerel.sheet.detect.corners.CornerFinder;
import com.talrerel.sheet.detect.corners.ConfidenceCornerFinder;
import com.talrerel.sheet.detect.corners.HoughCornerFinder;
import com.talrerel.sheet.detect.corners.PolygonCornerFinder;

import java.util.ArrayList;
import java.util.Stack;

public final class PaperSheetDetector
{
    public Planar<GrayU8> sourceImage = null;    // The source image
    public GrayU8 scratchMask = null;
    public GrayU8 outputMask;

    private boolean initialized = false;

    public GrayF32 gradX;                      // X intensity gradient
    public GrayF32 gradY;                      // Y intensity gradient
    public GrayF32 lumiImage;                  // The grayscale version of the image
    private GrayF32 lumiCopy;           // Unmodified grayscale image
    public GrayU8 segmentMask;

    public CornerFinder[] cornerFinders; // Corner detectors


    /**
     * Bounds of accepted segment pixels in crop coordinates; after segmentPaper they are padded by
     * 10 and clamped to the crop.
     */
    public int minX, minY, maxX, maxY;
    public CropRect cropRect;                           // Region of the source image being analysed
    public PixelPoint[] corners;                        // Detected sheet corners
    public ArrayList<PixelPoint> segmentPixels = null;  // Paper segmentation

    // Cancel the detection in progress
    public boolean cancelled = false;

    public int pixelCount = 0;

    public PaperSheetDetector(){
        initialize();
    }

    /**
     * Resets the corner finders, the four corner slots, the bounds and the pixel list; the
     * constructor calls it once.
     */
    public void initialize()
    {
        cornerFinders = new CornerFinder[]{
            new HoughCornerFinder(),
            new PolygonCornerFinder(),
            new ConfidenceCornerFinder()
        };
        corners = new PixelPoint[4];
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = -1;
        maxY = -1;
        segmentPixels = new ArrayList<>();
    }

    /**
     * The product is integer math before the float division, and the cast truncates: width 1900
     * gives 5, width 1000 gives 2.63 and so 2, and any width under 760 gives 2.
     */
    public static int gaussianSigma(final int imageWidth) {
        return (int) Math.max(2.0f, imageWidth * 5 / 1900.0f);
    }

    public void prepareImage(final int seedX, final int seedY)
    {
        if(cropRect == null)
            cropRect = new CropRect();

        // The crop extends a quarter of the image each way from the seed and is clipped at the
        // edges, e.g. 1600x1200 with seed (100,600) gives left 0, width 500, top 300, height 600.
        int cropHalfWidth = sourceImage.getWidth() / 4;
        int cropHalfHeight = sourceImage.getHeight() / 4;

        int minX = Math.max(0, seedX - cropHalfWidth);
        int minY = Math.max(0, seedY - cropHalfHeight);
        int maxX = Math.min(sourceImage.getWidth(), seedX + cropHalfWidth);
        int maxY = Math.min(sourceImage.getHeight(), seedY + cropHalfHeight);

        cropRect.set(minX, minY, maxX - minX, maxY - minY);
        if(BlanksheetAR.getInstance().debug) {
            System.out.println("#--- Crop rect : " + cropRect.toString());
        }

        if(lumiImage == null) {
            lumiImage = new GrayF32(cropRect.width, cropRect.height); // grayscale image of the crop
        } else {
            lumiImage.reshape(cropRect.width, cropRect.height);
        }

        float[] lumi = lumiImage.getData();                    // Save lumi data into the gray img
        for(int y = 0; y < cropRect.height; ++y) {
            for(int x = 0; x < cropRect.width; ++x) {
                // Maps a crop pixel to the source band arrays using the source width as the row
                // stride.
                int posLumi = x + cropRect.left + (y + cropRect.top) * sourceImage.getWidth();
                int posOut = x + y * cropRect.width;

                // Calculate the grayscale image as the average of the 3 bands :
                lumi[posOut] = 0;
                for(int band = 0 ; band < sourceImage.getNumBands() ; band ++)
                {
                    // The mask reads each byte as unsigned 0–255, and dividing each band by 3
                    // yields the mean for three bands.
                    lumi[posOut] += (sourceImage.getBand(band).getData()[posLumi] & 0xFF) / 3.0f;
                }
            }
        }

        // Keeps the unblurred grayscale, because the next steps overwrite lumiImage in place.
        lumiCopy = lumiImage.clone();

        if(BlanksheetAR.getInstance().debug) {
            logDebug("LUMI");
        }

        // The first call clones lumiImage to get correctly sized buffers; later calls only
        // reshape, and the Sobel step overwrites their contents.
        if(gradX == null) {
            gradX = lumiImage.clone();
        } else {
            gradX.reshape(lumiImage.width, lumiImage.height);
        }

        if(gradY == null) {
            gradY = lumiImage.clone();
        } else {
            gradY.reshape(lumiImage.width, lumiImage.height);
        }

        int gaussianSize = gaussianSigma(sourceImage.getWidth());
        // gaussianSize is passed as the radius, and a negative sigma lets BoofCV derive sigma from
        // it.
        boofcv.alg.filter.blur.BlurImageOps.gaussian(lumiImage, lumiImage, -1.0, gaussianSize, null);

        GradientSobel.process(lumiImage, gradX, gradY, FactoryImageBorderAlgs.extend(lumiImage));
        // From here on lumiImage holds gradient magnitude, not brightness.
        boofcv.alg.feature.detect.edge.GradientToEdgeFeatures.intensityAbs(gradX, gradY, lumiImage);

        if(BlanksheetAR.getInstance().debug)
            logDebug("lumi");
        if(BlanksheetAR.getInstance().debug)
            System.out.println("#--- Using Gaussian sigma = " + gaussianSize);

        float maxLumi = 0;
        float minLumi = Float.MAX_VALUE;

        for(int i = 0; i < lumiImage.width * lumiImage.height; ++i) {
            maxLumi = Math.max(maxLumi, lumi[i]);
            minLumi = Math.min(minLumi, lumi[i]);
        }

        if(segmentMask == null)
            segmentMask = new GrayU8(lumiImage.width, lumiImage.height);
        else
            segmentMask.reshape(lumiImage.width, lumiImage.height);

        // Stretches edge strength so the weakest becomes 0 and the strongest 255, which makes the
        // fill threshold relative, e.g. min 0, max 200 maps a value of 20 to 25.5.
        byte[] bytes = segmentMask.getData();
        for(int i = 0; i < bytes.length; ++i) {
            lumi[i] = 255 * (lumi[i] - minLumi) / (maxLumi - minLumi);
        }
    }

    /**
     * Segments blank paper using flood fill, starting at the seed point
     */
    public GrayU8 segmentPaper(int seedX, int seedY) {

        // The field bounds grow only from accepted pixels, while the local bounds below grow from
        // every visited pixel, including rejected edge pixels.
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        maxY = Integer.MIN_VALUE;

        // Clear segment from last run
        for(int i = 0; i < segmentMask.getData().length; ++i)
            segmentMask.getData()[i] = 0;

        // Visited pixels
        GrayU8 flood = segmentMask.clone();

        Stack<PixelPoint> stack = new Stack<PixelPoint>();
        DebugLog.startTimer();
        // Converts the seed from source to crop coordinates; a seed outside the crop is skipped on
        // the first pop and the method returns null.
        stack.push(new PixelPoint(seedX - cropRect.left, seedY - cropRect.top));

        int segmentCount = 0;
        int visitedCount = 0;

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;

        // Loop until all pixels are processed
        while(!stack.isEmpty())
        {
            // CANCEL IF FLAGGED
            if(cancelled)
                return null;

            // An explicit stack avoids recursion depth limits on large regions.
            PixelPoint v = stack.pop();
            int z = (int) v.x;
            int t = (int) v.y;

            // SKIP PIXELS OUTSIDE THE CROP OR ALREADY VISITED
            if(z >= 0 && z < cropRect.width && t >= 0 && t < cropRect.height
            && flood.unsafe_get(z,t) != 255)
            {
                flood.unsafe_set(z,t, 255); // mark as visited, which prevents cycles; connectivity is 4 (vertical/horizontal neighbors)

                minX = Math.min(minX,z);
                minY = Math.min(minY,t);
                maxX = Math.max(maxX,z);
                maxY = Math.max(maxY,t);

                // reject regions spanning more than half the crop in both directions
                if((maxX - minX) > cropRect.width * 0.5 && (maxY - minY) > cropRect.height * 0.5)
                    return null;


                // ELSE PROCEED WITH ITERATION
                if(++visitedCount > segmentMask.getData().length) {
                    if(BlanksheetAR.getInstance().debug)
                        System.out.println("#--- processSegmentation(): Problem ... too many pixels visited !");

                    throw new DetectionException();
                }

                // Low-gradient pixel not yet in the mask
                if(lumiImage.unsafe_get(z,t) < 25 && segmentMask.get(z,t) != 255)
                {
                    this.minX = Math.min(z,this.minX);
                    this.minY = Math.min(t,this.minY);
                    this.maxX = Math.max(z,this.maxX);
                    this.maxY = Math.max(t,this.maxY);

                    // SET THE OUTPUT MASK & ACCEPT FLOOD FILL
                    segmentMask.unsafe_set(z,t, 255);

                    // STACK THE 4 DIRECT NEIGHBOR POINTS
                    stack.push(new PixelPoint(z - 1, t));
                    stack.push(new PixelPoint(z, t - 1));
                    stack.push(new PixelPoint(z + 1, t));
                    stack.push(new PixelPoint(z, t + 1));
                    segmentCount++;
                }
            }

        }

        if(BlanksheetAR.getInstance().debug) {
            DebugLog.stopTimer("Paper sheet");
            System.out.println("Image prepared !");
            logDebug("gradx,grady,lumi,segout");
        }

        // No pixel was accepted, which happens when the seed pixel itself lies on an edge.
        if(segmentCount == 0) {
            if(BlanksheetAR.getInstance().debug) {
                logDebug("no-pixel-found");
                System.out.println("# No pixel found.");
            }
            return null;
        }

        //  APPLY BORDER TO SEGMENT FOR CORNER FITTING
        int maskBorder = 10;
        // Pads the box by 10 pixels and clamps it, e.g. accepted columns 50–300 in a crop 400 wide
        // become 40–310; the upper end is clamped to the width because subimage treats it as
        // exclusive.
        this.minX = Math.max(0, this.minX - maskBorder);
        this.minY = Math.max(0, this.minY - maskBorder);
        this.maxX = Math.min(cropRect.width, this.maxX + maskBorder);
        this.maxY = Math.min(cropRect.height, this.maxY + maskBorder);

        if(BlanksheetAR.getInstance().debug) {
            System.out.println(String.format("#--- Bounds : %d, %d, %d, %d", this.minX, this.minY, this.maxX, this.maxY));
        }

        // The BoofCV sub-image shares segmentMask's buffer, so the next run of segmentPaper
        // changes it.
        GrayU8 return_value = segmentMask.subimage(this.minX,this.minY,this.maxX,this.maxY);

        if(BlanksheetAR.getInstance().debug)
            logDebug("cropped");

        return return_value;
    }

    /**
     * Forwards a debug key to the BlanksheetAR singleton's dispatch.
     */
    public static void logDebug(String key){
        BlanksheetAR.getInstance().dispatch(key);
    }

}
