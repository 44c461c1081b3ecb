package com.talrerel.assets.texture.loader;

import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.SurfaceProvider;

/** Creates a session from a parsed group spec.
 *
 * @param <T> Session type. */
public interface TextureCreator<T extends Session2> {
    /** Creates a session from a group spec.
     *
     * @param group Group spec.
     * @return A {@link Session2} instance. */
    Session2 createTexture(final MaterialGroupSpec group, SurfaceProvider surfaceProvider);
}
