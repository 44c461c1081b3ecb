/*
 * Exercises moving and turning furniture in the headless 3D scene through the same input
 * multiplexer and commands the 3D screen uses. A box model is written as a g3dj file into a
 * temporary folder and wrapped as Model3D items. The items are loaded with EngineCommands and
 * given frames to appear, and the scene controller is then read from CommandFactory. Touches are
 * aimed by projecting scene points through the scene's camera, so expected moves follow from
 * camera distance rather than fixed pixels. The tests cover a drag and a twist, magnetic snapping,
 * a step applied to a two-item selection, and placing a room scene in AR.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A selected item is moved by a one-finger drag and turned by a two-finger twist, as on the 3D screen;
 * with magnetism on, a drag near another item snaps it against it.
 */
public class MoveRotateTest {
  /**
   * A fresh folder per test holds the box file, and JUnit deletes it after the test.
   */
  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  /** A closed 1000 x 800 x 400 box, its corner at the origin. */
  private File box() throws Exception {
    final StringBuilder vertices = new StringBuilder();
    // Corner i takes x 1000 when bit 0 is set, y 800 for bit 1 and z 400 for bit 2. For example, i
    // = 5 gives 1000,0,400.
    for (int i = 0; i < 8; i++) {
      // The empty prefix at i = 0 keeps the list from starting with a comma.
      vertices.append(i == 0 ? "" : ",").append((i & 1) == 0 ? 0 : 1000).append(',')
          .append((i & 2) == 0 ? 0 : 800).append(',').append((i & 4) == 0 ? 0 : 400);
    }
    final File file = folder.newFile("box.g3dj");
    // The 36 indices make twelve triangles, two per face, over those eight corners. One wood
    // material and one node attach the part.
    Files.write(file.toPath(), ("{\"version\":[0,1],\"meshes\":[{\"attributes\":[\"POSITION\"],"
        + "\"vertices\":[" + vertices + "],\"parts\":[{\"id\":\"box\",\"type\":\"TRIANGLES\","
        + "\"indices\":[0,1,2,1,3,2,4,6,5,5,6,7,0,4,1,1,4,5,2,3,6,3,7,6,0,2,4,2,6,4,1,5,3,3,5,7]}]}],"
        + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.5,0.3,0.1]}],"
        + "\"nodes\":[{\"id\":\"box\",\"parts\":[{\"meshpartid\":\"box\",\"materialid\":\"wood\"}]}]}")
        .getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Where a scene point shows on the screen, y down as touches give it. */
  private static int[] onScreen(SceneController scene, Vector3 point) {
    // The projection gives y counted up from the bottom, so it is flipped against the screen
    // height. Both coordinates are truncated to whole pixels.
    final Vector32 p = scene.context.perspectiveCamera.project(new Vector32(point.x, point.y, point.z));
    return new int[] {(int) p.x, Gdx.graphics.getHeight() - (int) p.y};
  }

  /** A shadowless, visible furniture of the box file, named and labelled by its name. */
  private static Model3D<File> furniture(File file, String name, long id) {
    // The name is passed in three places. The id is the key that findObjectById resolves later.
    return new Model3D<>(file, null, name, Model3D.Type.furniture, name, id, -1, false, false, true, false, false, name);
  }

  @Test
  public void aDragMovesTheSelectedItemOnTheFloorAndATwistTurnsIt() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final Model3D<File> model = furniture(box(), "box", 7);
    final Exception[] failure = new Exception[1];
    // Loading and the freeze mode get two frames before the failure slot is checked.
    EngineCommands.loadModelFiles(Arrays.asList(model), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];
    final SceneController scene = CommandFactory.instance.engine;
    final InputMultiplexer input = scene.inputMultiplexer;
    // Id 7 is the id the box model was given above.
    final Furniture2 item = scene.objectTree.findObjectById(7);
    final Vector3 center = item.getWorldBoundingBox().getCenter(new Vector3());
    // A tap on the box's projected centre selects it, as the selection assertion confirms.
    final int[] at = onScreen(scene, center);
    input.touchDown(at[0], at[1], 0, 0);
    input.touchUp(at[0], at[1], 0, 0);
    listener.render();
    assertTrue(scene.objectTree.boundsTracker.selection.contains(item));

    // A one-finger drag of 100 pixels to the right slides it on the floor to the camera's right, by
    // 100 pixels at 1500 units from the camera
    // (from the selection's mean centre).
    final Vector3 before = item.getPosition().cpy();
    final Camera camera = ((PerspectiveCameraWrapper) scene.context.perspectiveCamera).getCamera();
    // The expected move scales linearly with this distance. At 1500 units, 100 pixels move 100
    // units, so at 3000 units they would move 200.
    final float distance = scene.objectTree.averageCenter(new Vector3()).dst(camera.position);
    // The drag runs along screen row 400, 100 pixels to the right.
    input.touchDown(320, 400, 0, 0);
    input.touchDragged(420, 400, 0);
    input.touchUp(420, 400, 0, 0);
    listener.render();
    final Vector3 moved = item.getPosition().cpy().sub(before);
    final Vector3 look = new Vector3(camera.direction);
    // Zeroing y gives the camera's forward direction on the floor. The move must have nothing
    // along it and nothing in height.
    look.y = 0;
    assertEquals(0, moved.y, 0.01f);
    assertEquals(0, moved.dot(look.nor()), 0.5f);
    assertEquals(100 * distance / 1500, moved.len(), 0.5f);
    // The flattened look direction crossed with Y points to the camera's right on the floor. A
    // positive dot product means the item moved right.
    assertTrue(moved.dot(look.cpy().crs(Vector3.Y)) > 0);
    BoundingBox2 bounds = item.getWorldBoundingBox();
    // The box still rests on the floor and keeps its 1000 width, so the drag neither lifted nor
    // turned it.
    assertEquals(0, bounds.getMin().y, 0.01f);
    assertEquals(1000, bounds.getWidth(), 0.5f);

    // A second finger twisted 45 degrees about the first turns it a quarter about its centre.
    final Vector3 middle = bounds.getCenter(new Vector3());
    // Finger 0 stays at (320, 240). Finger 1 starts 100 pixels to its right and moves to (391,
    // 169), an offset of (71, -71), about 100 pixels at 45 degrees.
    input.touchDown(320, 240, 0, 0);
    input.touchDown(420, 240, 1, 0);
    input.touchDragged(391, 169, 1);
    input.touchUp(391, 169, 1, 0);
    input.touchUp(320, 240, 0, 0);
    listener.render();
    bounds = item.getWorldBoundingBox();
    // After a quarter turn about Y, the 1000 x 400 footprint swaps axes: x now spans 400 and z
    // spans 1000.
    assertEquals(90, item.getRotation().getAngleAround(Vector3.Y), 0.1f);
    assertEquals(400, bounds.getMax().x - bounds.getMin().x, 0.5f);
    assertEquals(1000, bounds.getMax().z - bounds.getMin().z, 0.5f);
    final Vector3 turned = bounds.getCenter(new Vector3());
    // The centre's x and z are unchanged, because the turn is about the item's own centre.
    assertEquals(middle.x, turned.x, 0.5f);
    assertEquals(middle.z, turned.z, 0.5f);
  }

  @Test
  public void withMagnetismADraggedItemComingCloseToAnotherSnapsAgainstIt() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = box();
    final Model3D<File> left = furniture(file, "left", 1);
    final Model3D<File> right = furniture(file, "right", 2);
    // The right box spans x 2000..3000 and starts at z 300. The left box spans x 0..1000, leaving
    // a gap of 1000.
    right.pose = new Model3D.Pose(new Vector3(2000, 0, 300), new Quaternion());
    left.setPhysicType(PhysicsType.BOX_COLLISION);
    right.setPhysicType(PhysicsType.BOX_COLLISION);
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(left, right), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    // The 3D screen's settings with magnetism on.
    final Rectangle screen = new Rectangle(0, 0, 640, 480);
    // The sixth flag is the only true one. The screen size and all three areas use the full 640 x
    // 480 screen.
    EngineCommands.applyRenderSettings(e -> failure[0] = e, false, false, false, false, false, true, false, 1f,
        CameraAnimator.PoiDisplayMode.FULL, new Vector2(640, 480), screen, screen, screen,
        PoiController.DisplayMode.FULL_POI);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];
    final SceneController scene = CommandFactory.instance.engine;
    final InputMultiplexer input = scene.inputMultiplexer;
    final Furniture2 item = scene.objectTree.findObjectById(2);
    final int[] at = onScreen(scene, item.getWorldBoundingBox().getCenter(new Vector3()));
    input.touchDown(at[0], at[1], 0, 0);
    input.touchUp(at[0], at[1], 0, 0);
    listener.render();

    // The finger slides it left, aiming 30 short of the other's side, within the 50 of magnetism.
    final Vector3 goal = new Vector3(1530, 0, 500);
    input.touchDown(at[0], at[1], 0, 0);
    // Six correcting steps are made. Each one reprojects the item's centre dropped to the floor
    // and the goal, then moves the finger by the screen difference between them, so the finger
    // homes in despite perspective.
    for (int step = 0; step < 6; step++) {
      final int[] from = onScreen(scene, item.getWorldBoundingBox().getCenter(new Vector3()).scl(1, 0, 1));
      final int[] to = onScreen(scene, goal);
      at[0] += to[0] - from[0];
      at[1] += to[1] - from[1];
      input.touchDragged(at[0], at[1], 0);
    }
    input.touchUp(at[0], at[1], 0, 0);
    listener.render();
    // Pulled against it, half a unit apart, still on the floor.
    final BoundingBox2 bounds = item.getWorldBoundingBox();
    // Its left side ends at 1000.5, half a unit beyond the other box's right side at 1000.
    assertEquals(1000.5f, bounds.getMin().x, 0.01f);
    assertEquals(0, bounds.getMin().y, 0.01f);
    // z may drift up to 30 from its starting 300.
    assertEquals(300, bounds.getMin().z, 30f);
  }

  /** Two items of the given orientation 2000 apart, both selected, moved by the right button's step. */
  private Vector3[] rightStepOfTwoSelected(Model3D.Orientation orientation) throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = box();
    final Model3D<File> left = furniture(file, "left", 1);
    final Model3D<File> right = furniture(file, "right", 2);
    // Both boxes get the same orientation, with the second placed 2000 along x.
    right.pose = new Model3D.Pose(new Vector3(2000, 0, 0), new Quaternion());
    left.setOrientation(orientation);
    right.setOrientation(orientation);
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(left, right), false, null, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    final SceneController scene = CommandFactory.instance.engine;
    final Furniture2 a = scene.objectTree.findObjectById(1);
    final Furniture2 b = scene.objectTree.findObjectById(2);
    // Both items are added to objectTree.registry directly rather than selected by taps, and no
    // render mode is set.
    scene.objectTree.registry.add(a);
    scene.objectTree.registry.add(b);
    final Vector3 beforeA = a.getPosition().cpy();
    final Vector3 beforeB = b.getPosition().cpy();
    // The step is applied to the translate handle at once, without a frame, so the offsets
    // returned are read straight after it. Its size is 5 along x.
    scene.selectionRenderer.translateHandle.applyOffset(new Vector2(5, 0), true);
    return new Vector3[] {a.getPosition().cpy().sub(beforeA), b.getPosition().cpy().sub(beforeB)};
  }

  @Test
  public void aButtonStepMovesEveryWallItemOfTheSelectionAlike() throws Exception {
    final Vector3[] moved = rightStepOfTwoSelected(Model3D.Orientation.wall);
    // For wall items, the first moves the full 5 and the second matches it in x and y.
    assertEquals(5, moved[0].len(), 0.01f);
    assertEquals(moved[0].x, moved[1].x, 0.01f);
    assertEquals(moved[0].y, moved[1].y, 0.01f);
  }

  @Test
  public void aButtonStepMovesEveryFloorAndWallItemOfTheSelectionAlike() throws Exception {
    final Vector3[] moved = rightStepOfTwoSelected(Model3D.Orientation.floor_and_wall);
    // For floor and wall items, only x is checked: it moves 5 in one direction or the other, the
    // same for both.
    assertEquals(5, Math.abs(moved[0].x), 0.01f);
    assertEquals(moved[0].x, moved[1].x, 0.01f);
  }

  @Test
  public void placingARoomSceneInArMovesTheRoomWithItsFurniture() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = box();
    final Model3D<File> room = furniture(file, "room", 1);
    // Only the room is stackable. The test then takes the tree's roomObject as the room and finds
    // the item by id 2.
    room.setStackable(true);
    final Model3D<File> item = furniture(file, "item", 2);
    item.pose = new Model3D.Pose(new Vector3(2000, 0, 0), new Quaternion());
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(room, item), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_AR, null);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];
    final SceneController scene = CommandFactory.instance.engine;
    final Furniture2 a = scene.objectTree.roomObject;
    final Furniture2 b = scene.objectTree.findObjectById(2);
    // The item's offset from the room, compared again after placement to show that the two moved
    // together.
    final Vector3 apart = b.getPosition().cpy().sub(a.getPosition());

    // A tap on the floor puts the scene's centre there, the item staying where it was in the room.
    scene.arController.positionScene(new Vector3(-3000, 0, 1000), new Quaternion());
    final Vector3 center = scene.objectTree.computeObjectBounds().getCenter(new Vector3());
    assertEquals(-3000, center.x, 0.5f);
    assertEquals(1000, center.z, 0.5f);
    final Vector3 now = b.getPosition().cpy().sub(a.getPosition());
    assertEquals(apart.x, now.x, 0.5f);
    assertEquals(apart.z, now.z, 0.5f);
  }
}
