/*
 * Carries an accessory's three sizes for the volume checker; a mutable temp-data object is filled,
 * possibly from an existing instance through mergeWith, then copied by the constructor into final
 * fields.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * The room an accessory takes in the volume checker.
 */
public class VolumeCheckerData implements Serializable {
    public final float sizeX;
    public final float sizeY;
    public final float sizeZ;

    public VolumeCheckerData(final VolumeCheckerDataTempData data) {
        sizeX = data.sizeX;
        sizeY = data.sizeY;
        sizeZ = data.sizeZ;
    }

    public static class VolumeCheckerDataTempData {
        public float sizeX;
        public float sizeY;
        public float sizeZ;

        /**
         * Replaces all three sizes with the given data's instead of combining them.
         */
        public final void mergeWith(final VolumeCheckerData data) {
            sizeX = data.sizeX;
            sizeY = data.sizeY;
            sizeZ = data.sizeZ;
        }
    }
}
