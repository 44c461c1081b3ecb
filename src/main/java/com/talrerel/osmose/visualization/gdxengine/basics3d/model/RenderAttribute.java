package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

/**
 * Holds two render flags, opacity (default true) and rotateUV (default false), with plain getters
 * and setters.
 */
public class RenderAttribute {
    private boolean opacity = true;
    private boolean rotateUV = false;

    public boolean getOpacity() {
        return opacity;
    }

    public void setOpacity(boolean b) {
        opacity = b;
    }

    public boolean getRotateUV() {
        return rotateUV;
    }

    public void setRotateUV(boolean b) {
        this.rotateUV = b;
    }
}
