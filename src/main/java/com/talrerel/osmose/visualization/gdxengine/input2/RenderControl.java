/*
 * Host operations that ArSessionController calls: switching camera capture and rendering,
 * replacing or clearing the background frame, and reading the render mode and the scene.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.math.Matrix4;

import java.nio.FloatBuffer;

// Host callbacks used by the AR session controller.
public interface RenderControl {
	void setArCapture(boolean enabled);
	
	void updateBackground(boolean isPolicyReady, FloatBuffer frameBuffer, Matrix4 viewMatrix);

	void setRendering(boolean enabled);

	RenderManager getRenderMode();

	SceneManager getSceneRenderer();
}
