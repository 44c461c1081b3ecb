/*
 * Wraps one libGDX Model that any number of instances share. The constructor records a box for
 * each mesh, keyed by the mesh's hash code. Material groups, blending and textures are applied to
 * the model's own materials, and listNames reports their ids. settings creates a new
 * ModelInstanceWrapper on every call, and each one takes this wrapper's flag. dispose clears the
 * maps and disposes the model that those instances were built from.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.bounds.BoundingBoxBuilder;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.osmose.visualization.gdxengine.scene.model.material.MaterialGroup;

import java.util.HashMap;

public final class ModelWrapper
    implements Disposable, Session2
{
    /**
     * A public map that this class never fills; dispose clears it.
     */
    public final HashMap<String, Vector22> materialData;
    /**
     * Keyed by Mesh.hashCode(), so getBounds must be given that same value.
     */
    private final HashMap<Integer, BoundingBoxBuilder> meshBounds;
    private final Array<MaterialGroup.ScopedMaterial> materialRefs;
    private final String id;
    /**
     * Copied into the settings dirty field of every instance created from this wrapper.
     */
    final boolean flag;
    final Model model;


    /**
     * Uses false as the flag.
     */
    public ModelWrapper(final Model model, final String uuid)
    {
        this(model, uuid, false);
    }

    public ModelWrapper(final Model model, final String uuid, final boolean flag)
    {
        this.materialData = new HashMap<String, Vector22>();
        this.meshBounds = new HashMap<>();
        this.materialRefs = new Array<MaterialGroup.ScopedMaterial>();
        this.model = model;
        this.id = uuid;
        this.flag = flag;
        computeBounds();
    }


    /**
     * A mesh whose box calculation throws GdxRuntimeException is skipped, so getBounds later
     * returns null for it.
     */
    final void computeBounds()
    {
        for (final Mesh mesh : model.meshes)
        {
            try
            {
                final BoundingBox box = mesh.calculateBoundingBox();
                final BoundingBoxBuilder builder = new BoundingBoxBuilder();
                // Including the min and max corners makes the builder span exactly the same box as
                // libGDX computed.
                builder.include(box.min.x, box.min.y, box.min.z);
                builder.include(box.max.x, box.max.y, box.max.z);
                meshBounds.put(mesh.hashCode(), builder);
            }
            catch (GdxRuntimeException e)
            {
                continue;
            }
        }
    }


    /**
     * Each call creates a separate instance, and all of them share this model's meshes.
     */
    @Override
    public final ForwardingSession settings()
    {
        return new ModelInstanceWrapper(this);
    }


    /**
     * Only an object whose class is exactly MaterialGroup is applied, and it goes to the shared
     * model's materials; anything else returns false.
     */
    @Override
    public final boolean attach(final Bundle2 source)
    {
        if (source.getClass() == MaterialGroup.class)
        {
            return ((MaterialGroup)source).applyTo(model.materials, this);
        }
        return false;
    }


    /**
     * The list is not cleared, so repeated calls add another set of references before blending
     * modes are applied.
     */
    @Override
    public final void flushSession()
    {
        for (final Material material : model.materials)
        {
            materialRefs.add(new MaterialGroup.ScopedMaterial(material));
        }
        MaterialGroup.applyBlendingModes(materialRefs);
    }


    @Override
    public final boolean isReady()
    {
        return MaterialGroup.applyTextures(model.materials, materialRefs, this, null);
    }


    @Override
    public final InnerArray<String> listNames()
    {
        final InnerArray<String> materials = new InnerArray<String>();
        for (final Material material : model.materials)
        {
            materials.add(material.id);
        }
        return materials;
    }

    /**
     * Returns null for a key that is unknown or belongs to a skipped mesh.
     */
    public final BoundingBoxBuilder getBounds(final int id)
    {
        return meshBounds.get(id);
    }


    /**
     * model.dispose releases the meshes that every instance created through settings also uses.
     */
    @Override
    public final void dispose()
    {
        meshBounds.clear();
        materialData.clear();
        model.dispose();
    }
}
