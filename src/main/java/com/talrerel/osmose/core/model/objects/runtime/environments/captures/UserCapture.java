package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.talrerel.osmose.core.geometry.Item;
import com.talrerel.osmose.core.geometry.Vector32;
import com.talrerel.osmose.core.tools.BaseUtils;

import com.google.common.base.Optional;

import java.util.Date;

/**
 * A room photo taken with the camera.
 */
public class UserCapture extends BaseCapture {
    public UserCapture(final long id, final Optional<Date> date) {
        super(id, date);
    }

    /**
     * A new capture (no id yet, dated now) from the pose the factory makes for its photo's file
     * name: the photo is the pose's name, its camera the pose's position, direction (rotation) and
     * up (scale), its field of view the pose's weight. The original camera is the same.
     */
    public static UserCapture from(final Item.ItemFactory<? extends Item> factory) {
        final UserCapture capture = new UserCapture(-1, Optional.of(new Date()));
        final Item pose = factory.create(BaseUtils.imageFileName());
        capture.setPhoto(Optional.fromNullable(pose.name));
        capture.setOriginalPhoto(Optional.fromNullable(pose.name));
        capture.setCameraPosition(pose.position);
        capture.setCameraDirection(pose.rotation);
        capture.setCameraUp(pose.scale);
        capture.setOriginalCameraPosition(new Vector32(pose.position));
        capture.setOriginalCameraDirection(new Vector32(pose.rotation));
        capture.setOriginalCameraUp(new Vector32(pose.scale));
        capture.setFov(pose.weight);
        return capture;
    }

    /** Where an effect writes its result for the photo at the path, beside it, before it is kept. */
    public static String temporaryCapturePath(final String photoPath) {
        return withSuffix(photoPath, "_temporary");
    }

    /** Where the kept result of an effect on the photo at the path is stored, beside it. */
    public static String correctedCapturePath(final String photoPath) {
        return withSuffix(photoPath, "_corrected");
    }

    private static String withSuffix(final String path, final String suffix) {
        final int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) + suffix + path.substring(dot) : path + suffix;
    }

    @Override
    public CaptureType type() {
        return CaptureType.USER;
    }

    @Override
    public UserCapture copy() {
        return copyInto(new UserCapture(id(), date()));
    }
}
