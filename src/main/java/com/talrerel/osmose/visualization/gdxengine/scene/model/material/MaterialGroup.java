/*
 * Replaces the attributes of a model's materials with those of matching scoped materials, then
 * applies blending modes looked up by material id. applyTo first runs applyTextures. For each
 * target material that passes the group's id filter, it copies over every matching scoped
 * material, rescales the texture attributes to the material size known to the loading session, and
 * restores a few attributes kept from the target. It then runs applyBlendingModesTo, so blending
 * taken from MaterialParser.alphaModes overrides any copied BlendingAttribute. The group also acts
 * as a Bundle2 whose entries are its material-id filter.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.material;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.c.a.g.b.materialparser.BlendingConfig;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.scene.attribute.AlphaMaskAttribute;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;

import java.util.Map;

public class MaterialGroup implements Disposable, Bundle2 {
    /**
     * Disposed together with the group in dispose.
     */
    private final Array<Disposable> disposables = new Array<>();
    public final Array<ScopedMaterial> materials = new Array<>();
    /**
     * Material ids the group applies to. An empty list lets applyTextures touch every material.
     * listEntries, load and setName read or extend this same list.
     */
    private final InnerArray<String> materialIds = new InnerArray<>();
    private final String name;

    public MaterialGroup(String name) {
        this.name = name;
    }

    /**
     * A material carrying the list of material ids it may be applied to; an empty list matches any
     * material id.
     */
    public static final class ScopedMaterial extends Material {
        public InnerArray<String> materialIds;

        /**
         * Copies the source material and limits the scope to the source's own id. Each texture
         * attribute is then swapped for a ShininessTextureAttribute wrapping it, so applyTextures
         * can later cast it.
         */
        public ScopedMaterial(Material material) {
            super(material);
            materialIds = new InnerArray<>(1);
            materialIds.add(material.id);
            // wrap textures
            Array<Attribute> texture_atts = new Array<>();
            material.get(texture_atts,
                    TextureAttribute.Diffuse | TextureAttribute.Specular | TextureAttribute.Bump |
                            TextureAttribute.Normal | TextureAttribute.Ambient | TextureAttribute.Emissive |
                            TextureAttribute.Reflection
            );
            for (Attribute att : texture_atts) {
                // removeValue with identity false matches by equals, so the entry equal to the
                // source's attribute is taken out before its wrapper is added.
                attributes.removeValue(att, false);
                ShininessTextureAttribute wrapped = new ShininessTextureAttribute((TextureAttribute) att);
                attributes.add(wrapped);
            }
        }

        /**
         * Leaves materialIds null, so the caller must assign a list before applyTextures reads it.
         */
        public ScopedMaterial() {
            super();
        }
    }

    /**
     * Texture copying runs before blending so that the blending modes override any
     * BlendingAttribute copied or restored in the first step. The result only reports whether the
     * texture step altered a material.
     */
    public final boolean applyTo(Iterable<Material> materials, Session2 surfaces) {
        boolean result = applyTextures(materials, this.materials, surfaces, materialIds);
        applyBlendingModesTo(materials);
        return result;
    }

    /**
     * Each scoped material whose id list is empty or contains the target's id is applied in turn.
     * Each pass clears the material first, so the last matching scoped material wins. The session
     * must be a ModelWrapper, since it is cast to read materialData. Texture attributes of the
     * scoped materials must be ShininessTextureAttribute instances. Returns true if at least one
     * pair matched.
     */
    public static boolean applyTextures(Iterable<Material> materials, Array<ScopedMaterial> scopedMaterials, Session2 weaverLoadingSession, InnerArray<String> materialVariationIds) {
        boolean altered = false;
        for (Material material : materials) {
            String materialId = material.id;
            // A null or empty filter admits every material; otherwise only listed ids are
            // processed.
            if (materialVariationIds != null && !materialVariationIds.isEmpty() && !materialVariationIds.contains(materialId)) continue;
            // The shadow material is never overwritten.
            if (materialId.equals("Material__Shadow")) continue;
            for (ScopedMaterial scopedMaterial : scopedMaterials) {
                InnerArray<String> variationIds = scopedMaterial.materialIds;
                if (!variationIds.isEmpty() && !variationIds.contains(materialId)) continue;
                // SAVE usual attributes
                Array<Attribute> untouchables_attributes = new Array<>();
                // The ambient texture is always kept; with an alpha mask, the mask and the
                // blending are kept too. When a second scoped material matches, these values come
                // from what the previous pass left.
                if (material.has(AlphaMaskAttribute.TYPE)) {
                    material.get(untouchables_attributes, AlphaMaskAttribute.TYPE | TextureAttribute.Ambient | BlendingAttribute.Type);
                } else {
                    material.get(untouchables_attributes, TextureAttribute.Ambient);
                }
                // Override
                material.clear();
                for (Attribute attribute : scopedMaterial) {
                    material.set(attribute);
                }
                // copy the textures, rescaled to the material size when it is known
                Array<Attribute> textureAtts = new Array<>();
                scopedMaterial.get(textureAtts, TextureAttribute.Diffuse | TextureAttribute.Specular | TextureAttribute.Bump |
                        TextureAttribute.Normal | TextureAttribute.Ambient | TextureAttribute.Emissive |
                        TextureAttribute.Reflection);
                // A null size means the textures are set without rescaling.
                Vector22 materialSize = ((ModelWrapper) weaverLoadingSession).materialData.get(materialId);
                for (Attribute att : textureAtts) {
                    ShininessTextureAttribute shininessTextureAttribute;
                    // Without a size, the scoped material's own attribute instance is shared into
                    // the target.
                    if (materialSize == null) shininessTextureAttribute = (ShininessTextureAttribute) att;
                    else {
                        // A fresh copy keeps the per-material scale off the attribute shared by
                        // the scoped material. Channel, width and height are assigned explicitly
                        // after the copy constructor.
                        shininessTextureAttribute = new ShininessTextureAttribute((ShininessTextureAttribute) att);
                        shininessTextureAttribute.channel = ((ShininessTextureAttribute) att).channel;
                        shininessTextureAttribute.width = ((ShininessTextureAttribute) att).width;
                        shininessTextureAttribute.height = ((ShininessTextureAttribute) att).height;
                        // A zero channel or a non-positive width or height would make the divisor
                        // zero or non-positive, so in that case the scale stays as the copy has
                        // it.
                        if (shininessTextureAttribute.channel != 0 && shininessTextureAttribute.width > 0 && shininessTextureAttribute.height > 0) {
                            // Example: materialSize.x 100, width 200 and channel 2 give a divisor
                            // of 200 * 25.4 / 2 = 2540, so scaleU is about 0.039. scaleV uses y
                            // and height the same way.
                            shininessTextureAttribute.scaleU = materialSize.x / (shininessTextureAttribute.width * 25.4F / shininessTextureAttribute.channel);
                            shininessTextureAttribute.scaleV = materialSize.y / (shininessTextureAttribute.height * 25.4F / shininessTextureAttribute.channel);
                        }
                    }
                    material.set(shininessTextureAttribute);
                }
                // RESTORE usual attributes
                for (Attribute attribute : untouchables_attributes) {
                    material.set(attribute);
                }
                altered = true;
            }
        }
        return altered;
    }

    public static void applyBlendingModesToModel(ModelInstanceWrapper wrapper) {
        applyBlendingModesTo(wrapper.instance.materials);
    }

    public static void applyBlendingModes(Array<ScopedMaterial> materials) {
        applyBlendingModesTo(materials);
    }

    /**
     * Modes come from the static MaterialParser.alphaModes, keyed by material id. A null or empty
     * map leaves every material as it is.
     */
    private static void applyBlendingModesTo(Iterable<? extends Material> materials) {
        Map<String, MaterialParser.AlphaMode> blendingModes = MaterialParser.alphaModes;
        if (blendingModes == null || blendingModes.isEmpty()) return;
        for (Material material : materials) {
            MaterialParser.AlphaMode mode = blendingModes.get(material.id);
            if (mode == null) continue;
            // Depth testing is turned off for any material that has a mode, including modes with
            // no case below.
            material.set(new DepthTestAttribute(false));
            switch (mode) {
                case ALPHA_MODE_ADD:
                    // Additive: source and destination colors are summed.
                    material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE, 1f));
                    break;
                case ALPHA_MODE_MULT:
                    // Multiplicative: the source factor is zero, so the result is the destination
                    // color times the source color.
                    material.set(new BlendingAttribute(GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1f));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final InnerArray<String> listEntries() {
        return materialIds;
    }

    @Override
    public final void load(String[] load, int offset) {
        // Passes load and offset on to materialIds.addArrayPrefix.
        materialIds.addArrayPrefix(load, offset);
    }

    @Override
    public final void setName(String name) {
        // Appends the given string to the id filter; the name field set in the constructor stays
        // unchanged.
        materialIds.add(name);
    }

    @Override
    public void dispose() {
        // Disposes the registered disposables only; the materials and their textures are not
        // disposed here.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
