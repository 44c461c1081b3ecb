/*
 * Runs a singleton pipeline that finds the four corners of a paper sheet in a camera frame and
 * estimates the camera pose from them. Callers set camera and sheet parameters, supply a frame,
 * call detectCorners, and may pass its result to estimatePose. cancel() can stop a detection that
 * is under way. detectCorners segments the frame through PaperSheetDetector, flood-fills from a
 * seed, runs the corner finders and reorders the corners in image space. estimatePose picks a
 * gravity, vanishing-point or base estimator and solves against the sheet's model corners. All
 * working state lives in the shared detector and PoseState, and dispose() clears it and drops the
 * singleton.
 */
package com.talrerel.blanksheet;

import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.misc.PixelMath;
import boofcv.struct.image.GrayU8;

import com.talrerel.ar.camera.CameraConfig;
import com.talrerel.sheet.detect.PaperSheetDetector;
import com.talrerel.sheet.detect.corners.CornerFinder;
import com.talrerel.ar.camera.blanksheet.detect.geometry.AxisFlipper;
import com.talrerel.ar.camera.blanksheet.detect.geometry.CornerNormalizer;
import com.talrerel.ar.camera.blanksheet.detect.geometry.CornerOrdering;
import com.talrerel.ar.camera.blanksheet.events.ListenerRegistry;
import com.talrerel.ar.camera.blanksheet.pose.PoseState;
import com.talrerel.ar.camera.blanksheet.pose.estimators.CameraPoseWithGravity;
import com.talrerel.ar.camera.blanksheet.pose.estimators.CameraPoseWithVanishingPoint;
import com.talrerel.vision.detection.core.whitepage.errors.DetectionException;
import com.talrerel.image.InterleavedImage;
import com.talrerel.image.SizedImage;
import com.talrerel.ar.math.PixelPoint;

import java.io.PrintStream;
import java.util.Stack;

public class BlanksheetAR {
    /**
     * Created lazily by getInstance() and set back to null by dispose(), so the next getInstance()
     * call builds and initializes a fresh object.
     */
    private static BlanksheetAR instance;
    /**
     * Gates the console tracing here and in AmbiguityCheck, which reads it through getInstance().
     * init() leaves it true.
     */
    public boolean debug = true;
    /**
     * Four-element array reused by detectCorners. The finders write into it, it is reordered in
     * place and then returned to the caller, so the next detection overwrites a previously
     * returned result.
     */
    private PixelPoint[] detectedCorners;
    /**
     * Becomes true once estimatePose has run, and false again whenever a new image is set.
     */
    private boolean poseValid;
    private final ListenerRegistry listeners = new ListenerRegistry();
    private final PoseState poseState = new PoseState();
    /**
     * Holds the working images, crop bounds, corner finders and the cancel flags that
     * detectCorners and cancel() share.
     */
    private final PaperSheetDetector cornerDetector = new PaperSheetDetector();
    private SizedImage image = null;
    /**
     * Model corners of the sheet in world space. setSheetSize fills them, and estimatePose passes
     * them with the image corners to the pose estimator.
     */
    private PixelPoint[] sheetCorners = null;
    /**
     * Result of the last AmbiguityCheck run in detectCorners, returned by isAmbiguous().
     */
    private boolean ambiguous = false;
    /**
     * When true, detectCorners also builds a full-frame copy of the final mask in outputMask,
     * dilated 10 times with 4-connectivity.
     */
    public boolean dilateMask = false;

    private BlanksheetAR() {
        init();
    }

    /**
     * Creates the instance on first use or after dispose(), holding the class lock so concurrent
     * first calls build only one object.
     */
    public static BlanksheetAR getInstance() {
        synchronized (BlanksheetAR.class) {
            if (instance == null) {
                synchronized (BlanksheetAR.class) {
                    instance = new BlanksheetAR();
                }
            }
        }
        return instance;
    }

