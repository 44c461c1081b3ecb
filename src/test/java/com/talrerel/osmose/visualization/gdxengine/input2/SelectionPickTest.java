package com.talrerel.osmose.visualization.gdxengine.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tap on a furniture of the scene picks it with a ray from the screen point and selects it; taps on
 * its points of interest open them and report them to the app.
 */
public class SelectionPickTest {
  private static final String BOX = "{\"version\":[0,1],"
      + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.5,0.5,0.5]}],"
      + "\"meshes\":[{\"attributes\":[\"POSITION\"],\"vertices\":[0,0,0, 1000,0,0, 1000,500,0, 0,500,400],"
      + "\"parts\":[{\"id\":\"top\",\"type\":\"TRIANGLES\",\"indices\":[0,1,2, 0,2,3]}]}],"
      + "\"nodes\":[{\"id\":\"box\",\"parts\":[{\"meshpartid\":\"top\",\"materialid\":\"wood\"}]}]}";

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** A tap at a screen point (y down) on the input the listener hands to libGDX. */
  private static void tap(SceneController scene, int x, int y) {
    scene.inputMultiplexer.touchDown(x, y, 0, 0);
    scene.inputMultiplexer.touchUp(x, y, 0, 0);
  }

  /** The headless scene with the box model loaded as furniture 7, in freeze mode. */
  private VisualizationListener sceneWithBox(String model) throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = folder.newFile("box.g3dj");
    Files.write(file.toPath(), model.getBytes(StandardCharsets.UTF_8));
    final Model3D<File> box = new Model3D<>(file, null, "box", Model3D.Type.furniture, "box", 7, -1,
        false, false, true, false, false, "box");
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(box), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];
    return listener;
  }

  @Test
  public void tapOnAFurnitureSelectsItAndATapBesideDeselects() throws Exception {
    final VisualizationListener listener = sceneWithBox(BOX);

    final List<LongArray> selections = new ArrayList<>();
    EngineCommands.getLongArrayCache().subscribe(selections::add);
    final SceneController scene = CommandFactory.instance.engine;
    final Furniture2 furniture = scene.objectTree.findObjectById(7);
    final Vector3 center = furniture.getWorldBoundingBox().getCenter(new Vector3());
    final Vector32 onScreen = scene.context.perspectiveCamera.project(new Vector32(center.x, center.y, center.z));

    tap(scene, (int) onScreen.x, Gdx.graphics.getHeight() - (int) onScreen.y);
    listener.render();
    assertTrue(scene.objectTree.boundsTracker.selection.contains(furniture));
    assertEquals(7, selections.get(selections.size() - 1).get(0));

    tap(scene, 2, 2);
    listener.render();
    assertTrue(!scene.objectTree.boundsTracker.selection.contains(furniture));
  }

  @Test
  public void tapOnAFurnitureWhoseMeshSitsInAMovedNodesChildSelectsIt() throws Exception {
    // The same box, its mesh in a child of a node moved 2 m aside.
    final VisualizationListener listener = sceneWithBox(BOX.replace("\"nodes\":[{\"id\":\"box\",",
        "\"nodes\":[{\"id\":\"frame\",\"translation\":[2000,0,0],\"children\":[{\"id\":\"box\",")
        .replace("}]}]}", "}]}]}]}"));

    final SceneController scene = CommandFactory.instance.engine;
    final Furniture2 furniture = scene.objectTree.findObjectById(7);
    final int[] item = onScreen(scene, furniture.getWorldBoundingBox().getCenter(new Vector3()));
    tap(scene, item[0], item[1]);
    listener.render();
    assertTrue(scene.objectTree.boundsTracker.selection.contains(furniture));
  }

  /** Where a scene point shows on the screen, y down as touches give it. */
  private static int[] onScreen(SceneController scene, Vector3 point) {
    final Vector32 p = scene.context.perspectiveCamera.project(new Vector32(point.x, point.y, point.z));
    return new int[] {(int) p.x, Gdx.graphics.getHeight() - (int) p.y};
  }

  @Test
  public void tapsOnPointsOfInterestFocusThemAndReportThemToTheApp() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = folder.newFile("box.g3dj");
    Files.write(file.toPath(), BOX.getBytes(StandardCharsets.UTF_8));
    // Its points of interest: an information point and a configuration point with one anchor.
    final File config = folder.newFile("box.json");
    Files.write(config.toPath(), ("{\"poi\":{\"information\":[{\"id\":\"info\",\"name\":\"Drawer\","
        + "\"POSITION\":[500,800,200],\"ROTATION\":[0,0,0,1]}],\"configuration\":[{\"id\":\"handle\","
        + "\"name\":\"Handle\",\"anchor_id\":\"a1\",\"POSITION\":[100,400,400],\"ROTATION\":[0,0,0,1]}]}}")
        .getBytes(StandardCharsets.UTF_8));
    final Model3D<File> box = new Model3D<>(file, config, "box", Model3D.Type.furniture, "box", 7, -1,
        false, false, true, false, false, "box");
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(box), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    // The 3D screen's settings: the whole screen as every zone, the full POI menus.
    final Rectangle screen = new Rectangle(0, 0, 640, 480);
    EngineCommands.applyRenderSettings(e -> failure[0] = e, false, false, false, true, false, false, false, 1f,
        CameraAnimator.PoiDisplayMode.FULL, new Vector2(640, 480), screen, screen, screen,
        PoiController.DisplayMode.FULL_POI);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];
    final List<PoiEventHandler.PoiEvent> events = new ArrayList<>();
    final List<PoiEventHandler.PoiDescriptor> menus = new ArrayList<>();
    EngineCommands.getModelStateCache().subscribe(events::add);
    EngineCommands.getModelStateFlagCache().subscribe(menus::add);
    final SceneController scene = CommandFactory.instance.engine;
    final Furniture2 furniture = scene.objectTree.findObjectById(7);
    final int[] item = onScreen(scene, furniture.getWorldBoundingBox().getCenter(new Vector3()));
    // Selected, with its points shown; they take taps once faded in.
    tap(scene, item[0], item[1]);
    EngineCommands.showPoiInfo(e -> failure[0] = e, 7, true);
    for (int frame = 0; frame < 15; frame++) listener.render();

    // The information point opens (focused) and is reported with its furniture and screen place.
    final BasePoint info = furniture.getBasePoints().get(0);
    final int[] at = onScreen(scene, info.getWorldPosition());
    tap(scene, at[0], at[1]);
    listener.render();
    assertEquals(1, events.size());
    assertEquals("info", events.get(0).name);
    assertEquals(7, events.get(0).objectId);
    assertEquals(at[0], events.get(0).screenPosition.x, 1f);
    assertSame(info, scene.interactionState.focusedPoi);
    assertEquals(PoiController.PoiMode.POI_FOCUS, scene.interactionState.currentMode);

    // The configuration point gives the app its menu: its label and the anchors it offers.
    final BasePoint handle = furniture.getBasePointsSecondary().get(0);
    final int[] on = onScreen(scene, handle.getWorldPosition());
    tap(scene, on[0], on[1]);
    listener.render();
    assertEquals(1, menus.size());
    assertEquals("Handle", menus.get(0).label);
    assertEquals(Arrays.asList("a1"), menus.get(0).rootNames);
    assertSame(handle, scene.interactionState.focusedPoi);

    // A tap beside closes the open point.
    tap(scene, 620, 20);
    listener.render();
    assertNull(scene.interactionState.focusedPoi);
    assertEquals(PoiController.PoiMode.POI_CLOSE, scene.interactionState.currentMode);
  }
}
