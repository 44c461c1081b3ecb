/*
 * Holds a rendered Pixmap and its text name, as appended to the fill editor's snapshot list.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.fill;

import com.badlogic.gdx.graphics.Pixmap;

public final class ImageSnapshot {
    public final Pixmap image;
    public final String name;

    public ImageSnapshot(final Pixmap image, final String name) {
        this.image = image;
        this.name = name;
    }
}
