/*
 * Tracks, for each attached bundle, which of its entry names no later bundle has supplied yet, and
 * loads the model named after that bundle once none are missing. In attach the model must accept
 * the bundle first; then pending sets are trimmed, finished names are loaded and dropped, and the
 * new bundle's entries are recorded.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.overlay.AssetException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Models that track the bundle entries other models depend on. */
public abstract class DependencyRenderable extends CachedRenderable3D {

  /**
   * For each attached bundle name, the entry names not yet found in a later attached bundle. Once
   * all of them were found, the model of that name is loaded.
   */
  final Map<String, Set<String>> dependencies = new HashMap<>();

  DependencyRenderable() {}

  @Override
  public final boolean attach(Bundle2 bundle) {
    if (bundle == null) {
      addDependencies(null, null);
      return isReady();
    } else if (this.model.attach(bundle)) {
      InnerArray<String> loadedModels = new InnerArray<>();
      // Example: A with entries {x, y} gives {A: {x, y}}; then B with {x} gives {A: {y}, B: {x}};
      // then C with {y} empties A's set, loads A and leaves {B: {x}, C: {y}}.
      for (String modelProvider : this.dependencies.keySet()) {
        final Set<String> modelDependencies = this.dependencies.get(modelProvider);
        Iterator<String> modelAssets = bundle.listEntries().newIterator();
        while (modelAssets.hasNext()) {
          modelDependencies.remove(modelAssets.next());
        }
        if (modelDependencies.isEmpty()) {
          loadModel(modelProvider);
          loadedModels.add(modelProvider);
        }
      }
      // Finished names are removed after the loop because removing from the map while iterating
      // its key set would throw ConcurrentModificationException.
      Iterator<String> modelNames = loadedModels.newIterator();
      while (modelNames.hasNext()) {
        this.dependencies.remove(modelNames.next());
      }
      // Recorded only after matching, so a bundle never satisfies its own entries; a bundle with
      // no entries gets an empty set and is loaded on the next successful attach.
      addDependencies(bundle.getName(), bundle.listEntries());
      return true;
    }
    return false;
  }

  private void addDependencies(String name, InnerArray<String> dependencies) {
    if (this.dependencies.containsKey(name)) {
      final Set<String> derivedDependencies = this.dependencies.get(name);
      derivedDependencies.addAll(dependencies);
    } else if (dependencies != null) {
      final Set<String> derivedDependencies = new TreeSet<>(dependencies);
      this.dependencies.put(name, derivedDependencies);
    }
  }

  /** Loads the named model through the external loader; skipped on WebGL. */
  public void loadModel(String modelName) {
    // On WebGL nothing is loaded; load failures are logged, not thrown, so attach carries on.
    if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
      try {
        AssetManagerDisposer.secondaryAssets.load(modelName, Session2.class);
      } catch (AssetException assetException) {
        EnginePlugInManager.getDefault().log(assetException.getMessage());
      }
    }
  }
}
