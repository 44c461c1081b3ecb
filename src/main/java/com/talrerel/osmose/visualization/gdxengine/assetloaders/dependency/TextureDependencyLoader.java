/*
 * Loads a Session2 with VersionedJsonTextureLoader, taking the source text from the CubemapData
 * name field instead of reading the file. getDependencies parses that text, caches the spec under
 * the file name, and gives each texture its own TextureParameters: embedded textures carry a
 * stream slice and sampling settings, the default reflection image gets mipmapping and a
 * platform-specific path, others get fresh defaults. After the Surfaces load, loadSync removes the
 * spec and builds the session from textures in the manager.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.VersionedJsonTextureLoader;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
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

public final class TextureDependencyLoader extends CachedDependencyLoader<CubemapData, String> {

    public TextureDependencyLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver, new VersionedJsonTextureLoader(reader, new ModelLoader()));
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, LoaderParameters<Session2, CubemapData> parameters) {
        // The file handle is not passed on: the text to parse comes from the parameters.
        return collectDependencies(fileName, (LoaderParameters) parameters);
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, CubemapData> parameters) {
    }

    @Override
    public final Session2 loadSync(AssetManager manager, String fileName, FileHandle file, LoaderParameters<Session2, CubemapData> parameters) {
        return takeFromCache(manager, fileName);
    }

    private Array<AssetDescriptor> collectDependencies(String fileName, LoaderParameters<Session2, CubemapData> loaderParams) {
        AmbientAttribute ambientAttribute;
        TextureParameters param;
        CubemapData cubemap;
        Array<AssetDescriptor> dependencies = new Array();
        if (loaderParams == null) {
            // Without caller parameters a fresh CubemapData supplies both the text to parse and
            // the load settings.
            cubemap = new CubemapData();
        } else {
            cubemap = loaderParams.data;
        }

        MaterialGroupSpec groupSpec = this.builder.load(fileName, cubemap.name, cubemap);
        // A null spec ends the load with no dependencies and nothing cached, so loadSync returns
        // null.
        if (groupSpec == null) {
            return dependencies;
        }
        SimpleEntry<String, MaterialGroupSpec> material = new SimpleEntry(fileName, groupSpec);
        synchronized (this.cache) {
            // Locked because loadSync may remove entries on another thread.
            this.cache.add(material);
        }

        for (Material2 m : groupSpec.materials) {
            if (m.textures != null) {
                InnerArrayIterator it2 = m.textures.newIterator();
                while (it2.hasNext()) {
                    Attribute2 attribute = (Attribute2) it2.next();
                    // Exact class match: subclasses of AmbientAttribute fall through to the
                    // branches below.
                    if (attribute.getClass() == AmbientAttribute.class) {
                        // Texture embedded in the model file: pass its location and sampling settings on.
                        param = new TextureParameters();
                        ambientAttribute = (AmbientAttribute) attribute;
                        param.magFilter = ambientAttribute.magFilter;
                        param.minFilter = ambientAttribute.minFilter;
                        param.wrapS = ambientAttribute.uWrap;
                        param.wrapT = ambientAttribute.vWrap;
                        // width and height carry the byte offset and length in the stream, which
                        // TextureDataLoader uses as skip and read counts; compressed below sends
                        // the load down that byte-range branch.
                        param.width = ambientAttribute.offset;
                        param.height = ambientAttribute.length;
                        param.data = ambientAttribute.data;
                        param.format = ambientAttribute.format;
                        param.compressed = true;
                        dependencies.add(new AssetDescriptor(attribute.path, Surface.class, new LoaderParameters(param)));
                    } else if ("defaultReflection.jpg".equals(attribute.path)) {
                        param = new TextureParameters();
                        // mipmap set to true routes TextureDataLoader to its link branch whatever
                        // the file type.
                        param.mipmap = true;
                        // Desktop keeps the path as listed; other platforms load the image from
                        // 3d/textures instead.
                        String reflPath = Gdx.app.getType() == Application.ApplicationType.Desktop ? attribute.path : "3d/textures/defaultReflection.jpg";
                        dependencies.add(new AssetDescriptor(reflPath, Surface.class, new LoaderParameters(param)));
                    } else {
                        // Non-null default parameters mean TextureDataLoader uses them as given
                        // rather than deriving mipmap and format from the file.
                        dependencies.add(new AssetDescriptor(attribute.path, Surface.class, new LoaderParameters(new TextureParameters())));
                    }
                }
            }
        }
        return dependencies;
    }

    private Session2 takeFromCache(AssetManager manager, String fileName) {
        MaterialGroupSpec materialGroupSpec = null;
        // Every entry for this name is removed; with duplicates the last one wins, and null comes
        // back if none was cached.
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
