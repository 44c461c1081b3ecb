package com.talrerel.cache.session.base;

import com.talrerel.engine.core.graphics.model.data.AnimationData;

/**
 * <p>
 * A pipeline session is a class to configure the pipeline for a specific
 * rendering session that does not correspond at all to the primary rendering.
 * </p>
 *
 */
public abstract class Style {

	/**
	 * Declares an global setting.
	 */
	public static final class Settings {
		/**
		 * Defines if this setting activates the pipeline pass.
		 */
		public boolean enabled;

		/**
		 * Defines if this setting has been updated since the last pass.
		 */
		public boolean dirty;

		/**
		 * The global alpha applied to the pipeline pass.
		 */
		public float alpha;

		/**
		 * In a group of pipeline passes, defines if this pass is active.
		 * Default to <tt>true</tt>.
		 */
		public boolean active = true;
	}

	/**
	 * Declares the channels usable for setting modifications.
	 */
	public static enum Channel {

		/**
		 * Order matches the usual RGBA component layout, so ordinal() gives the component offset,
		 * RED at 0 up to ALPHA at 3.
		 */
		RED, GREEN, BLUE, ALPHA;

	}

	/**
	 * This session settings.
	 */
	protected final Settings settings = new Settings();

	/**
	 * <p>
	 * Resets the session variables.
	 * </p>
	 */
	public abstract void reset();

	/**
	 * <p>
	 * Handles an animation frame for global and internal passes settings.
	 * </p>
	 *
	 * @param animation
	 */
	public abstract void handle(AnimationData animation);

	/**
	 * <p>
	 * Loads a provided effect from the given path.
	 * </p>
	 *
	 * @param effectPath
	 */
	public abstract void load(String effectPath);

	/**
	 * <p>
	 * Changes a float along the given index of the given settings.
	 * </p>
	 *
	 * @param settingName
	 * @param index
	 * @param value
	 */
	public abstract void setFloat(String settingName, long index, float value);

	/**
	 * <p>
	 * Changes a float along a specific channel along the given index of the given
	 * settings.
	 * </p>
	 *
	 * @param settingName
	 * @param index
	 * @param channel
	 * @param value
	 */
	public abstract void setChannelFloat(String settingName, long index, Channel channel, float value);

	/**
	 * <p>
	 * Alters a boolean setting at the given index.
	 * </p>
	 *
	 * @param settingName
	 * @param index
	 * @param value
	 */
	public abstract void setFlag(String settingName, long index, boolean value);

	/**
	 * @return the settings
	 */
	public final Settings getSettings() {
		// Returns the live instance rather than a copy, so callers may change enabled, alpha or
		// active directly and should set dirty so the next pass notices the change.
		return settings;
	}
}
