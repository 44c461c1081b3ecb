package com.talrerel.cache.surface;

import com.talrerel.cache.Releasable;
import com.talrerel.assets.texture.data.TextureParameters;

/**
 * Linked to a surface uniform.
 *
 */
public interface Surface extends Releasable {

	/**
	 * The output of a surface.
	 */
	public interface Sink {

		/**
		 * <p>
		 * Produces an entry in the sink for the provided configuration.
		 * </p>
		 *
		 * @param codexHeader
		 * @param inputPath
		 * @param compressed
		 */
		public void putEntry(final String codexHeader,
				final String inputPath, final boolean compressed);

		/**
		 * <p>
		 * Puts the bytes in an entry with the given header. The <tt>header</tt>
		 * provided as second parameter helps to identify the surface.
		 * </p>
		 *
		 * @param data
		 * @param header
		 */
		public void putBytes(final byte[] data, final String header);

		/**
		 * <p>
		 * Indicates if this sink is open, meaning : able to accept other entries.
		 * </p>
		 *
		 * @return <tt>true</tt> if open
		 */
		public boolean isOpen();

		/**
		 * <p>
		 * Closes this sink.
		 * </p>
		 */
		public void close();

		/**
		 * <p>
		 * Puts a link entry in the sink.
		 * </p>
		 *
		 * @param ident
		 * @param source
		 * @param link
		 */
		public void putLink(String ident, String source, boolean link);
	}

	/**
	 * @return the current texture width
	 */
	public int getWidth();

	/**
	 * Changes the filter
	 *
	 * @param minFilter
	 * @param magFilter
	 */
	public void setFilter(TextureParameters.TextureFilter minFilter,
			TextureParameters.TextureFilter magFilter);

	/**
	 * Changes the wrapping
	 *
	 * @param uWrap
	 * @param vWrap
	 */
	public void setWrap(TextureParameters.TextureWrap uWrap,
			TextureParameters.TextureWrap vWrap);

	/**
	 * @return the current texture height
	 */
	public int getHeight();
}
