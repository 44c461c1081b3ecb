/*
 * Represents one drawable copy of a shared ModelWrapper. It owns a libGDX ModelInstance built from
 * the wrapper's model, plus a ModelPicker for bounds and ray picking and an AnimationBinder for
 * material and animation changes, which createMeasurer and createSession hand out. execute copies
 * a transform into both a local matrix and the instance. The material-group, blending and texture
 * steps work like ModelWrapper's but act on this instance's own materials.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.Array;
import com.talrerel.math.Matrix42;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.base.ForwardingSession;
import com.talrerel.cache.session.base.Measurer;
import com.talrerel.cache.session.base.Style;
import com.talrerel.osmose.visualization.gdxengine.scene.model.material.MaterialGroup;

public class ModelInstanceWrapper
    extends ForwardingSession
{
    private final Array<MaterialGroup.ScopedMaterial> materialRefs;
    private final Matrix42 transform;
    private final ModelPicker picker;
    private final AnimationBinder animator;
    public final ModelInstance instance;


    public ModelInstanceWrapper(final ModelWrapper modelRef)
    {
        this.materialRefs = new Array<MaterialGroup.ScopedMaterial>();
        this.transform = new Matrix42();
        // The shared model wrapper is kept as the forwarding delegate, and getModelWrapper and the
        // material calls cast it back.
        this.delegate = modelRef;
        instance = new ModelInstance(modelRef.model);
        // The instance has to exist first, because the picker's constructor reads its nodes to
        // build the initial bounds.
        picker = new ModelPicker(this);
        animator = new AnimationBinder(this);
        // The binder's settings object is stored as the instance's userData. It takes its dirty
        // value from the flag the model wrapper was created with.
        instance.userData = animator.getSettings();
        animator.getSettings().dirty = modelRef.flag;
        MaterialGroup.applyBlendingModesToModel(this);
    }

    public final ModelWrapper getModelWrapper()
    {
        return (ModelWrapper) delegate;
    }


    @Override
    public final void execute(final Matrix42 transform)
    {
        this.transform.set(transform);
        this.instance.transform.set(transform.values);
    }


    @Override
    public final Measurer createMeasurer()
    {
        return picker;
    }


    @Override
    public final Style createSession()
    {
        return animator;
    }


    /**
     * The class must match exactly, so a subclass of MaterialGroup returns false, as does any
     * other bundle.
     */
    @Override
    public final boolean attach(final Bundle2 source)
    {
        if (source.getClass() == MaterialGroup.class)
        {
            return ((MaterialGroup)source).applyTo(this.instance.materials, (ModelWrapper)this.delegate);
        }
        return false;
    }


    /**
     * materialRefs is never cleared, so each call appends one more entry per material before
     * blending modes are applied.
     */
    @Override
    public final void flushSession()
    {
        for (final Material material : instance.materials)
        {
            materialRefs.add(new MaterialGroup.ScopedMaterial(material));
        }
        MaterialGroup.applyBlendingModes(materialRefs);
    }


    /**
     * Readiness is whatever applyTextures reports for this instance's materials and the
     * accumulated references.
     */
    @Override
    public final boolean isReady()
    {
        return MaterialGroup.applyTextures(this.instance.materials, materialRefs, (ModelWrapper)this.delegate, null );
    }

}