    /**
     * Resets the three collaborators, allocates both corner arrays with zeroed points, applies a
     * default 210 by 297 sheet and switches forced gravity off.
     */
    private void init() {
        PrintStream printStream = System.out;
        if (this.debug) {
            printStream.println("#--- [ BlanksheetAR : init() ]");
        }
        this.listeners.init();
        this.cornerDetector.initialize();
        this.poseState.init();
        this.sheetCorners = new PixelPoint[4];
        int i = 0;
        while (true) {
            if (i >= this.sheetCorners.length) {
                break;
            }
            this.sheetCorners[i] = new PixelPoint(0.0f, 0.0f);
            i++;
        }
        this.detectedCorners = new PixelPoint[4];
        int j = 0;
        while (true) {
            if (j >= this.detectedCorners.length) {
                break;
            }
            this.detectedCorners[j] = new PixelPoint(0.0f, 0.0f);
            j++;
        }
        this.poseValid = false;
        // This must follow the allocation above. setSheetSize fills existing points and throws if
        // sheetCorners is null.
        setSheetSize(210.0f, 297.0f);
        // With this off, estimatePose ignores any gravity vector and falls through to the
        // vanishing-point or base estimator.
        this.poseState.forceGravity = false;
        this.debug = true;
    }

    public final SizedImage getImage() {
        return this.image;
    }

    /**
     * Records the frame size in the camera config and hands the image's band matrix to the
     * detector by reference, so later changes to that image are seen by detection. Only
     * InterleavedImage is accepted. Any other class throws an Error, after image and imageSize
     * have already been updated. A new frame also marks the pose as not valid.
     */
    public final void setImage(final SizedImage sizedImage) {
        final PrintStream printStream = System.out;
        if (this.debug) {
            final StringBuilder sb = new StringBuilder("#--- Setting image [size=");
            sb.append(sizedImage.getWidth());
            sb.append(" x ");
            sb.append(sizedImage.getHeight());
            sb.append("]");
            printStream.println(sb.toString());
        }
        final PoseState poseState = this.poseState;
        final int width = sizedImage.getWidth();
        final int height = sizedImage.getHeight();
        poseState.camera.imageSize.set(width, height);
        final PaperSheetDetector paperSheetDetector = this.cornerDetector;
        this.image = sizedImage;
        if (sizedImage instanceof InterleavedImage) {
            paperSheetDetector.sourceImage = ((InterleavedImage) sizedImage).matrix;
            (new Object[1])[0] = paperSheetDetector.sourceImage;
            PaperSheetDetector.logDebug("image");
            if (getInstance().debug) {
                (new Object[1])[0] = paperSheetDetector.lumiImage;
                PaperSheetDetector.logDebug("lumi");
            }
            this.poseValid = false;
            return;
        }
        throw new Error("Image class : '" + ((Object) sizedImage.getClass()) + "' not yet supported !");
    }

    /**
     * Stored in the same units as the sensor size. estimatePose converts it to pixels using the
     * maximum resolution.
     */
    public final void setFocalLength(final float focalX, final float focalY) {
        PrintStream printStream = System.out;
        if (this.debug) {
            Object[] args = new Object[2];
            args[0] = Float.valueOf(focalX);
            args[1] = Float.valueOf(focalY);
            printStream.println(String.format("#--- Focal length: (%f, %f)", args));
        }
        this.poseState.camera.focalLength.set(focalX, focalY);
    }

    /**
     * estimatePose divides the focal length by these values, so a zero width or height yields an
     * infinite focal length in pixels.
     */
    public final void setSensorSize(final float sensorWidth, final float sensorHeight) {
        PrintStream printStream = System.out;
        if (this.debug) {
            Object[] args = new Object[2];
            args[0] = Float.valueOf(sensorWidth);
            args[1] = Float.valueOf(sensorHeight);
            printStream.println(String.format("#--- Sensor size: (%f, %f)", args));
        }
        this.poseState.camera.sensorSize.set(sensorWidth, sensorHeight);
    }

    /**
     * estimatePose truncates these to int and uses them both to convert the focal length to pixels
     * and as the resolution given to the pose estimator.
     */
    public final void setMaxResolution(final int width, final int height) {
        PrintStream printStream = System.out;
        if (this.debug) {
            Object[] args = new Object[2];
            args[0] = Integer.valueOf(width);
            args[1] = Integer.valueOf(height);
            printStream.println(String.format("#--- Camera max resolution: %d x %d)", args));
        }
        this.poseState.camera.maxResolution.set(width, height);
    }

