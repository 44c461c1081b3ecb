/*
 * Drives the fill editor and the white page editor through EngineCommands on a fresh headless
 * scene and checks what they publish on the engine's caches. Each test switches the render mode,
 * renders one frame so the switch is applied, and rethrows any failure the callback stored.
 * Subscriptions are made after that frame, so only later emissions are collected, and each check
 * reads the newest entry. Every command or batch of commands is followed by one or two frames
 * before anything is read.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler.Action;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The fill and white page editors driven through EngineCommands as the photo editor screen drives it (the
 * line editor's commands: CapturesTest, its loaded line's points: EditorsTest).
 */
public class EditorCommandsTest {
  /**
   * The mask string as loaded and as emitted: x:y pairs, each ended by a semicolon. Here they are
   * the three corners of a triangle inside the 200 x 100 photo.
   */
  private static final String TRIANGLE = "20.0:20.0;180.0:20.0;100.0:90.0;";

  @Test
  public void theLoadedMaskIsClearedThenBroughtBackByUndoAndClearedAgainByRedo() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    // A one-element array lets the lambda store a failure. It is checked only after the frame that
    // applies the mode change.
    final Exception[] failure = new Exception[1];
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_EDITOR, null);
    listener.render();
    if (failure[0] != null) throw failure[0];
    final List<ImageSnapshot> masks = new ArrayList<>();
    final List<List<Action>> actions = new ArrayList<>();
    // Both lists keep growing over the test, and only their last entries are asserted, so earlier
    // emissions never affect a check.
    EngineCommands.getMaterialCache().subscribe(masks::add);
    EngineCommands.getMaterialArrayCache().subscribe(a -> actions.add(Arrays.asList(a)));

    // A photo of 200 x 100 and the mask saved with it; the get-mask command asks for the result.
    EngineCommands.editorLoad(new Pixmap(200, 100, Pixmap.Format.RGBA8888), TRIANGLE);
    // This is the get-mask request. Two frames are rendered before the newest mask is read.
    EngineCommands.addDispose();
    listener.render();
    listener.render();
    ImageSnapshot mask = masks.get(masks.size() - 1);
    // The mask's name is the polygon as a string, so it must equal the loaded text exactly.
    assertEquals(TRIANGLE, mask.name);
    // Black inside the loaded triangle, white around it.
    assertEquals(0x000000FF, mask.image.getPixel(100, 40));
    // Point (10, 90) is outside the triangle: at y 90 the triangle narrows to its single corner at
    // x 100.
    assertEquals(0xFFFFFFFF, mask.image.getPixel(10, 90));
    // Loading a mask reports CLEAR_ALL followed by VALIDATE as one batch.
    assertEquals(Arrays.asList(Action.CLEAR_ALL, Action.VALIDATE), actions.get(actions.size() - 1));

    // Clear, then undo (addResetView), then redo (addStatusUpdate), each followed by a get-mask.
    EngineCommands.addClearCache();
    EngineCommands.addDispose();
    listener.render();
    listener.render();
    mask = masks.get(masks.size() - 1);
    // With no polygon left, the name is the empty string and the triangle's inside turns white.
    assertEquals("", mask.name);
    assertEquals(0xFFFFFFFF, mask.image.getPixel(100, 40));
    assertEquals(Arrays.asList(Action.UNDO), actions.get(actions.size() - 1));

    EngineCommands.addResetView();
    EngineCommands.addDispose();
    listener.render();
    listener.render();
    mask = masks.get(masks.size() - 1);
    assertEquals(TRIANGLE, mask.name);
    assertEquals(0x000000FF, mask.image.getPixel(100, 40));
    // Bringing the triangle back is reported as REDO, CLEAR_ALL and VALIDATE in one batch.
    assertEquals(Arrays.asList(Action.REDO, Action.CLEAR_ALL, Action.VALIDATE), actions.get(actions.size() - 1));

    EngineCommands.addStatusUpdate();
    EngineCommands.addDispose();
    listener.render();
    listener.render();
    mask = masks.get(masks.size() - 1);
    assertEquals("", mask.name);
    assertEquals(0xFFFFFFFF, mask.image.getPixel(100, 40));
  }

  @Test
  public void theWhitePageEditorLoadsItsPolygonAndReportsTapsOnThePictureOnly() throws Exception {
    // On a 200 x 100 screen, a 100 x 100 page fits the height at scale 1. It is centred, so page x
    // 0 falls at screen x 50.
    final VisualizationListener listener = HeadlessScene.start(200, 100, false);
    final Exception[] failure = new Exception[1];
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR, null);
    listener.render();
    if (failure[0] != null) throw failure[0];
    final List<IntPoint> points = new ArrayList<>();
    final List<List<Vector2>> polygons = new ArrayList<>();
    EngineCommands.getIntPointCache().subscribe(points::add);
    EngineCommands.getVector2ListCache().subscribe(polygons::add);

    // A square page fitted into the 200 x 100 screen spans x 50..150; then the polygon saved with it.
    EngineCommands.addTexture(new Pixmap(100, 100, Pixmap.Format.RGBA8888));
    // This overload takes the polygon string. Both textures are applied by the single frame that
    // follows.
    EngineCommands.addTexture("10.0:10.0;90.0:10.0;50.0:90.0;");
    listener.render();
    assertEquals(Arrays.asList(new Vector2(10, 10), new Vector2(90, 10), new Vector2(50, 90)),
        polygons.get(polygons.size() - 1));

    // This is the processor the editor installed, which the MockInput set up by HeadlessScene
    // hands back.
    final InputProcessor touch = Gdx.input.getInputProcessor();
    // The tap at x 20 falls left of the page (50..150) and must be dropped. The tap at (75, 40)
    // lands on the page.
    for (int[] at : new int[][] {{20, 50}, {75, 40}}) {
      touch.touchDown(at[0], at[1], 0, 0);
      touch.touchUp(at[0], at[1], 0, 0);
    }
    listener.render();
    // Only the tap on the page counts, in page pixels.
    assertEquals(1, points.size());
    // Page x is 75 - 50 = 25. Page y is 100 - 40 = 60, so page rows count upward while touch y
    // counts down.
    assertEquals(25, points.get(0).x);
    assertEquals(60, points.get(0).y);
  }
}
