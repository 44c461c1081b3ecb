package com.talrerel.osmose.visualization.gdxengine.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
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

/** A tap on a furniture of the scene picks it with a ray from the screen point and selects it. */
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

  @Test
  public void tapOnAFurnitureSelectsItAndATapBesideDeselects() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = folder.newFile("box.g3dj");
    Files.write(file.toPath(), BOX.getBytes(StandardCharsets.UTF_8));
    final Model3D<File> box = new Model3D<>(file, null, "box", Model3D.Type.furniture, "box", 7, -1,
        false, false, true, false, false, "box");
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(box), false, null, e -> failure[0] = e);
    EngineCommands.setRenderMode(null, e -> failure[0] = e, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    listener.render();
    listener.render();
    if (failure[0] != null) throw failure[0];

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
}