    // Places the four sheet corners in the y = 0 plane, centered on the origin.
    public final void setSheetSize(final float width, final float height) {
        final PixelPoint[] corners = this.sheetCorners;
        if (corners == null) {
            throw new NullPointerException("BlanksheetARSystem _cornersW is null : should not happen !");
        }
        // Height spans X and width spans Z. For the default 210 by 297 call, X runs from -148.5 to
        // 148.5 and Z from -105 to 105. The corners go (-X,-Z), (+X,-Z), (+X,+Z), (-X,+Z).
        final float minX = -height / 2.0f;
        final float minZ = -width / 2.0f;
        corners[0].set(minX, 0.0f, minZ);
        final float maxX = height / 2.0f;
        this.sheetCorners[1].set(maxX, 0.0f, minZ);
        final float maxZ = width / 2.0f;
        this.sheetCorners[2].set(maxX, 0.0f, maxZ);
        this.sheetCorners[3].set(minX, 0.0f, maxZ);
    }

    /**
     * Negates the caller's y component in place before copying, so the passed vector is modified.
     * The stored copy is normalized; for example, (0, 9.8, 0) is stored as (0, -1, 0). Null clears
     * gravity, which rules out the gravity estimator in estimatePose.
     */
    public final void setGravity(final PixelPoint gravity) {
        PixelPoint normalized = null;
        if (gravity != null) {
            gravity.y = -gravity.y;
            final PrintStream printStream = System.out;
            if (this.debug) {
                final Object[] args = new Object[3];
                args[0] = Float.valueOf(gravity.x);
                args[1] = Float.valueOf(gravity.y);
                args[2] = Float.valueOf(gravity.z);
                printStream.println(String.format("#--- Setting gravity vector to (%f,%f,%f)", args));
            }
            normalized = new PixelPoint(gravity.x, gravity.y, gravity.z);
            normalized.normalize();
            final PrintStream printStream2 = System.out;
            if (this.debug) {
                printStream2.println("#--- | Normalized to " + normalized.toString());
            }
        }
        this.poseState.gravity = normalized;
    }

    /**
     * Stores a copy, so later changes to the argument are not seen. Null clears the stored
     * orientation.
     */
    public final void setDeviceOrientation(final PixelPoint orientation) {
        PixelPoint copy = null;
        if (orientation != null) {
            copy = new PixelPoint(orientation.x, orientation.y, orientation.z);
            final PrintStream printStream = System.out;
            if (this.debug) {
                printStream.println("#--- Setting device orientation to ".concat(String.valueOf(copy)));
            }
        }
        this.poseState.deviceOrientation = copy;
    }

