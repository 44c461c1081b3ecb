/*
 * Drives the 3D view's overlays in a headless 800 by 600 scene: dimension labels set through
 * applyRenderSettings, info texts drawn with a capture, the POI marker's layout, hit test and
 * tint, and the toolbar's up toggle and move buttons. Drawing is checked by replaying entries into
 * MaterialDrawings, which records texts, sprites and colours instead of painting. Buttons are
 * pressed by firing scene2d input events on the toolbar's stage. Each test gets a fresh scene from
 * start() and exits it in stop().
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.input.TouchManipulator;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialDrawings;
import com.talrerel.osmose.visualization.gdxengine.render.widget.PoiRender;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ToolbarLayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The overlays of the 3D view, driven through EngineCommands and the view's own widgets. */
public class OverlaysTest {
  private VisualizationListener listener;

  @Before
  public void start() throws Exception {
    // 800 by 600 matches the screen and zone rectangles that showDimensions passes; one frame is
    // rendered before each test acts.
    listener = HeadlessScene.start(800, 600, false);
    listener.render();
  }

  @After
  public void stop() {
    Gdx.app.exit();
  }

  private static void showDimensions(boolean shown, float viewTop) {
    // The fifth flag turns the dimensions on or off; the last rectangle is the view, starting at y
    // viewTop and 600 - viewTop high, so viewTop 100 gives a view 500 pixels high.
    EngineCommands.applyRenderSettings(e -> { }, false, false, false, false, shown, false, false, 1f,
        CameraAnimator.PoiDisplayMode.NONE, new Vector2(800, 600), new Rectangle(0, 0, 800, 600),
        new Rectangle(0, 0, 800, 600), new Rectangle(0, viewTop, 800, 600 - viewTop),
        PoiController.DisplayMode.FULL_POI);
  }

  @Test
  public void dimensionsShowTheBoxInMetresUnderTheViewTop() throws Exception {
    showDimensions(true, 100);
    listener.render();
    MaterialDrawings drawn = MaterialDrawings.ofMaterials();
    // The labels sit 20 pixels under the view's top, moved down by their own height.
    assertEquals(150f, drawn.find("Largeur").x, 0f);
    assertTrue(drawn.find("Largeur").y > 120f);
    assertEquals(drawn.find("Largeur").y, drawn.find("Hauteur").y, 0f);

    // A box 2345 mm wide whose top is 800 mm high.
    listener.scene.sceneRenderer.view.updateDimensions(
        new BoundingBox(new Vector3(0, 0, 0), new Vector3(2345, 800, 600)));
    // No frame is rendered after updateDimensions: the labels' entries already hold the new texts
    // when they are replayed again.
    drawn = MaterialDrawings.ofMaterials();
    // 2345 mm shows as 2.35 m with two decimals, while the top at 800 mm shows as 0.8 with no
    // trailing zero.
    assertEquals("Largeur : 2.35 m", drawn.find("Largeur").text);
    assertEquals("Hauteur : 0.8 m", drawn.find("Hauteur").text);
    assertTrue(drawn.find("Hauteur").x > drawn.find("Largeur").x + 50f);
    // A box below the floor shows no height.
    listener.scene.sceneRenderer.view.updateDimensions(
        new BoundingBox(new Vector3(0, -90, 0), new Vector3(1000, -40, 10)));
    // The top at -40 mm is below the floor, and the height shown is 0 rather than a negative
    // value.
    assertEquals("Hauteur : 0 m", MaterialDrawings.ofMaterials().find("Hauteur").text);

    showDimensions(false, 100);
    listener.render();
    // With the dimensions hidden, no enabled entry draws a Largeur text, so find returns null.
    assertNull(MaterialDrawings.ofMaterials().find("Largeur"));
  }

  @Test
  public void infoTextsAreLaidOutRowByRowWithTheLabelApart() throws Exception {
    // Title and details go in row 0 and the description in row 1; the label is drawn apart from
    // the rows.
    final InfoTexts texts = new InfoTexts();
    texts.addTitle(0, "Bureau");
    texts.addDetails(0, "120 x 60 cm");
    texts.addDescription(1, "Chene massif");
    texts.setLabel("Projet");
    // Any failure the capture reports fails the test at once.
    EngineCommands.captureScreenshot(e -> { throw new AssertionError(e); }, texts, null);
    listener.render();
    final MaterialDrawings drawn = new MaterialDrawings();
    // The texts are read from the scene manager's target rather than from the material renderer,
    // by replaying its blended pass into a fresh recorder.
    CommandFactory.instance.engine.sceneManager.target.drawBlended(drawn);
    // The highest row comes first; in a row the details come before the title, each line lower.
    assertEquals("Chene massif", drawn.texts.get(0).text);
    assertTrue(drawn.find("120 x 60 cm").y > drawn.find("Chene massif").y);
    assertTrue(drawn.find("Bureau").y > drawn.find("120 x 60 cm").y);
    // Row titles and the label share the left x of 75; the label sits at y 50.
    assertEquals(75f, drawn.find("Bureau").x, 0f);
    assertEquals(75f, drawn.find("Projet").x, 0f);
    assertEquals(50f, drawn.find("Projet").y, 0f);
  }

