package com.talrerel.osmose.visualization.gdxengine.app;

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
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ViewFinder;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.overlay.ImagePreview;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts {@link VisualizationListener} the way the app does, on libGDX's headless backend (the
 * renderer's stand-in): a 1080x1920 screen, a GL that compiles every program and draws nothing,
 * and the view's art from src/main/assets.
 */
final class HeadlessListener {
  static final int WIDTH = 1080;
  static final int HEIGHT = 1920;
  /** Seconds each frame advances tweens by, so a two-second camera move takes twenty frames. */
  static final float FRAME_TIME = 0.1f;

  final VisualizationListener listener;
  final Screen screen = new Screen();
  final TouchInput input = new TouchInput();
  private final HeadlessApplication app;
  private final AtomicInteger frames = new AtomicInteger();
  private final CountDownLatch disposed = new CountDownLatch(1);
  private volatile Throwable failure;

  HeadlessListener(final RenderMode mode, final int flags) {
    awaitExitedApplications();
    GdxNativesLoader.load();
    ShaderProgram.pedantic = false;
    listener =
        new VisualizationListener(
            mode, flags, new ImagePreview.ImageInfo("", 0), new ViewFinder.ViewFinderConfig(), false, false);
    final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    app = new HeadlessApplication(new Host(), config);
    await(() -> frames.get() > 0);
  }

  /** libGDX's Timer belongs to one application at a time: wait for any other test's to end. */
  private static void awaitExitedApplications() {
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HeadlessApplication")) {
        try {
          thread.join(10000);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    }
  }

  /** Runs the action on the GL thread between two frames and waits for it. */
  void run(final Runnable action) {
    final CountDownLatch done = new CountDownLatch(1);
    app.postRunnable(
        () -> {
          try {
            action.run();
          } catch (Throwable t) {
            failure = t;
          } finally {
            done.countDown();
          }
        });
    try {
      if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("GL thread stalled");
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    check();
  }

  /** Waits for the given number of frames to be rendered. */
  void frames(final int count) {
    final int target = frames.get() + count;
    await(() -> frames.get() >= target);
  }

  /** Stops the loop and waits for the listener to be disposed, since the engine's state is static. */
  void exit() {
    app.exit();
    try {
      if (!disposed.await(20, TimeUnit.SECONDS)) throw new AssertionError("listener not disposed");
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    awaitExitedApplications();
  }

  private void await(final java.util.function.BooleanSupplier condition) {
    final long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean()) {
      check();
      if (System.currentTimeMillis() > end) throw new AssertionError("no frame rendered in time");
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    check();
  }

  private void check() {
    if (failure != null) throw new AssertionError(failure);
  }

  /** Hands the backend's calls to the listener and keeps the first error for the test. */
  private final class Host implements ApplicationListener {
    @Override
    public void create() {
      try {
        Gdx.gl = Gdx.gl20 = mockGl();
        screen.clock = (MockGraphics) Gdx.graphics;
        Gdx.graphics = screen;
        Gdx.input = input;
        Gdx.files = new Assets(Gdx.files);
        listener.create();
      } catch (Throwable t) {
        failure = t;
      }
      frames.incrementAndGet();
    }

    @Override
    public void render() {
      if (failure == null) {
        try {
          listener.render();
        } catch (Throwable t) {
          failure = t;
        }
      }
      frames.incrementAndGet();
    }

    @Override
    public void resize(final int width, final int height) {
      listener.resize(width, height);
    }

    @Override
    public void pause() {
      listener.pause();
    }

    @Override
    public void resume() {
      listener.resume();
    }

    @Override
    public void dispose() {
      try {
        listener.dispose();
      } finally {
        disposed.countDown();
      }
    }
  }

  /**
   * GL that draws nothing: every shader compiles and links, programs report no active uniforms or
   * attributes, frame buffers are complete, handles count up and other queries return zero.
   */
  static GL20 mockGl() {
    final AtomicInteger handles = new AtomicInteger();
    return (GL20)
        Proxy.newProxyInstance(
            GL20.class.getClassLoader(),
            new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
              final String name = method.getName();
              if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                final int pname = (Integer) args[1];
                final boolean counts =
                    pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
                ((IntBuffer) args[2]).put(0, counts ? 0 : 1);
                return null;
              }
              if (name.equals("glGetIntegerv")) {
                ((IntBuffer) args[1]).put(0, 16);
                return null;
              }
              if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
              final Class<?> type = method.getReturnType();
              if (type == String.class) return "";
              if (type == boolean.class) return false;
              if (type == int.class) return handles.incrementAndGet();
              if (type == float.class) return 0f;
              return null;
            });
  }

