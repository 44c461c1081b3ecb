/*
 * Clears the material parser's alpha modes, then flushes the secondary and the primary asset
 * caches in that order, skipping any cache that is null.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Gdx;
import com.talrerel.cache.AssetCache;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;

public abstract class AssetManagerDisposer {
	
	public static boolean          assetsDisposed;
	public static AssetCache primaryAssets;
	public static AssetCache secondaryAssets;
	
	public static void disposeAssets() {
		MaterialParser.alphaModes.clear();
		if (secondaryAssets != null) {
			// An IllegalArgumentException from a flush is only logged, so it does not stop the
			// primary cache from being flushed.
			try {
				secondaryAssets.flush();
			} catch (IllegalArgumentException e) {
				Gdx.app.error("DisposeAssetManager", e.getMessage());
			}
		}
		if (primaryAssets != null) {
			try {
				primaryAssets.flush();
			} catch (IllegalArgumentException e) {
				Gdx.app.error("DisposeAssetManager", e.getMessage());
			}
		}
	}

}