    /**
     * Throws DetectionException when segmentation yields no mask, when cancel() is seen during the
     * fill, when the filled region spans more than half the crop in both axes, or when the fill
     * visits more pixels than the mask holds. A corner array that is null or not four long throws
     * an Error. The returned array is the shared detectedCorners, reordered in place.
     */
    public final PixelPoint[] detectCorners(final int x, final int y) {
        final PixelPoint[] corners = this.detectedCorners;
        final PaperSheetDetector paperSheetDetector = this.cornerDetector;
        if (corners == null) {
            throw new Error("corners must be an array of size 4");
        } else if (corners.length == 4) {
            // Clears a cancel left over from a previous run, so cancel() only affects a detection
            // already under way.
            paperSheetDetector.cancelled = false;
            paperSheetDetector.prepareImage(x, y);
            paperSheetDetector.scratchMask = paperSheetDetector.segmentPaper(x, y);
            int seedY = 0;
            if (paperSheetDetector.scratchMask == null) {
                final PrintStream printStream = System.out;
                if (getInstance().debug) {
                    printStream.println(String.format("(%03d,%03d)", Integer.valueOf(x), Integer.valueOf(y)));
                }
                throw new DetectionException();
            }
            if (getInstance().debug) {
                (new Object[1])[0] = paperSheetDetector.scratchMask;
                PaperSheetDetector.logDebug("seg1");
            }
            // Seed: first zero pixel of the last row that contains one.
            int seedX = 0;
            // If no pixel is zero anywhere in the mask, the seed stays at (0,0).
            for (int row = 0; row < paperSheetDetector.scratchMask.height; row++) {
                int col = 0;
                while (true) {
                    if (col < paperSheetDetector.scratchMask.width) {
                        if (paperSheetDetector.scratchMask.unsafe_get(col, row) == 0) {
                            seedX = col;
                            seedY = row;
                            break;
                        }
                        col++;
                    } else {
                        break;
                    }
                }
            }
            // filled starts as an all-zero image of the mask's size. visited starts as a copy of
            // the mask, so pixels already at 255 in the mask count as visited and are never
            // entered.
            final GrayU8 filled = paperSheetDetector.scratchMask.clone();
            PixelMath.multiply(filled, 0.0d, filled);
            final GrayU8 visited = paperSheetDetector.scratchMask.clone();
            final Stack<PixelPoint> stack = new Stack<>();
            stack.add(new PixelPoint(seedX, seedY));
            // Upper bound on visits: one per pixel of the mask.
            final int maxVisits = paperSheetDetector.scratchMask.width * paperSheetDetector.scratchMask.height;
            int fillMinX = Integer.MAX_VALUE;
            int fillMinY = Integer.MAX_VALUE;
            int fillMaxX = Integer.MIN_VALUE;
            int fillMaxY = Integer.MIN_VALUE;
            int visits = 0;
            // Depth-first fill with an explicit stack. Zero pixels are marked in filled and push
            // their four neighbours. Non-zero pixels are marked visited and widen the bounding
            // box, but the fill does not spread past them. Points that are out of range or already
            // visited are popped and dropped.
            while (!stack.isEmpty()) {
                if (paperSheetDetector.cancelled) {
                    throw new DetectionException();
                }
                final PixelPoint point = stack.pop();
                int px = (int) point.x;
                int py = (int) point.y;
                if (px >= 0 && py >= 0 && px < paperSheetDetector.scratchMask.width && py < paperSheetDetector.scratchMask.height && visited.unsafe_get(px, py) != 255) {
                    visited.unsafe_set(px, py, 255);
                    fillMinX = Math.min(fillMinX, px);
                    fillMinY = Math.min(fillMinY, py);
                    fillMaxX = Math.max(fillMaxX, px);
                    fillMaxY = Math.max(fillMaxY, py);
                    // The filled region must not exceed half of the crop area in both directions.
                    if (fillMaxX - fillMinX > paperSheetDetector.cropRect.width * 0.5d) {
                        if (fillMaxY - fillMinY > paperSheetDetector.cropRect.height * 0.5d) {
                            throw new DetectionException();
                        }
                    }
                    if (paperSheetDetector.scratchMask.unsafe_get(px, py) == 0) {
                        filled.unsafe_set(px, py, 255);
                        stack.add(new PixelPoint((float) (px - 1), (float) (py + 0)));
                        stack.add(new PixelPoint((float) (px + 0), (float) (py - 1)));
                        stack.add(new PixelPoint((float) (px + 1), (float) (py + 0)));
                        stack.add(new PixelPoint((float) (px + 0), (float) (py + 1)));
                    }
                    visits++;
                    if (visits > maxVisits) {
                        final PrintStream printStream2 = System.out;
                        if (getInstance().debug) {
                            printStream2.println("#--- detectCorners(): Problem ... too many pixels visited !");
                            (new Object[1])[0] = visited;
                            PaperSheetDetector.logDebug("visited");
                        }
                        throw new DetectionException();
                    }
                }
            }
            // After inversion, every pixel outside the seed's fill has one value, including other
            // zero blobs of the segmented mask. Only the filled region stands out for the finders.
            paperSheetDetector.scratchMask = BinaryImageOps.invert(filled, null);
            if (getInstance().dilateMask) {
                paperSheetDetector.outputMask = new GrayU8(paperSheetDetector.sourceImage.getWidth(), paperSheetDetector.sourceImage.getHeight());
                // Copies the mask back into full-frame coordinates: mask pixel (col,row) lands at
                // (cropRect.x + minX + col, cropRect.y + minY + row).
                for (int row = 0; row < paperSheetDetector.maxY - paperSheetDetector.minY; row++) {
                    for (int col = 0; col < paperSheetDetector.maxX - paperSheetDetector.minX; col++) {
                        paperSheetDetector.outputMask.unsafe_set(paperSheetDetector.minX + col + paperSheetDetector.cropRect.x, paperSheetDetector.minY + row + paperSheetDetector.cropRect.y, paperSheetDetector.scratchMask.unsafe_get(col, row));
                    }
                }
                paperSheetDetector.outputMask = BinaryImageOps.dilate4(paperSheetDetector.outputMask, 10, null);
            }
            // Scales the inverted mask by 255 before the corner finders read it.
            PixelMath.multiply(paperSheetDetector.scratchMask, 255.0d, paperSheetDetector.scratchMask);
            if (getInstance().debug) {
                (new Object[1])[0] = paperSheetDetector.scratchMask;
                PaperSheetDetector.logDebug("seg2");
            }
            // Clears cancel flags that a previous cancel() may have left on any finder.
            CornerFinder[] finders = paperSheetDetector.cornerFinders;
            for (CornerFinder cornerFinder : finders) {
                cornerFinder.cancelled = false;
            }
            CornerFinder[] activeFinders = paperSheetDetector.cornerFinders;
            int finderCount = activeFinders.length;
            int position = 0;
            int finderIndex = 0;
            // Tries the finders in array order and stops at the first whose findCorners returns
            // true. pixelCount records the index of the finder being run, so cancel() can flag
            // that finder. position and finderIndex advance together.
            while (position < finderCount) {
                int nextIndex = finderIndex + 1;
                paperSheetDetector.pixelCount = finderIndex;
                if (activeFinders[position].findCorners(paperSheetDetector.scratchMask, corners)) {
                    break;
                }
                position++;
                finderIndex = nextIndex;
            }
            // Finder output is relative to the mask, so each corner is shifted by the crop origin
            // plus the detector's min offset. For example, cropRect.x 40, minX 12 and a corner at
            // x 5 give x 57.
            int cornerCount = corners.length;
            for (int i = 0; i < cornerCount; i++) {
                PixelPoint corner = corners[i];
                corner.set(((float) (paperSheetDetector.cropRect.x + paperSheetDetector.minX)) + corner.x, ((float) (paperSheetDetector.cropRect.y + paperSheetDetector.minY)) + corner.y);
            }
            // Ordering and normalization work on full-image coordinates. The normalizer's sigma is
            // derived from the image width.
            CornerOrdering.order(corners);
            final int imageWidth = paperSheetDetector.sourceImage.getWidth();
            paperSheetDetector.sourceImage.getHeight();
            CornerNormalizer.normalize(corners, PaperSheetDetector.gaussianSigma(imageWidth));
            // Rotate the corners so that the one ending the shortest side comes first.
            int length = corners.length;
            float shortest = Float.MAX_VALUE;
            int start = 0;
            // Side i joins corner i to corner i+1, and start takes the end index of the shortest
            // side. If side 2 (corners 2 to 3) is shortest, start is 3 and the new order is 3, 0,
            // 1, 2. On a tie the first side found wins.
            for (int i = 0; i < length; i++) {
                int next = (i + 1) % length;
                float side = corners[i].distance(corners[next]);
                if (side < shortest) {
                    shortest = side;
                    start = next;
                }
            }
            // The references are copied first because the rotation below overwrites corners in
            // place.
            PixelPoint[] previous = new PixelPoint[length];
            for (int i = 0; i < length; i++) {
                previous[i] = corners[i];
            }
            corners[0] = previous[start];
            corners[1] = previous[(start + 1) % length];
            corners[2] = previous[(start + 2) % length];
            corners[3] = previous[(start + 3) % length];
            final PrintStream printStream3 = System.out;
            if (getInstance().debug) {
                printStream3.println("#--- Detect page [ corners ] ");
                for (PixelPoint corner : corners) {
                    printStream3.println("  - " + corner.toString());
                }
            }
            // The image-plane part of gravity (x, y) is compared with the edge from corner 0 to
            // corner 3. detectedCorners is the same array as corners, so this reads the rotated
            // order. A negative dot product means that edge points against gravity, and
            // AxisFlipper reorders the corners. For example, gravity (0, -1) with edge direction
            // (0, 1) gives -1, so the corners are flipped.
            final PixelPoint gravity = this.poseState.gravity;
            if (gravity != null) {
                final PixelPoint down = new PixelPoint(gravity.x, gravity.y).normalize();
                if (down.dot(new PixelPoint(this.detectedCorners[3]).subtract(this.detectedCorners[0]).normalize()) < 0.0f) {
                    final PrintStream printStream4 = System.out;
                    if (this.debug) {
                        printStream4.println("#--- Switching z axis direction");
                    }
                    AxisFlipper.flip(corners);
                }
            }
            // Checked on the final corner order, after any flip.
            this.ambiguous = AmbiguityCheck.isAmbiguous(corners);
            final PrintStream printStream5 = System.out;
            if (this.debug) {
                printStream5.println("#--- Detected corners");
                for (PixelPoint corner : corners) {
                    printStream5.println("#--- | " + corner.toString());
                }
            }
            this.ambiguous = AmbiguityCheck.isAmbiguous(corners);
            final PrintStream printStream6 = System.out;
            if (this.debug) {
                if (this.ambiguous) {
                    printStream6.println("#--- Perspective seems ambiguous !");
                }
                for (int i = 0; i < corners.length; i++) {
                    printStream6.println("#--- D[" + i + "] " + corners[i].distance(corners[(i + 1) % corners.length]));
                }
                printStream6.println("#--- ");
            }
            // Callers get the shared array itself, so they must copy it if it has to outlive the
            // next detectCorners call.
            return corners;
        } else {
            throw new Error("corners must be an array of size 4");
        }
    }

