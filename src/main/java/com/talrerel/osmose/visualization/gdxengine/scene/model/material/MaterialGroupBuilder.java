package com.talrerel.osmose.visualization.gdxengine.scene.model.material;

import com.talrerel.assets.texture.loader.TypedTextureCreator;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.MaterialApplier;

public final class MaterialGroupBuilder implements TypedTextureCreator<Bundle2> {
    /**
     * A non-null id list is shared by reference, not copied; without one the scoped material gets
     * an empty list, which matches every material id.
     */
    private static MaterialGroup.ScopedMaterial createScopedMaterial(Material2 materialConfiguration,
                                                                     SurfaceProvider facade,
                                                                     int id) {
        MaterialGroup.ScopedMaterial result = new MaterialGroup.ScopedMaterial();
        if (materialConfiguration.names != null) {
            result.materialIds = materialConfiguration.names;
        } else {
            result.materialIds = new InnerArray<>(1);
        }
        MaterialApplier.applyMaterial(materialConfiguration, facade, result, id);
        return result;
    }

    @Override
    public final Bundle2 createTexture(
            MaterialGroupSpec material,
            SurfaceProvider facade
    ) {
        MaterialGroup result = new MaterialGroup(material.name);
        // Every scoped material in the group is shaded for the definition's format version.
        final int id = material.getVersion();
        for (Material2 materialConfiguration : material.materials) {
            MaterialGroup.ScopedMaterial scopedMaterial = createScopedMaterial(materialConfiguration, facade, id);
            result.materials.add(scopedMaterial);
        }
        return result;
    }
}
