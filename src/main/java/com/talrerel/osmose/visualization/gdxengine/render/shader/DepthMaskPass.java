/*
 * Writes a depth-only mask over the whole window. A window-sized quad is drawn with color writes
 * turned off, and its fragment program discards every fragment whose mask texture red channel is
 * above 0.5, so only the remaining fragments go on to the depth stage. create builds the program,
 * quad and projection; resize keeps the quad and projection at window size; renderMask draws only
 * once a texture has been set. The static setQuadVertices also fills the quad that ColorModeShader
 * uses.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;

public final class DepthMaskPass implements RenderPass {
	/**
	 * Compiled in create and null before that, so create must precede any renderMask call made
	 * with a texture set.
	 */
	public ShaderProgram shaderProgram;
	public Mesh mesh;
	/**
	 * Orthographic projection in window pixels, built in create, or by resize if resize runs
	 * first.
	 */
	private Matrix4 projection;
	public Texture texture;


	/**
	 * The texture decides which fragments are discarded: those whose red channel is above 0.5.
	 * The other fragments are drawn with color writes disabled.
	 */
	public void setTexture(final Texture texture) {
		this.texture = texture;

		// Passing null clears the mask, and renderMask then does nothing.
		if (texture != null) {
			this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	@Override
	public void create() {
		shaderProgram =
				new ShaderProgram("#ifdef GL_ES                                                                       \n" + //
						"precision highp float;                                                             \n" + //
						"#endif                                                                             \n" + //
						"attribute vec4 a_position;                                                         \n" + //
						"attribute vec2 a_texCoord0;                                                        \n" + //
						"uniform mat4 u_projTrans;                                                          \n" + //
						"varying vec2 v_texCoords;                                                          \n" + //
						"void main() {                                                                      \n" + //
						"    v_texCoords = a_texCoord0;                                                     \n" + //
						"    gl_Position = u_projTrans * a_position;                                        \n" + //
						"}                                                                                  \n", //
						"#ifdef GL_ES                                                                       \n" + //
								"precision highp float;                                                             \n" + //
								"#endif                                                                             \n" + //
								"varying vec2 v_texCoords;                                                          \n" + //
								"uniform sampler2D u_texture;                                                       \n" + //
								"void main() {                                                                      \n" + //
								"        vec3 color = texture2D(u_texture, v_texCoords).rgb;                        \n" + //
								"        if (color.x > 0.5)                                                         \n" + //
								"            discard;                                                               \n" + //
								"        else                                                                       \n" + //
								"            gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);                               \n" + //
								"}                                                                                  \n");

		// Throws with the compile log, so a program that failed to compile never reaches
		// renderMask.
		if (!shaderProgram.isCompiled()) {
			throw new GdxRuntimeException(shaderProgram.getLog());
		}

		mesh =
				new Mesh(true, 6, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
						new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
		setQuadVertices(mesh, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		projection = new Matrix4();
		projection.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Writes six vertices of x, y, z, u, v: two triangles covering (0, 0) to (width, height) at z
	 * 0, with v equal to 1 along the top edge. For 800 by 600, (800, 600) gets texture coordinate
	 * (1, 1) and (0, 0) gets (0, 0).
	 */
	public static void setQuadVertices(final Mesh mesh, final float width, final float height) {
		mesh.setVertices(new float[] { //
				0, height, 0, 0, 1, //
						width, height, 0, 1, 1, //
						0, 0, 0, 0, 0, //
						width, height, 0, 1, 1, //
						width, 0, 0, 1, 0, //
						0, 0, 0, 0, 0 });
	}

	@Override
	public void resize(final int width, final int height) {
		// Before create there is no mesh; create then sizes it from the window itself.
		if (mesh != null) {
			setQuadVertices(mesh, width, height);
		}

		if (projection == null) {
			projection = new Matrix4();
		}
		projection.setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void renderMask() {
		if (texture != null) {
			// Depth testing is switched on and stays on after this method returns; only the color
			// mask is restored afterwards.
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			// With every color channel masked, the white written by the fragment program never
			// reaches the color buffer, leaving only its depth effect.
			Gdx.gl20.glColorMask(false, false, false, false);

			texture.bind(0);

			shaderProgram.begin();
			shaderProgram.setUniformMatrix("u_projTrans", projection);
			shaderProgram.setUniformi("u_texture", 0);
			mesh.render(shaderProgram, GL20.GL_TRIANGLE_FAN);
			shaderProgram.end();

			Gdx.gl20.glColorMask(true, true, true, true);
		}
	}

	@Override
	public void onEnter() {}

	@Override
	public void onExit() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void show() {}

	@Override
	public void hide() {}
}
