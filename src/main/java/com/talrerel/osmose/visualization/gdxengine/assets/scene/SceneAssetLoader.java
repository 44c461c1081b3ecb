/*
 * Loads a Bundle2 from a material group JSON file in two stages that share the entries list.
 * getDependencies parses the file, stores the parsed spec under its file name and returns one
 * Surface descriptor per texture attribute, so the AssetManager loads those textures first.
 * loadSync later looks the spec up by the same file name, removes it and builds the Bundle2
 * against an AssetManagerTextureProvider. loadAsync does nothing, so all building happens in
 * loadSync. Access to entries is synchronized because the two stages may run on different threads.
 */
package com.talrerel.osmose.visualization.gdxengine.assets.scene;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.ObjectMap;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.surface.Surface;
import com.talrerel.assets.texture.data.CompressedTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.assets.texture.loader.TextureJsonParser;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.texture.loader.shading.ShaderAttribute;
import com.talrerel.osmose.visualization.gdxengine.scene.model.material.MaterialGroupBuilder;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider.AssetManagerTextureProvider;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.LoaderParameters;

import java.util.Iterator;

/**
 * Loads a {@link Bundle2} from a material group JSON file; the textures referenced by its
 * materials are loaded as dependencies.
 */
public final class SceneAssetLoader extends BaseSceneAssetLoader {
  /**
   * Holds specs parsed in collectDependencies until finishLoad picks them up, keyed by file name;
   * code guards it by synchronizing on the list itself.
   */
  protected final Array<ObjectMap.Entry<String, MaterialGroupSpec>> entries = new Array();

  public SceneAssetLoader(BaseJsonReader jsonReader, FileHandleResolver fileHandleResolver) {
    super(new TextureJsonParser(jsonReader, new MaterialGroupBuilder()), fileHandleResolver);
  }

  @Override
  public final void loadAsync(
      AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {}

  @Override
  public final Object loadSync(
      AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters parameter) {
    return finishLoad(manager, fileName);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public final Array getDependencies(
      String fileName, FileHandle file, AssetLoaderParameters parameters) {
    return collectDependencies(fileName, file, (LoaderParameters) parameters);
  }

  @Override
  protected final void finalize() throws Throwable {
    // Clears the shared ShaderAttribute cache when this loader is collected, before the superclass
    // finalizer runs.
    ShaderAttribute.cache.clear();
    super.finalize();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Array<AssetDescriptor> collectDependencies(
      String fileName, FileHandle file, LoaderParameters<Bundle2, CompressedTextureData> parameters) {
    final Array<AssetDescriptor> asset = new Array();
    // Parse
    final MaterialGroupSpec materialMap =
        parser.parseJson(fileName, file.readString(), file.parent().path());
    // A null parse result stores nothing and yields no dependencies, so finishLoad later finds no
    // spec and returns null.
    if (materialMap == null) {
      return asset;
    }

    final ObjectMap.Entry<String, MaterialGroupSpec> entry = new ObjectMap.Entry<>();
    entry.key = fileName;
    entry.value = materialMap;
    synchronized (entries) {
      entries.add(entry);
    }
    // Each texture dependency gets the caller's texture parameters, or the parser's empty data
    // parameters when no loader parameters were passed.
    final TextureParameters textureParameters =
        (parameters != null ? parameters.data.parameters : parser.getEmptyData().parameters);

    // Collect the textures used by the materials
    for (final Material2 material : materialMap.materials) {
      // Materials without textures add no dependencies; each texture attribute adds one Surface
      // descriptor for its path.
      if (material.textures != null) {
        final Iterator attributes = material.textures.newIterator();
        while (attributes.hasNext()) {
          final Attribute2 attribute = (Attribute2) attributes.next();
          asset.add(
              new AssetDescriptor(
                  attribute.path, Surface.class, new LoaderParameters(textureParameters)));
        }
      }
    }
    return asset;
  }

  private Bundle2 finishLoad(AssetManager assetManager, String fileName) {
    MaterialGroupSpec materialSpec = null;
    synchronized (entries) {
      ObjectMap.Entry<String, MaterialGroupSpec> entry;
      for (int i = 0; i < entries.size; i++) {
        // Matching uses exact file name equality, and the matched entry is removed so the list
        // does not keep specs of finished loads.
        if ((entry = entries.get(i)).key.equals(fileName)) {
          materialSpec = entry.value;
          entries.removeIndex(i);
        }
      }
    }
    return (materialSpec != null
        ? parser.createTexture(materialSpec, new AssetManagerTextureProvider(assetManager))
        : null);
  }
}
