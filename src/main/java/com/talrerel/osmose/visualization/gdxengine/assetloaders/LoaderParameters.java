/*
 * Lets the asset manager carry a texture-data object to a loader, typed so the loader receives its
 * own parameter class.
 */
package com.talrerel.osmose.visualization.gdxengine.assetloaders;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.talrerel.assets.texture.data.TextureData2;

public final class LoaderParameters<DataType, P extends TextureData2<DataType>> extends AssetLoaderParameters<DataType> {
    public LoaderParameters(P data) {
        this.data = data;
    }

    public final P data;
}
