/*
 * Reads a JSON file into a MaterialSet in two steps driven by libGDX's AssetManager: loadAsync
 * parses the file text off the render thread and parks the result in a field, then loadSync hands
 * it over. Because one field carries the result between the calls, each instance handles one load
 * at a time, in that order.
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
import com.talrerel.c.a.g.b.materialset.MaterialSet;
import com.talrerel.c.a.g.b.materialset.MaterialSetReader;

public final class JsonDataLoader extends AsynchronousAssetLoader<MaterialSet, AssetLoaderParameters<MaterialSet>> {
    private final MaterialSetReader parser;
    /**
     * Set by loadAsync and cleared by loadSync, so a finished result is neither kept nor handed
     * out twice.
     */
    private MaterialSet pendingData;

    public JsonDataLoader(BaseJsonReader reader, FileHandleResolver resolver) {
        super(resolver);
        this.parser = new MaterialSetReader(reader);
    }

    @Override
    public final Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<MaterialSet> parameters) {
        return null;
    }

    @Override
    public final void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<MaterialSet> parameters) {
        this.pendingData = this.parser.parseMaterialSet(file.readString());
    }

    @Override
    public final MaterialSet loadSync(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<MaterialSet> parameters) {
        MaterialSet temp = this.pendingData;
        this.pendingData = null;
        return temp;
    }
}
