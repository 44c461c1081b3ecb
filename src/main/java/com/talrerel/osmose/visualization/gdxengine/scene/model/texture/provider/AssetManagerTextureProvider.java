/*
 * Looks up surfaces by name as Surface assets in a libGDX AssetManager.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider;

import com.badlogic.gdx.assets.AssetManager;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.SurfaceProvider;

public final class AssetManagerTextureProvider implements SurfaceProvider {
    public final AssetManager assetManager;

    public AssetManagerTextureProvider(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @Override
    public final Surface surfaceFor(String name) {
        // The asset must already be loaded, because AssetManager.get throws otherwise.
        return assetManager.get(name, Surface.class);
    }
}
