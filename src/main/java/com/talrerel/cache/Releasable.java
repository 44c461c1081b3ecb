package com.talrerel.cache;

/**
 * Implemented by every type the cache holds, so that flush and releaseAll can free cached entries
 * without knowing their concrete type. Implementations should not be used after dispose.
 */
public interface Releasable {

	/**
	 * <p>
	 * Releases the OpenGL/DirectX handles for the core.
	 * </p>
	 */
	public abstract void dispose();
}
