/*
 * Extrudes one or two faces of a panel into a SimpleObj. The primary outline is always extruded
 * over the given width with the BOTTOM plane side. When a second outline is given, it is first
 * moved along Y by the depth plus releasedAt and extruded with the TOP side. The object is then
 * offset by half its width and minus half its depth, and its materials are backed up.
 * replaceMaterial overwrites every material of every representation and backs up again, so the
 * replacement becomes the stored state.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.cache.outline.Outline;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.extrusion.ExtrusionBuilder;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.ExtrudedProfile3D;

/**
 * An extruded door panel.
 */
public final class DoorPanel extends SimpleObj implements Shadable {
    /** Door geometry. */
    private final float width, depth;

    /** Passed to the extrusion; always false. */
    private final boolean reversed;

    /** Extrusion helper, using the ambient occlusion texture. */
    private final ExtrusionBuilder texture;

    /**
     * Outline of this door.
     */
    private final InnerArray<Vector32> anchorPrimary;

    /** Second outline, moved along Y by the depth of this panel. */
    private InnerArray<Vector32> anchorSecondary;

    /** Applied material. */
    private final Material material;

    public DoorPanel(
            final float width, final float depth, final InnerArray<Vector32> points, final InnerArray<Vector32> inner, final Material material, final Vector32 releasedAt) {
        this.width = width;
        this.depth = depth;
        reversed = false;
        // A null releasedAt becomes a zero vector, so the second outline then moves by the depth
        // alone.
        final Vector32 to = releasedAt != null ? releasedAt : new Vector32();

        this.texture = new ExtrusionBuilder(new Texture("3d/profiles/materials/ao_uv.jpg"));
        this.anchorPrimary = points;

        // Example: depth 400 and releasedAt (0, 0, 10) move the second outline by (0, 400, 10);
        // with no second outline only one face is built.
        if (inner != null) this.anchorSecondary = Outline.rotateAndTranslate(inner, new Quaternion2(), Vector32.UNIT_Y.copy().scaleInPlace(this.depth).add(to));
        this.material = material;

        final ExtrudedProfile3D topFace = (ExtrudedProfile3D) RenderSettings.createSceneEntry(ExtrudedProfile3D.typeId);
        topFace.extrude(this.texture, this.anchorPrimary, width, ExtrusionBuilder.PlaneSide.BOTTOM, this.material, this.reversed);

        add(topFace);

        if (this.anchorSecondary != null) {
            final ExtrudedProfile3D bottomFace =
                    (ExtrudedProfile3D) RenderSettings.createSceneEntry(ExtrudedProfile3D.typeId);
            bottomFace.extrude(this.texture, this.anchorSecondary, width, ExtrusionBuilder.PlaneSide.TOP, this.material, this.reversed);
            add(bottomFace);
        }

        // For width 600 and depth 400 the panel sits at (300, -200, 0).
        setPosition(width / 2f, -depth / 2f, 0, false);

        // Runs after the faces are added so the backup holds the materials they were extruded
        // with.
        backupMaterials();
    }

    /**
     * Replace the materials of every representation by the given one.
     */
    public final void replaceMaterial(final Material material) {
        // Each representation is cast to a SceneEntry wrapping a ModelInstanceWrapper, and each
        // material is cleared, set from the given one and given its id.
        for (final Object instance : modelRepresentations) {
            for (final Material mInstance : ((ModelInstanceWrapper) ((SceneRenderer.SceneEntry) instance).getRenderable()).instance.materials) {
                mInstance.clear();
                mInstance.set(material);
                mInstance.id = material.id;
            }
        }
        backupMaterials();
    }
}
