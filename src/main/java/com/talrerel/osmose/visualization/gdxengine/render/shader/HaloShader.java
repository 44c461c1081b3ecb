/*
 * Draws a textured halo on a renderable's mesh that fades with distance from a center point and is
 * blended over what is already drawn. begin stores the camera and render context. render combines
 * them with the public settings, which must be assigned first, uploads the uniforms and draws the
 * mesh part. Nothing is drawn while the settings carry no texture. The program is built in the
 * constructor and released in dispose.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.cache.surface.Surface;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;

public final class HaloShader implements Shader {
	/**
	 * Read on every render call. texture must be a GdxTexture, and center must be set whenever
	 * texture is.
	 */
	public HaloSettings settings;
	private final ShaderProgram shader;
	private RenderContext renderContext;
	private Camera camera;

	public HaloShader() {
		// The vertex stage passes the untransformed a_position on to the fragment stage, so
		// distance to center is measured in the mesh's own coordinates. Alpha is 1 - d/haloSize,
		// or 0.5 - d/(2*haloSize) when isBelow is 1, clamped to [0, 1]. With haloSize 10 and d 4
		// that gives 0.6, or 0.3 when below; from d = 10 on, alpha is 0.
		shader =
				new ShaderProgram(
						// Vertex shader
						"#ifdef GL_ES                                                   \n"
								+ "precision highp float;                                         \n"
								+ "#endif                                                         \n"
								+ "attribute vec4 a_position;                                     \n"
								+ "attribute vec2 a_texCoord0;                                    \n"
								+ "uniform mat4 u_projTrans;                                      \n"
								+ "uniform vec2 tile;                                             \n"
								+ "uniform vec3 center;                                           \n"
								+ "uniform float haloSize;                                        \n"
								+ "uniform float isBelow;                                         \n"
								+ "varying vec4 v_color;                                          \n"
								+ "varying vec2 v_texCoords;                                      \n"
								+ "varying vec4 v_position;                                       \n"
								+ "void main() {                                                  \n"
								+ "    v_position = a_position;                                   \n"
								+ "    v_texCoords = a_texCoord0;                                 \n"
								+ "    gl_Position = u_projTrans * a_position;                    \n"
								+ "}",
						// Fragment shader
						"#ifdef GL_ES                                                   \n"
								+ "precision highp float;                                         \n"
								+ "#endif                                                         \n"
								+ "varying vec2 v_texCoords;                                      \n"
								+ "varying vec4 v_position;                                       \n"
								+ "uniform sampler2D u_texture;                                   \n"
								+ "uniform vec2 tile;                                             \n"
								+ "uniform vec3 center;                                           \n"
								+ "uniform float haloSize;                                        \n"
								+ "uniform float isBelow;                                         \n"
								+ "void main() {                                                  \n"
								+ "    vec3 pos = vec3(v_position);                               \n"
								+ "    vec2 phase = vec2(v_texCoords.x,v_texCoords.y) * tile;     \n"
								+ "    float alpha;                                               \n"
								+ "    if ( isBelow == 1.0){                                      \n"
								+ "         alpha = 0.5 - (distance(pos,center)/(haloSize*2.0));  \n"
								+ "    }else{                                                     \n"
								+ "        alpha = 1.0 - (distance(pos,center)/haloSize);         \n"
								+ "    }                                                          \n"
								+ "    alpha = clamp(alpha,0.0,1.0);                              \n"
								+ "    gl_FragColor = vec4(texture2D(u_texture,phase).rgb,alpha); \n"
								+ "}");
	}

	@Override
	public boolean canRender(final Renderable renderable) {
		return true;
	}

	@Override
	public void init() {}

	@Override
	public void begin(final Camera cam, final RenderContext context) {
		// Stored for render, which needs camera.combined and the context to set blend and depth
		// state.
		camera = cam;
		renderContext = context;
	}

	@Override
	public void render(final Renderable renderable) {
		if (settings.texture != null) {
			shader.begin();

			// Source-alpha blending lets the distance-based alpha fade the halo into the scene,
			// and turning off depth writes keeps the translucent halo from hiding later draws
			// behind it.
			renderContext.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			renderContext.setDepthMask(false);

			((GdxTexture) settings.texture).texture.bind(0);

			if (settings.tile != null) {
				// Texture coordinates are multiplied by tile, so (4, 2) spans u from 0 to 4 and v
				// from 0 to 2. When tile is null the uniform keeps the value the program last had.
				shader.setUniformf("tile", settings.tile.x, settings.tile.y);
			}
			// Sent as exactly 1 or 0 because the fragment program tests isBelow for equality with
			// 1.0.
			shader.setUniformf("isBelow", settings.below ? 1f : 0f);
			shader.setUniformf("haloSize", settings.haloSize);
			shader.setUniformf("center", settings.center.x, settings.center.y, settings.center.z);

			shader.setUniformMatrix("u_projTrans", camera.combined);
			shader.setUniformi("u_texture", 0);

			// Draws this renderable's mesh part with the halo program, using only camera.combined
			// and not the renderable's own transform or material.
			renderable.meshPart.render(shader);

			shader.end();

			// Blending is switched off after each halo draw, so later draws through the same
			// context start without it.
			renderContext.setBlending(false, 0, 0);
			renderContext.setDepthMask(false);
		}
	}

	@Override
	public void end() {}

	@Override
	public int compareTo(final Shader other) {
		// All halo shaders compare equal, so no ordering is requested.
		return 0;
	}

	@Override
	public void dispose() {
		shader.dispose();
	}

	public static final class HaloSettings extends RenderPipeline.PassOptions {
		public Surface texture;
		/** The center of the halo */
		public Vector32 center;
		public Vector22 tile;
		/** The size of the halo */
		public float haloSize;
		// Is halo below the center?
		public boolean below;
	}

}
