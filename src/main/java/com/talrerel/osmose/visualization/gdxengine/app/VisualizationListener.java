/*
 * Runs a libGDX scene viewer and editor that can also follow an AR tracking session. create()
 * builds the camera, editors, overlays and scene controller, wires them together through two
 * listener lists (scene and RenderManager), and registers them in lifecycleComponents. resize(),
 * render() and dispose() then walk that list in registration order. AR callbacks (updateCamera,
 * readPixels, handleTouch, setArActive) feed in the camera pose, background pixels, touches and
 * tracking state between frames. Static fields publish the flags, icon size, icon folder and
 * density to other code; create() must run before render() or the AR callbacks, which all
 * dereference scene or cameraRig.
 */
package com.talrerel.osmose.visualization.gdxengine.app;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.assets.texture.data.TextureParameters.TextureFilter;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.pipeline.Camera2.PerspectiveCamera2;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.libgdx.LibgdxPlugin;
import com.talrerel.osmose.visualization.gdxengine.libgdx.render.LibgdxAssetStore;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.graphics.CameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ViewFinder.ViewFinderConfig;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.CommandQueue;
import com.talrerel.osmose.visualization.gdxengine.command2.CmdLoadJson;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.FillEditor;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.PolygonEditor;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.CornerPointerController;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.input2.UiOverlay;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.cameracontrol.CameraListener;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.overlay.DefaultScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.FramebufferScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.ImagePreview;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenDensity;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.rendering.BackgroundDisplay;
import com.talrerel.osmose.visualization.gdxengine.render.shader.DepthMaskPass;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ToolbarLayer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Application listener for the rendering.
 *
 * @see SceneController
 * @see CameraController
 */
public final class VisualizationListener implements ApplicationListener, ArFrameListener {
  /**
   * Flags.
   */
  public static int renderMode = 0, renderFlags = 0;
  /**
   * Stays empty until create() picks an icon folder from the screen density and orientation;
   * iconSize below is set at the same time.
   */
  public static String iconFolder = "";
  /**
   * Debug.
   */
  public static boolean debugOverlay = false;
  public static int iconSize = 0;
  /**
   * DENSITY_ERROR is both the starting value and the case in which create() derives the icon size
   * from the screen size instead of a fixed table.
   */
  public static ScreenDensity screenDensity = ScreenDensity.DENSITY_ERROR;
  public SceneController scene;
  public CameraInputHandler sceneRenderer;
  protected Pixmap.Format pixelFormat = Pixmap.Format.RGB888;
  protected ArSession trackingEngine;
  /**
   * trackingActive is written only by setArActive() and dispose(); render() uses it to decide when
   * queued actions may run.
   */
  protected boolean trackingActive, ready;
  /**
   * rendering is toggled by pause()/resume(). backgroundCaptureRequested is raised by
   * updateCamera() and consumed by the next render() in modes without background capture.
   */
  private boolean rendering = true, backgroundCaptureRequested;
  private CameraController cameraRig;
  private BackgroundDisplay viewportController;
  private CommandQueue listenerRegistry;
  private ScreenshotRenderer glRenderer;
  private LineEditor touchController;
  private FillEditor gestureController;
  private PolygonEditor selectionController;
  private ToolbarLayer sceneController;
  private DepthMaskPass shaderManager;
  private UiOverlay frameCapture;
  private CornerPointerController pointerController;
  private CameraListener overlayRenderer;
  /**
   * Actions queued by addPendingAction(). The same list instance is also handed to
   * BackgroundDisplay, and render() runs every entry once and then clears it.
   */
  private final ArrayList<UpdateListener> pendingActions = new ArrayList<UpdateListener>();
  /**
   * Counts frames to wait after tracking becomes active. Starting at 1: on the first tracked frame
   * the action check fails and the count drops to 0, so queued AR actions run on the second
   * tracked frame.
   */
  private int pendingFrameSkips = 1;
  private final ImagePreview.ImageInfo loaderOptions;
  /**
   * Every per-frame phase iterates this list in insertion order, so the order of the add() calls
   * in create() is the call order of each phase.
   */
  private final ArrayList<RenderPass> lifecycleComponents;
  /**
   * Built from the constructor's mode. Its mode field selects branches in render(), handleTouch()
   * and create(), and its listener list fans out to most components.
   */
  private final RenderManager sceneConfig;
  private final ViewFinderConfig viewSettings;
  private final boolean useSceneCache;
  private final boolean useOverlay;

