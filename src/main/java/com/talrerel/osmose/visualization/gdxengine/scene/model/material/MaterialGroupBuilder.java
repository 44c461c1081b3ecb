package com.talrerel.osmose.visualization.gdxengine.scene.model.material;

import com.talrerel.core.common.assets.material.MaterialVariationFactory;
import com.talrerel.core.common.assets.material.config.MaterialConfiguration;
import com.talrerel.core.common.assets.material.config.MaterialDefinition;
import com.talrerel.core.common.cache.material.MaterialVariation;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.MaterialApplier;

public final class MaterialGroupBuilder implements MaterialVariationFactory {
    /**
     * A non-null id list is shared by reference, not copied.
     */
    private static MaterialGroup.ScopedMaterial createScopedMaterial(MaterialConfiguration materialConfiguration,
                                                                     SurfaceProvider facade,
                                                                     int id) {
        MaterialGroup.ScopedMaterial result = new MaterialGroup.ScopedMaterial();
        if (materialConfiguration.materialIds != null) {
            result.materialIds = materialConfiguration.materialIds;
        } else {
            result.materialIds = new InnerArray<>(1);
            result.materialIds.add(materialConfiguration.materialIds.get(0));
        }
        MaterialApplier.applyMaterial(materialConfiguration, facade, result, id);
        return result;
    }

    @Override
    public final MaterialVariation build(
            MaterialDefinition material,
            SurfaceProvider facade
    ) {
        MaterialGroup result = new MaterialGroup(material.name);
        // Every scoped material in the group gets the same id, taken from the definition count.
        final int id = material.count();
        for (MaterialConfiguration materialConfiguration : material.materials) {
            MaterialGroup.ScopedMaterial scopedMaterial = createScopedMaterial(materialConfiguration, facade, id);
            result.materials.add(scopedMaterial);
        }
        return result;
    }
}
