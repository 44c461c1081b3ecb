package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.callbacks.UpdateListener;

/**
 * @see RenderManager
 */
public interface RenderModeListener {
	/**
	 * Called on a mode change happens.
	 *
	 * @param prevMode change origin mode
	 * @param newMode  change receiving mode
	 */
	void onModeChanged(RenderManager.RenderMode prevMode, RenderManager.RenderMode newMode);

	/**
	 * Called on a mode change with an update listener.
	 *
	 * @param prevMode change origin mode
	 * @param newMode  change receiving mode
	 * @param gate     listener passed along with the change
	 */
	void onModeChangedWithTransition(RenderManager.RenderMode prevMode, RenderManager.RenderMode newMode,
									 UpdateListener gate);

	/**
	 * Called when the mode is reset.
	 */
	void onReset();
}