  /**
   * Only stores settings; no GL or Gdx call happens until create(). renderFlags is static, so
   * constructing a second instance overwrites the flags seen by the first.
   */
  public VisualizationListener(
      RenderMode mode,
      int flags,
      ImagePreview.ImageInfo loaderOptions,
      ViewFinderConfig viewSettings,
      boolean useSceneCache,
      boolean useOverlay) {
    renderFlags = flags;
    this.loaderOptions = loaderOptions;
    lifecycleComponents = new ArrayList<>();
    sceneConfig = new RenderManager(mode);
    this.viewSettings = viewSettings;
    this.useSceneCache = useSceneCache;
    this.useOverlay = useOverlay;
  }

  /**
   * May be called before or after create(). Before create, the session is handed over when
   * SceneController and BackgroundDisplay are built; after, it is pushed into them directly.
   */
  public final void setTrackingEngine(ArSession engine) {
    trackingEngine = engine;
    if (scene != null) scene.arController.setEngine(engine);
    if (viewportController != null) viewportController.arSession = engine;
  }

  @Override
  public final void create() {
    // Static state from any earlier create() is torn down first: the plugin default is reset,
    // shared assets are disposed, RenderSettings is released, the Referencer instance is deleted
    // and the Timer is restarted.
    EnginePlugInManager.setDefault(LibgdxPlugin.pluginId);
    AssetManagerDisposer.disposeAssets();
    RenderSettings.release();
    Referencer.deleteInstance();
    Timer.instance().stop();
    Timer.instance().start();

    // Portrait screens (width < height) get one size step smaller than landscape. For example,
    // DENSITY_2 on 1080x1920 gives 72 and hdpi, while 1920x1080 gives 96 and xhdpi. DENSITY_4 maps
    // exactly like DENSITY_3, and an unlisted value leaves the previous static values in place.
    screenDensity = ScreenDensity.getDensityScreen();
    switch (screenDensity) {
      case DENSITY_ERROR:
        // One twentieth of the longer side, e.g. 1920x1080 gives 1920 / 20 = 96, always paired
        // with the xxhdpi folder.
        iconSize = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        iconSize = iconSize / 20;
        iconFolder = "3d/icons/drawable-xxhdpi/";
        break;
      case DENSITY_0_75:
        iconSize = 48;
        iconFolder = "3d/icons/drawable-mdpi/";
        break;
      case DENSITY_1:
        iconSize = 48;
        iconFolder = "3d/icons/drawable-mdpi/";
        break;
      case DENSITY_1_5:
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
          iconSize = 48;
          iconFolder = "3d/icons/drawable-mdpi/";
        } else {
          iconSize = 72;
          iconFolder = "3d/icons/drawable-hdpi/";
        }
        break;
      case GWT:
        iconSize = 72;
        iconFolder = "3d/icons/drawable-hdpi/";
        break;
      case DENSITY_2:
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
          iconSize = 72;
          iconFolder = "3d/icons/drawable-hdpi/";
        } else {
          iconSize = 96;
          iconFolder = "3d/icons/drawable-xhdpi/";
        }
        break;
      case DENSITY_3:
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
          iconSize = 96;
          iconFolder = "3d/icons/drawable-xhdpi/";
        } else {
          iconSize = 144;
          iconFolder = "3d/icons/drawable-xxhdpi/";
        }
        break;
      case DENSITY_4:
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
          iconSize = 96;
          iconFolder = "3d/icons/drawable-xhdpi/";
        } else {
          iconSize = 144;
          iconFolder = "3d/icons/drawable-xxhdpi/";
        }
    }

    // Must exist before CommandFactory is built below, which wraps this queue.
    listenerRegistry = new CommandQueue();

    // Bit 0x40 only ever sets debugOverlay to true here; since the field is static, a true value
    // carries over into later instances.
    if ((renderFlags & 0x40) == 0x40) debugOverlay = true;

    {
      // The multiplexer is passed to every editor and overlay constructor. poiController is
      // inserted at index 0 and sceneRenderer appended last only after all create() calls have
      // finished.
      final InputMultiplexer multiplexer = new InputMultiplexer();
      cameraRig = new CameraController(sceneConfig);
      // The cast requires cameraRig.perspectiveCamera to be a PerspectiveCameraWrapper; any other
      // camera type fails here with a ClassCastException.
      sceneRenderer =
          new CameraInputHandler(
              ((PerspectiveCameraWrapper) cameraRig.perspectiveCamera).getCamera());

      // A framebuffer-based screenshot renderer is used when GL30 is available, otherwise the
      // default one; both wrap sceneRenderer.
      if (Gdx.graphics.isGL30Available()) {
        glRenderer = new FramebufferScreenshotRenderer(this, sceneRenderer);
      } else {
        glRenderer = new DefaultScreenshotRenderer(sceneRenderer);
      }

      // Two static asset stores: the primary one resolves internal paths, and the secondary one
      // resolves absolute filesystem paths through AbsoluteFileHandleResolver2.
      AssetManagerDisposer.primaryAssets = new LibgdxAssetStore(new InternalFileHandleResolver());
      AssetManagerDisposer.secondaryAssets =
          new LibgdxAssetStore(new AbsoluteFileHandleResolver2());

      touchController = new LineEditor(multiplexer, sceneConfig);
      gestureController = new FillEditor(multiplexer, sceneConfig);
      selectionController = new PolygonEditor(multiplexer, sceneConfig);
      shaderManager = new DepthMaskPass();
      overlayRenderer = new CameraListener();

      scene =
          new SceneController(
              cameraRig,
              multiplexer,
              sceneRenderer,
              trackingEngine,
              sceneConfig,
              loaderOptions,
              viewSettings,
              glRenderer,
              touchController,
              gestureController,
              selectionController,
              overlayRenderer,
              shaderManager,
              useSceneCache,
              useOverlay);
      // poiController is plugged into several scene sub-objects, placed first among the scene
      // observers and set as the camera handler's scene, so it sees events before the other
      // observers.
      final PoiController poiController = new PoiController(scene, cameraRig, sceneConfig.mode);
      scene.interactionState = poiController;
      scene.objectTree.gridHelper.mode = poiController;
      scene.objectTree.objectIndex.scene = poiController;
      scene.objectTree.boundsTracker.scene = scene;
      scene.objectTree.boundsTracker.scene.objectTree.registry =
          scene.objectTree.boundsTracker.selection;
      scene.observers.insert(0, poiController);
      sceneRenderer.setScene(poiController);

      (CommandFactory.instance = new CommandFactory(listenerRegistry)).engine = scene;

      // Bit 0x20 enables reflections. Bit 1 enables camera input, but only in viewer mode; every
      // other combination disables it.
      if ((renderFlags & 0x20) == 0x20) {
        RenderSettings.getInstance().reflectionsEnabled = true;
      }

      if ((renderFlags & 1) == 1
          && sceneConfig.mode == RenderMode.RENDER_MODE_VIEWER) sceneRenderer.enable();
      else sceneRenderer.disable();

      frameCapture = new UiOverlay(multiplexer);
      // Bit 0x10 marks the overlay initialized, which also decides in dispose() whether its stage
      // and skin are disposed.
      if ((renderFlags & 0x10) == 0x10) {
        frameCapture.initialized = true;
      }

      sceneController =
          new ToolbarLayer(
              multiplexer,
              scene.selectionRenderer,
              cameraRig,
              poiController.screenBounds,
              poiController.debugHelper,
              scene.sceneRenderer);
      poiController.pickController = sceneController;

      // Receives the shared pendingActions list and the static renderMode, not sceneConfig.mode.
      // The session is set explicitly because setTrackingEngine() may have run before this object
      // existed.
      viewportController =
          new BackgroundDisplay(
              scene, cameraRig, pendingActions, pixelFormat, renderMode);
      viewportController.arSession = trackingEngine;

      pointerController =
          new CornerPointerController(
              scene, cameraRig, sceneConfig.mode == RenderMode.RENDER_MODE_CORNER_POINTER);

      // Installing the multiplexer before the later addProcessor calls still works, because the
      // same multiplexer object keeps receiving the additions.
      Gdx.input.setInputProcessor(multiplexer);

      // Bit 8 loads a default furniture model. Two textures are registered in the secondary store
      // under their file names, and a CmdLoadJson is queued. Any exception is only logged, so
      // create() continues without the model.
      if ((renderFlags & 8) == 8) {
        final CommandFactory cmdFactory = CommandFactory.instance;

        try {
          CmdLoadJson cmdJson = new CmdLoadJson(cmdFactory.engine);
          GdxTexture texture_bois =
              new GdxTexture(
                  new Texture(Gdx.files.internal("3d/model/bois_ao.jpg"), true));
          GdxTexture texture_shadow =
              new GdxTexture(
                  new Texture(Gdx.files.internal("3d/model/shadow.jpg"), true));
          texture_bois.setFilter(TextureFilter.LINEAR_MIPMAP_NEAREST, TextureFilter.NEAREST);
          texture_shadow.setFilter(TextureFilter.LINEAR_MIPMAP_NEAREST, TextureFilter.NEAREST);
          ((LibgdxAssetStore) AssetManagerDisposer.secondaryAssets)
              .addTextureAsset("bois_ao.jpg", texture_bois);
          ((LibgdxAssetStore) AssetManagerDisposer.secondaryAssets)
              .addTextureAsset("shadow.jpg", texture_shadow);
          cmdJson.sortModel(
              new Model3D<>(
                  Gdx.files.internal("3d/model/unity_table_repas.g3dj").readString(),
                  "3d/model/unity_table_repas.g3dj",
                  Model3D.Type.furniture,
                  "default_model"));
          cmdFactory.enqueue(cmdJson);
        } catch (Exception exception) {
          Gdx.app.error(" *** Default furniture missing *** ",
              "This application should not load default model. " + exception.getMessage());
        }
      }

      // This clear color holds only until the first render(), which replaces it with
      // scene.backgroundColor every frame.
      Gdx.gl.glClearColor(0.96f, 0.96f, 0.96f, 1f);
      Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

      // The scene's listeners and sceneConfig's listeners are separate lists; viewportController
      // and overlayRenderer are registered on both.
      scene.addListener(viewportController);
      scene.addListener(cameraRig);
      scene.addListener(overlayRenderer);
      sceneConfig.addListener(sceneRenderer);

      sceneConfig.addListener(viewportController);
      sceneConfig.addListener(scene);
      sceneConfig.addListener(RenderSettings.getInstance());
      sceneConfig.addListener(touchController);
      sceneConfig.addListener(gestureController);
      sceneConfig.addListener(selectionController);
      sceneConfig.addListener(overlayRenderer);
      sceneConfig.addListener(pointerController);

      // Order here is the phase order: viewportController first, glRenderer last.
      lifecycleComponents.add(viewportController);
      lifecycleComponents.add(listenerRegistry);
      lifecycleComponents.add(sceneController);
      lifecycleComponents.add(frameCapture);
      lifecycleComponents.add(cameraRig);
      lifecycleComponents.add(sceneRenderer);
      lifecycleComponents.add(scene);
      lifecycleComponents.add(touchController);
      lifecycleComponents.add(gestureController);
      lifecycleComponents.add(selectionController);
      lifecycleComponents.add(shaderManager);
      lifecycleComponents.add(poiController);
      lifecycleComponents.add(glRenderer);

      // create() on components runs only after all listener wiring, so each component starts with
      // the full graph in place.
      for (final RenderPass component : lifecycleComponents) component.create();

      // InputMultiplexer offers events in processor order until one returns true, so poiController
      // at index 0 sees input first and sceneRenderer, added at the end, sees it last.
      multiplexer.addProcessor(0, poiController);

      multiplexer.addProcessor(sceneRenderer);
    }
  }

  @Override
  public final void resize(int width, int height) {
    // Viewport first, then the two RenderSettings renderers, then every component in list order.
    Gdx.gl.glViewport(0, 0, width, height);

    RenderSettings settings = RenderSettings.getInstance();
    settings.sceneRenderer.resize(width, height);
    settings.materialRenderer.resize(width, height);

    for (final RenderPass refresher : lifecycleComponents) refresher.resize(width, height);
  }

  @Override
  public final void render() {
    // Reads scene directly, so render() before create() throws a NullPointerException.
    final Color c = scene.backgroundColor;

    Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    Gdx.gl.glClearColor(c.r, c.g, c.b, c.a);
    // glClear honours the stencil write mask, so the mask is opened to all bits first so that the
    // stencil buffer is fully cleared.
    Gdx.gl.glStencilMask(0xFF);
    Gdx.gl.glClear(
        GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT);
    // While paused, components are neither updated nor drawn, but the buffers are still cleared
    // and the scene and material passes still run with capture off.
    if (rendering == false) {
      // While paused, only finish the frame.
      RenderSettings.renderScene(false);
      RenderSettings.renderMaterials();
    } else {

      // Update component.
      for (final RenderPass refresher : lifecycleComponents) refresher.update();

      if (trackingEngine != null) {
        trackingEngine.getTracker().pause();
        if (trackingEngine.getTracker().getEngine() == ArTracker.EngineType.VUFORIA_ENGINE) {
          Gdx.gl.glViewport(
              0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        if (trackingEngine.getTracker().isTracking()) {
          float elapsedTime = trackingEngine.getTracker().getZoom();
          RenderSettings.getInstance().time = elapsedTime;
        }
      }

      // Update listeners.
      for (final RenderPass component : lifecycleComponents) component.updateListeners();

      for (final RenderPass component : lifecycleComponents) {

      }

      for (final RenderPass refresher : lifecycleComponents) refresher.prepare();

      for (final RenderPass renderer : lifecycleComponents) renderer.setupLighting();

      RenderSettings.update();

      for (final RenderPass renderer : lifecycleComponents) renderer.pushGeometry();

      if (trackingEngine != null) {
        // The AR camera frame is drawn with the scene's perspective camera before the scene pass,
        // so the scene renders over it.
        if (scene.arFrame != null)
          scene.arFrame.render(
              ((CameraWrapper) scene.context.perspectiveCamera).getCamera());
      }

      // In modes other than viewer and without background capture, the scene pass gets true only
      // on the first frame after an updateCamera() call; viewer and capture modes always pass
      // true.
      if (sceneConfig.mode != RenderMode.RENDER_MODE_VIEWER
          && !sceneConfig.mode.hasBackgroundCapture()) {
        RenderSettings.renderScene(backgroundCaptureRequested);
        backgroundCaptureRequested = false;
      } else {
        RenderSettings.renderScene(true);
      }

      for (final RenderPass renderer : lifecycleComponents) renderer.flush();

      if (trackingEngine != null) trackingEngine.getTracker().reset();

      RenderSettings.renderMaterials();

      for (final RenderPass renderer : lifecycleComponents) renderer.afterRender();

      // In AR modes pending actions wait until tracking is active and the frame skips are used up.
      if (!pendingActions.isEmpty()
          && (trackingActive && pendingFrameSkips == 0
                  && (sceneConfig.mode == RenderMode.RENDER_MODE_AR
                      || sceneConfig.mode == RenderMode.RENDER_MODE_CORNER_POINTER)
              || !trackingActive
                  && !(sceneConfig.mode == RenderMode.RENDER_MODE_AR
                      || sceneConfig.mode == RenderMode.RENDER_MODE_CORNER_POINTER))) {
        // Null entries are skipped. The list is cleared only after every action has run.
        for (final UpdateListener action : pendingActions) {
          if (action != null) action.onUpdate();
        }

        pendingActions.clear();
      }

      // Decrements once per tracked frame until it reaches 0, after the action check, which
      // produces the one-frame delay described at the field.
      if (trackingActive && pendingFrameSkips > 0) {
        --pendingFrameSkips;
        return;
      }
    }
  }

  @Override
  public final void pause() {
    // Only stops the update and draw phases; render() keeps clearing the screen.
    rendering = false;
  }

  @Override
  public final void resume() {
    rendering = true;
  }

  @Override
  public final void dispose() {
    // Every reference is null-checked, so dispose() also completes when create() never ran; in
    // that case only the asset, list and RenderSettings resets take effect.
    if (scene != null) scene.dispose();

    if (sceneConfig != null) sceneConfig.dispose();

    if (viewportController != null) viewportController.dispose();

    if (cameraRig != null) {
      // The cameras are only dereferenced, not disposed.
      cameraRig.orthoCamera = null;
      cameraRig.perspectiveCamera = null;
    }

    if (sceneRenderer != null) {
      if (this.sceneRenderer.trackballController != null) {
        this.sceneRenderer.trackballController.dispose();
        this.sceneRenderer.trackballController = null;
      }

      if (this.sceneRenderer.fpsController != null) {
        this.sceneRenderer.fpsController.dispose();
        this.sceneRenderer.fpsController = null;
      }

      this.sceneRenderer.activeController = null;
      this.sceneRenderer.scene = null;
    }

    // Empties the command queue and both undo and redo history, so no command survives into a
    // later create().
    if (listenerRegistry != null) {
      listenerRegistry.queue.clear();
      listenerRegistry.undoStack.clear();
      listenerRegistry.redoStack.clear();
    }

    if (glRenderer != null) glRenderer.dispose();

    if (touchController != null) touchController.disposeStage();

    if (gestureController != null) gestureController.disposeStage();

    if (selectionController != null) selectionController.disposeStage();

    if (shaderManager != null) {
      if (shaderManager.shaderProgram != null) shaderManager.shaderProgram.dispose();

      if (shaderManager.mesh != null) shaderManager.mesh.dispose();

      shaderManager.mesh = null;
      shaderManager.shaderProgram = null;

      if (shaderManager.texture != null) {
        shaderManager.texture.dispose();
        shaderManager.texture = null;
      }
    }

    if (overlayRenderer != null) overlayRenderer.dispose();

    // The stage and skin are disposed only if the overlay was marked initialized (flag 0x10). The
    // references are cleared either way.
    if (frameCapture != null) {
      // The stage and skin are disposed only if the overlay was marked initialized (flag
      // 0x10). The references are cleared either way.
      if (frameCapture.initialized) {
        if (frameCapture.stage != null) frameCapture.stage.dispose();

        if (frameCapture.skin != null) frameCapture.skin.dispose();
      }

      frameCapture.stage = null;
      frameCapture.skin = null;
    }

    if (sceneController != null) {
      if (sceneController.upPanel != null) sceneController.upPanel.dispose();

      if (sceneController.stage != null) sceneController.stage.dispose();

      sceneController.upPanel = null;
      sceneController.stage = null;

      sceneController.tooltip = null;
    }

    // Static assets, tracking state, component list and queued actions are reset last, after each
    // component has released its own resources.
    AssetManagerDisposer.disposeAssets();

    trackingActive = false;
    ready = false;
    lifecycleComponents.clear();
    pendingActions.clear();
    RenderSettings.release();
  }

  @Override
  public final void updateCamera(
      float x,
      float y,
      float z,
      float upX,
      float upY,
      float upZ,
      float targetX,
      float targetY,
      float targetZ,
      float directionX,
      float directionY,
      float directionZ) {
    // Needs create() to have run and a tracking engine to be set; both are dereferenced without
    // checks.
    final PerspectiveCamera2 camera = cameraRig.perspectiveCamera;

    Quaternion2 conversion = new Quaternion2();

    // Vuforia, Metaio and Wikitude poses are rotated about the x axis by a fixed angle, and the
    // field of view is set from the frame width or height. ARKit and ARCore poses are used as
    // given. Any other engine throws a GdxRuntimeException.
    switch (trackingEngine.getTracker().getEngine()) {
      case VUFORIA_ENGINE:
      case METAIO_ENGINE:
      case WIKITUDE_ENGINE:
        {
          camera.setPosition(x, y, z);
          camera.setDirection(targetX, targetY, targetZ);
          camera.setUpVector(upX, upY, upZ);
          // Stores the normalized, negated direction vector, which then receives the same x-axis
          // rotation as the camera.
          cameraRig.cameraPosition.setXYZ(directionX, directionY, directionZ);
          cameraRig.cameraPosition.normalize().scaleInPlace(-1f);

          conversion.setAxisAngle(1, 0, 0, -1.5707964f);
          Vector32 newCameraPosition = camera.getPosition().rotate(conversion);
          Vector32 target = camera.getDirection().rotate(conversion).normalize();
          Vector32 up = camera.getUp().rotate(conversion).normalize();
          camera.setPosition(newCameraPosition);
          camera.setDirection(target);
          camera.setUpVector(up);
          cameraRig.cameraPosition.rotate(conversion);

          // Counts as portrait when a natively portrait device is at 0 or 180 degrees, or a
          // natively landscape device at 90 or 270. The matching frame dimension is passed with
          // the tracker's aspect ratio.
          if ((Gdx.input.getNativeOrientation() == Input.Orientation.Portrait
                  && (Gdx.input.getRotation() == 0 || Gdx.input.getRotation() == 180))
              || (Gdx.input.getNativeOrientation() == Input.Orientation.Landscape
                  && (Gdx.input.getRotation() == 90 || Gdx.input.getRotation() == 270))) {
            // Portrait mode
            viewportController.applyFieldOfView(
                viewportController.frameWidth,
                trackingEngine.getTracker().getAspectRatio());
          } else {
            // Landscape mode
            viewportController.applyFieldOfView(
                viewportController.frameHeight,
                trackingEngine.getTracker().getAspectRatio());
          }
          break;
        }
      case ARKIT_ENGINE:
      case ARCORE_ENGINE:
        camera.setPosition(x, y, z);
        camera.setDirection(targetX, targetY, targetZ);
        camera.setUpVector(upX, upY, upZ);
        break;
      default:
        throw new GdxRuntimeException("ERROR: updateCamera() AR mode not implemented");
    }
    // Makes the next render() pass true to the scene pass, and counts this pose update on the
    // gesture listener if one exists.
    backgroundCaptureRequested = true;
    if (scene.gestureListener != null) ++scene.gestureListener.frameCount;
  }

  @Override
  public final void readPixels(FloatBuffer tempBuffer, float[] renderFlags) {
    // The array parameter shadows the static renderFlags field; only the parameter is forwarded.
    scene.arController.setBackgroundBuffer(tempBuffer, renderFlags);
  }

  @Override
  public final void handleTouch(Vector2 position) {
    // Touches are handled only after create() and only in AR or corner-pointer mode; other modes
    // ignore them.
    if (scene != null
        && scene.objectTree != null
        && (sceneConfig.mode == RenderMode.RENDER_MODE_AR
            || sceneConfig.mode == RenderMode.RENDER_MODE_CORNER_POINTER)) {
      scene.objectTree.setSize(position);
    }
  }

  @Override
  public final void setArActive(boolean active) {
    // If called before create(), the state is only stored, and BackgroundDisplay receives no
    // change notification.
    trackingActive = active;
    if (viewportController != null) viewportController.onTrackingChanged(active, trackingEngine);
  }

  @Override
  public final CommandStream<ArFrameListener.PointCloudMode> observePointCloudMode() {
    // Requires create(), since scene is dereferenced.
    return scene.arController.pointCloudMode;
  }

  @Override
  public final int getViewMode() {
    // Returns the static renderMode, which the constructor's mode argument does not change.
    return renderMode;
  }

  /**
   * Runs on a later render() once the mode's tracking condition holds; the list is a plain
   * ArrayList shared with BackgroundDisplay.
   */
  public final void addPendingAction(final UpdateListener action) {
    pendingActions.add(action);
  }

  /**
   * Lets the secondary asset store load files by absolute filesystem path.
   */
  public static final class AbsoluteFileHandleResolver2 implements FileHandleResolver {
    @Override
    public final FileHandle resolve(String path) {
      return Gdx.files.absolute(path);
    }
  }
}
