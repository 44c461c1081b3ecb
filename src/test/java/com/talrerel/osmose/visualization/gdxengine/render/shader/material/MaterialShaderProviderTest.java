/*
 * Runs the material shader provider, the shading-model sources and the post filter against a
 * headless libGDX application whose GL is a recording proxy. Every source handed to glShaderSource
 * is appended to sources, and every glUniform1f or glUniform3f value is stored in uniforms under
 * its uniform name, so the tests can inspect what would have reached the GPU. startHeadless runs
 * first: it waits out earlier headless threads, loads the natives, starts the app, installs the
 * proxy and registers a plug-in whose mesh factory builds the test box. Neither collection is ever
 * cleared, so both hold what every test of the class has produced so far.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.Size2D;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.engine.plugin.pipeline.GraphicsContext;
import com.talrerel.engine.plugin.pipeline.RenderPipeline;
import com.talrerel.engine.plugin.render.ElementLoader;
import com.talrerel.engine.plugin.render.MeshFactory;
import com.talrerel.osmose.visualization.gdxengine.extrusion.ExtrusionBuilder;
import com.talrerel.osmose.visualization.gdxengine.graphics.SimpleTextureBinder;
import com.talrerel.osmose.visualization.gdxengine.graphics.SpriteRenderer2D;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.libgdx.render.SceneModelBuilder;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ColorModeShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.quality.ShadingModelShaders;
import com.talrerel.util.collections.InnerArray;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Render settings: a model's shader comes from the sources of the chosen quality and draws with the
 * settings' luminosity, contrast and saturation; a quality change asks for a new shader.
 */
public class MaterialShaderProviderTest {
  /**
   * Kept so that stopHeadless exits the same application it started.
   */
  private static HeadlessApplication app;
  /**
   * Shader sources in the order they were handed to GL; compiledFrom searches all of them, and the
   * post-filter test reads only the last.
   */
  private static final List<String> sources = new ArrayList<>();
  /**
   * Holds the last value set for each uniform name; a second upload under the same name replaces
   * the first.
   */
  private static final Map<String, float[]> uniforms = new HashMap<>();