  /** A portrait phone screen at density 1 whose frames each last {@link #FRAME_TIME}. */
  static final class Screen extends MockGraphics {
    MockGraphics clock;

    @Override
    public int getWidth() {
      return WIDTH;
    }

    @Override
    public int getHeight() {
      return HEIGHT;
    }

    @Override
    public int getBackBufferWidth() {
      return WIDTH;
    }

    @Override
    public int getBackBufferHeight() {
      return HEIGHT;
    }

    @Override
    public float getPpiX() {
      return 160;
    }

    @Override
    public float getPpiY() {
      return 160;
    }

    @Override
    public int getFramesPerSecond() {
      return 60;
    }

    @Override
    public float getDeltaTime() {
      return FRAME_TIME;
    }

    @Override
    public long getFrameId() {
      return clock.getFrameId();
    }
  }

  /** Keeps the input processor the listener installs, as a device's input does. */
  static final class TouchInput extends MockInput {
    private InputProcessor processor;

    @Override
    public void setInputProcessor(final InputProcessor processor) {
      this.processor = processor;
    }

    @Override
    public InputProcessor getInputProcessor() {
      return processor;
    }
  }

  /**
   * The app's files, its internal ones read from src/main/assets, with a stand-in written to a
   * temporary folder for an asset missing there: an image becomes a plain square, a font one of
   * Robolectric's.
   */
  static final class Assets implements Files {
    private final Files files;
    private final File root;

    Assets(final Files files) {
      this.files = files;
      try {
        root = java.nio.file.Files.createTempDirectory("engine-assets").toFile();
      } catch (java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public FileHandle internal(final String path) {
      final FileHandle real = files.internal(path);
      if (real.exists()) return real;
      final File art = new File("src/main/assets", path);
      if (art.exists()) return files.absolute(art.getAbsolutePath());
      final File stand = new File(root, path);
      if (!stand.exists()) write(path, stand);
      return files.absolute(stand.getAbsolutePath());
    }

    private void write(final String path, final File file) {
      file.getParentFile().mkdirs();
      if (path.endsWith(".png") || path.endsWith(".jpg")) {
        final Pixmap square = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        square.setColor(0.5f, 0.5f, 0.5f, 1f);
        square.fill();
        PixmapIO.writePNG(files.absolute(file.getAbsolutePath()), square);
        square.dispose();
      } else if (path.endsWith(".ttf")) {
        try (InputStream font = HeadlessListener.class.getResourceAsStream("/fonts/Roboto-Regular.ttf")) {
          java.nio.file.Files.copy(font, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
          throw new IllegalStateException(e);
        }
      }
    }

    @Override
    public FileHandle getFileHandle(final String path, final FileType type) {
      return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
    }

    @Override
    public FileHandle classpath(final String path) {
      return files.classpath(path);
    }

    @Override
    public FileHandle external(final String path) {
      return files.external(path);
    }

    /** On the desktop a relative absolute path is read from the working folder, as internal ones are. */
    @Override
    public FileHandle absolute(final String path) {
      final FileHandle real = files.absolute(path);
      return real.exists() || new File(path).isAbsolute() ? real : internal(path);
    }

    @Override
    public FileHandle local(final String path) {
      return files.local(path);
    }

    @Override
    public String getExternalStoragePath() {
      return files.getExternalStoragePath();
    }

    @Override
    public boolean isExternalStorageAvailable() {
      return files.isExternalStorageAvailable();
    }

    @Override
    public String getLocalStoragePath() {
      return files.getLocalStoragePath();
    }

    @Override
    public boolean isLocalStorageAvailable() {
      return files.isLocalStorageAvailable();
    }
  }
}
