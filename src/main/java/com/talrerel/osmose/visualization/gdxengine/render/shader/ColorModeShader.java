/*
 * Post-processes a full-screen image: it samples the color texture of its own window-sized frame
 * buffer on a window-sized quad and writes it out through a GLSL program whose optional effects
 * are switched on by preprocessor defines. A ShaderFlags bit set selects the effects. getProgram
 * turns the bits into #define lines, compiles one program per distinct bit set and caches it. init
 * must run before begin, render and end, because it picks the program from the provider's flags at
 * that moment. setColorMode only changes the saturation and luminosity vectors, and render uploads
 * them only when texture filtering is on.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;

public final class ColorModeShader implements Shader {
	/**
	 * Sized from the window at construction and created with a depth attachment. Its color texture
	 * is what begin binds to unit 0 and what the fragment program reads as u_texture.
	 */
	private final FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics
			.getHeight(), true);
	/**
	 * Used here only for its projection matrix, which render uploads as u_projTrans; nothing is
	 * drawn through the batch in this class.
	 */
	public final SpriteBatch batch;
	/**
	 * Holds six vertices, each a 3-float position and a 2-float texture coordinate.
	 * DepthMaskPass.setQuadVertices fills them so that two triangles cover the window.
	 */
	public final Mesh quad;
	/**
	 * Null until init runs; after that it is the cached program that matched the provider's bits
	 * when init was called.
	 */
	public ShaderProgram shader;
	/**
	 * Per-channel factors for the color grading in the fragment program; setColorMode writes them
	 * and render uploads them.
	 */
	private final Vector3 saturation, luminosity;
	/**
	 * init reads these bits to pick a program, and render reads them to decide whether to upload
	 * the grading uniforms. Changing them after init does not switch programs until init runs
	 * again.
	 */
	public ShaderFlags provider;
	/**
	 * Keyed by the raw flag bits, so each distinct combination compiles at most once; dispose
	 * releases every program in it.
	 */
	private HashMap<Long, ShaderProgram> programCache;

	public ColorModeShader() {
		// Linear filtering blends neighbouring texels when the effects sample at small offsets
		// that fall between texels.
		frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		batch = new SpriteBatch();
		// Origin at the bottom-left with one unit per pixel, so a vertex at (800, 600) lands in
		// the top-right corner of an 800 by 600 window.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		quad =
				new Mesh(true, 6, 0, new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
						new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
		DepthMaskPass.setQuadVertices(quad, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		saturation = new Vector3();
		luminosity = new Vector3();
		// Desaturated is the starting mode, but the vectors only affect output once a program
		// built with textureFilteringFlag is active.
		setColorMode(ColorMode.COLOR_MODE_DESATURATED);

		// Starts with no bits set. init with this default builds a program with no define lines,
		// which copies the frame buffer color and forces alpha to 1.
		provider = new ShaderFlags();
		programCache = new HashMap<Long, ShaderProgram>();
	}

	public static enum ColorMode {
		COLOR_MODE_GREYSCALE, //
		COLOR_MODE_SEPIA, //
		COLOR_MODE_DESATURATED, //
		COLOR_MODE_DEFAULT;
	}

	public static final class ShaderFlags {
		/**
		 * Bit set made by combining the FLAG_ constants of ColorModeShader; it is also the program
		 * cache key as it stands.
		 */
		long flags = 0L;

		/**
		 * Sets or clears the given bits and leaves the others alone. For example, from 0,
		 * setFlag(FLAG_BURN_EFFECT, true) gives 4, then setFlag(FLAG_TEXTURE_FILTERING, true)
		 * gives 20, then setFlag(FLAG_BURN_EFFECT, false) gives 16.
		 */
		public void setFlag(final long flag, final boolean b) {
			if (b) {
				flags |= flag;
			} else {
				flags &= ~flag;
			}
		}

	}

	/**
	 * The fragment program computes grey as the dot product of the color with the weights (0.2,
	 * 0.65, 0.15), then takes mix(grey, color, saturation) * luminosity per channel. For a pure
	 * red pixel (1, 0, 0), grey is 0.2, and desaturated mode gives red 0.25*0.2 + 0.75*1 = 0.8
	 * with green and blue both 0.05.
	 */
	public void setColorMode(final ColorMode c) {
		switch (c) {
			case COLOR_MODE_DESATURATED:
				saturation.set(0.75f, 0.75f, 0.75f);
				luminosity.set(1, 1, 1);
				break;

			case COLOR_MODE_SEPIA:
				// Uneven saturation combined with luminosity above 1 in red and below 1 in blue
				// warms the image: a mid grey of 0.5 becomes (0.55, 0.45, 0.35).
				saturation.set(0.75f, 0.65f, 0.25f);
				luminosity.set(1.1f, 0.9f, 0.7f);
				break;

			case COLOR_MODE_GREYSCALE:
				// Zero saturation keeps only the grey term, so all three channels equal the
				// luminance.
				saturation.set(0, 0, 0);
				luminosity.set(1, 1, 1);
				break;

			// Any other value also lands here; factors of 1 leave the color unchanged before the
			// overlay step.
			case COLOR_MODE_DEFAULT:
			default:
				saturation.set(1, 1, 1);
				luminosity.set(1, 1, 1);
		}
	}

	@Override
	public void dispose() {
		if (frameBuffer != null) {
			frameBuffer.dispose();
		}
		if (batch != null) {
			batch.dispose();
		}
		if (quad != null) {
			quad.dispose();
		}

		// This loop also releases the program held in shader, because that program came from this
		// cache; the instance cannot render afterwards.
		for (final ShaderProgram s : programCache.values()) {
			if (s != null) {
				s.dispose();
			}
		}
	}

	@Override
	public void begin(final Camera camera, final RenderContext context) {
		// Binds the frame buffer's color texture to unit 0, which render names as u_texture.
		// shader is null unless init has already run.
		frameBuffer.getColorBufferTexture().bind(0);
		shader.begin();
	}

	@Override
	public void render(final Renderable renderable) {

		// The grading uniforms exist only in programs built with textureFilteringFlag, so they are
		// uploaded only when the provider carries that same bit, the bit that added the define at
		// init.
		if ((provider.flags & ColorModeShader.FLAG_TEXTURE_FILTERING) != 0L) {
			shader.setUniformf("u_saturation", saturation);
			shader.setUniformf("u_luminosity", luminosity);
		}

		// The projection and the quad are both in window pixels, so the quad fills the viewport
		// whatever renderable is passed; the renderable's own mesh is never drawn.
		shader.setUniformMatrix("u_projTrans", batch.getProjectionMatrix());
		shader.setUniformi("u_texture", 0);
		quad.render(shader, GL20.GL_TRIANGLES);
	}

	@Override
	public void end() {
		shader.end();
	}

	@Override
	public int compareTo(final Shader other) {
		// All instances compare equal, so no ordering between shaders is requested.
		return 0;
	}

	@Override
	public boolean canRender(final Renderable instance) {
		// Accepts every renderable; render ignores its argument.
		return true;
	}

	// Shader flags
	public static final long FLAG_ANTI_ALIASING = 1;
	/**
	 * The flag values are 1, 2, 4 and 16. buildDefines maps each one to a single #define, and
	 * ORing them together in ShaderFlags enables several effects at once.
	 */
	public static final long FLAG_CARTOON_EFFECT = 1 << 1;
	public static final long FLAG_BURN_EFFECT = 1 << 2;
	public static final long FLAG_TEXTURE_FILTERING = 1 << 4;

	/**
	 * Builds a string with defines for the shader according to the given flags.
	 */
	private static String buildDefines(final ShaderFlags flags) {
		// Appends one define line for each set bit, in a fixed order. Flags 20 (burn and texture
		// filtering) produce the burnEffectFlag and textureFilteringFlag lines, while flags 0
		// produce no define lines.
		String defines = "";
		if ((flags.flags & FLAG_ANTI_ALIASING) != 0) {
			defines += "#define antiAliasingFlag\n";
		}
		if ((flags.flags & FLAG_BURN_EFFECT) != 0) {
			defines += "#define burnEffectFlag\n";
		}
		if ((flags.flags & FLAG_CARTOON_EFFECT) != 0) {
			defines += "#define cartoonEffectFlag\n";
		}
		if ((flags.flags & FLAG_TEXTURE_FILTERING) != 0) {
			defines += "#define textureFilteringFlag\n";
		}

		return defines;
	}

	// Allocates a new program only for flag combinations not cached yet
	public ShaderProgram getProgram(final ShaderFlags flags) {

		// The long is boxed for the lookup, so two ShaderFlags objects with equal bits share one
		// program.
		if (!programCache.containsKey(flags.flags)) {
			// The defines go in front of both sources, ahead of the precision block, so the #ifdef
			// blocks in the fragment main can see them. The effects run in a fixed order
			// (anti-aliasing, cartoon, then burn), and each one replaces color.rgb. The overlay
			// blend with a filter value f gives 2*c*f when f is 0.5 or below, so 0.5 leaves c
			// unchanged, and 1-2*(1-c)*(1-f) when f is above 0.5.
			String defines = buildDefines(flags);

			// Build the shader
			final ShaderProgram shader =
					new ShaderProgram(
							defines
									+ "#ifdef GL_ES                                                               \n"
									+ "precision highp float;                                                     \n"
									+ "#endif                                                                     \n"
									+ "attribute vec4 a_position;                                                 \n"
									+ "attribute vec4 a_color;                                                    \n"
									+ "attribute vec2 a_texCoord0;                                                \n"
									+ "uniform mat4 u_projTrans;                                                  \n"
									+ "varying vec4 v_color;                                                      \n"
									+ "varying vec2 v_texCoords;                                                  \n"
									+ "void main() {                                                              \n"
									+ "    v_color = a_color;                                                     \n"
									+ "    v_texCoords = a_texCoord0;                                             \n"
									+ "    gl_Position = u_projTrans * a_position;                                \n"
									+ "}                                                                          \n", //
							defines
									+ "#ifdef GL_ES                                                               \n"
									+ "precision highp float;                                                     \n"
									+ "#endif                                                                     \n"
									+ "varying vec4 v_color;                                                      \n"
									+ "varying vec2 v_texCoords;                                                  \n"
									+ "uniform sampler2D u_texture;                                               \n"
									+ "uniform sampler2D u_texture_filter;                                        \n"
									+ "uniform mat4 u_projTrans;                                                  \n"
									+ "uniform bool u_selection;                                                  \n"
									+ "uniform vec4 u_selection_color;                                            \n"
									+ "uniform vec3 u_saturation;                                                 \n"
									+ "uniform vec3 u_luminosity;                                                 \n"
									+ "vec3 overlay(vec3 l1, vec3 l2)                                             \n"
									+ "{                                                                          \n"
									+ "    vec3 color;                                                            \n"
									+ "    if(l2.x > 0.5)                                                         \n"
									+ "        color.x = 1.0 - (1.0-l1.x)*(1.0-l2.x)*2.0;                         \n"
									+ "    else                                                                   \n"
									+ "        color.x = l1.x*l2.x*2.0;                                           \n"
									+ "    if(l2.y > 0.5)                                                         \n"
									+ "        color.y = 1.0 - (1.0-l1.y)*(1.0-l2.y)*2.0;                         \n"
									+ "    else                                                                   \n"
									+ "        color.y = l1.y*l2.y*2.0;                                           \n"
									+ "    if(l2.z > 0.5)                                                         \n"
									+ "        color.z = 1.0 - (1.0-l1.z)*(1.0-l2.z)*2.0;                         \n"
									+ "    else                                                                   \n"
									+ "        color.z = l1.z*l2.z*2.0;                                           \n"
									+ "    return color;                                                          \n"
									+ "}                                                                          \n"
									+ "vec3 cartoonEffect(vec3 color) {                                           \n"
									+ "    float c1 = texture2D(u_texture, v_texCoords - vec2(0.0035, 0.0), 1.25).y;\n"
									+ "    float c2 = texture2D(u_texture, v_texCoords + vec2(0.0035, 0.0), 1.25).y;\n"
									+ "    float c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.0035), 1.25).y;\n"
									+ "    float c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.0035), 1.25).y;\n"
									+ "    float blur = (c1 + c2 + c3 + c4 + color.y) * 0.2;                      \n"
									+ "    float edge = max(0.0, blur - color.y);                                 \n"
									+ "    float ce = 1.0 - min(1.0, edge * 6.0);                                 \n"
									+ "    float light = min(1.0, pow(blur*2.0, 25.0));                           \n"
									+ "    return (color*0.5 + vec3(light*0.4 + 0.6) * 0.5) * ce;                 \n"
									+ "}                                                                          \n"
									+ "vec3 burnEffect(vec3 color) {                                              \n"
									+ "    vec4 c1 = texture2D(u_texture, v_texCoords - vec2(0.003, 0.0));        \n"
									+ "    vec4 c2 = texture2D(u_texture, v_texCoords + vec2(0.003, 0.0));        \n"
									+ "    vec4 c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.003));        \n"
									+ "    vec4 c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.003));        \n"
									+ "    vec2 sobel = vec2(-(c1.w - c2.w), c3.w - c4.w);                        \n"
									+ "    float sobeli = max(abs(sobel.x), abs(sobel.y));                        \n"
									+ "    float a = texture2D(u_texture, v_texCoords).a > 0.5 ? 1.0 : 0.0;       \n"
									+ "    c1.xyz *= c1.w;                                                        \n"
									+ "    c2.xyz *= c2.w;                                                        \n"
									+ "    c3.xyz *= c3.w;                                                        \n"
									+ "    c4.xyz *= c4.w;                                                        \n"
									+ "    vec4 blur = (c1 + c2 + c3 + c4) * 0.25;                                \n"
									+ "    blur.xyz /= blur.w;                                                    \n"
									+ "    blur.xyz = mix(blur.xyz, color, sobeli);                               \n"
									+ "    return mix(color, blur.xyz, a);                                        \n"
									+ "}                                                                          \n"

									// Selection effect
									+ "vec3 selectionEffect(vec3 color) {                                         \n"
									+ "    float a = texture2D(u_texture, v_texCoords).a > 0.5 ? 1.0 : 0.0;       \n"
									+ "    vec4 c1 = texture2D(u_texture, v_texCoords - vec2(0.003, 0.0));        \n"
									+ "    vec4 c2 = texture2D(u_texture, v_texCoords + vec2(0.003, 0.0));        \n"
									+ "    vec4 c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.003));        \n"
									+ "    vec4 c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.003));        \n"
									+ "    vec2 sobel = vec2(-(c1.w - c2.w), c3.w - c4.w);                        \n"
									+ "    float sobeli = max(abs(sobel.x), abs(sobel.y));                        \n"
									+ "    vec3 selColor = mix(color,u_selection_color.xyz, sobeli);              \n"
									+ "    return mix(color, selColor, a);                                        \n"
									+ "}                                                                          \n"

									// Anti-aliasing effect: blurs only where a neighbour's luminance differs
									+ "vec3 antiAliasingEffect(vec3 color) {                                      \n"
									+ "    vec3 c1 = texture2D(u_texture, v_texCoords - vec2(0.001, 0.0)).rgb;    \n"
									+ "    vec3 c2 = texture2D(u_texture, v_texCoords + vec2(0.001, 0.0)).rgb;    \n"
									+ "    vec3 c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.001)).rgb;    \n"
									+ "    vec3 c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.001)).rgb;    \n"
									+ "    vec3 w = vec3(0.2, 0.65, 0.15);                                        \n"
									+ "    vec4 d = abs(vec4(dot(w, c1), dot(w, c2), dot(w, c3), dot(w, c4)) - dot(w, color));\n"
									+ "    float edge = max(max(d.x, d.y), max(d.z, d.w));                        \n"
									+ "    return mix(color, (c1 + c2 + c3 + c4 + color) * 0.2, min(1.0, edge * 4.0));\n"
									+ "}                                                                          \n"

									+ "void main() {                                                              \n"
									+ "    vec4 color = texture2D(u_texture, v_texCoords);                        \n"
									+ "    #ifdef antiAliasingFlag                                                \n"
									+ "        color.rgb = antiAliasingEffect(color.rgb);                         \n"
									+ "    #endif                                                                 \n"
									+ "    #ifdef cartoonEffectFlag                                               \n"
									+ "        color.rgb = cartoonEffect(color.rgb);                              \n"
									+ "    #endif                                                                 \n"
									+ "    #ifdef burnEffectFlag                                                  \n"
									+ "        color.rgb = burnEffect(color.rgb);                                 \n"
									+ "    #endif                                                                 \n"
									+ "    #ifdef selectionEffectFlag                                             \n"
									+ "        color.rgb = selectionEffect(color.rgb);                            \n"
									+ "    #endif                                                                 \n"

									// Texture filtering, if the flag is set
									+ "    #ifdef textureFilteringFlag                                            \n"
									+ "        vec3 grey = vec3(dot(vec3(0.2, 0.65, 0.15), color.rgb));           \n"
									+ "        vec3 finalColor = mix(grey, color.rgb, u_saturation) * u_luminosity;\n"
									+ "        vec3 f = texture2D(u_texture_filter, vec2(v_texCoords.x, v_texCoords.y)).rgb;\n"
									+ "        gl_FragColor = vec4(overlay(finalColor, f), 1.0);                  \n"
									+ "    #else                                                                  \n"
									+ "        gl_FragColor = vec4(color.rgb, 1.0);                               \n"
									+ "    #endif                                                                 \n"
									+ "}                                                                          \n");
			// A compile error throws the log before anything is cached, so a later call with the
			// same flags tries to compile again.
			if (!shader.isCompiled()) {
				throw new GdxRuntimeException(shader.getLog());
			}
			programCache.put(flags.flags, shader);
			return shader;
		} else {
			return programCache.get(flags.flags);
		}
	}

	@Override
	public void init() {
		// Compiles or fetches the program for the provider's current bits; call it again after
		// changing those bits to switch programs.
		shader = getProgram(provider);
	}

}
