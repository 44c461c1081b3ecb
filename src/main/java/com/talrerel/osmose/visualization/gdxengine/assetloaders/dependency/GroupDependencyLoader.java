/*
 * Loads a Session2 whose textures are loaded first as separate Surface assets. getDependencies
 * parses the file text with SourceTextureLoader, stores the resulting spec in the cache under the
 * file name and lists one Surface per texture path; the asset manager loads those, then calls
 * loadSync, which removes the spec and builds the session with a provider that looks textures up
 * in the manager. loadAsync has nothing to do.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talrerel.assets.texture.data.ParsedTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.SourceTextureLoader;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.Surface;
import com.talrerel.util.collections.InnerArray.InnerArrayIterator;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.LoaderParameters;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelLoader;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider.AssetManagerTextureProvider;

import java.util.AbstractMap.SimpleEntry;

public final class GroupDependencyLoader extends CachedDependencyLoader<ParsedTextureData, String> {
    public GroupDependencyLoader(FileHandleResolver resolver) {
        super(resolver, new SourceTextureLoader(new ModelLoader()));
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameters<Session2, ParsedTextureData> parameters) {
        return collectDependencies(fileName, file, (LoaderParameters) parameters);
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, ParsedTextureData> parameters) {
    }

    @Override
    public final Session2 loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, ParsedTextureData> parameters) {
        // Returns null when getDependencies cached nothing for this name, e.g. when parsing
        // returned null.
        return takeFromCache(manager, fileName);
    }

    private Session2 takeFromCache(AssetManager manager, String fileName) {
        MaterialGroupSpec materialGroupSpec = null;
        // Locked because getDependencies and loadSync can run on different threads and both touch
        // the list.
        synchronized (this.cache) {
            InnerArrayIterator it = this.cache.newIterator();
            while (it.hasNext()) {
                SimpleEntry<String, MaterialGroupSpec> entry = (SimpleEntry) it.next();
                // The loop keeps going after a match, removing every entry for this name; with
                // duplicates, the last one found is used.
                if (entry.getKey().equals(fileName)) {
                    materialGroupSpec = entry.getValue();
                    it.remove();
                }
            }
        }

        return materialGroupSpec == null ? null : this.builder.createTexture(materialGroupSpec, new AssetManagerTextureProvider(manager));
    }

    private Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file, LoaderParameters<Session2, ParsedTextureData> loaderParams) {
        ParsedTextureData p;
        LoaderParameters<Surface, TextureParameters> parameters;
        Array<AssetDescriptor> dependencies = new Array();
        if (loaderParams != null) {
            p = loaderParams.data;
        } else {
            // Without caller parameters a fresh ParsedTextureData is used, and its parameters
            // still go to the texture loads below.
            p = new ParsedTextureData();
        }

        MaterialGroupSpec groupSpec = this.builder.load(fileName, file.readString(), p);
        if (groupSpec == null) {
            return dependencies;
        }
        SimpleEntry<String, MaterialGroupSpec> entry = new SimpleEntry(fileName, groupSpec);
        // Caching before returning means the spec is ready when loadSync runs, which comes only
        // after the dependencies below have loaded.
        synchronized (this.cache) {
            this.cache.add(entry);
        }

        // p is null only when the caller passed parameters whose data is null; then textures load
        // with null parameters and TextureDataLoader derives its own defaults.
        if (p == null) {
            parameters = null;
        } else {
            parameters = new LoaderParameters(p.parameters);
        }

        for (Material2 m : groupSpec.materials) {
            if (m.textures != null) {
                InnerArrayIterator it2 = m.textures.newIterator();
                while (it2.hasNext()) {
                    // Every texture descriptor shares the same parameters object.
                    dependencies.add(new AssetDescriptor(((Attribute2) it2.next()).path, Surface.class, parameters));
                }
            }
        }
        return dependencies;
    }
}
