/*
 * Builds closed box models as g3dj JSON in a temporary folder, loads them through EngineCommands
 * in a headless scene, and checks sizes, world bounding boxes, the snapping of a replacement and
 * the rotation reported after scaling. Errors reported by a command's callback during the frame
 * are collected and rethrown afterwards, so a failed load fails the test rather than passing
 * unnoticed. Scene objects are looked up by id through CommandFactory.instance.engine.objectTree.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Furniture loaded through EngineCommands, as the 3D screen loads it: where it stands, how big. */
public class FurniturePlacementTest {
  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  /** A closed box model, its corner at the origin; posed at x along X unless x is null. */
  private Model3D<File> box(long id, float width, float height, float depth, Float x) throws Exception {
    final StringBuilder vertices = new StringBuilder();
    // Each bit of i picks a corner coordinate: bit 0 gives x = width, bit 1 gives y = height, bit
    // 2 gives z = depth. For example, i = 5 (binary 101) gives (width, 0, depth).
    for (int i = 0; i < 8; i++) {
      vertices.append(i == 0 ? "" : ",").append((i & 1) == 0 ? 0 : width).append(',')
          .append((i & 2) == 0 ? 0 : height).append(',').append((i & 4) == 0 ? 0 : depth);
    }
    final File file = folder.newFile("box" + id + ".g3dj");
    // The 36 indices form 12 triangles, two for each of the six faces of the eight corners.
    Files.write(file.toPath(), ("{\"version\":[0,1],\"meshes\":[{\"attributes\":[\"POSITION\"],"
        + "\"vertices\":[" + vertices + "],\"parts\":[{\"id\":\"box\",\"type\":\"TRIANGLES\","
        + "\"indices\":[0,1,2,1,3,2,4,6,5,5,6,7,0,4,1,1,4,5,2,3,6,3,7,6,0,2,4,2,6,4,1,5,3,3,5,7]}]}],"
        + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.5,0.3,0.1]}],"
        + "\"nodes\":[{\"id\":\"box\",\"parts\":[{\"meshpartid\":\"box\",\"materialid\":\"wood\"}]}]}")
        .getBytes(StandardCharsets.UTF_8));
    // The id is used in the file name, the model names and the scene lookup, so every box in one
    // test needs its own id.
    final Model3D<File> model = new Model3D<>(file, null, "box" + id, Model3D.Type.furniture,
        "box" + id, id, -1, false, false, true, false, false, "box" + id);
    // The pose only translates along X, with an identity rotation. With null the pose is left
    // unset, as a replacement expects.
    if (x != null) model.pose = new Model3D.Pose(new Vector3(x, 0, 0), new Quaternion());
    return model;
  }

  /** Runs the frame that executes the command, and fails on the error it reports. */
  private static void run(VisualizationListener listener, Consumer<EngineCommands.ErrorCallback> command)
      throws Exception {
    // A one-element array lets the lambda store the error, since a lambda cannot assign a local
    // variable.
    final Exception[] failure = new Exception[1];
    command.accept(e -> failure[0] = e);
    listener.render();
    // Checked only after render, because the command reports its error during that frame.
    if (failure[0] != null) throw failure[0];
  }

  private static void assertVector(float x, float y, float z, Vector3 actual) {
    assertEquals(x, actual.x, 0.01f);
    assertEquals(y, actual.y, 0.01f);
    assertEquals(z, actual.z, 0.01f);
  }

  @Test
  public void loadedItemsStandWhereTheirPosesPutThemWithTheSizeOfTheirModels() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final Exception[] failure = new Exception[1];
    final boolean[] loaded = new boolean[1];
    // The second box starts at 2000, clear of the first box's 0..1000 span along X.
    final List<Model3D<File>> models = Arrays.asList(box(1, 1000, 800, 500, 0f), box(2, 600, 800, 500, 2000f));
    EngineCommands.loadModelFiles(models, false, () -> loaded[0] = true, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    assertTrue(loaded[0]);

    // Dimensions equal the box sizes, since every box has a corner at the origin.
    assertVector(1000, 800, 500, EngineCommands.getFurnitureDimensions(1));
    assertVector(600, 800, 500, EngineCommands.getFurnitureDimensions(2));
    final Furniture2 side = CommandFactory.instance.engine.objectTree.findObjectById(2);
    final BoundingBox2 world = side.getWorldBoundingBox();
    // The world box is the model box moved by the pose: min (2000, 0, 0), max 2000 + 600 = 2600.
    assertVector(2000, 0, 0, world.getMin());
    assertVector(2600, 800, 500, world.getMax());
    // Items are aligned and snapped by the middle of their bottom face.
    assertVector(2300, 0, 250, side.getCenteredPos());
  }

  @Test
  public void aReplacementTakesTheRemovedItemsPlaceAndAbutsItsNeighbour() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    // The first box ends at 1000, so the second, starting at 1010, leaves a gap of 10.
    final List<Model3D<File>> row = Arrays.asList(box(1, 1000, 800, 500, 0f), box(2, 600, 800, 500, 1010f));
    run(listener, error -> EngineCommands.loadModelFiles(row, false, null, error));
    // Swapping out the first item keeps its neighbour, 10 away, linked to its place.
    run(listener, error -> EngineCommands.unload(null, 1, -1, true, null, error));
    final List<Model3D<File>> wider = Arrays.asList(box(3, 1400, 800, 500, null));
    run(listener, error -> EngineCommands.loadModelFiles(wider, true, null, error));

    final SceneManager scene = CommandFactory.instance.engine.objectTree;
    // The neighbour stays where it was.
    assertVector(1010, 0, 0, scene.findObjectById(2).getWorldBoundingBox().getMin());
    final BoundingBox2 replacement = scene.findObjectById(3).getWorldBoundingBox();
    // Snapped against the neighbour, half a unit short of touching it.
    assertVector(1009.5f, 800, 500, replacement.getMax());
    // The minimum follows from the width: 1009.5 - 1400 = -390.5.
    assertVector(-390.5f, 0, 0, replacement.getMin());
  }
  @Test
  public void aScaledItemReportsTheTurnItWasGiven() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final List<Model3D<File>> models = Arrays.asList(box(1, 1000, 800, 500, 0f));
    run(listener, error -> EngineCommands.loadModelFiles(models, false, null, error));
    final Furniture2 item = CommandFactory.instance.engine.objectTree.findObjectById(1);
    // The false flags are passed to both setScale and setRotation.
    item.setScale(2, false);
    item.setRotation(new Quaternion(Vector3.Y, 60), false);
    // A uniform scale of 2 must not change the angle of 60 degrees around Y read back from the
    // world rotation.
    assertEquals(60, item.getWorldRotation().getAngleAround(Vector3.Y), 0.1f);
  }
}
