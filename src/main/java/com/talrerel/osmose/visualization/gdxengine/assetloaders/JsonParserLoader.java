/*
 * Turns a JSON path file into a ProfileAsset through the AssetManager's two-phase load: the
 * PathParser built on the supplied JSON reader does all parsing in loadAsync, and loadSync only
 * pairs the parsed PathData with the file's base name, so little work lands on the render thread.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.talrerel.common.core.asset.profile.ProfileAsset;
import com.talrerel.engine.core.assets.loader.path.PathParser;
import com.talrerel.engine.core.cache.path.PathData;

/**
 * Parses path data in loadAsync and returns it from loadSync as a profile named after the file;
 * the single pending field allows one load in flight per instance.
 */
public final class JsonParserLoader extends AsynchronousAssetLoader<ProfileAsset, AssetLoaderParameters<ProfileAsset>> {
    private final PathParser parser;
    private PathData pendingData;

    public JsonParserLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver);
        this.parser = new PathParser(reader);
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<ProfileAsset> parameters) {
        // Returning null tells the asset manager this file needs no other assets loaded first.
        return null;
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<ProfileAsset> parameters) {
        this.pendingData = this.parser.parse(file.readString());
    }

    @Override
    public final ProfileAsset loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<ProfileAsset> parameters) {
        PathData temp = this.pendingData;
        // Clearing the field drops the loader's reference; if loadAsync did not run for this file,
        // temp is null and the profile wraps null.
        this.pendingData = null;
        // The name is the file name without extension, e.g. "route.json" gives "route".
        return new ProfileAsset(file.nameWithoutExtension(), temp);
    }
}