    public final boolean isAmbiguous() {
        return this.ambiguous;
    }

    /**
     * Needs exactly four image points; null or any other length throws NullPointerException. It
     * uses the focal length, sensor size and maximum resolution set earlier, together with the
     * sheet corners from setSheetSize.
     */
    public final CameraPose estimatePose(final PixelPoint[] points) {
        if (points == null) {
            throw new NullPointerException("the camera pose estimation require points (null given)");
        } else if (points.length == 4) {
            final PoseState state = this.poseState;
            final PixelPoint[] sheet = this.sheetCorners;
            if (points.length != 4 || sheet.length != 4) {
                throw new Error("Number of points must be 4");
            }
            // Starts from the base estimator on every call. The wrappers below take state.pose as
            // their inner pose, so without this reset each call would wrap the previous call's
            // wrapper.
            state.pose = state.basePose;
            PrintStream printStream = System.out;
            if (getInstance().debug) {
                final StringBuilder sb = new StringBuilder("#--- Force using gravity : ");
                sb.append(state.forceGravity ? "YES" : "NO");
                printStream.println(sb.toString());
                printStream.println("#--- G = " + state.gravity);
            }
            // The work buffer is allocated once and reused on later calls by the vanishing-point
            // estimator.
            if (state.workPoints == null) {
                state.workPoints = new PixelPoint[4];
            }
            // The gravity estimator is used only when a gravity vector is set and forceGravity is
            // on. Otherwise a vanishing point, when present, selects the vanishing-point
            // estimator. With neither, the base estimator is used unchanged.
            if (!(state.gravity == null || !state.forceGravity)) {
                if (getInstance().debug) {
                    printStream.println("#--- Using CameraPose_WithGravity: " + state.gravity);
                }
                state.pose = new CameraPoseWithGravity(state.pose, state.gravity);
            } else if (state.vanishingPoint != null) {
                if (getInstance().debug) {
                    printStream.println("#--- Using CameraPose_WithVanishingPoint: " + state.vanishingPoint);
                }
                state.pose = new CameraPoseWithVanishingPoint(state.pose, state.vanishingPoint, state.vanishingParams, state.workPoints);
            } else if (getInstance().debug) {
                printStream.println("#--- Using CameraPose_Base");
            }
            if (getInstance().debug) {
                printStream.println("#--- | " + state.pose);
            }
            // Focal length converted from sensor units to pixels at the maximum resolution.
            final CameraConfig cameraConfig = state.camera;
            final int resolutionX = (int) cameraConfig.maxResolution.x;
            final int resolutionY = (int) cameraConfig.maxResolution.y;
            // The maximum resolution is truncated to int first. For example, focal length 4 and
            // sensor width 6.4 at a maximum width of 4000 give 4 * 4000 / 6.4 = 2500 pixels.
            final PixelPoint focalPixels = new PixelPoint((cameraConfig.focalLength.x * ((float) resolutionX)) / cameraConfig.sensorSize.x, (cameraConfig.focalLength.y * ((float) resolutionY)) / cameraConfig.sensorSize.y);
            state.pose.setFocalLength(focalPixels.x, focalPixels.y);
            state.pose.setResolution((int) state.camera.maxResolution.x, (int) state.camera.maxResolution.y);
            if (getInstance().debug) {
                printStream.println("#--- Camera Parameters " + state.camera);
            }
            // Solves the pose from the image points and the sheet model corners, then marks the
            // pose valid. The returned CameraPose comes from whichever estimator was chosen above.
            state.pose.estimate(points, sheet);
            this.poseValid = true;
            final CameraPose result = this.poseState.pose.getCameraPose();
            final PrintStream printStream2 = System.out;
            if (this.debug) {
                printStream2.println("#--- Camera:");
                final PixelPoint up = result.up;
                printStream2.println(String.format("#--- Up        : (%4.2f,%4.2f,%4.2f)", Float.valueOf(up.x), Float.valueOf(up.y), Float.valueOf(up.z)));
                final PixelPoint position = result.position;
                printStream2.println(String.format("#--- Position  : (%4.2f,%4.2f,%4.2f)", Float.valueOf(position.x), Float.valueOf(position.y), Float.valueOf(position.z)));
                final PixelPoint direction = result.direction;
                printStream2.println(String.format("#--- Direction : (%4.2f,%4.2f,%4.2f)", Float.valueOf(direction.x), Float.valueOf(direction.y), Float.valueOf(direction.z)));
                printStream2.println("#---");
            }
            return result;
        } else {
            throw new NullPointerException("the camera pose estimation require exactly 4 points to work)");
        }
    }

