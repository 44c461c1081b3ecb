package com.talrerel.assets.texture.loader;

import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.surface.SurfaceProvider;

/** Creates a bundle from a parsed group spec.
 *
 * @param <T> Bundle type. */
public interface TypedTextureCreator<T extends Bundle2> {

    /** Creates a bundle from a group spec.
     *
     * @param group Group spec.
     * @return The created bundle. */
    T createTexture(MaterialGroupSpec group, SurfaceProvider sprovider);

}