  @Test
  public void poiMarkerIsCentredAndTakesTapsWithinHalfAgainItsRadius() throws Exception {
    final PoiRender poi = RenderSettings.createMaterial(PoiRender.basePointRenderId);
    poi.shadowColor = PoiRender.darkColor;
    poi.borderColor = PoiRender.lightColor;
    poi.alpha = 1f;
    poi.setStyle(PoiController.PoiMode.POI_CLOSE, ConfigPoint.State.CONFIG);
    poi.setOffset(100, 100);
    // The 32 pixel icon at density 1 gives radius 17, so taps count up to 25.5 pixels away.
    assertEquals(17f, poi.radius, 0f);
    // 125 is 25 pixels from the centre, inside 17 x 1.5 = 25.5; 126 is 26 pixels away and outside.
    assertTrue(poi.hitTest(125, 100));
    assertFalse(poi.hitTest(126, 100));
    final float[] sprite = MaterialDrawings.ofMaterials().sprites.get(0);
    // The sprite's corner is 100 - 16 = 84 on both axes, half the 32 pixel icon before the centre.
    assertEquals(84f, sprite[0], 0f);
    assertEquals(84f, sprite[1], 0f);
    // A marker faded out takes no tap.
    poi.alpha = 0f;
    assertFalse(poi.hitTest(100, 100));
  }

  @Test
  public void poiMarkerIsTintedWithItsBorderColour() throws Exception {
    final PoiRender poi = RenderSettings.createMaterial(PoiRender.basePointRenderId);
    poi.shadowColor = PoiRender.darkColor;
    poi.borderColor = PoiRender.pointColor;
    poi.alpha = 1f;
    poi.setStyle(PoiController.PoiMode.POI_CLOSE, ConfigPoint.State.CONFIG);
    final MaterialDrawings drawn = new MaterialDrawings();
    poi.drawBlended(drawn);
    // The first setRgba recorded is the tint, compared with exact components, so any change to the
    // border colour shows here.
    assertArrayEquals(new float[] {0.156f, 0.403f, 0.188f, 1f}, drawn.colors.get(0), 0f);
  }

  /** Presses and releases the first pointer on what the stage finds at the actor's centre. */
  private static void tap(ToolbarLayer toolbar, Actor actor) {
    final Vector2 centre =
        actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    // Hitting with touchable set finds the deepest touchable actor at that point, which may be a
    // child of the button; events fired on it bubble up to the button's listeners.
    final Actor hit = toolbar.stage.hit(centre.x, centre.y, true);
    // Down before up, on the same point, is what a click listener needs to count a click.
    for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
      final InputEvent event = new InputEvent();
      event.setType(type);
      event.setStage(toolbar.stage);
      event.setStageX(centre.x);
      event.setStageY(centre.y);
      hit.fire(event);
    }
  }

  @Test
  public void upToggleOfTheToolbarSwitchesBetweenUpAndMove() throws Exception {
    final ToolbarLayer toolbar = listener.scene.interactionState.pickController;
    toolbar.upPanel.showAt(300, 200);
    listener.render();
    final Button up = toolbar.upPanel.findActor("up");
    // Each tap flips both the panel's upToggled and the button's checked state, so a second tap
    // returns both to the start.
    tap(toolbar, up);
    assertTrue(toolbar.upPanel.upToggled);
    assertTrue(up.isChecked());
    tap(toolbar, up);
    assertFalse(toolbar.upPanel.upToggled);
    assertFalse(up.isChecked());
    // Hiding fades the panel out over 0.3 s of frames.
    toolbar.upPanel.hide(true);
    // Ten headless frames cover the 0.3 s fade, after which the panel's alpha is exactly 0.
    for (int frame = 0; frame < 10; frame++) listener.render();
    assertEquals(0f, toolbar.upPanel.getColor().a, 0f);
  }

  @Test
  public void sideMoveButtonsNextToAnUpPanelNearTheRightEdgeStayOnScreen() throws Exception {
    final ToolbarLayer toolbar = listener.scene.interactionState.pickController;
    // 48 pixel buttons: right of the up panel at 560, the left, gap and right cells would span 666 to 820.
    toolbar.upPanel.showAt(560, 300);
    toolbar.moveButtons.setMode(TouchManipulator.Mode.MOVE_SIDE);
    toolbar.moveButtons.showAt(560, 300);
    for (int frame = 0; frame < 15; frame++) listener.render();
    // Every move button must lie between x 0 and the 800 pixel stage width after 15 frames of
    // layout and fading.
    for (Actor button : toolbar.moveButtons.getChildren()) {
      final float left = button.localToStageCoordinates(new Vector2()).x;
      assertTrue(left >= 0 && left + button.getWidth() <= 800);
    }
  }
}
