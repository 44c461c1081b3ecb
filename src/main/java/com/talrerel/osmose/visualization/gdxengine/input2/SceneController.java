/*
 * Coordinates a 3D furniture scene: it wires the camera, selection manipulator, touch handlers and
 * POI controller into one input multiplexer, then routes object, selection, render-mode and
 * AR-tracking events to them. The constructor builds the scene graph and camera controller,
 * initialize() creates the movers and registers input processors, and update() runs each frame to
 * advance shared updaters and react to AR tracking-phase changes. Selection works through a
 * sentinel id of -1, meaning "no particular object", shared by selectObject, updateSelection and
 * updateRenderState. Several flags, the query buffer and the highlight colour are static, so they
 * are shared by every instance and survive disposal.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ViewFinder;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.DoorSet;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.FillEditor;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.PolygonEditor;
import com.talrerel.osmose.visualization.gdxengine.graphics.PerspectiveCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.highlight.HighlightManager;
import com.talrerel.osmose.visualization.gdxengine.input.TouchManipulator;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.manipulators.AxisLockMover;
import com.talrerel.osmose.visualization.gdxengine.manipulators.MagnetMover;
import com.talrerel.osmose.visualization.gdxengine.manipulators.RotationMover;
import com.talrerel.osmose.visualization.gdxengine.cameracontrol.CameraInputController;
import com.talrerel.osmose.visualization.gdxengine.cameracontrol.CameraListener;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.ImagePreview;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.StatsOverlay;
import com.talrerel.osmose.visualization.gdxengine.overlay.TouchController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ColorModeShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.DepthMaskPass;
import com.talrerel.osmose.visualization.gdxengine.render.widget.TextRender;
import com.talrerel.osmose.visualization.gdxengine.rendering.DefaultColors;
import com.talrerel.osmose.visualization.gdxengine.rendering.PointRenderer;
import com.talrerel.osmose.visualization.gdxengine.rendering.ViewListener;
import com.talrerel.common.observable.ObservableList;

import java.nio.FloatBuffer;

/**
 * Central coordinator for the 3D scene: input processors, selection, POI display, AR tracking
 * state and render mode changes.
 */
