/*
 * Loads a Session2 from a JSON material file through JsonTextureLoader, doing its parsing while
 * the asset manager asks for dependencies. getDependencies stores the parsed spec in the cache
 * under the file name and returns one Surface descriptor per texture path; after those load,
 * loadSync takes the spec back out and builds the session with textures looked up in the manager.
 * The finalizer also clears the alpha-mode table held statically on MaterialParser.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.JsonTextureLoader;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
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

public final class JsonDependencyLoader extends CachedDependencyLoader<BaseTextureData<Session2>, String> {
    /**
     * One instance shared by every parameterless load in every JsonDependencyLoader; its fileName
     * is overwritten with the file's folder before each such use.
     */
    private static final BaseTextureData<Session2> emptyParams;

    static {
        emptyParams = new BaseTextureData("");
    }

    public JsonDependencyLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver, new JsonTextureLoader(reader, new ModelLoader()));
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameters<Session2, BaseTextureData<Session2>> parameters) {
        return collectDependencies(fileName, file, (LoaderParameters) parameters);
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, BaseTextureData<Session2>> parameters) {
    }

    @Override
    protected final void finalize() throws Throwable {
        // Clears MaterialParser's static alphaModes when this loader is finalized, then runs the
        // inherited finalizer.
        MaterialParser.alphaModes.clear();
        super.finalize();
    }

    @Override
    public final Session2 loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, BaseTextureData<Session2>> parameters) {
        return takeFromCache(manager, fileName);
    }

    private Array<AssetDescriptor> collectDependencies(String fileName, FileHandle file, LoaderParameters<Session2, BaseTextureData<Session2>> loaderParams) {
        Array<AssetDescriptor> dependencies = new Array();
        BaseTextureData<Session2> data = null;
        MaterialGroupSpec ms;
        if (loaderParams == null) {
            // Set to the parent folder, e.g. "models/ship" for "models/ship/ship.json", before the
            // shared object goes to the parser.
            emptyParams.fileName = file.parent().path();
            ms = this.builder.load(fileName, file.readString(), emptyParams);
        } else {
            // data stays null in the other branch, and that later decides whether textures get
            // parameters.
            data = (BaseTextureData) loaderParams.data;
            ms = this.builder.load(fileName, file.readString(), (BaseTextureData) data);
        }

        if (ms == null) {
            return dependencies;
        }
        SimpleEntry<String, MaterialGroupSpec> material = new SimpleEntry(fileName, ms);
        // Locked because getDependencies and loadSync may run on different threads.
        synchronized (this.cache) {
            this.cache.add(material);
        }

        // Without caller parameters textures get null parameters, so TextureDataLoader derives
        // mipmap and format from each texture file.
        LoaderParameters<Surface, TextureParameters> parameters = data == null ? null : new LoaderParameters(data.parameters);
        for (Material2 m : ms.materials) {
            if (m.textures != null) {
                InnerArrayIterator it2 = m.textures.newIterator();
                while (it2.hasNext()) {
                    dependencies.add(new AssetDescriptor(((Attribute2) it2.next()).path, Surface.class, parameters));
                }
            }
        }
        return dependencies;
    }

    private Session2 takeFromCache(AssetManager manager, String fileName) {
        MaterialGroupSpec materialGroupSpec = null;
        // Removes every entry for this name; with duplicates the last one found wins, and null is
        // returned when none was cached.
        synchronized (this.cache) {
            InnerArrayIterator it = this.cache.newIterator();
            while (it.hasNext()) {
                SimpleEntry<String, MaterialGroupSpec> entry = (SimpleEntry) it.next();
                if (entry.getKey().equals(fileName)) {
                    materialGroupSpec = entry.getValue();
                    it.remove();
                }
            }
        }

        return materialGroupSpec == null ? null : this.builder.createTexture(materialGroupSpec, new AssetManagerTextureProvider(manager));
    }
}
