package com.talrerel.assets.texture.loader;

import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.SurfaceProvider;

/** Base texture loader class.
 *
 * @param <P> Parameter type.
 * @param <DataInput> Raw input type. */
public abstract class TextureLoader<P extends TextureData2<Session2>, DataInput> {
    /**
     * Raw type, so the session type parameter of the creator is not checked against this loader.
     */
    protected TextureCreator creator;

    /** Creates a new TextureLoader with the specified {@link TextureCreator}. */
    public TextureLoader(final TextureCreator creator) {
        this.creator = creator;
    }

    /** Parses the specified {@code dataInput} into a group spec.
     *
     * @return The parsed group spec, or null if nothing could be read. */
    public abstract MaterialGroupSpec load(String name, DataInput dataInput, P params);

    /**
     * Parse then create: a null spec from the parse step short-circuits to null and the creator is
     * never called.
     */
    public final Session2 load(final String name,
                               final DataInput dataInput,
                               final SurfaceProvider sprovider,
                               final P params) {
        final MaterialGroupSpec group = this.load(name, dataInput, params);
        if (group == null) return null;
        return this.createTexture(group, sprovider);
    }

    public final Session2 createTexture(final MaterialGroupSpec group, final SurfaceProvider sprovider) {
        return this.creator.createTexture(group, sprovider);
    }
}
