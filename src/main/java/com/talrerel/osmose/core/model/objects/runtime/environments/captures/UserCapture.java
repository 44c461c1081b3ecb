package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;

import java.util.Date;

/**
 * A room photo taken with the camera.
 */
public class UserCapture extends BaseCapture {
    public UserCapture(final long id, final Optional<Date> date) {
        super(id, date);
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
