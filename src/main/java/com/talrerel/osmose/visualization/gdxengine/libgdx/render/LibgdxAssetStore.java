/*
 * Adapts a LibGDX AssetManager to the engine's AssetCache interface, with loaders chosen by asset
 * type and file suffix. Callers queue work with load or loadWith, block on finishLoading, then
 * fetch results with get, getTyped or register. Textures built in memory enter through
 * addTextureAsset without any file. Session2 models can also be built directly from supplied data
 * through create, which borrows the builder of the loader registered for the guid's suffix. Every
 * operation goes through the one manager created in the constructor, which flush disposes.
 */
package com.talrerel.osmose.visualization.gdxengine.libgdx.render;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.cache.AssetCache;
import com.talrerel.cache.Releasable;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.common.core.asset.profile.ProfileAsset;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.c.a.g.b.materialset.MaterialSet;
import com.talrerel.assets.texture.data.TextureData2;
import com.talrerel.assets.texture.data.TextureParameters.TextureFilter;
import com.talrerel.assets.texture.data.TextureParameters.TextureWrap;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.JsonDataLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.JsonParserLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.LoaderParameters;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.TextureDataLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency.CachedDependencyLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency.GroupDependencyLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency.JsonDependencyLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency.MeshDependencyLoader;
import com.talrerel.osmose.visualization.gdxengine.assetloaders.dependency.TextureDependencyLoader;
import com.talrerel.osmose.visualization.gdxengine.assets.scene.SceneAssetLoader;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;

/**
 * {@link AssetManager} wrapper. Add an extra loading method to load assets straight from memory.
 */
public final class LibgdxAssetStore implements AssetCache {

  private final LoadMode locationType;
  private ResolvingAssetManager manager;

  /**
   * Build the wrapper.
   *
   * @param fileResolver to access files.
   */
  public LibgdxAssetStore(FileHandleResolver fileResolver) {
    // Any resolver other than an AbsoluteFileHandleResolver or a subclass of it is treated as
    // INTERNAL.
    if (fileResolver instanceof AbsoluteFileHandleResolver)
      this.locationType = LoadMode.ABSOLUTE;
    else this.locationType = LoadMode.INTERNAL;

    manager = new ResolvingAssetManager(fileResolver);

    // Loaders are keyed by asset type plus file suffix, so the same suffix such as ".g3dj" maps to
    // different loaders for Session2, MaterialSet, Bundle2 and ProfileAsset.
    manager.setLoader(
        Session2.class,
        ".g3dj",
        new JsonDependencyLoader(new JsonReader(), fileResolver));
    manager.setLoader(Session2.class, ".obj", new GroupDependencyLoader(fileResolver));
    manager.setLoader(
        Session2.class, ".3dx", new TextureDependencyLoader(new JsonReader(), fileResolver));
    manager.setLoader(
        Session2.class, ".bm3", new TextureDependencyLoader(new JsonReader(), fileResolver));
    manager.setLoader(Session2.class, ".i3db", new MeshDependencyLoader(fileResolver));

    manager.setLoader(MaterialSet.class, ".g3dj", new JsonDataLoader(new JsonReader(), fileResolver));

    manager.setLoader(Bundle2.class, ".g3dj", new SceneAssetLoader(new JsonReader(), fileResolver));
    manager.setLoader(ProfileAsset.class, ".g3dj", new JsonParserLoader(new JsonReader(), fileResolver));
    manager.setLoader(ProfileAsset.class, ".param", new JsonParserLoader(new JsonReader(), fileResolver));
    // Registered without a suffix, so this loader serves Surface requests for any file name.
    manager.setLoader(Surface.class, new TextureDataLoader(fileResolver));
  }

  /**
   * Manually add a loaded texture to the store.
   *
   * @param guid under which the asset is stored.
   * @param texture to add.
   */
  public <T> void addTextureAsset(String guid, Surface texture) {
    // REPEAT wrapping and a mipmapped minification filter are forced on every manually added
    // texture, replacing whatever the caller had set.
    texture.setWrap(TextureWrap.REPEAT, TextureWrap.REPEAT);
    texture.setFilter(TextureFilter.LINEAR_MIPMAP_LINEAR, TextureFilter.LINEAR);
    this.manager.addAsset(guid, Surface.class, texture);
  }

  @Override
  public <C extends Releasable> void load(String guid, Class<C> type) {
    // Only queues the request; the asset becomes usable once finishLoading returns or update calls
    // have completed it.
    manager.load(guid, type);
  }

  @Override
  public <C extends Releasable, P extends TextureData2<C>> void loadWith(
      String guid, Class<C> type, P settings) {
    // The texture settings reach the loader wrapped in LoaderParameters.
    manager.load(guid, type, new LoaderParameters<>(settings));
  }

  @Override
  public <C extends Releasable, DataType>
      Releasable create(
          Class<C> type,
          String guid,
          DataType model,
          SurfaceProvider provider,
          TextureData2<? extends C> textureParameters) {
    // The manager picks the Session2 loader from the guid's suffix, so a guid ending in .i3db
    // selects the MeshDependencyLoader registered above; that loader must be a
    // CachedDependencyLoader or the cast throws ClassCastException. Any type other than Session2
    // returns null.
    if (type == Session2.class)
      return (Releasable)
          ((CachedDependencyLoader) manager.getLoader(type, guid))
              .builder.load(guid, model, provider, textureParameters);
    else return null;
  }

  @Override
  public void unload(String guid) {
    try {
      // Null guids, names not loaded and names with no references are skipped without error; a
      // GdxRuntimeException from the manager surfaces as an AssetException naming the guid.
      if (guid!=null && manager.isLoaded(guid) && manager.getReferenceCount(guid) > 0) manager.unload(guid);
    } catch (GdxRuntimeException exception) {
      throw new AssetException(
          "[LibGDX Asset Manager] : Error while unloading " + guid);
    }
  }

  @Override
  public void finishLoading() {
    manager.finishLoading();
  }

  @Override
  public <C extends Releasable> C get(String guid) {
    // The cast is unchecked, so requesting the wrong type fails with ClassCastException where the
    // caller uses the result.
    return (C) manager.get(guid);
  }

  @Override
  public <C extends Releasable> C getTyped(String guid, Class<C> type) {
    return manager.get(guid, type);
  }

  @Override
  public <C extends Releasable> void register(Class<C> type, InnerArray<C> destination) {
    // Every loaded asset of the type is appended to destination through a temporary Array;
    // destination is not cleared first.
    final Array<C> meshes = new Array<C>();
    manager.getAll(type, meshes);
    for (final C item : meshes) destination.add(item);
  }

  @Override
  public void releaseAll() {
    // Delegates to AssetManager.update(), which advances pending loading tasks by one step.
    manager.update();
  }

  @Override
  public void flush() {
    // AssetManager.dispose() disposes every asset it holds; the manager field is not replaced, so
    // later calls still reach the disposed manager.
    manager.dispose();
  }

  /**
   * Subclass whose addAsset override only delegates to AssetManager.addAsset.
   */
  static final class ResolvingAssetManager extends AssetManager {

    ResolvingAssetManager(final FileHandleResolver resolver) {
      super(resolver);
    }

    @Override
    public <T> void addAsset(String fileName, Class<T> type, T t) {
      super.addAsset(fileName, type, t);
    }
  }
}
