/*
 * Builds a reference grid in one of two forms. One is a 25000 by 25000 textured Quad3D placed by
 * orientation and offset, which updateGrid can move later. The other is a 20000-wide line grid
 * with 500 spacing and green axes through the origin. Both forms turn off physics, physical
 * support and selection. The line form leaves gridRenderer null, so updateGrid does nothing for
 * it. The quad constructor and updateGrid both write into the caller's offset vector.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.helpers;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Lines3D;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Quad3D;

/**
 * Simple Cartesian grid, rendered either as a textured Quad on the floor or near a wall, or as lines.
 */
public final class FloorGrid extends SimpleObj {
    public static final Color2 WHITE_COLOR = new Color2(1f, 1f, 1f, 1f);
    private static final Color2 GREEN_COLOR = new Color2(0.223f, 0.905f, 0.094f, 1f);

    /** The main renderer for this grid. */
    private Quad3D gridRenderer;

    /**
     * Create a grid quad at the location defined by orientation and offset.
     *
     * @param shininess Desired specular exponent.
     * @param orientation Should use this grid as a wall or horizontally ?
     * @param offset Desired position.
     */
    public FloorGrid(final float shininess, final Model3D.Orientation orientation, final Vector32 offset) {
        this.setName("FloorGrid");
        final Vector32 normal = new Vector32();
        boolean lit;

        // A wall gets a Z normal and is pushed 1 along Z. A floor gets a Y normal, is lit only
        // when the given offset.y is below -1, and is then placed at y -0.5: offset.y -3 gives a
        // lit grid at -0.5. Unknown orientations are logged and keep a zero normal.
        switch (orientation) {
            case wall:
                normal.setFrom(Vector32.UNIT_Z);
                offset.z += 1;
                lit = false;
                break;
            case floor:
            case floor_and_wall:
                normal.setFrom(Vector32.UNIT_Y);
                lit = offset.y < -1f;
                offset.y = -0.5f;
                break;
            default:
                lit = false;
                EnginePlugInManager.getDefault().log("[FloorGrid] : Erreur orientation non reconnue");
                break;
        }

        this.gridRenderer = (Quad3D) RenderSettings.createSceneEntry(Quad3D.typeId);
        final GdxTexture texture = new GdxTexture("3d/textures/grille.png");
        final Vector32 position = offset.copy();
        gridRenderer.width = 25000;
        gridRenderer.height = 25000;
        gridRenderer.texture = texture;
        gridRenderer.quad.normal.setFrom(normal);
        gridRenderer.position.setFrom(position);
        gridRenderer.shininess = shininess;
        gridRenderer.lit = lit;
        // Because upright is set here, updateGrid always refreshes the shader settings of a quad
        // grid.
        gridRenderer.upright = true;
        this.gridRenderer.build();
        add(gridRenderer);

        setPhysicMode(PhysicsType.NO_PHYSIC);
        setPhysicalSupport(false);
        setSelectable(false);
    }

    /**
     * Create a Cartesian grid centered on origin, made of lines of specified color.
     *
     * @param color Color to apply to the grid.
     */
    public FloorGrid(final Color2 color) {
        // The byte argument only selects the private line-grid constructor and is not read there.
        this(color, (byte) 0);
    }

    private FloorGrid(final Color2 color, byte toto) {
        final Lines3D lineRenderer = (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
        add(lineRenderer);
        lineRenderer.setColor(color);
        lineRenderer.setWidth(5f);

        final Vector32 start = new Vector32();
        final Vector32 end = new Vector32();
        float pos;

        // i from 0 to 40 gives positions -10000 to 10000 in steps of 500, each a line along X at
        // that z. Index 20, position 0, is skipped because the green axis draws that line.
        for (int i = 0; i < 41; ++i) {
            if (i == 20) continue;
            pos = i * 500f - 10000;
            start.setXYZ(-10000, 0, pos);
            end.setXYZ(10000, 0, pos);
            lineRenderer.addLine(start, end);
        }
        // Same positions as above, drawn as lines along Z at each x, again leaving the zero line
        // to the axis renderer.
        for (int i = 0; i < 41; ++i) {
            if (i == 20) continue;
            pos = i * 500f - 10000;
            start.setXYZ(pos, 0, 10000);
            end.setXYZ(pos, 0, -10000);
            lineRenderer.addLine(start, end);
        }
        lineRenderer.build();

        final Lines3D buildAxis = (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
        add(buildAxis);
        buildAxis.setColor(GREEN_COLOR);
        buildAxis.setWidth(5f);

        start.setXYZ(-10000, 0, 0);
        end.setXYZ(10000, 0, 0);
        buildAxis.addLine(start.copy(), end.copy());
        start.setXYZ(0, 0, 10000);
        end.setXYZ(0, 0, -10000);
        buildAxis.addLine(start.copy(), end.copy());
        buildAxis.build();

        setPhysicalSupport(false);
        setPhysicMode(PhysicsType.NO_PHYSIC);
        setSelectable(false);
    }

    /**
     * Apply transformation to that grid.
     *
     * @param shininess New specular exponent.
     * @param offset New desired position.
     * @param orientation New wall/floor state.
     */
    public final void updateGrid(final float shininess, final Vector32 offset, final Model3D.Orientation orientation) {
        // Only quad grids react. For a floor, the quad is now placed at y 0 rather than the
        // constructor's -0.5, and a wall always ends up unlit. For an unknown orientation the
        // position, lit flag and shininess are still applied while the normal is kept.
        if (gridRenderer != null) {
            boolean lit = false;
            switch (orientation) {
                case floor:
                case floor_and_wall:
                    lit = offset.y < -1f;
                    offset.y = 0f;
                    break;
                case wall:
                    offset.z += 1f;
                    break;
                default:
                    EnginePlugInManager.getDefault().log("[FloorGrid] : Erreur orientation non reconnue");
                    break;
            }

            gridRenderer.position.setFrom(offset);
            gridRenderer.lit = lit;
            gridRenderer.shininess = shininess;
            switch (orientation) {
                case floor:
                case floor_and_wall:
                    gridRenderer.quad.normal.setFrom(Vector32.UNIT_Y);
                    break;
                case wall:
                    gridRenderer.quad.normal.setFrom(Vector32.UNIT_Z);
                    break;
                default:
                    EnginePlugInManager.getDefault().log("[Quad3D] : Erreur orientation non reconnue");
            }
            // The shader receives the lit flag, the caller's offset vector itself as the center,
            // and the shininess as the halo size.
            if (gridRenderer.upright) {
                gridRenderer.shaderSettings.below = lit;
                gridRenderer.shaderSettings.center = offset;
                gridRenderer.shaderSettings.haloSize = gridRenderer.shininess;
            }
        }
    }
}
