package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ViewFinder;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Starts VisualizationListener on libGDX's headless backend as the app starts it: an 800x600
 * screen at density 1, with or without OpenGL ES 3, a GL that draws nothing, and the app's assets
 * (src/main/assets) as its internal files.
 */
final class HeadlessEngine {
  private final HeadlessApplication app;
  final VisualizationListener listener;

  HeadlessEngine(final boolean gl30) throws IOException, InterruptedException {
    GdxNativesLoader.load();
    // libGDX's Timer binds to the newest application: an earlier one must have exited first.
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HeadlessApplication")) thread.join(10000);
    }
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // No frame loop: the test renders the frames itself.
    config.updatesPerSecond = -1;
    app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    // Every handle is 1, shaders compile and link, framebuffers are complete; nothing is drawn.
    final GL30 gl = (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[] {GL30.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "glCheckFramebufferStatus":
              return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderiv":
              ((IntBuffer) args[2]).put(0, 1);
              return null;
            case "glGetProgramiv":
              ((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
              return null;
            case "glGetIntegerv":
              ((IntBuffer) args[1]).put(0, 16);
              return null;
            default:
          }
          final Class<?> type = method.getReturnType();
          return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 1
              : type == float.class ? (Object) 0f : type == String.class ? "" : null;
        });
    // GL30 stays reachable for the meshes an earlier test's scene made with it and disposes now.
    Gdx.gl = Gdx.gl20 = Gdx.gl30 = gl;
    Gdx.graphics = new MockGraphics() {
      @Override public int getWidth() { return 800; }
      @Override public int getHeight() { return 600; }
      @Override public int getBackBufferWidth() { return 800; }
      @Override public int getBackBufferHeight() { return 600; }
      @Override public boolean isGL30Available() { return gl30; }
      @Override public GL20 getGL20() { return gl; }
      @Override public GL30 getGL30() { return Gdx.gl30; }
      @Override public float getDensity() { return 1f; }
      @Override public float getDeltaTime() { return 1 / 30f; }
    };
    final File root = new File("src/main/assets");
    final HeadlessFiles files = new HeadlessFiles();
    Gdx.files = new Files() {
      @Override public FileHandle getFileHandle(String path, FileType type) {
        return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
      }
      @Override public FileHandle classpath(String path) { return files.classpath(path); }
      @Override public FileHandle internal(String path) {
        return files.absolute(new File(root, path).getAbsolutePath());
      }
      // The texture loader opens an asset's relative name as an absolute path.
      @Override public FileHandle absolute(String path) {
        return new File(path).isAbsolute() ? files.absolute(path) : internal(path);
      }
      @Override public FileHandle external(String path) { return files.external(path); }
      @Override public FileHandle local(String path) { return files.local(path); }
      @Override public String getExternalStoragePath() { return files.getExternalStoragePath(); }
      @Override public boolean isExternalStorageAvailable() { return false; }
      @Override public String getLocalStoragePath() { return files.getLocalStoragePath(); }
      @Override public boolean isLocalStorageAvailable() { return true; }
    };
    ShaderProgram.pedantic = false;
    listener = new VisualizationListener(RenderManager.RenderMode.RENDER_MODE_VIEWER, 0, null,
        new ViewFinder.ViewFinderConfig(), false, false);
    listener.create();
    listener.render();
  }

  void stop() {
    app.exit();
  }
}
