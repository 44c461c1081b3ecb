package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;

/**
 * A room photo furniture can be placed in.
 */
public interface Capture {
    /** Path or URL of the photo to show, if any. */
    Optional<String> photoToDisplay();
}
