package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.geometry.CameraSetup;

import java.io.Serializable;

/**
 * A point on a photo leading to the furniture shown there; its location is in pixels of the
 * photo.
 */
public class PhotoPointOfInformation implements Serializable {
    private final int id;
    private final CameraSetup location;
    public final long furnitureId;

    public PhotoPointOfInformation(final int id, final CameraSetup location, final long furnitureId) {
        this.id = id;
        this.location = location;
        this.furnitureId = furnitureId;
    }

    public final int getId() {
        return id;
    }

    public final CameraSetup getLocation() {
        return location;
    }
}
