package com.talrerel.cache.bundle;

import com.talrerel.cache.Releasable;
import com.talrerel.util.collections.InnerArray;

/**
 * <p>
 * Defines a bundle of named entries.
 * </p>
 *
 */
public interface Bundle2 extends Releasable {

	/**
	 * Format versions of a bundle.
	 */
	public static enum FormatVersion {
		/**
		 * The numbers are not consecutive; compare getVersion() values rather than ordinals when
		 * checking the format.
		 */
		VERSION_1(1), VERSION_2(20), VERSION_3(30);

		private final int version;

		private FormatVersion(int v) {
			this.version = v;
		}

		public final int getVersion() {
			return version;
		}
	}

	/**
	 * <p>
	 * Gets the name of this bundle.
	 * </p>
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * <p>
	 * Changes the name of this bundle.
	 * </p>
	 *
	 * @param name
	 */
	public void setName(String name);

	/**
	 * <p>
	 * Loads the content of the bundle in memory.
	 * </p>
	 */
	public void load(String[] codex, int version);

	/**
	 * <p>
	 * Lists all the entries from this bundle.
	 * </p>
	 *
	 * @return the entries
	 */
	public InnerArray<String> listEntries();
}
