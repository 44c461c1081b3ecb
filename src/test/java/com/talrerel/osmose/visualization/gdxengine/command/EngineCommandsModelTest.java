/*
 * Loads furniture and shade models through EngineCommands in a headless scene, checking sizes,
 * material zones, applied colours, unloading and the errors reported. TABLE and OAK are g3dj JSON
 * written to temporary files. diffuse reads a material colour from the scene object's private
 * representation list by reflection. Each command reports errors through a callback into a
 * one-element array, which is rethrown after the frame that runs it. The last test uses its own
 * queue to show that an invalid list is rejected before anything is queued.
 */
package com.talrerel.osmose.visualization.gdxengine.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.assets.texture.loader.ModelLoadingTest;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelInstanceWrapper;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Loads a furniture model and its shade through EngineCommands, as the app does, then unloads it. */
public class EngineCommandsModelTest {
  /** A 1000 x 500 x 400 box side: two triangles with one material, "wood". */
  private static final String TABLE = "{\"version\":[0,1],"
      + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.5,0.5,0.5]}],"
      + "\"meshes\":[{\"attributes\":[\"POSITION\"],\"vertices\":[0,0,0, 1000,0,0, 1000,500,0, 0,500,400],"
      + "\"parts\":[{\"id\":\"top\",\"type\":\"TRIANGLES\",\"indices\":[0,1,2, 0,2,3]}]}],"
      + "\"nodes\":[{\"id\":\"table\",\"parts\":[{\"meshpartid\":\"top\",\"materialid\":\"wood\"}]}]}";

  /** An oak shade for the wood material, without a model. */
  private static final String OAK = "{\"version\":[0,1],"
      + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.6,0.4,0.2]}]}";

  /**
   * A fresh folder for each test, deleted afterwards.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private File write(final String name, final String content) throws Exception {
    // newFile fails if the name already exists, so each name can be written only once per test.
    final File file = folder.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** The diffuse colour of a material of the furniture's model, as its instance in the scene has it. */
  private static Color diffuse(final Furniture2 furniture, final String materialId) throws Exception {
    // The scene keeps the representations of an object to itself.
    final Field representations = SimpleObj.class.getDeclaredField("modelRepresentations");
    // The field is private to SimpleObj, so reflection has to open it before reading.
    representations.setAccessible(true);
    // Returns the colour from the first representation whose instance has the material, or null
    // when none has it.
    for (final Object representation : (Array<?>) representations.get(furniture.getSimpleObj())) {
      final ModelInstanceWrapper model =
          (ModelInstanceWrapper) ((CachedRenderable3D) representation).getRenderable();
      final Material material = model.instance.getMaterial(materialId);
      if (material != null) return ((ColorAttribute) material.get(ColorAttribute.Diffuse)).color;
    }
    return null;
  }

  @Test
  public void loadsAFurnitureAndItsShadeThenUnloadsIt() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    // Id 7 is the key for the dimension query, the scene lookup and the later unloads.
    final Model3D<File> table = new Model3D<>(write("table.g3dj", TABLE), null, "table",
        Model3D.Type.furniture, "table", 7, -1, false, false, true, false, false, "table");
    final Exception[] failure = new Exception[1];
    final boolean[] loaded = new boolean[1];
    EngineCommands.loadModelFiles(Arrays.asList(table), false, () -> loaded[0] = true, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    assertTrue(loaded[0]);
    // The vertices span 0..1000 in x, 0..500 in y and 0..400 in z, giving the expected 1000 × 500
    // × 400.
    final Vector3 size = EngineCommands.getFurnitureDimensions(7);
    assertEquals(1000, size.x, 1);
    assertEquals(500, size.y, 1);
    assertEquals(400, size.z, 1);
    final Furniture2 furniture = CommandFactory.instance.engine.objectTree.findObjectById(7);
    // The model's material id becomes one of the object's zone ids.
    assertTrue(furniture.getSimpleObj().getZoneIds().contains("wood"));

    // The shade goes on the furniture of id 7, restricted to its wood material.
    final File oak = write("oak.g3dj", OAK);
    final Model3D<File> shade = new Model3D<>(oak, null, "oak", Model3D.Type.shade, "oak", 8, -1,
        false, false, true, false, false, "oak");
    // lastTime holds 7, the table's id. tags names the material the shade is limited to.
    shade.lastTime = 7;
    shade.tags = new Array<>(new String[] {"wood"});
    EngineCommands.loadModelFiles(Arrays.asList(shade), false, null, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    // The shade's bundle is registered in the secondary assets under the file's absolute path.
    final Bundle2 applied = AssetManagerDisposer.secondaryAssets.get(oak.getAbsolutePath());
    assertTrue(applied.listEntries().contains("wood"));
    // The table's grey 0.5 is replaced by OAK's diffuse colour, with alpha 1.
    assertEquals(new Color(0.6f, 0.4f, 0.2f, 1), diffuse(furniture, "wood"));

    // The success callback clears loaded, so the assertion below shows that it ran.
    EngineCommands.unload(null, 7, -1, false, () -> loaded[0] = false, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    assertEquals(false, loaded[0]);
    // An id that is no longer loaded reports a zero size.
    assertEquals(new Vector3(), EngineCommands.getFurnitureDimensions(7));

    // A furniture that is not in the scene any more can't be unloaded again.
    EngineCommands.unload(null, 7, -1, false, null, e -> failure[0] = e);
    listener.render();
    // Here the reported error is the expected result, so it is checked instead of rethrown.
    assertTrue(failure[0] instanceof UnreferencedObjectException);
  }

  @Test
  public void loadsObjAndI3dbFurnituresWithoutMaterial() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    // A triangular prism, its two ends and its three sides in two groups of faces.
    final File prism = write("prism.obj", "newmtl ends\nKd 1 0 0\nnewmtl sides\nKd 0 0 1\n"
        + "v 0 0 0\nv 1000 0 0\nv 0 500 0\nv 0 0 400\nv 1000 0 400\nv 0 500 400\n"
        + "usemtl ends\nf 1 2 3\nf 4 5 6\nusemtl sides\nf 1 2 5 4\nf 2 3 6 5\nf 3 1 4 6\n");
    final Model3D<File> model = new Model3D<>(prism, null, "prism", Model3D.Type.furniture, "prism", 9, -1,
        false, false, true, false, false, "prism");
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(model), false, null, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    final Vector3 size = EngineCommands.getFurnitureDimensions(9);
    assertEquals(1000, size.x, 1);
    assertEquals(500, size.y, 1);
    assertEquals(400, size.z, 1);

    // The same for a binary .i3db model, whose loader reads the file's bytes from its texture data.
    final File chair = folder.newFile("chair.i3db");
    // The bytes come from ModelLoadingTest's i3db helper, so this test does not depend on the
    // binary layout.
    Files.write(chair.toPath(), ModelLoadingTest.i3db(0, false));
    final Model3D<File> binary = new Model3D<>(chair, null, "chair", Model3D.Type.furniture, "chair", 10, -1,
        false, false, true, false, false, "chair");
    EngineCommands.loadModelFiles(Arrays.asList(binary), false, null, e -> failure[0] = e);
    listener.render();
    if (failure[0] != null) throw failure[0];
    // Only checks that an object with id 10 is in the scene.
    assertTrue(CommandFactory.instance.engine.objectTree.findObjectById(10) != null);
  }

  @Test
  public void aFurnitureWithoutFileRejectsTheWholeList() throws Exception {
    final CommandQueue queue = new CommandQueue();
    // Replaces the global factory with one on a fresh queue, so the test can inspect the queue. No
    // scene is started and no frame is rendered.
    CommandFactory.instance = new CommandFactory(queue);
    final Model3D<File> table = new Model3D<>(write("table.g3dj", TABLE), "table", Model3D.Type.furniture, "table");
    // The chair has a null file, which makes the whole list invalid.
    final Model3D<File> chair = new Model3D<File>(null, "chair", Model3D.Type.furniture, "chair");
    final Exception[] failure = new Exception[1];
    EngineCommands.loadModelFiles(Arrays.asList(table, chair), false, null, e -> failure[0] = e);
    // No render has run, so the error must be reported during the loadModelFiles call itself.
    assertTrue(failure[0] instanceof FileNotFoundException);
    // The valid table was not queued either, because the list is rejected as a whole.
    assertTrue(queue.queue.isEmpty());
  }
}
