package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.geometry.Vector32;

import java.io.Serializable;
import java.util.Date;

/**
 * A photo of the room taken by the user, with the camera placement it was taken from (as taken
 * and as adjusted), its edited lines and its eraser mask.
 */
public abstract class BaseCapture implements Capture, Serializable {
    /** The kinds of user photos, each stored apart. */
    public enum CaptureType {
        USER,
        WHITEPAGE
    }

    private long id;
    private final Optional<Date> date;
    private Optional<String> photo = Optional.absent();
    private Optional<String> originalPhoto = Optional.absent();
    private Optional<String> photoToDelete = Optional.absent();
    private float fov;
    private Vector32 cameraPosition = new Vector32();
    private Vector32 cameraDirection = new Vector32();
    private Vector32 cameraUp = new Vector32();
    private Vector32 originalCameraPosition = new Vector32();
    private Vector32 originalCameraDirection = new Vector32();
    private Vector32 originalCameraUp = new Vector32();
    private Optional<String> lines = Optional.absent();
    private final CaptureMask mask = new CaptureMask();

    protected BaseCapture(final long id, final Optional<Date> date) {
        this.id = id;
        this.date = date;
    }

    public abstract CaptureType type();

    /** Puts the camera back where the photo was taken. */
    public final void resetToOriginalCamera() {
        cameraPosition = new Vector32(originalCameraPosition);
        cameraDirection = new Vector32(originalCameraDirection);
        cameraUp = new Vector32(originalCameraUp);
    }

    /** The 3D mode that shows the capture: the frozen photo, or the white page's. */
    public Mode3d associated3dMode() {
        return type() == CaptureType.WHITEPAGE ? Mode3d.FREEZE_WHITE_PAGE : Mode3d.FREEZE;
    }

    public abstract BaseCapture copy();

    /** Copies everything but the id and date into copy. */
    protected final <T extends BaseCapture> T copyInto(final T copy) {
        copy.setPhoto(photo);
        copy.setOriginalPhoto(originalPhoto);
        copy.setPhotoToDelete(photoToDelete);
        copy.setFov(fov);
        copy.setCameraPosition(new Vector32(cameraPosition));
        copy.setCameraDirection(new Vector32(cameraDirection));
        copy.setCameraUp(new Vector32(cameraUp));
        copy.setOriginalCameraPosition(new Vector32(originalCameraPosition));
        copy.setOriginalCameraDirection(new Vector32(originalCameraDirection));
        copy.setOriginalCameraUp(new Vector32(originalCameraUp));
        copy.setLines(lines);
        copy.mask().setMask(mask.maskAsImage, mask.maskAsString);
        copy.mask().setId(mask.id);
        return copy;
    }

    public final long id() {
        return id;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final Optional<Date> date() {
        return date;
    }

    /** The corrected photo, else the photo as taken. */
    @Override
    public Optional<String> photoToDisplay() {
        return photo.isPresent() ? photo : originalPhoto;
    }

    public final Optional<String> getPhoto() {
        return photo;
    }

    public final void setPhoto(final Optional<String> photo) {
        this.photo = photo;
    }

    public final Optional<String> getOriginalPhoto() {
        return originalPhoto;
    }

    public final void setOriginalPhoto(final Optional<String> originalPhoto) {
        this.originalPhoto = originalPhoto;
    }

    /** A replaced photo file, to delete once the capture is saved. */
    public final Optional<String> photoToDelete() {
        return photoToDelete;
    }

    public final void setPhotoToDelete(final Optional<String> photoToDelete) {
        this.photoToDelete = photoToDelete;
    }

    public final float getFov() {
        return fov;
    }

    public final void setFov(final float fov) {
        this.fov = fov;
    }

    public final Vector32 getCameraPosition() {
        return cameraPosition;
    }

    public final void setCameraPosition(final Vector32 cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public final Vector32 getCameraDirection() {
        return cameraDirection;
    }

    public final void setCameraDirection(final Vector32 cameraDirection) {
        this.cameraDirection = cameraDirection;
    }

    public final Vector32 getCameraUp() {
        return cameraUp;
    }

    public final void setCameraUp(final Vector32 cameraUp) {
        this.cameraUp = cameraUp;
    }

    public final Vector32 getOriginalCameraPosition() {
        return originalCameraPosition;
    }

    public final void setOriginalCameraPosition(final Vector32 originalCameraPosition) {
        this.originalCameraPosition = originalCameraPosition;
    }

    public final Vector32 getOriginalCameraDirection() {
        return originalCameraDirection;
    }

    public final void setOriginalCameraDirection(final Vector32 originalCameraDirection) {
        this.originalCameraDirection = originalCameraDirection;
    }

    public final Vector32 getOriginalCameraUp() {
        return originalCameraUp;
    }

    public final void setOriginalCameraUp(final Vector32 originalCameraUp) {
        this.originalCameraUp = originalCameraUp;
    }

    /** The lines drawn on the photo, in their stored text form. */
    public final Optional<String> lines() {
        return lines;
    }

    public final void setLines(final Optional<String> lines) {
        this.lines = lines;
    }

    public final CaptureMask mask() {
        return mask;
    }

    /**
     * What the eraser removed from the photo: as an image file and as its vector text. Valid when
     * both are there.
     */
    public static final class CaptureMask implements Serializable {
        private long id = -1;
        private Optional<String> maskAsImage = Optional.absent();
        private Optional<String> maskAsString = Optional.absent();

        public long getId() {
            return id;
        }

        public void setId(final long id) {
            this.id = id;
        }

        public void setMask(final Optional<String> maskAsImage, final Optional<String> maskAsString) {
            this.maskAsImage = maskAsImage;
            this.maskAsString = maskAsString;
        }

        public Optional<String> getMaskAsImage() {
            return maskAsImage;
        }

        public void setMaskAsImage(final Optional<String> maskAsImage) {
            this.maskAsImage = maskAsImage;
        }

        public void setMaskAsString(final Optional<String> maskAsString) {
            this.maskAsString = maskAsString;
        }

        /** Drops the image and the text; the id stays, so a stored mask is updated in place. */
        public void cleanMask() {
            maskAsImage = Optional.absent();
            maskAsString = Optional.absent();
        }

        public Optional<String> getMaskAsString() {
            return maskAsString;
        }

        public boolean isValid() {
            return maskAsImage.isPresent() && maskAsString.isPresent();
        }
    }
}
