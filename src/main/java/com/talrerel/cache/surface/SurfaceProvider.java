package com.talrerel.cache.surface;

/**
 * <p>
 * Provides a {@link Surface}.
 * </p>
 *
 */
public interface SurfaceProvider {

	/**
	 * <p>
	 * Fetches the surface for the given path.
	 * </p>
	 *
	 * @param path
	 * @return the surface
	 */
	public Surface surfaceFor(String path);
}
