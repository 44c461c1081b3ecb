package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Starts the 3D view as the app does, on libGDX's headless backend, for tests. The GL draws
 * nothing: every shader compiles and links, every object gets a name, no GL error is raised. The
 * view's internal files are read from the app's assets (src/main/assets).
 */
public final class HeadlessScene {

  private HeadlessScene() {}

  public static VisualizationListener start() throws IOException, InterruptedException {
    return start(640, 480, false);
  }

  public static VisualizationListener start(final int width, final int height, final boolean gl30)
      throws IOException, InterruptedException {
    return start(width, height, gl30, 0);
  }

  /**
   * On a screen of the given size at density 1 (160 dpi, 30 frames a second), with or without OpenGL ES 3, with the render flags
   * the 3D screen passes (bit 1 turns the viewer's trackball on).
   */
  public static VisualizationListener start(final int width, final int height, final boolean gl30,
      final int renderFlags) throws IOException, InterruptedException {
    final VisualizationListener listener =
        new VisualizationListener(RenderManager.RenderMode.RENDER_MODE_VIEWER, renderFlags, null, null, false, false);
    start(listener, width, height, gl30);
    return listener;
  }

  /** Runs the given listener (e.g. the one the 3D screen's fragment made) on the backend, and creates it. */
  public static void start(final ApplicationListener listener, final int width, final int height,
      final boolean gl30) throws InterruptedException {
    // libGDX's Timer binds to the newest application: an earlier one must have exited first.
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HeadlessApplication")) thread.join(10000);
    }
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // No frame loop: the test renders the frames itself.
    config.updatesPerSecond = -1;
    new HeadlessApplication(new ApplicationAdapter() {}, config);
    Gdx.graphics = new MockGraphics() {
      @Override public int getWidth() { return width; }
      @Override public int getHeight() { return height; }
      @Override public int getBackBufferWidth() { return width; }
      @Override public int getBackBufferHeight() { return height; }
      @Override public boolean isGL30Available() { return gl30; }
      @Override public GL20 getGL20() { return Gdx.gl20; }
      @Override public GL30 getGL30() { return gl30 ? Gdx.gl30 : null; }
      @Override public float getDensity() { return 1f; }
      @Override public float getPpiX() { return 160f; }
      @Override public float getPpiY() { return 160f; }
      @Override public int getFramesPerSecond() { return 30; }
      @Override public float getDeltaTime() { return 1 / 30f; }
    };
    Gdx.files = assets(Gdx.files, new File("src/main/assets"));
    // Keeps the input processor the listener installs, as a device's input does.
    Gdx.input = new MockInput() {
      private InputProcessor processor;
      @Override public void setInputProcessor(final InputProcessor processor) { this.processor = processor; }
      @Override public InputProcessor getInputProcessor() { return processor; }
    };
    // GL30 stays reachable for the meshes an earlier scene made with it and disposes now.
    Gdx.gl = Gdx.gl20 = Gdx.gl30 = (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(),
        new Class<?>[] {GL30.class}, (proxy, method, args) -> {
          final String name = method.getName();
          if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            final int status = (Integer) args[1];
            ((IntBuffer) args[2]).put(0,
                status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
          }
          if (name.equals("glGetIntegerv")) {
            // Only the limits are answered: 16 texture units, 4096 texels, 16 samples.
            final int query = (Integer) args[0];
            ((IntBuffer) args[1]).put(0, query == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16
                : query == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : query == GL30.GL_MAX_SAMPLES ? 16 : 0);
            return null;
          }
          if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
          final Class<?> type = method.getReturnType();
          if (type == int.class) return name.equals("glGetError") ? GL20.GL_NO_ERROR : 1;
          if (type == boolean.class) return false;
          if (type == float.class) return 0f;
          if (type == String.class) return "";
          return null;
        });
    listener.create();
  }

  /** The files of the headless backend, with the app's internal files read from its assets. */
  private static Files assets(final Files files, final File root) {
    return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
        (proxy, method, args) -> {
          final String path = args != null && args[0] instanceof String ? (String) args[0] : "";
          // Relative paths read as absolute ones are the app's files too.
          final boolean internal = method.getName().equals("internal")
              || method.getName().equals("absolute") && !new File(path).isAbsolute()
              || method.getName().equals("getFileHandle") && args[1] == Files.FileType.Internal;
          if (!internal) return method.invoke(files, args);
          final File file = new File(root, path);
          return file.exists() ? new FileHandle(file) : files.internal(path);
        });
  }
}
