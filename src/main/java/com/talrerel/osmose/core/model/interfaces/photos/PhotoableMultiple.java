package com.talrerel.osmose.core.model.interfaces.photos;

import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

/**
 * Something shown with a list of photos; the list is filled in place from its "photo" documents.
 */
public interface PhotoableMultiple extends Documentable {
    List<Photo> photos();
}
