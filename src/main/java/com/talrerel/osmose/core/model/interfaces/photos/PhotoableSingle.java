package com.talrerel.osmose.core.model.interfaces.photos;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

/**
 * Something shown with one photo, loaded from its "photo" document.
 */
public interface PhotoableSingle extends Documentable {
    Optional<Photo> photo();

    void setPhoto(Optional<Photo> photo);
}
