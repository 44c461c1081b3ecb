/*
 * Builds the fixed frame around a cupboard from a RailProfile, all in the constructor. Two
 * 2000-wide metal walls are rotated -90 degrees about X and placed beyond the left and right
 * edges, and a surface panel is added unrotated below the cupboard. When the height is under 2500,
 * a metal filler panel covers the gap above it. getWorldBoundingBox returns null.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.cache.outline.Outline;
import com.talrerel.osmose.visualization.gdxengine.basics3d.PanelObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;

/** Frame around the cupboard: two side walls, a back and, below a width of 2500, a filler panel. */
public final class CupboardShell extends ComposedObj {
    /** The configuration to build this Shell. */
    private final RailProfile config;

    public CupboardShell(final RailProfile config) {
        this.config = config;
        // efw is half the width of the top rail outline; the walls and the filler all sit at z =
        // -depth + efw + 18.
        float efw = Outline.sizeOf(config.topRailOutline.centeredPoints).x / 2f;
        final PanelObj sr = new PanelObj(2000, config.height, config.materials.metal);
        sr.setRotation(Vector3.X, -90, true);
        final float rightEdge = config.width * 0.5f;
        // The 1000 offset is half the wall's 2000 width, so a wall centered on its position starts
        // at the cupboard edge and extends outward.
        sr.setPosition(rightEdge + 1000, config.height * 0.5f, -config.depth + efw + 18f, true);
        final PanelObj sl = new PanelObj(2000, config.height, config.materials.metal);
        sl.setRotation(Vector3.X, -90, true);
        final float leftEdge = -config.width * 0.5f;
        sl.setPosition(leftEdge - 1000, config.height * 0.5f, -config.depth + efw + 18f, true);
        final PanelObj back = new PanelObj(config.width + 4000, config.depth + 3000, config.materials.surface);
        // The back panel is depth + 3000 deep and centered at -depth + (depth + 3000) / 2. With
        // depth 600 that is a center of 900, spanning -600 to 2400 when centered.
        back.setPosition(0, -5, -config.depth + (config.depth + 3000) * .5f, true);

        addChild(sl);
        addChild(sr);
        addChild(back);

        // The filler covers the space from the top of the cupboard up to 2500: height 2200 gives a
        // 300-high panel centered at 2350. Heights of 2500 or more get no filler.
        if (config.height < 2500) {
            final float realWidth = 2500 - config.height;
            final PanelObj doubleFond = new PanelObj(config.width + 4000, realWidth, config.materials.metal);
            doubleFond.setRotation(Vector3.X, -90, true);
            doubleFond.setPosition(0, config.height + realWidth * .5f, -config.depth + efw + 18f, true);
            addChild(doubleFond);
        }
    }

    /**
     * Callers asking for the shell's bounds receive null.
     */
    @Override
    public final BoundingBox2 getWorldBoundingBox() {
        return null;
    }
}
