/*
 * Loads a Session2 from a binary model through BinaryTextureLoader, parsing during the asset
 * manager's dependency step. The input is either a stream carried in the caller's ByteTextureData
 * or, without parameters, a stream opened on the file; the parsed spec waits in the cache under
 * the file name while the listed Surface dependencies load, and loadSync removes it and builds the
 * session from textures held by the manager.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talrerel.assets.texture.data.ByteTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.BinaryTextureLoader;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.Surface;
import com.talrerel.util.collections.InnerArray.InnerArrayIterator;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.LoaderParameters;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelLoader;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider.AssetManagerTextureProvider;

import java.io.InputStream;
import java.util.AbstractMap.SimpleEntry;

public final class MeshDependencyLoader extends CachedDependencyLoader<ByteTextureData, InputStream> {
    /**
     * Shared by all parameterless loads; fileName is rewritten to the file's folder before each
     * use.
     */
    private static final ByteTextureData emptyParams;

    static {
        emptyParams = new ByteTextureData("");
    }

    public MeshDependencyLoader(FileHandleResolver resolver) {
        super(resolver, new BinaryTextureLoader(new ModelLoader()));
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameters<Session2, ByteTextureData> parameters) {
        return collectDependencies(fileName, file, (LoaderParameters) parameters);
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, ByteTextureData> parameters) {
    }

    @Override
    public final Session2 loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, ByteTextureData> parameters) {
        return takeFromCache(manager, fileName);
    }

    private Session2 takeFromCache(AssetManager manager, String fileName) {
        MaterialGroupSpec materialGroupSpec = null;
        synchronized (this.cache) {
            InnerArrayIterator it = this.cache.newIterator();
            while (it.hasNext()) {
                SimpleEntry entry = (SimpleEntry) it.next();
                // Every matching entry is removed; with duplicates the last match's spec is built.
                if (((String) entry.getKey()).equals(fileName)) {
                    materialGroupSpec = (MaterialGroupSpec) entry.getValue();
                    it.remove();
                }
            }
        }

        // Null when nothing was cached for this name.
        return materialGroupSpec == null ? null : this.builder.createTexture(materialGroupSpec, new AssetManagerTextureProvider(manager));
    }

    private Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file, LoaderParameters<Session2, ByteTextureData> loaderParams) {
        ByteTextureData textureData;
        MaterialGroupSpec groupSpec;
        Array<AssetDescriptor> dependencies = new Array();
        if (loaderParams != null) {
            textureData = loaderParams.data;
            // A folder the caller already set is kept; only a missing one is filled from the
            // file's parent.
            if (textureData.fileName == null) {
                textureData.fileName = file.parent().path();
            }

            // Reads from the caller's stream, not the file, so here the file handle serves only
            // for its folder.
            groupSpec = this.builder.load(fileName, textureData.data, textureData);
        } else {
            textureData = null;
            emptyParams.fileName = file.parent().path();
            // file.read() opens a fresh stream on the file for the binary loader.
            groupSpec = this.builder.load(fileName, file.read(), emptyParams);
        }

        if (groupSpec == null) {
            return dependencies;
        }
        SimpleEntry material = new SimpleEntry(fileName, groupSpec);
        // Locked since loadSync can take entries on another thread while this adds one.
        synchronized (this.cache) {
            this.cache.add(material);
        }

        // Textures get parameters only when the caller supplied ByteTextureData; otherwise null
        // lets TextureDataLoader fall back to defaults from each file.
        LoaderParameters<Surface, TextureParameters> parameters = textureData == null ? null : new LoaderParameters(textureData.parameters);
        for (Material2 m : groupSpec.materials) {
            if (m.textures != null) {
                InnerArrayIterator it2 = m.textures.newIterator();
                while (it2.hasNext()) {
                    dependencies.add(new AssetDescriptor(((Attribute2) it2.next()).path, Surface.class, parameters));
                }
            }
        }
        return dependencies;
    }
}
