package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;

/**
 * Provides a {@link Shader} instance to render a {@link Renderable}.
 */
public interface ShaderProvider {
	/**
	 * Returns the shader the caller should use to draw the given renderable.
	 */
	public Shader getShader(Renderable renderable);
}