public final class SceneController extends AssetManagerDisposer
    implements Disposable, RenderControl, RenderModeListener, RenderPass {

  public final ScreenshotRenderer sceneManager;
  public final boolean compactMode;
  public final RenderManager renderMode;
  public final CameraController context;
  public final CameraInputHandler trackingManager;
  public final ArSessionController arController;
  public final CameraListener overlayHolder;
  /**
   * Camera input controller created in the constructor and also handed to overlayHolder; dispose()
   * releases it and sets it to null.
   */
  private CameraInputController overlayRenderer;
  public final Array<ViewListener> listeners;
  public final Array<ObjectListener> observers;
  private final DepthMaskPass shaderManager;
  public final LineEditor lighting;
  public final FillEditor materialLibrary;
  public final PolygonEditor meshLibrary;
  /**
   * Receives processors in a fixed order (stats and debug first, then manipulator, camera input,
   * touch controller); libGDX offers each event in that order until one handles it.
   */
  final InputMultiplexer inputMultiplexer;
  public SceneManager objectTree;
  public com.talrerel.osmose.visualization.gdxengine.camera.CameraController sceneRenderer;
  public TouchManipulator selectionRenderer;
  public PointRenderer arFrame;
  public PoiController interactionState;
  private TouchController inputHandler;
  public StatsOverlay gestureListener;
  private ImagePreview cupboardVisibility;

  /**
   * Applied as the FPS controller's auto-rotate delay each time the mode switches to the viewer.
   */
  public float zoomFactor;
  /**
   * Copied into the FPS tweener's POI mode on each switch to the viewer; showItem and
   * updateSelection only frame the camera when that mode is not NONE.
   */
  public CameraAnimator.PoiDisplayMode viewMode;
  public boolean placementEnabled;
  /** Set by the colours command: true once custom colours apply (viewer mode only). */
  public boolean customColorsEnabled;
  public HighlightManager highlighter;
  public Color backgroundColor = DefaultColors.background;
  public Color selectionColor = DefaultColors.selection;
  public boolean active;
  public boolean visible;
  public ColorModeShader shader;
  private ViewFinder viewFinder;
  private final ViewFinder.ViewFinderConfig viewFinderConfig;
  private final ImagePreview.ImageInfo cupboardConfig;
  /**
   * Set by onReset and cleared by onModeChanged; while set, updateSelection skips resetting the
   * camera animation flags after a full deselect.
   */
  private boolean cancelled;
  /**
   * Holds at most one deferred pair: the furniture node at index 0 and its accessory at index 1,
   * queued by addAccessory when AR is not tracking yet.
   */
  private final InnerArray<Furniture2> pendingSelection;
  /**
   * Static, so each new controller replaces the buffer for all readers of getQueryBuffer; on WebGL
   * it stays unfilled.
   */
  private static FloatBuffer queryBuffer;
  public ObservableList<CameraState> pendingActions;
  /**
   * One shared mutable colour; setHighlightColor writes into this same instance, so anyone holding
   * the reference returned by getHighlightColor sees the change.
   */
  private static Color2 highlightColor =
      new Color2(0.388F, 0.925F, 0.329F, 1.0F);
  public static TrackballController.Quality defaultQuality =
      TrackballController.Quality.MEDIUM;
  /**
   * These interaction and shader flags are static, so they apply to every controller instance and
   * keep their values across dispose.
   */
  private static boolean hoverFlag;
  private static boolean dragFlag;
  private static boolean pickingFlag;
  private static boolean shaderFlag;

  /** Wires all sub-systems together. */
  public SceneController(
      CameraController cameraController,
      InputMultiplexer multiplexer,
      CameraInputHandler cameraInput,
      ArSession session,
      RenderManager manager,
      ImagePreview.ImageInfo imageInfo,
      ViewFinder.ViewFinderConfig config,
      ScreenshotRenderer screenshot,
      LineEditor lineEditor,
      FillEditor fillEditor,
      PolygonEditor polygonEditor,
      CameraListener holder,
      DepthMaskPass shader,
      boolean isActive,
      boolean compact) {
    // The scene graph must exist before the camera controller, which takes it as an argument, and
    // before the manipulator and bounds-tracker wiring below.
    cupboardConfig = imageInfo;
    pendingSelection = new InnerArray<>(2);
    context = cameraController;
    compactMode = compact;
    // The AR controller receives this instance before most fields are set, so it must not call
    // back into them during construction.
    arController = new ArSessionController(this);
    arController.setEngine(session);
    renderMode = manager;
    trackingManager = cameraInput;
    viewFinderConfig = config;
    active = isActive;
    inputMultiplexer = multiplexer;
    objectTree = new SceneManager(cameraInput);
    sceneRenderer =
        new com.talrerel.osmose.visualization.gdxengine.camera.CameraController(
            ((PerspectiveCameraWrapper) context.perspectiveCamera).getCamera(), objectTree);

    // Camera input events now go to the new camera controller, which works on the same perspective
    // camera as the context.
    cameraInput.setListener(sceneRenderer);

    sceneManager = screenshot;
    sceneManager.setListener(this);
    listeners = new Array<>();
    selectionRenderer = new TouchManipulator(objectTree, cameraController);

    // The bounds tracker and the manipulator share one selection object, so a selection made by
    // either is seen by both.
    objectTree.boundsTracker.cameraControl = selectionRenderer;
    objectTree.boundsTracker.cameraControl.settings = objectTree.boundsTracker.selection;
    objectTree.boundsTracker.poiManager = cameraInput;
    objectTree.gridHelper.projector = cameraController;

    lighting = lineEditor;
    materialLibrary = fillEditor;
    meshLibrary = polygonEditor;
    shaderManager = shader;

    overlayRenderer = new CameraInputController(cameraController);
    overlayHolder = holder;
    overlayHolder.controller = overlayRenderer;
    // 64 floats is enough room for any glGetFloatv result, and a GL context must already exist
    // when this runs.
    queryBuffer = BufferUtils.newFloatBuffer(64);

    if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
      // 34047 = 0x84FF, GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT
      Gdx.gl20.glGetFloatv(34047, queryBuffer);
    }
    // Observers are notified in this order: scene graph, bounds tracker, then camera controller.
    observers = new Array<>();
    observers.add(objectTree);
    observers.add(objectTree.boundsTracker);
    observers.add(sceneRenderer);

    // Because shaderFlag is static, a shader enabled by an earlier instance is recreated for this
    // one.
    if (shaderFlag) {
      enableShader();
    }
  }

  public static Color2 getHighlightColor() {
    return highlightColor;
  }

  /**
   * Copies the four components into the shared colour rather than replacing it, so the Color
   * argument is not kept.
   */
  public static void setHighlightColor(Color color) {
    highlightColor.set(color.r, color.g, color.b, color.a);
  }

  public static FloatBuffer getQueryBuffer() {
    return queryBuffer;
  }

  public static boolean isPickingEnabled() {
    return pickingFlag;
  }

  /**
   * Static setter; affects every controller, including ones created later.
   */
  public static void setPickingEnabled(boolean b) {
    pickingFlag = b;
  }

  public static boolean isHoverEnabled() {
    return hoverFlag;
  }

  public static void setHoverEnabled(boolean b) {
    hoverFlag = b;
  }

  public static boolean isDragEnabled() {
    return dragFlag;
  }

  public static void setDragEnabled(boolean b) {
    dragFlag = b;
  }

  public static boolean isShaderEnabled() {
    return shaderFlag;
  }

  /**
   * Only the viewer mode honours the active flag; in every other mode the manipulator and bounds
   * tracker stay enabled even when active is false.
   */
  public final void setActive(boolean b) {
    active = b;

    if (active || renderMode.mode != RenderMode.RENDER_MODE_VIEWER) {
      selectionRenderer.enable();
      objectTree.boundsTracker.setEnabled(true);

    } else {
      selectionRenderer.disable();
      objectTree.boundsTracker.setEnabled(false);
    }
  }

  /**
   * Initializes all input handlers, camera mover, selection manager, stats overlay, and
   * preview windows.
   */
  @Override
  public final void initialize() {
    App.setup();

    // The touch controller offers each event to the four scene handlers in the order they are
    // added, and shares the bounds tracker's selection.
    inputHandler = new TouchController(context.perspectiveCamera, this.renderMode, this);
    inputHandler.addHandler(objectTree.accessoryHandler);
    inputHandler.addHandler(objectTree.gridHelper);
    inputHandler.addHandler(objectTree.boundsTracker);
    inputHandler.addHandler(objectTree.snapHelper);
    inputHandler.selection = objectTree.boundsTracker.selection;

    // Bit tests on the render flags: the stats overlay exists when bit 2 is set, and it only
    // receives input when bits 2 and 4 are both set (mask 6).
    if ((VisualizationListener.renderFlags & 2) == 2) {
      gestureListener = new StatsOverlay(arController.trackable);

      if ((VisualizationListener.renderFlags & 6) == 6) {
        inputMultiplexer.addProcessor(this.gestureListener);
      }
    }

    if (cupboardConfig != null) {
      cupboardVisibility = new ImagePreview(cupboardConfig);
    }
    // Called even when no preview was built, in which case it passes null.
    sceneManager.setPreview(this.cupboardVisibility);

    // Each mover gets the scene graph and the same underlying camera; they become the
    // manipulator's translate, rotate and elevate handles.
    MagnetMover magnetMover = new MagnetMover(objectTree, ((PerspectiveCameraWrapper)this.context.perspectiveCamera).getCamera());
    RotationMover rotationMover = new RotationMover(objectTree,((PerspectiveCameraWrapper)this.context.perspectiveCamera).getCamera());
    AxisLockMover axisLockMover = new AxisLockMover(objectTree, ((PerspectiveCameraWrapper)this.context.perspectiveCamera).getCamera());
    selectionRenderer.translateHandle = magnetMover;
    selectionRenderer.rotateHandle = rotationMover;
    selectionRenderer.elevateHandle = axisLockMover;
    // Repeats the setActive rule now that the manipulator has its handles.
    if (this.active || this.renderMode.mode != RenderMode.RENDER_MODE_VIEWER) {
      selectionRenderer.enable();
      objectTree.boundsTracker.setEnabled(true);
    } else {
      selectionRenderer.disable();
      objectTree.boundsTracker.setEnabled(false);
    }

    // interactionState is assigned from outside; it must be set before initialize() whenever the
    // debug overlay is on, or this line throws.
    if (VisualizationListener.debugOverlay) {
      inputMultiplexer.addProcessor(interactionState.debugHelper);
    }
    this.inputMultiplexer.addProcessor(selectionRenderer);
    this.inputMultiplexer.addProcessor(overlayRenderer);
    this.inputMultiplexer.addProcessor(inputHandler);
  }

  @Override
  public final void update() {
    // Update all objects
    Referencer.updateAllObjects();
    App.update();
    Updater.run();

    // A tracking change counts as new when no previous phase is stored (first frame, or after
    // leaving AR) or when the phase differs from the last one.
    if (arController.getMode().isAR && arController.trackingState != null) {
      boolean modeChanged =
          arController.lastTrackingState != null
                  && arController.trackingState != arController.lastTrackingState
              || arController.lastTrackingState == null;

      if (modeChanged) {
        // Example: last SEARCHING, now TRACKING gives a resume plus AR state and background sync
        // with no pause; last TRACKING, now INITIALIZING gives a pause then a resume.
        switch (arController.trackingState) {
          case SEARCHING:
            arController.pauseTracking();
            break;
          case INITIALIZING:
            if (arController.lastTrackingState == null
              || arController.lastTrackingState == TrackingStates.TrackingPhase.TRACKING) {
              arController.pauseTracking();
            }
            arController.resumeTracking();
            break;
          case TRACKING:
            if (arController.lastTrackingState == null
              || arController.lastTrackingState == TrackingStates.TrackingPhase.TRACKING) {
              arController.pauseTracking();
            }
            if (arController.lastTrackingState == null
              || arController.lastTrackingState == TrackingStates.TrackingPhase.SEARCHING) {
              arController.resumeTracking();
            }
            arController.updateArState(false);
            arController.syncBackground(false);
            break;
        }

        // Stored only on a change, so the switch runs once per transition rather than every frame.
        arController.lastTrackingState = arController.trackingState;
      }
      // Any tracking transition drops the current selection, since object positions may no longer
      // match the camera.
      if (modeChanged && arController.getScene().boundsTracker.selection.isNotEmpty()) {
        arController.getScene().boundsTracker.select(null);
      }
    }

    if (interactionState.currentObject != null) {
      interactionState.currentObject.refreshSelection();
    }

    // Runs every frame, so cupboard doors follow the current render mode without waiting for a
    // mode event.
    updateCupboardNiches(renderMode.mode);
  }

  /** Notifies all observers when an object is added to the scene. */
  public final void onObjectAdded(BasicObj object) {
    // A null object is still passed to every observer; only non-null objects mark the AR
    // controller as initialized.
    for (ObjectListener observedScene : observers) {
      observedScene.onObjectAdded(object);
    }
    if (object != null) {
      arController.markInitialized();
    }
  }

  /** Notifies all observers when an object is removed from the scene. */
  public final void onObjectRemoved(BasicObj object) {
    for (ObjectListener objectListener : observers) {
      objectListener.onObjectRemoved(object);
    }
    // An active manipulation is stopped because the removed object may be the one being dragged.
    if (selectionRenderer.selected) {
      selectionRenderer.stopManipulation();
    }
    // When the last furniture is gone, the AR controller re-evaluates the render mode.
    if (objectTree.furnitures.size == 0) {
      arController.updateRenderMode();
    }
  }

  /** Notifies all observers of an accessory change. */
  public final void onAccessoryChanged(AccessoryObj accessory) {
    for (ObjectListener observer : observers) {
      observer.onAccessoryChanged(accessory);
    }
  }

  /** Notifies observers of a generic object event. */
  public final void onObjectEvent(BasicObj object, String objectEvent, long l) {
    for (ObjectListener objectListener : observers) {
      objectListener.onObjectUpdated(object, objectEvent, l);
    }
  }

  /** Tears down all sub-systems and releases GPU resources. */
  @Override
  public final void dispose() {
    // Each subsystem is disposed before its field is set to null; the POI controller is not
    // disposed but has its references cleared, which frees its links to the scene.
    if (objectTree != null) {
      objectTree.dispose();
    }
    if (sceneRenderer != null) {
      sceneRenderer.dispose();
    }
    if (selectionRenderer != null) {
      selectionRenderer.dispose();
    }
    if (overlayRenderer != null) {
      overlayRenderer.dispose();
    }

    if (interactionState != null) {
      interactionState.currentObject = null;
      interactionState.context = null;
      interactionState.scene = null;
      interactionState.host = null;
      interactionState.tweenManager = null;
    }
    objectTree = null;
    sceneRenderer = null;
    selectionRenderer = null;
    overlayRenderer = null;
    interactionState = null;
    // Both lists are cleared but kept, so addListener still works after dispose.
    listeners.clear();
    observers.clear();
    if (inputHandler != null) {
      inputHandler.dispose();
    }
    if (gestureListener != null) {
      gestureListener.remove();
    }

    if (viewFinder != null) {
      viewFinder.remove();
      viewFinder = null;
    }
    // Also resets the static shader flag, so instances created later start without a shader.
    disableShader();
    Referencer.removeAll();
    System.gc();
  }

  /** Updates shader projection and repositions preview bars on viewport resize. */
  @Override
  public final void onResize(int width, int height) {
    if (shader != null) {
      // The 2D overlay batch gets a pixel-space projection matching the new viewport, and its
      // full-screen quad is resized to match.
      shader.batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
      DepthMaskPass.setQuadVertices(shader.quad, width, height);
    }
    if (cupboardVisibility != null && cupboardVisibility.bar.quads.size() > 0) {
      TextRender.TextQuad widget = cupboardVisibility.bar.quads.get(0);
      // Keeps the first preview bar quad aligned to the right edge: with width 1080, info width
      // 105 and a 200x100 texture, regionX = 1080 - 100*200/100 - 5 = 875.
      widget.regionX =
          width
              - (cupboardVisibility.info.width - 5) * widget.texture.getWidth() / widget.texture.getHeight()
              - 5;
    }
    Geometry.resize(width, height);
  }

  /** Selects or deselects an object, updating POI and preview state. */
  public final void selectObject(long selectedObjectId, boolean isSelected) {
    // In AR, corner-pointer or FPS-camera use, POI animations stop at once and the POI controller
    // is marked dirty, which later makes selection show POIs without the animated target.
    if (renderMode.mode == RenderMode.RENDER_MODE_AR
        || renderMode.mode == RenderMode.RENDER_MODE_CORNER_POINTER) {
      interactionState.killAnimations();
      interactionState.dirty = true;
    } else if (trackingManager != null
        && trackingManager.fpsController != null
        && trackingManager.activeController == trackingManager.fpsController) {
      interactionState.killAnimations();
      interactionState.dirty = true;
    }
    // An id of -1 with isSelected true means "select everything": the overlay is created if
    // needed, objects are auto-arranged and input to the bounds tracker is locked.
    if (selectedObjectId == -1L && isSelected) {
      if (objectTree.overlay == null) {
        objectTree.createOverlay();
      }
      objectTree.autoArrange();
      if (objectTree.hasOverlay()) {
        objectTree.overlay.hideAll();
      }
      objectTree.boundsTracker.inputLocked = true;

    } else {
      // Iterates over a copy so the POI and overlay calls below can change the scene's furniture
      // list safely during the loop.
      for (final Furniture2 object : objectTree.copyObjects()) {
        if (selectedObjectId != -1L
            && object.getObjectId() == selectedObjectId
            && isSelected) {
          // Only a visible match becomes current; a dirty POI controller gets the object's base
          // points as visible POIs, otherwise the object is hidden and targeted without animation.
          if (object.getVisibility()) {
            interactionState.setCurrent(object);
            if (interactionState.dirty) {
              interactionState.setVisiblePois(object.getBasePoints());
              interactionState.hideAll();
            } else {
              object.hidden = true;
              interactionState.setTarget(object, false);
            }
            if (objectTree.overlay == null) {
              objectTree.createOverlay();
            }
            objectTree.overlay.setTarget(object);
            if (objectTree.hasOverlay()) {
              objectTree.overlay.hideAll();
            }
          }
          continue;
        }
        // Other objects are hidden when a specific object is selected, and their overlay is hidden
        // if it pointed at them.
        if (selectedObjectId != -1L
            && object.getObjectId() != selectedObjectId
            && isSelected) {
          interactionState.showOrHide(object, false, false);

          if (objectTree.overlay != null && objectTree.overlay.target == object) {
            objectTree.overlay.hideAll();
          }

        } else if (selectedObjectId == -1L) {
          interactionState.showOrHide(object, false, false);
        }
      }
      // The full deselect (-1, false) removes the overlay and releases the input lock set by the
      // select-all branch above.
      if (selectedObjectId == -1L && !isSelected) {
        objectTree.removeOverlay();
        objectTree.boundsTracker.inputLocked = false;
      }
    }
    updateRenderState(isSelected);
  }

  /** Shows or hides an object/accessory and opens the corresponding preview window. */
  public final void updateSelection(
      long selectedObjectId, long accessoryId, boolean isSelected, boolean isRecursive) {
    // The grid helper is on only while something is selected.
    objectTree.gridHelper.setEnabled(isSelected);

    if (renderMode.mode == RenderMode.RENDER_MODE_VIEWER
        && trackingManager != null
        && trackingManager.fpsController != null) {
      if (selectedObjectId != -1L || isSelected) {
        trackingManager.fpsController.tweener.stopTweens();
      }
    }
    // Hidden accessories are noted before the loop, since the loop itself sets accessoriesHidden
    // on some nodes.
    Array < Furniture2 > nodes = objectTree.copyObjects();
    boolean hiddenPOIfound = false;
    for (Furniture2 object : nodes) {
      if (object.hasAccessoriesHidden()) {
        hiddenPOIfound = true;
      }
    }
    for (int i = 0; i < nodes.size; i++) {
      final Furniture2 node = nodes.get(i);

      // Nodes reach the else branch only when isSelected is true and the id is -1 or matches; with
      // -1 and true every node goes there.
      if (selectedObjectId != -1L && node.getObjectId() != selectedObjectId || !isSelected) {
        // When deselecting a specific id, the non-matching nodes pass the outer test but fail this
        // one and are left unchanged; deselecting with -1 restores every node.
        if (selectedObjectId != -1L && node.getObjectId() != selectedObjectId && isSelected
            || (selectedObjectId == -1L || selectedObjectId == node.getObjectId()) && !isSelected) {
          if (interactionState.isTarget(node)) {
            interactionState.reset();
          }
          interactionState.showOrHide(node, true, selectedObjectId == -1L);
        }
      } else if (accessoryId != -1L) {
        AccessoryObj accessory = node.findAccessoryById(accessoryId);

        if (accessory != null
            && interactionState.displayMode
            == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
          addAccessory(node, accessory);
        }
      } else {
        // With no accessory id, the node's first accessory is opened in that display mode and the
        // node is skipped; otherwise the node itself becomes current.
        if (interactionState.displayMode
            == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
          AccessoryObj accessory = node.getFirstAccessory();

          if (accessory != null) {
            addAccessory(node, accessory);

            continue;
          }
        }
        if (RenderSettings.selectionEnabled) {
          node.setSelection(Pickable.Selection.NOT_SELECTED);
        }
        interactionState.setCurrent(node);

        interactionState.updateModularFlags(node);

        // A single active accessory preset creates its POI directly, framing the camera first in
        // viewer mode when POI display is on; with no sole preset the node is shown through
        // showItem.
        ConfigPoint preset = interactionState.getSoleActiveAccessory();
        if (preset != null) {
          if (renderMode.mode == RenderMode.RENDER_MODE_VIEWER
              && trackingManager != null
              && trackingManager.fpsController.tweener.poiMode != CameraAnimator.PoiDisplayMode.NONE) {
            if (isRecursive) {
              trackingManager.fpsController.resetCamera(false);
            }
            trackingManager.frameNode(node, false);

            node.accessoriesHidden = true;
          }
          interactionState.createPoi(preset);
        } else {
          showItem(node, isRecursive);
        }
      }
    }
    // After a full deselect in the viewer, camera animation flags are reset only if some object
    // had hidden accessories and no reset happened since the last mode change.
    if (selectedObjectId == -1L
        && !isSelected
        && hiddenPOIfound
        && renderMode.mode == RenderMode.RENDER_MODE_VIEWER
        && !cancelled) {
      if (trackingManager != null) {
        trackingManager.setAnimationFlags(false, false);
      }
    }

    updateRenderState(isSelected);
  }

  private void addAccessory(final Furniture2 node, AccessoryObj accessory) {
    // In AR before tracking starts, the node and accessory are queued and replayed later by
    // setArCapture; once tracking, the queue is emptied and the accessory is selected at once.
    if (renderMode.mode.isAR) {
      if (arController.isTracking()) {
        pendingSelection.clear();
        ConfigPoint presetTemplate = findContainerSlot(accessory);
        if (RenderSettings.selectionEnabled) {
          node.setSelection(Pickable.Selection.NOT_SELECTED);
        }
        interactionState.selectAccessory(
            presetTemplate,
            accessory,
            AccessoryToolbar.AccessoryMode.FREE,
                true);
      } else {
        pendingSelection.add(node);
        pendingSelection.add(accessory);
      }
    } else {
      ConfigPoint presetTemplate = findContainerSlot(accessory);
      if (RenderSettings.selectionEnabled) {
        node.setSelection(Pickable.Selection.NOT_SELECTED);
      }
      interactionState.selectAccessory(
          presetTemplate,
          accessory,
          AccessoryToolbar.AccessoryMode.FREE,
            true);
    }
  }

  /**
   * Looks through the parent's base-point accessories for the config point holding this accessory;
   * returns null when none does. The parent must be a Furniture2, or the cast throws.
   */
  public static ConfigPoint findContainerSlot(Furniture2 accessory) {
    for (final BasePoint config :
        ((Furniture2) accessory.getParent()).getBasePointAccessories()) {
      if (config.asConfigPoint() != null
          && config.asConfigPoint().accessory == accessory) {
        return config.asConfigPoint();
      }
    }
    return null;
  }

  private void showItem(Furniture2 node, boolean isRecursive) {
    // In the viewer with POI display on, the camera frames the node, after a reset when called
    // recursively.
    if (renderMode.mode == RenderMode.RENDER_MODE_VIEWER
        && trackingManager != null
        && trackingManager.fpsController.tweener.poiMode != CameraAnimator.PoiDisplayMode.NONE) {
      if (isRecursive) {
        trackingManager.fpsController.resetCamera(false);
      }
      trackingManager.frameNode(node, true);

    } else if (interactionState.dirty) {
      interactionState.close();

      return;
    }
    node.accessoriesHidden = true;

    interactionState.setTarget(node, true);
  }

  public final void updateRenderState(boolean isSelected) {
    if (isSelected) {
      // The active flag only limits the viewer mode; the AR, corner-pointer, freeze and white-page
      // viewer modes pass whatever its value.
      if ((active && renderMode.mode == RenderMode.RENDER_MODE_VIEWER
          || renderMode.mode == RenderMode.RENDER_MODE_AR
          || renderMode.mode == RenderMode.RENDER_MODE_CORNER_POINTER
          || renderMode.mode == RenderMode.RENDER_MODE_FREEZE
          || renderMode.mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)
          && this.selectionRenderer.selected) {
        // On selection the manipulator is locked to the selected object and camera input is
        // released.
        this.selectionRenderer.lock(true);

        if (trackingManager != null) {
          this.trackingManager.setInputLocked(false);
        }
      }

    } else if ((active && renderMode.mode == RenderMode.RENDER_MODE_VIEWER
        || renderMode.mode == RenderMode.RENDER_MODE_AR
        || renderMode.mode == RenderMode.RENDER_MODE_CORNER_POINTER
        || renderMode.mode == RenderMode.RENDER_MODE_FREEZE
        || renderMode.mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)
        && (this.selectionRenderer.selected || this.selectionRenderer.locked)) {
      // On deselection every registered furniture is marked SELECTED, the manipulator is unlocked
      // and camera input is locked; nothing happens when the registry is empty.
      if (this.objectTree.registry.isNotEmpty()) {
        for (final Furniture2 furniture2 : this.objectTree.registry.items) {
          furniture2.setSelection(Pickable.Selection.SELECTED);
        }
        this.selectionRenderer.unlock();

        if (trackingManager != null) {
          this.trackingManager.setInputLocked(true);
        }
      }
    }
  }

  /**
   * Enables shader-based rendering.
   *
   * @see ColorModeShader
   */
  public final void enableShader() {
    // Any existing shader is disposed before a new one is built, so calling this twice does not
    // leave an undisposed shader behind.
    shaderFlag = true;
    if (shader != null) {
      shader.dispose();
    }
    shader = new ColorModeShader();
    shader.init();
  }

  /** Disables shader and releases GPU resources. */
  public final void disableShader() {
    shaderFlag = false;
    if (shader != null) {
      shader.dispose();
    }
    shader = null;
  }

  /** Clears selection on reset command. */
  @Override
  public final void onReset() {
    // Clearing the selection and setting cancelled together stop updateSelection from resetting
    // camera animations until the next mode change.
    if (objectTree.boundsTracker.selection.isNotEmpty()) {
      objectTree.boundsTracker.select(null);
    }
    cancelled = true;
  }

  /**
   * Called when the engine switches modes. Toggles selection tool visibility, sets AR homing, and
   * updates cupboard niche opening.
   *
   * @param previousMode Mode the engine leaves.
   * @param newMode New render mode.
   */
  @Override
  public final void onModeChanged(RenderMode previousMode, RenderMode newMode) {
    // Each switch starts by showing every object and running a full deselect through both
    // selection paths, which leaves the POI controller dirty.
    objectTree.showAll();
    selectObject(-1L, false);
    updateSelection(-1L, -1L, false, false);
    interactionState.dirty = true;

    if (newMode == RenderMode.RENDER_MODE_VIEWER) {
      if (active) {
        this.selectionRenderer.enable();
        objectTree.boundsTracker.setEnabled(true);
      } else {
        this.selectionRenderer.disable();
        objectTree.boundsTracker.setEnabled(false);
      }
      // Viewer mode assumes a tracking manager with an FPS controller; the other branches do not
      // touch it.
      this.trackingManager.fpsController.setAutoRotateDelay(zoomFactor);
      this.trackingManager.fpsController.tweener.poiMode = viewMode;
    } else {
      if ((newMode == RenderMode.RENDER_MODE_FREEZE)
          || (newMode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)) {
        this.selectionRenderer.enable();
        objectTree.boundsTracker.setEnabled(true);
      } else if (newMode.isAR) {
        // In AR the manipulator is disabled and then enabled again, so it ends enabled whatever
        // its previous state.
        arController.pendingRender = true;
        selectionRenderer.disable();
        selectionRenderer.enable();
        objectTree.boundsTracker.setEnabled(true);
      } else if (newMode.is2DEditor()
          || (newMode == RenderMode.RENDER_MODE_Y_UP_EDITION)) {
        selectionRenderer.disable();
        objectTree.boundsTracker.setEnabled(false);
        interactionState.dirty = false;
      }
    }
    interactionState.renderMode = newMode;

    // Leaving AR clears both tracking phases, so the next AR session's first phase counts as a
    // change in update(); the scene is also moved back to the origin and camera homing is turned
    // on.
    if (previousMode.isAR) {
      arController.trackingState = null;
      arController.lastTrackingState = null;
      arController.setState((short) 1);
      arController.setBackgroundBuffer((FloatBuffer) null, (float[]) null);
      objectTree.translateTo(Vector3.Zero.cpy());
      this.trackingManager.setHoming(true);
    }
    if (newMode != RenderMode.RENDER_MODE_FREEZE
        && newMode != RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
      // captureFrame checks the manager's current mode, not newMode, so the frame texture is only
      // cleared if that mode is still freeze or white-page.
      captureFrame((Pixmap) null);
    }
    cancelled = false;
    updateCupboardNiches(newMode);
  }

  /** Registers a listener for rendering events. */
  public final void addListener(ViewListener listener) {
    this.listeners.add(listener);
  }

  /**
   * Sets the captured texture for freeze/snapshot display.
   *
   * @return {@code true} if the mode supports capture.
   * @see DepthMaskPass#setTexture(Texture)
   */
  public final boolean captureFrame(Pixmap buf) {
    // A null pixmap clears the frame texture but still returns true in freeze and white-page
    // modes; any other mode returns false and does nothing.
    if ((this.renderMode.mode == RenderMode.RENDER_MODE_FREEZE)
        || (this.renderMode.mode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)) {
      Texture frameTex = null;
      if (buf != null) {
        frameTex = new Texture(buf);
        this.shaderManager.setTexture(frameTex);
        return true;
      }
      this.shaderManager.setTexture(null);

      return true;
    }

    return false;
  }

  private void updateCupboardNiches(RenderMode mode) {
    // Doors are enabled only in the viewer and disabled in the other listed modes; a mode not
    // listed throws, even if there are no doors to update.
    Array<DoorSet> cnizes = objectTree.getComposedObjects();

    if (cnizes.size > 0) {
      final boolean closeDoors ;

      switch (mode) {
        case RENDER_MODE_AR:
        case RENDER_MODE_CORNER_POINTER:
        case RENDER_MODE_EDITOR:
        case RENDER_MODE_LINE_EDITOR:
        case RENDER_MODE_FREEZE:
        case RENDER_MODE_WHITE_PAGE_EDITOR:
        case RENDER_MODE_WHITE_PAGE_VIEWER:
        case RENDER_MODE_Y_UP_EDITION:
          closeDoors = false;
          break;

        case RENDER_MODE_VIEWER:
          closeDoors = true;
          break;

        default:
          throw new GdxRuntimeException(
              "setCupboardNicheVisibility() : Engine mode not implemented");
      }
      for (DoorSet cupboard : cnizes) {
        if (closeDoors) {
          cupboard.enable();
        } else {
          cupboard.disable();
        }
        // Positions are recomputed from the cupboard's orientation after every enable or disable.
        cupboard.computePosToCn(cupboard.orientation);
      }
    }
  }

  /** Deselects all furniture. */
  public final void deselectAll() {
    // Only furniture that is also in the registry changes selection state; child visibility is
    // hidden only when a POI controller exists.
    if (interactionState != null) {
      final Array<Furniture2> objects = objectTree.copyObjects();
      for (Furniture2 furniture : objects) {
        PoiController.setChildrenVisibility(furniture, false);
      }
    }
    for (final Furniture2 furniture2 : this.objectTree.furnitures) {
      if (this.objectTree.registry.contains(furniture2)) {
        furniture2.setSelection(Pickable.Selection.NOT_SELECTED);
      }
    }

    if (selectionRenderer != null && selectionRenderer.selected) {
      // The manipulator is locked only if it currently holds a selection.
      selectionRenderer.lock(false);
    }
  }

  /** Selects all furniture and restores visibility. */
  public final void selectAll() {
    if (interactionState != null) {
      final Array<Furniture2> objects = objectTree.copyObjects();
      for (Furniture2 furniture : objects) {
        PoiController.setChildrenVisibility(furniture, true);
      }
    }
    for (final Furniture2 furniture2 : this.objectTree.furnitures) {
      if (this.objectTree.registry.contains(furniture2)) {
        furniture2.setSelection(Pickable.Selection.SELECTED);
      }
    }

    if (selectionRenderer != null && selectionRenderer.selected) {
      // The manipulator is unlocked only while no POI panel is open or expanded.
      if (!interactionState.isOpened() && !interactionState.isExpanded()) {
        selectionRenderer.unlock();
      }
    }
  }

  @Override
  public final RenderManager getRenderMode() {
    return this.renderMode;
  }

  @Override
  public final SceneManager getSceneRenderer() {
    return this.objectTree;
  }

  /**
   * Feeds the AR tracking points to the point renderer, or releases the renderer when tracking
   * is off.
   */
  @Override
  public final void updateBackground(
      boolean hasTracking, FloatBuffer backgroundTex, Matrix4 backgroundTransform) {
    if (hasTracking) {
      // ARCore point data carries 4 floats per point, other engines 3.
      final int coordinatesCount =
          this.arController.engineType == ArTracker.EngineType.ARCORE_ENGINE ? 4 : 3;

      // The point renderer is created on the first tracked frame and disposed with its mesh and
      // shader as soon as tracking stops.
      if (this.arFrame == null) {
        this.arFrame = new PointRenderer();
      }
      this.arFrame.updatePoints(backgroundTex, coordinatesCount, backgroundTransform);
    } else if (arFrame != null) {
      arFrame.shader.dispose();
      arFrame.mesh.dispose();
      arFrame.mesh = null;
      arFrame = null;
    }
  }

  /**
   * Transitions are accepted but do nothing here; the callback is not invoked.
   */
  @Override
  public final void onModeChangedWithTransition(
      RenderMode previousMode,
      RenderMode newMode,
      UpdateListener callback) {
  }

  /**
   * Sets the AR camera capture mode. When capture starts, shows the scene and applies a pending
   * accessory selection; otherwise hides the scene.
   *
   * @param capturing {@code true} to begin capture, {@code false} to end.
   */
  @Override
  public final void setArCapture(boolean capturing) {
    if (capturing) {
      objectTree.showAll();
      // A queued node and accessory pair is replayed only in the accessory-menu display mode;
      // addAccessory empties the queue once tracking is active.
      if (!pendingSelection.isEmpty()) {
        if (interactionState.displayMode
            == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
          addAccessory(pendingSelection.get(0), (AccessoryObj) pendingSelection.get(1));
        }
      }
    } else {
      objectTree.hideAll();
    }
  }

  @Override
  public final void setRendering(boolean rendering) {
    // The view finder is built on first use; the moving-pointer type goes to the front of the
    // multiplexer so it sees touches before every other processor.
    if ((this.viewFinder == null) && (rendering)) {
      this.viewFinder = new ViewFinder(this.viewFinderConfig, this.context.perspectiveCamera);
      this.viewFinder.setPhysicMode(PhysicsType.NO_PHYSIC);
      this.viewFinder.setPhysicalSupport(false);

      if (viewFinderConfig.type == ViewFinder.ViewFinderType.VIEW_FINDER_MOVING_POINTER) {
        inputMultiplexer.addProcessor(0, this.viewFinder);
      }
    }
    if (rendering) {
      this.viewFinder.show();
      // Hits reported by the view finder place the scene through the AR controller.
      this.viewFinder.setUserHitListener(arController::positionScene, true);
    } else {
      if (this.viewFinder != null) {
        this.viewFinder.hide();
      }
    }
  }

  /**
   * These lifecycle callbacks are left empty and have no effect here.
   */
  @Override
  public final void onStart() {
  }

  @Override
  public final void onSurfaceChanged() {
  }

  @Override
  public final void onIdle() {
  }

  @Override
  public final void onStop() {
  }

  @Override
  public final void onPause() {
  }

  @Override
  public final void onResume() {
  }
}