    /**
     * Sets the flag that the fill loop polls and, unless pixelCount is -1, the flag of the finder
     * at that recorded index. detectCorners clears both flags when it starts, so a cancel issued
     * before a detection begins has no effect on it.
     */
    public final void cancel() {
        final PaperSheetDetector paperSheetDetector = this.cornerDetector;
        paperSheetDetector.cancelled = true;
        if (paperSheetDetector.pixelCount != -1) {
            paperSheetDetector.cornerFinders[paperSheetDetector.pixelCount].cancelled = true;
        }
    }

    public final boolean isCancelled() {
        return this.cornerDetector.cancelled;
    }

    /**
     * Events with no entry in the registry are ignored.
     */
    public final void dispatch(final String event) {
        final ListenerRegistry listenerRegistry = this.listeners;
        if (listenerRegistry.listenersByEvent.containsKey(event)) {
            // The registered listeners are walked, but none of them is called.
            for (Object listener : listenerRegistry.listenersByEvent.get(event)) {
            }
        }
    }

    public final boolean isDebug() {
        return this.debug;
    }

    /**
     * Drops the references held by the listeners, detector and pose state, and clears the
     * singleton, so the next getInstance() builds a fresh, initialized object. This object's
     * corner arrays are null afterwards, so setSheetSize or detectCorners called on it then throw.
     */
    public final void dispose() {
        PrintStream printStream = System.out;
        if (this.debug) {
            printStream.println("#--- [ BlanksheetAR : dispose() ]");
        }
        ListenerRegistry listenerRegistry = this.listeners;
        if (listenerRegistry != null) {
            listenerRegistry.listenersByEvent.clear();
            listenerRegistry.listenersByEvent = null;
        }
        PaperSheetDetector paperSheetDetector = this.cornerDetector;
        if (paperSheetDetector != null) {
            if (paperSheetDetector.corners != null) {
                for (int i = 0; i < paperSheetDetector.corners.length; i++) {
                    paperSheetDetector.corners[i] = null;
                }
                paperSheetDetector.corners = null;
            }
            if (paperSheetDetector.gradX != null) {
                paperSheetDetector.gradX = null;
            }
            if (paperSheetDetector.gradY != null) {
                paperSheetDetector.gradY = null;
            }
            if (paperSheetDetector.sourceImage != null) {
                paperSheetDetector.sourceImage = null;
            }
            if (paperSheetDetector.lumiImage != null) {
                paperSheetDetector.lumiImage = null;
            }
            if (paperSheetDetector.scratchMask != null) {
                paperSheetDetector.scratchMask = null;
            }
            if (paperSheetDetector.segmentMask != null) {
                paperSheetDetector.segmentMask = null;
            }
            paperSheetDetector.segmentPixels.clear();
            paperSheetDetector.segmentPixels = null;
        }
        PoseState state = this.poseState;
        if (state != null) {
            state.pose.dispose();
            state.pose = null;
            state.basePose = null;
            state.camera = null;
            state.gravity = null;
            state.deviceOrientation = null;
        }
        this.sheetCorners = null;
        this.detectedCorners = null;
        instance = null;
    }
}
