package com.talrerel.cache;

import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.assets.texture.data.TextureData2;

/**
 * Main cache of OpenGl handles to copy data into.
 *
 */
public interface AssetCache {

	/**
	 * Selects how the resource strings given to load, loadWith and unload are resolved: as
	 * absolute paths or as internal paths.
	 */
	public enum LoadMode {

		/**
		 * Defines absolute paths when asking to load.
		 */
		ABSOLUTE,

		/**
		 * Defines internal paths when asking to load.
		 */
		INTERNAL
	}

	/**
	 * <p>
	 * Blocks until every queued load has completed, without releasing memories.
	 * </p>
	 */
	public void finishLoading();

	/**
	 * <p>
	 * Clears the cache and releases memories.
	 * </p>
	 */
	public void flush();

	/**
	 * <p>
	 * Creates a new element of the cache.
	 * </p>
	 *
	 * @param type
	 * @param name
	 * @param source
	 * @param textureProvider
	 * @param data
	 * @return the created element
	 */
	public <C extends Releasable, DataType> Releasable create(
			Class<C> type, String name, DataType source,
			SurfaceProvider textureProvider, TextureData2<? extends C> data);

	/**
	 * <p>
	 * Releases all the cached resources.
	 * </p>
	 */
	public void releaseAll();

	/**
	 * <p>
	 * Registers the given queue for the given resource type.
	 * </p>
	 *
	 * @param type
	 * @param queue
	 */
	public <C extends Releasable> void register(Class<C> type, InnerArray<C> queue);

	/**
	 * <p>
	 * Unloads from the cache by invalidating the provided resource reference.
	 * </p>
	 *
	 * @param resource
	 */
	public void unload(String resource);

	/**
	 * <p>
	 * Loads the given resource to the cache.
	 * </p>
	 *
	 * @param resource
	 * @param type
	 */
	public <C extends Releasable> void load(String resource, Class<C> type);

	/**
	 * <p>
	 * Loads resource with desired data options.
	 * </p>
	 *
	 * @param resource
	 * @param type
	 * @param data
	 */
	public <C extends Releasable, P extends TextureData2<C>> void loadWith(String resource, Class<C> type, P data);

	/**
	 * <p>
	 * Gets the asset loaded under the given name.
	 * </p>
	 *
	 * @param assetName
	 *            the name of the asset to load.
	 * @return the asset loaded under the given name.
	 */
	public <C extends Releasable> C get(String assetName);

	/**
	 * <p>
	 * Gets a asset and cast it to the provided class type.
	 * </p>
	 *
	 * @param <C>
	 *            the provided class to filter the cast
	 * @param assetName
	 *            the name of the asset to load.
	 * @param assetType
	 *            the class type to cast the reference
	 * @return the cast asset.
	 */
	public <C extends Releasable> C getTyped(String assetName, Class<C> assetType);

}
