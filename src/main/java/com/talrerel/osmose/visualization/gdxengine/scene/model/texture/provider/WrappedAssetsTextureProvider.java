/*
 * Looks up surfaces by name through an AssetCache, requesting the Surface type.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider;

import com.talrerel.cache.AssetCache;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.SurfaceProvider;

public final class WrappedAssetsTextureProvider implements SurfaceProvider {
    public final AssetCache assets;

    public WrappedAssetsTextureProvider(AssetCache assets) {
        this.assets = assets;
    }

    @Override
    public final Surface surfaceFor(String name) {
        return assets.getTyped(name, Surface.class);
    }
}
