/*
 * Checks two links between the 3D view and the controller layer. The first is the empty-click
 * status stream, bridged to an Rx observable and fed into the configurator. The second is the
 * error callback that mask commands report to. Both tests start a headless scene, push touches or
 * commands, and render a frame before checking the result.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl;
import com.talrerel.osmose.core.controller.configurator.EmptyClickConsumer;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.controller.utils.RxUtils;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.CommandService;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.talrerel.osmose.visualization.gdxengine.command.HeadlessScene;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The controllers' side of the 3D view: its status streams as Rx flowables, its commands' failures. */
public class CommandServiceTest {
  /**
   * Keeps only the most recent failure. The test resets it to null before issuing the next
   * command.
   */
  private static final class Failures implements CommandService.ErrorCallback {
    Exception last;

    @Override
    public void onFailed(final Exception e) {
      last = e;
    }
  }

  /** A tap at a screen point (y down), then a frame. */
  private static void tap(final VisualizationListener listener, final int x, final int y) {
    // The touches go to the multiplexer of the scene controller held by the factory's shared
    // instance, not through Gdx.input.
    final SceneController scene = CommandFactory.instance.engine;
    scene.inputMultiplexer.touchDown(x, y, 0, 0);
    scene.inputMultiplexer.touchUp(x, y, 0, 0);
    // The frame after the touches gives the tap a render pass before the caller checks the result.
    listener.render();
  }

  @Test
  public void aTapOnTheEmptySceneReachesTheConfiguratorAsTheUsersEmptyClick() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    listener.render();
    final BlockingQueue<Object> inputs = new LinkedBlockingQueue<>();
    // The app's configurator, which hands its inputs to the screens listening to them.
    final ConfiguratorControllerImpl configurator = new ConfiguratorControllerImpl();
    // Every input the configurator hands out lands in this queue. It is polled with a timeout, so
    // a missing event fails the test instead of hanging it.
    configurator.attach((ConfiguratorInputsListener) inputs::add);
    RxUtils.toRxObservable(CommandService.emptyClicStatus()).subscribe(new EmptyClickConsumer(configurator));
    // Point (2, 2) is in the corner of the default 640 x 480 screen, over a scene with nothing
    // loaded.
    tap(listener, 2, 2);
    assertEquals(ConfiguratorInputsListener.Inputs.EMPTY_CLICK_BY_USER, inputs.poll(10, TimeUnit.SECONDS));
  }

  @Test
  public void aMaskSentOutsideTheFrozenViewFailsToTheControllersCallback() throws Exception {
    final VisualizationListener listener = HeadlessScene.start();
    final Failures failures = new Failures();
    // The one Failures object receives errors from both the mode change and the mask command.
    EngineCommands.setRenderMode(null, failures, RenderManager.RenderMode.RENDER_MODE_VIEWER, null);
    CommandService.setMaskImage(failures, null);
    listener.render();
    assertEquals("Not in Freeze mode", failures.last.getMessage());

    // Clearing it keeps the viewer-mode failure from leaking into the freeze-mode check.
    failures.last = null;
    EngineCommands.setRenderMode(null, failures, RenderManager.RenderMode.RENDER_MODE_FREEZE, null);
    CommandService.setMaskImage(failures, null);
    listener.render();
    assertNull(failures.last);
  }
}
