/*
 * Abstract base for asynchronous libGDX loaders that produce a Bundle2, holding a
 * TextureJsonParser that subclasses use both to parse and to build results. parseScene is final
 * and passes the name, JSON text and surface provider straight to the parser's loadTexture.
 */
package com.talrerel.osmose.visualization.gdxengine.assets.scene;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.assets.texture.loader.TextureJsonParser;

public abstract class BaseSceneAssetLoader<P extends AssetLoaderParameters<Bundle2>>
    extends AsynchronousAssetLoader<Bundle2, P> {
  protected TextureJsonParser parser;

  public BaseSceneAssetLoader(TextureJsonParser scenejsonParser, FileHandleResolver resolver) {
    super(resolver);
    parser = scenejsonParser;
  }

  public final Bundle2 parseScene(String name, String json, SurfaceProvider surfaceProvider) {
    return parser.loadTexture(name, json, surfaceProvider);
  }
}