  /** GL that draws nothing, compiles everything and keeps the sources and uniform values it gets. */
  private static GL20 recordingGl() {
    // Maps each handle given out by glGetUniformLocation back to its name, because glUniform calls
    // pass only the handle.
    final Map<Integer, String> locations = new HashMap<>();
    // A single counter kept in an array so the lambda can increment it; uniform locations and
    // every int-returning call draw from it, so handles start at 1 and never repeat.
    final int[] handles = {0};
    return (GL20)
        Proxy.newProxyInstance(
            GL20.class.getClassLoader(),
            new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
              switch (method.getName()) {
                case "glGetShaderiv":
                case "glGetProgramiv":
                  // Status queries answer 1, so compiling and linking read as successful, while
                  // the active uniform and attribute counts answer 0, so ShaderProgram finds none
                  // when it lists them.
                  final int pname = (Integer) args[1];
                  ((IntBuffer) args[2])
                      .put(0, pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES ? 0 : 1);
                  return null;
                case "glCheckFramebufferStatus":
                  return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetIntegerv":
                  ((IntBuffer) args[1]).put(0, 16);
                  return null;
                case "glShaderSource":
                  // ShaderProgram compiles the vertex source before the fragment source, so the
                  // two land here in that order.
                  sources.add((String) args[1]);
                  return null;
                case "glGetUniformLocation":
                  // Each lookup, even of a name already seen, gets a fresh handle that maps back
                  // to that name.
                  locations.put(++handles[0], (String) args[1]);
                  return handles[0];
                case "glUniform1f":
                case "glUniform3f":
                  // args[0] is the location and the rest are the floats: glUniform3f(h, 0.6f,
                  // 0.6f, 0.6f) stores {0.6, 0.6, 0.6} under the name behind h.
                  final float[] values = new float[args.length - 1];
                  for (int i = 1; i < args.length; i++) values[i - 1] = (Float) args[i];
                  uniforms.put(locations.get((Integer) args[0]), values);
                  return null;
                default:
                  break;
              }
              // Calls not listed above answer by return type: an empty string for info logs, false
              // for boolean queries, a fresh handle for created objects, zero for floats, and null
              // for void or object results.
              final Class<?> type = method.getReturnType();
              if (type == String.class) return "";
              if (type == boolean.class) return false;
              if (type == int.class) return ++handles[0];
              if (type == float.class) return 0f;
              return null;
            });
  }

  /** libGDX's Timer belongs to one application at a time: wait for any other test's to end. */
  private static void awaitExitedApplications() throws InterruptedException {
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HeadlessApplication")) thread.join(10000);
    }
  }

  @BeforeClass
  public static void startHeadless() throws InterruptedException {
    // Waiting comes first because libGDX's Timer serves one application at a time, and the proxy
    // GL is installed before the plug-in and any shader are created.
    awaitExitedApplications();
    GdxNativesLoader.load();
    app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
    // Both fields point at the proxy, so calls made through either one are recorded.
    Gdx.gl = Gdx.gl20 = recordingGl();
    // With pedantic off, ShaderProgram does not throw when it cannot locate a uniform it is asked
    // to set.
    ShaderProgram.pedantic = false;
    // The registered plug-in becomes the default, and the first test gets its mesh factory from
    // there.
    EnginePlugInManager.setDefault(EnginePlugInManager.register("shader-test", new MeshesOnly()));
  }

  /** The engine's libGDX mesh factory and 2D context, and a 3D pipeline that draws nothing. */
  private static final class MeshesOnly implements EnginePlugInManager.EnginePlugIn {
    private final MeshFactory meshes = new SceneModelBuilder();
    private final GraphicsContext context = new SpriteRenderer2D(new RenderContext(new SimpleTextureBinder()));

    /**
     * These members return null or ignore their argument; only the mesh factory, the graphics
     * context and the pipeline give objects.
     */
    @Override public ElementLoader getElementLoader() { return null; }
    @Override public GraphicsContext getGraphicsContext() { return context; }
    @Override public MeshFactory getMeshFactory() { return meshes; }
    @Override public Size2D getSize() { return null; }
    @Override public void setBasePath(final String path) {}
    @Override public void log(final String message) {}
    /**
     * Every call on this proxy returns null, so its void methods do nothing.
     */
    private final RenderPipeline scenes =
        (RenderPipeline) Proxy.newProxyInstance(
            RenderPipeline.class.getClassLoader(), new Class<?>[] {RenderPipeline.class}, (p, m, a) -> null);

    @Override public RenderPipeline getRenderPipeline() { return scenes; }
    @Override public Camera2.OrthographicCamera2 getOrthographicCamera() { return null; }
    @Override public Camera2.PerspectiveCamera2 getPerspectiveCamera() { return null; }
  }

  @AfterClass
  public static void stopHeadless() throws InterruptedException {
    // The settings are released before the app exits, and the app's thread is then joined so that
    // the next test class can start its own application.
    RenderSettings.release();
    app.exit();
    awaitExitedApplications();
  }

  /**
   * Rebuilds the PHONG sources for the quality and reports whether any recorded source ends with
   * that vertex text; endsWith rather than equals also matches a compiled source that has text in
   * front of it.
   */
  private static boolean compiledFrom(final RenderQuality quality) {
    final String vertex =
        new ShadingModelShaders().shadersByModel.get(MaterialType.PHONG).forResolution(quality).vertexShader;
    for (final String source : sources) if (source.endsWith(vertex)) return true;
    return false;
  }

  @Test
  public void modelDrawsWithTheQualityAndGradingOfTheSettings() {
    final RenderSettings settings = RenderSettings.getInstance();
    // Setting LOW here and HIGH later lets the test tell which quality's sources were compiled.
    settings.quality = RenderQuality.LOW;
    // These three values come back as u_luminosity, u_contrast and u_saturation in the uniform
    // checks below.
    settings.ambientColor.setXYZ(0.6f, 0.6f, 0.6f);
    settings.exposure = 1.2f;
    settings.maxExposure = 0.8f;

    // The shade type attribute selects the PHONG model, whose sources compiledFrom compares
    // against.
    final ShadeTypeAttribute phong = new ShadeTypeAttribute();
    phong.shadeType = MaterialType.PHONG;
    // Built through the default plug-in's SceneModelBuilder; settings() gives back the wrapper
    // that holds the ModelInstance.
    final ModelInstanceWrapper box =
        (ModelInstanceWrapper)
            EnginePlugInManager.getDefault()
                .getMeshFactory()
                .createBox(new Vector32(), 500, 500, 500, new Material(phong))
                .settings();
    // libGDX fills the given renderable from the instance's first node part.
    final Renderable renderable = box.instance.getRenderable(new Renderable());

    // The provider checks canRender on a shader it has just built, before init runs.
    final MaterialShaderProvider provider = new MaterialShaderProvider();
    final Shader shader = provider.getShader(renderable);
    assertTrue(shader.canRender(renderable));
    assertTrue(compiledFrom(RenderQuality.LOW));
    assertFalse(compiledFrom(RenderQuality.HIGH));

    // The uniforms are only set, and so recorded, inside begin and render, with the render context
    // open around them.
    shader.init();
    final RenderContext context = new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.ROUNDROBIN));
    final PerspectiveCamera camera = new PerspectiveCamera(60, 1080, 1920);
    context.begin();
    shader.begin(camera, context);
    shader.render(renderable);
    shader.end();
    context.end();
    // The values are read back by name from the proxy's record; a uniform that was never uploaded
    // leaves null, and the assertion fails.
    assertArrayEquals(new float[] {0.6f, 0.6f, 0.6f}, uniforms.get("u_luminosity"), 1e-6f);
    assertArrayEquals(new float[] {1.2f}, uniforms.get("u_contrast"), 1e-6f);
    assertArrayEquals(new float[] {0.8f}, uniforms.get("u_saturation"), 1e-6f);

    // A shader built for one quality is not reused at another: the next one is built for HIGH.
    settings.quality = RenderQuality.HIGH;
    // Only the settings changed, yet canRender now fails, so the provider has to build another
    // shader.
    assertFalse(shader.canRender(renderable));
    assertNotSame(shader, provider.getShader(renderable));
    assertTrue(compiledFrom(RenderQuality.HIGH));
  }

  @Test
  public void extrusionWallsGiveTheShaderTheirEdgeAsTangent() {
    final InnerArray<Vector32> square = new InnerArray<>();
    // Five points, the last repeating the first, close a 100 by 100 square at z = 0.
    for (final float[] p : new float[][] {{0, 0}, {100, 0}, {100, 100}, {0, 100}, {0, 0}}) {
      square.add(new Vector32(p[0], p[1], 0));
    }
    // Extruded to a height of 50 with a bottom cap; the caps and walls share the first mesh.
    final Mesh mesh = new ExtrusionBuilder(null)
        .build(square, 50, new Material(), ExtrusionBuilder.PlaneSide.BOTTOM, false).meshes.first();
    // Vertex size and attribute offsets are in bytes, so dividing by 4 gives floats per vertex and
    // the tangent's float index.
    final int stride = mesh.getVertexSize() / 4;
    final float[] vertices = new float[mesh.getNumVertices() * stride];
    mesh.getVertices(vertices);
    // The first wall's first vertex follows both caps' five; U grows from (100, 0) towards (0, 0).
    final int tangent = 10 * stride + mesh.getVertexAttribute(Usage.Tangent).offset / 4;
    // The edge from (100, 0) to (0, 0) differs by (-100, 0, 0); divided by its length of 100 this
    // gives (-1, 0, 0), compared within 1e-6.
    assertArrayEquals(new float[] {-1, 0, 0}, Arrays.copyOfRange(vertices, tangent, tangent + 3), 1e-6f);
  }

  @Test
  public void postFilterProgramWithTheEdgeFlagDefinesEveryEffectItCalls() {
    final ColorModeShader filter = new ColorModeShader();
    // PostFilterCommand sets flag 1 when the edge filter is on, then asks for the program.
    filter.provider.setFlag(ColorModeShader.FLAG_ANTI_ALIASING, true);
    // Compiling records the vertex source and then the fragment source, so the last recorded
    // source is this program's fragment text.
    filter.getProgram(filter.provider);
    final String fragment = sources.get(sources.size() - 1);
    // Each match captures the function name in a call such as color.rgb = f(; the assertion
    // requires a definition beginning vec3 f( in the same text and names the function when it
    // fails.
    final Matcher call = Pattern.compile("color\\.rgb = (\\w+)\\(").matcher(fragment);
    while (call.find()) assertTrue(call.group(1), fragment.contains("vec3 " + call.group(1) + "("));
    filter.dispose();
  }
}
