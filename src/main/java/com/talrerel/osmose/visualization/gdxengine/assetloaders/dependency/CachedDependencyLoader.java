/*
 * Base for loaders that parse a material-group spec while the asset manager gathers dependencies,
 * hold it in a list keyed by file name, and build the Session2 from it in loadSync; subclasses
 * supply the builder that parses and builds.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency;

import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.assets.texture.loader.TextureLoader;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.LoaderParameters;

import java.util.AbstractMap.SimpleEntry;

public abstract class CachedDependencyLoader<P extends TextureData2<Session2>, DataInput> extends AsynchronousAssetLoader<Session2, LoaderParameters<Session2, P>> {
    // Specs parsed in getDependencies, kept by file name until loadSync picks them up.
    protected final InnerArray<SimpleEntry<String, MaterialGroupSpec>> cache = new InnerArray();
    public TextureLoader<P, DataInput> builder;

    /**
     * Package-private, so only loaders in this package can extend it.
     */
    CachedDependencyLoader(FileHandleResolver resolver, TextureLoader<P, DataInput> builder) {
        super(resolver);
        this.builder = builder;
    }
}
