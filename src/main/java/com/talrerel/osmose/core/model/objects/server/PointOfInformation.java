package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * An information point of a furniture model, shown as a popup in the 3D view.
 */
public class PointOfInformation implements Serializable {
    private final long id;
    private final String name;
    private final String description;
    private final List<Photo> photos;

    public PointOfInformation(final long id, final String name, final String description, final List<Photo> photos) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.photos = photos;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    /** Null when the point has no description. */
    public final String getDescription() {
        return description;
    }

    public final List<Photo> photos() {
        return Collections.unmodifiableList(photos);
    }
}
