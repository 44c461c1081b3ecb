package com.talrerel.osmose.visualization.gdxengine.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.FillEditor;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.EditHistory;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler.Action;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 2D editors: touches on the sketch drawn over a picture become points, undo and redo walk the
 * edit history, and the fill editor hands out its mask.
 */
public class EditorsTest {
  private static HeadlessApplication app;
  private final InputMultiplexer input = new InputMultiplexer();

  /**
   * libGDX's Timer re-binds to a new application and then locks against the old one's exit, so
   * one application serves the class and each start and stop waits for an exiting one to finish.
   */
  private static void awaitExitedApplications() throws InterruptedException {
    for (final Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("HeadlessApplication")) thread.join(10000);
    }
  }

  @BeforeClass
  public static void startHeadless() throws InterruptedException {
    awaitExitedApplications();
    GdxNativesLoader.load();
    app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
    // A 200 x 100 screen of density 1.
    Gdx.graphics = new MockGraphics() {
      @Override public int getWidth() { return 200; }
      @Override public int getHeight() { return 100; }
      @Override public float getDensity() { return 1f; }
    };
    // GL that draws nothing: every handle is 1 and every shader compiles and links.
    Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
        (proxy, method, args) -> {
          if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
            final int pname = (Integer) args[1];
            ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
          }
          return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE
              : method.getReturnType() == int.class ? (Object) Integer.valueOf(1)
              : method.getReturnType() == float.class ? (Object) Float.valueOf(0f) : null;
        });
    ShaderProgram.pedantic = false;
  }

  @AfterClass
  public static void stop() throws InterruptedException {
    app.exit();
    awaitExitedApplications();
  }

  private <T extends SketchController> T open(T editor, int pictureWidth, int pictureHeight) {
    editor.createStage();
    editor.resize(200, 100);
    editor.setPixmap(new Pixmap(pictureWidth, pictureHeight, Pixmap.Format.RGBA8888));
    return editor;
  }

  /** A tap at a screen point (y down). */
  private void tap(int x, int y) {
    input.touchDown(x, y, 0, 0);
    input.touchUp(x, y, 0, 0);
  }

  @Test
  public void fillEditorMaskFollowsUndoAndRedo() {
    final FillEditor editor =
        open(new FillEditor(input, new RenderManager(RenderMode.RENDER_MODE_EDITOR)), 200, 100);
    final List<ImageSnapshot> masks = new ArrayList<>();
    final List<List<Action>> actions = new ArrayList<>();
    editor.snapshots.subscribe(masks::add);
    editor.actions.subscribe(a -> actions.add(Arrays.asList(a)));

    tap(20, 80);
    tap(180, 80);
    tap(100, 10);
    assertTrue(actions.get(actions.size() - 1).contains(Action.VALIDATE));

    editor.dirty = true;
    editor.render();
    editor.render();
    assertEquals(1, masks.size());
    final ImageSnapshot mask = masks.get(0);
    assertEquals("20.0:20.0;180.0:20.0;100.0:90.0;", mask.name);
    // Black inside the triangle, white around it; rows count from the model's y = 0.
    assertEquals(0x000000FF, mask.image.getPixel(100, 40));
    assertEquals(0xFFFFFFFF, mask.image.getPixel(10, 90));

    editor.undo();
    assertEquals(Arrays.asList(Action.UNDO, Action.REDO, Action.CLEAR_ALL), actions.get(actions.size() - 1));
    editor.redo();
    editor.dirty = true;
    editor.render();
    assertEquals("20.0:20.0;180.0:20.0;100.0:90.0;", masks.get(1).name);
  }

  @Test
  public void lineEditorEditsTheLoadedLineAndUndoesAClear() {
    final LineEditor editor =
        open(new LineEditor(input, new RenderManager(RenderMode.RENDER_MODE_LINE_EDITOR)), 200, 100);
    editor.loadSketch("10.0:10.0;60.0:10.0;");

    // A tap far from both points extends the open line at its end.
    tap(150, 50);
    assertEquals(Arrays.asList(new Vector2(10, 10), new Vector2(60, 10), new Vector2(150, 50)), editor.points);

    // Dragging the first vertex moves it; undo puts it back.
    input.touchDown(12, 90, 0, 0);
    input.touchDragged(30, 60, 0);
    input.touchDragged(40, 50, 0);
    input.touchUp(40, 50, 0, 0);
    assertEquals(new Vector2(40, 50), editor.points.get(0));
    editor.undo();
    assertEquals(new Vector2(10, 10), editor.points.get(0));

    editor.clearSketch();
    assertTrue(editor.points.isEmpty());
    editor.undo();
    assertEquals(3, editor.points.size());
  }

  @Test
  public void aLineLoadedBeforeAnyPictureIsIgnored() {
    final LineEditor editor = new LineEditor(input, new RenderManager(RenderMode.RENDER_MODE_LINE_EDITOR));
    editor.createStage();
    editor.loadSketch("10.0:10.0;60.0:10.0;");
    assertTrue(editor.points.isEmpty());
  }

  @Test
  public void aShapeTooShortToKeepReadsBackAsNoPoints() {
    // Fewer points than the minimum are written as an empty string, which reads back as no points.
    final String written = EditHistory.serialize(Arrays.asList(new Vector2(10, 10)), 2);
    assertEquals("", written);
    assertTrue(EditHistory.deserialize(written).isEmpty());
  }
}
