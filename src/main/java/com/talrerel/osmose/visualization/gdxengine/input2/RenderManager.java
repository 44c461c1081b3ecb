/*
 * Holds the current render mode and a list of mode listeners; mode is a public field changed
 * directly, and dispose only empties the listener list.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

/**
 * General app render states.
 *
 * @see RenderModeListener
 */
public final class RenderManager implements Disposable {
	public final ArrayList<RenderModeListener> listeners;
	public RenderMode mode;

	/**
	 * @param initialMode app initial mode.
	 */
	public RenderManager(RenderMode initialMode) {
		mode = initialMode;
		listeners = new ArrayList<>();
	}

	/**
	 * Register a listener.
	 */
	public final void addListener(RenderModeListener listener) {
		// Null listeners and ones already present by equals are ignored, so each is registered at
		// most once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public final void dispose() {
		listeners.clear();
	}

	/**
	 * Supported app configurations.
	 */
	public enum RenderMode {
		/**
		 * Regular item viewer.
		 */
		RENDER_MODE_VIEWER(false, false, false),
		/**
		 * Augmented reality viewer.
		 */
		RENDER_MODE_AR(false, false, true),
		/**
		 * Flags read as 2D editor, background capture, AR; only RENDER_MODE_AR and
		 * RENDER_MODE_CORNER_POINTER set isAR, which ArSessionController checks before changing
		 * its status.
		 */
		RENDER_MODE_FREEZE(false, true, false),
		RENDER_MODE_WHITE_PAGE_VIEWER(false, true, false),
		/**
		 * Regular item editor.
		 */
		RENDER_MODE_EDITOR(true, false, false),
		RENDER_MODE_LINE_EDITOR(true, false, false),
		RENDER_MODE_WHITE_PAGE_EDITOR(true, false, false),
		RENDER_MODE_Y_UP_EDITION(false, true, false),
		RENDER_MODE_CORNER_POINTER(false, false, true);

		private final boolean is2DEditor;
		private final boolean hasBackgroundCapture;
		public final boolean isAR;

		/**
		 * The ortho argument becomes is2DEditor.
		 */
		RenderMode(boolean ortho, boolean hasBackgroudCapture, boolean isAR) {
			this.is2DEditor = ortho;
			this.hasBackgroundCapture = hasBackgroudCapture;
			this.isAR = isAR;
		}

		public final boolean is2DEditor() {
			return is2DEditor;
		}

		public final boolean hasBackgroundCapture() {
			return hasBackgroundCapture;
		}
	}

}
