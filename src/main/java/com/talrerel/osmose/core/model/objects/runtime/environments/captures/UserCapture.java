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

    @Override
    public CaptureType type() {
        return CaptureType.USER;
    }

    @Override
    public UserCapture copy() {
        return copyInto(new UserCapture(id(), date()));
    }
}
