package com.talrerel.osmose.visualization.gdxengine.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.controller.configurator.EmptyClickConsumer;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.controller.utils.RxUtils;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.CommandService;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import io.reactivex.Flowable;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The controllers' side of the 3D view: its status streams as Rx flowables, its commands' failures. */
public class CommandServiceTest {
  private static final String BOX = "{\"version\":[0,1],"
      + "\"materials\":[{\"id\":\"wood\",\"diffuse\":[0.5,0.5,0.5]}],"
      + "\"meshes\":[{\"attributes\":[\"POSITION\"],\"vertices\":[0,0,0, 1000,0,0, 1000,500,0, 0,500,400],"
      + "\"parts\":[{\"id\":\"top\",\"type\":\"TRIANGLES\",\"indices\":[0,1,2, 0,2,3]}]}],"
      + "\"nodes\":[{\"id\":\"box\",\"parts\":[{\"meshpartid\":\"top\",\"materialid\":\"wood\"}]}]}";

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private static final class Failures implements CommandService.ErrorCallback {
    Exception last;

    @Override
    public void onFailed(final Exception e) {
      last = e;
    }
  }

  /** The listener of a frozen scene holding a box of id 7. */
  private VisualizationListener sceneWithABox() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final File file = folder.newFile("box.g3dj");
    Files.write(file.toPath(), BOX.getBytes(StandardCharsets.UTF_8));
    final Model3D<File> box = new Model3D<>(file, null, "box", Model3D.Type.furniture, "box", 7, -1,
        false, false, true, false, false, "box");
    final Failures failures = new Failures();
    EngineCommands.loadModelFiles(Arrays.asList(box), false, null, failures);
    EngineCommands.setRenderMode(null, failures, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    listener.render();
    listener.render();
    assertNull(failures.last);
    return listener;
  }

  /** A tap at a screen point (y down), then a frame. */
  private static void tap(final VisualizationListener listener, final int x, final int y) {
    final SceneController scene = CommandFactory.instance.engine;
    scene.inputMultiplexer.touchDown(x, y, 0, 0);
    scene.inputMultiplexer.touchUp(x, y, 0, 0);
    listener.render();
  }

  /** Taps the centre of the box on the screen. */
  private static void tapTheBox(final VisualizationListener listener) {
    final SceneController scene = CommandFactory.instance.engine;
    final Vector3 center = scene.objectTree.findObjectById(7).getWorldBoundingBox().getCenter(new Vector3());
    final Vector32 onScreen = scene.context.perspectiveCamera.project(new Vector32(center.x, center.y, center.z));
    tap(listener, (int) onScreen.x, Gdx.graphics.getHeight() - (int) onScreen.y);
  }

  @Test
  public void aFurniturePickedInTheSceneReachesTheControllersAsTheSelection() throws Exception {
    final VisualizationListener listener = sceneWithABox();
    final Flowable<LongArray> selection = RxUtils.toRxObservable(CommandService.selectionStatus());
    tapTheBox(listener);

    final LongArray selected = selection.blockingFirst();
    assertEquals(1, selected.size);
    assertEquals(7, selected.get(0));
  }

  @Test
  public void aTapOnTheEmptySceneReachesTheConfiguratorAsTheUsersEmptyClick() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    listener.render();
    final BlockingQueue<Object> inputs = new LinkedBlockingQueue<>();
    final ConfiguratorController configurator = (ConfiguratorController) Proxy.newProxyInstance(
        ConfiguratorController.class.getClassLoader(), new Class<?>[] {ConfiguratorController.class},
        (proxy, method, args) -> {
          if (method.getName().equals("onInput")) inputs.add(args[0]);
          return null;
        });
    RxUtils.toRxObservable(CommandService.emptyClicStatus()).subscribe(new EmptyClickConsumer(configurator));
    tap(listener, 2, 2);
    assertEquals(ConfiguratorInputsListener.Inputs.EMPTY_CLICK_BY_USER, inputs.poll(10, TimeUnit.SECONDS));
  }

  @Test
  public void aMaskSentOutsideTheFrozenViewFailsToTheControllersCallback() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final Failures failures = new Failures();
    EngineCommands.setRenderMode(null, failures, RenderManager.RenderMode.RENDER_MODE_VIEWER, null);
    CommandService.setMaskImage(failures, null);
    listener.render();
    assertEquals("Not in Freeze mode", failures.last.getMessage());

    failures.last = null;
    EngineCommands.setRenderMode(null, failures, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    CommandService.setMaskImage(failures, null);
    listener.render();
    assertNull(failures.last);
  }
}
