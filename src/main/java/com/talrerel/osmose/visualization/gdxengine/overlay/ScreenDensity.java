/*
 * Maps the reported display density to the first bucket whose upper bound it does not exceed;
 * WebGL builds are always reported as GWT.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public enum ScreenDensity {
    DENSITY_0_75, DENSITY_1, DENSITY_1_5, DENSITY_2, DENSITY_3, DENSITY_4, GWT, DENSITY_ERROR;

    public static ScreenDensity getDensityScreen() {
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            return GWT;
        }
        final float density = Gdx.graphics.getDensity();
        // Density 1.3 passes 0.75 and 1.0 and stops at DENSITY_1_5; anything above 3.0 is
        // DENSITY_4, and zero or negative falls into DENSITY_0_75.
        if (density <= 0.75f) {
            return ScreenDensity.DENSITY_0_75;
        }
        if (density <= 1.0f) {
            return ScreenDensity.DENSITY_1;
        }
        if (density <= 1.5f) {
            return ScreenDensity.DENSITY_1_5;
        }
        if (density <= 2.0f) {
            return ScreenDensity.DENSITY_2;
        }
        if (density <= 3.0f) {
            return ScreenDensity.DENSITY_3;
        }
        return ScreenDensity.DENSITY_4;
    }

    public static float getDensityValue() {
        return Gdx.graphics.getDensity();
    }
}
