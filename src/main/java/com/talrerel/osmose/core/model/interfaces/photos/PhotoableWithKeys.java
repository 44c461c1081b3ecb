package com.talrerel.osmose.core.model.interfaces.photos;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

/**
 * Something holding one photo per file type named by its keys.
 */
public interface PhotoableWithKeys extends Documentable {
    List<String> photoKeys();

    void setPhoto(String type, Optional<Photo> photo);
}
