package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/**
 * Defaults of this version of the application.
 */
public final class VersionConfiguration {
    private VersionConfiguration() {
    }

    /* Visualization mode used until the user picks one */
    public static Mode3d VISUALIZATION_MODE = Mode3d.SERVER_DEFAULT;
}
