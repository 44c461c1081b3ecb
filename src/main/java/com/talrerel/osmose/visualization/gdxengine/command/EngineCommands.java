/*
 * Turns calls from the UI into engine command objects and hands them to the shared CommandFactory
 * singleton, and exposes the engine's observable streams so the UI can subscribe to them. Most
 * action methods follow the same path: read CommandFactory.instance, build a command bound to
 * factory.engine, copy the arguments into its public fields, optionally attach completion and
 * error callbacks, then enqueue it. The getters walk a chain of engine fields and mostly turn a
 * NullPointerException anywhere in that chain into a null return. The action methods dereference
 * the factory without a check, so callers should confirm isReady first.
 */
package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.LongArray;
import com.google.common.annotations.GwtIncompatible;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.command2.AdvancedSelectionCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.AlignmentBehindCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.AssetCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.CameraModeCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.CapturePoseCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.CmdCaptureBackground;
import com.talrerel.osmose.visualization.gdxengine.command2.CmdLoadMask;
import com.talrerel.osmose.visualization.gdxengine.command2.ConfigPoiColorCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ConfigurePointCloudCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.DisablePoiMobilityCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.DisplaySceneScaleCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.EditorApplyMaskCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EditorClearCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EditorGetMaskCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EditorLoadCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EditorRedoCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EditorUndoCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.EnableFurnitureAdjustmentCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.FeatureToggleCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.InfoPoiCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.LoadParamCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.MagnetismCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ModelCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.MultiSelectionCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.PauseCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.PoiUnfocusCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.PoiVisibilityCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.PostFilterCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.RenderModeCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.ResumeCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.RotateTextureCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ScreenDimensionCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ScreenshotCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.ScreenshotSizeCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SelectionColorCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetCameraCollisionCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetColorsCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetContrastCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetHighlightCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetLuminosityCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetMenuStateCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetModelCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetOpacityCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetPickerCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetSaturationCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetScaleCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetSnapCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetWhitePageSizeCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SetZoomCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.SwitchModeCommand;
import com.talrerel.osmose.visualization.gdxengine.command.impl.TrackballModeCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.UnloadCommand;
import com.talrerel.osmose.visualization.gdxengine.command2.UpEditorGetResultCommand;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineSnapshot;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.ArrayModel3D;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraPose;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController;
import com.talrerel.osmose.visualization.gdxengine.overlay.InfoTexts;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.ErrorReporter;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ColorModeShader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/** Manage the commands received by the Engine, communication with UI. */
public final class EngineCommands {

  /**
   * Asks the factory for a toggle command with the arguments (false, true). disableFlatShading
   * passes the mirror pair, so the two calls differ only in argument order.
   */
  public static void enableFlatShading() {
    CommandFactory.instance.createToggle(false, true);
  }

  public static void disableFlatShading() {
    CommandFactory.instance.createToggle(true, false);
  }

  /**
   * Checks every model before anything is enqueued. One bad entry aborts the whole batch, and the
   * models already sorted into the command are dropped with it.
   */
  @GwtIncompatible
  public static void loadModelFiles(
      List<Model3D<File>> models,
      boolean is2D,
      CompletionCallback completionCallback,
      ErrorCallback errorCallback) {
    try {
      final CommandFactory factory = CommandFactory.instance;
      // A null list is routed to errorCallback through the catch below, the same way a missing
      // file is, instead of failing with a NullPointerException in the loop.
      if (models == null) {
        throw new FileNotFoundException("Model3D files list is null");
      }
      final ModelCommand modelCmd = new ModelCommand(factory.engine);
      modelCmd.setAutoAlign(is2D);
      modelCmd.setCallbacks(completionCallback, errorCallback);
      for (final Model3D<File> model : models) {
        final File file = model.primary;
        // Shade models skip the file check entirely. Any other type needs a non-null primary file
        // with a non-empty name, or the call throws.
        if (model.type != Model3D.Type.shade) {
          if ((model.type == Model3D.Type.shade) || (file == null) || file.getName().isEmpty()) {
            throw new FileNotFoundException("Model3D file is null");
          }
        }
        // Each model that passes the check is added to the single ModelCommand, so one enqueued
        // command carries the whole list.
        modelCmd.sortModel(model);
      }
      factory.enqueue(modelCmd);
    } catch (final FileNotFoundException e) {
      errorCallback.onError(e);
    }
  }

  /**
   * Follows the same validation path as loadModelFiles, but builds a LoadParamCommand and never
   * sets auto-alignment.
   */
  public static void loadModelParams(
      List<ArrayModel3D<File>> modelParams,
      CompletionCallback completionCallback,
      ErrorCallback errorCallback) {
    try {
      final CommandFactory factory = CommandFactory.instance;
      if (modelParams == null) {
        throw new FileNotFoundException("ModelParam files list is null");
      }
      final LoadParamCommand paramCmd = new LoadParamCommand(factory.engine);
      paramCmd.setCallbacks(completionCallback, errorCallback);
      for (final ArrayModel3D<File> modelParam : modelParams) {
        final File file = modelParam.primary;
        // Shade entries pass without a file. Every other entry needs a primary file with a
        // non-empty name, or the whole batch is rejected before enqueue.
        if (modelParam.type != Model3D.Type.shade) {
          if ((modelParam.type == Model3D.Type.shade) || (file == null) || file.getName().isEmpty()) {
            throw new FileNotFoundException("ModelParam file is null");
          }
        }
        paramCmd.sortModel(modelParam);
      }
      factory.enqueue(paramCmd);
    } catch (final FileNotFoundException e) {
      errorCallback.onError(e);
    }
  }

  /**
   * Only delegates to the factory's no-op creation. This class enqueues nothing itself here.
   */
  public static void clear() {
    CommandFactory.instance.createNoOp();
  }

  /**
   * A null return means the factory, the engine or the AR controller is absent. The caught
   * NullPointerException stands in for a check on each link of the chain.
   */
  public static CommandStream<Short> getShortCache() {
    try {
      return CommandFactory.instance.engine.arController.arStatus;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * All four arguments pass unchanged to the factory, which builds and queues the animation
   * command itself.
   */
  public static void addAnimation(
          final ErrorCallback errorCallback, final long startTime, final long endTime, final boolean restart) {
    CommandFactory.instance.createAnimation(errorCallback, startTime, endTime, restart);
  }

  /**
   * Catches every Exception, not only NullPointerException, so any failure to reach the reporter's
   * stream yields null.
   */
  public static CommandStream<Exception> getErrorStream() {
    try {
      return ErrorReporter.getInstance().errors;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Each overload fills exactly one of createTexture's two slots and passes null for the other, so
   * the factory can tell a pixmap source from a string source.
   */
  public static void addTexture(final Pixmap cmd) {
    CommandFactory.instance.createTexture(cmd, null);
  }

  public static void addTexture(final String cmd) {
    CommandFactory.instance.createTexture(null, cmd);
  }

  /**
   * Checks only the factory reference, not its engine. The action methods below read
   * CommandFactory.instance without a guard and would throw while this returns false.
   */
  public static boolean isReady() {
    return (CommandFactory.instance != null);
  }

  @GwtIncompatible
  public static void requestReset() {
    final CommandFactory factory = CommandFactory.instance;
    // Builds a ScreenshotCommand, and its delay is set to 1 before it reaches the factory.
    final Command cmd = new ScreenshotCommand(factory.engine);
    cmd.delay = 1;
    factory.enqueue(cmd);
  }

  @GwtIncompatible
  public static void setScreenshotSize(final int width, final int height) {
    final CommandFactory factory = CommandFactory.instance;
    // Width and height are copied as given. No range or sign check is done here.
    final ScreenshotSizeCommand cmd = new ScreenshotSizeCommand(factory.engine);
    cmd.width = width;
    cmd.height = height;
    factory.enqueue(cmd);
  }

  /**
   * Differs from captureScreenshot only in the render mode it requests. Only an error callback is
   * attached, so no completion is reported.
   */
  @GwtIncompatible
  public static void captureProjectScreenshot(
      ErrorCallback errorCallback, InfoTexts request, CameraAnimator.CameraSettings cameraSettings) {
    final CommandFactory factory = CommandFactory.instance;
    AssetCommand assetCommand = new AssetCommand(factory.engine);
    assetCommand.assetType = ScreenshotRenderer.RenderMode.PROJECT_SCREENSHOT;
    assetCommand.model = request;
    assetCommand.cameraMode = cameraSettings;
    assetCommand.setCallbacks(null, errorCallback);
    factory.enqueue(assetCommand);
  }

  @GwtIncompatible
  public static void captureScreenshot(
          ErrorCallback errorCallback, InfoTexts request, CameraAnimator.CameraSettings cameraSettings) {
    final CommandFactory factory = CommandFactory.instance;
    AssetCommand assetCommand = new AssetCommand(factory.engine);
    assetCommand.assetType = ScreenshotRenderer.RenderMode.SCREENSHOT;
    assetCommand.model = request;
    assetCommand.cameraMode = cameraSettings;
    assetCommand.setCallbacks(null, errorCallback);
    factory.enqueue(assetCommand);
  }

  /**
   * Requests the DEACTIVATED render mode. setCallbacks is never called, so no completion or error
   * comes back from this call.
   */
  @GwtIncompatible
  public static void requestDeactivate() {
    final CommandFactory factory = CommandFactory.instance;
    AssetCommand assetCommand = new AssetCommand(factory.engine);
    assetCommand.assetType = ScreenshotRenderer.RenderMode.DEACTIVATED;
    factory.enqueue(assetCommand);
  }

  /**
   * Maps the UI arguments onto the command's own fields: isSwap becomes centerOnFurniture and
   * zoneId becomes anchorId.
   */
  public static void unload(
          String accessoryName,
          long furnitureId,
          long zoneId,
          boolean isSwap,
          CompletionCallback completionCallback,
          ErrorCallback errorCallback) {
    final CommandFactory factory = CommandFactory.instance;
    UnloadCommand unloadCmd = new UnloadCommand(factory.engine);
    unloadCmd.centerOnFurniture = isSwap;
    unloadCmd.setCallbacks(completionCallback, errorCallback);
    unloadCmd.accessoryName = accessoryName;
    unloadCmd.furnitureId = furnitureId;
    unloadCmd.anchorId = zoneId;
    factory.enqueue(unloadCmd);
  }

  /**
   * Returns the stream of selected ids held by the bounds tracker, or null when any object on the
   * path to it is missing.
   */
  public static CommandStream<LongArray> getLongArrayCache() {
    try {
      return CommandFactory.instance.engine.objectTree.boundsTracker.selectedIds;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Streams SceneManager snapshots from the object tree, with null standing for an engine that is
   * not available.
   */
  public static CommandStream<SceneManager.Snapshot> getLoadedModelCache() {
    try {
      return CommandFactory.instance.engine.objectTree.observable;
    } catch (NullPointerException e) {
      return null;
    }
  }

  public static CommandStream<Boolean> getBooleanCache() {
    try {
      return CommandFactory.instance.engine.objectTree.snapHelper.readySignal;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Unlike the field reads around it, this calls getCaptures. A NullPointerException thrown inside
   * that call also ends up as null here.
   */
  public static CommandStream<Pixmap> getPixmapCache() {
    try {
      return CommandFactory.instance.engine.sceneManager.getCaptures();
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Has no try/catch, so a missing factory, engine, object tree or grid helper throws a
   * NullPointerException instead of returning null. The next two getters behave the same way.
   */
  public static CommandStream<PoiEventHandler.PoiEvent> getModelStateCache() {
    return CommandFactory.instance.engine.objectTree.gridHelper.poiEvents;
  }

  public static CommandStream<PoiEventHandler.PoiDescriptor> getModelStateFlagCache() {
    return CommandFactory.instance.engine.objectTree.gridHelper.descriptors;
  }

  public static CommandStream<ScreenshotRenderer.RenderMode> getDisplayStateCache() {
    return CommandFactory.instance.engine.sceneManager.getModeListeners();
  }

  /**
   * Returns the engine's pendingActions stream of camera states. Null means the factory or engine
   * is absent.
   */
  public static CommandStream<CameraState> getRenderableCache() {
    try {
      return CommandFactory.instance.engine.pendingActions;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Reads the shown signal of the interaction state. getFlagCacheC reads the hidden signal from
   * the same object.
   */
  public static CommandStream<Boolean> getFlagCacheB() {
    try {
      return CommandFactory.instance.engine.interactionState.shownSignal;
    } catch (NullPointerException e) {
      return null;
    }
  }

  public static CommandStream<Boolean> getFlagCacheC() {
    try {
      return CommandFactory.instance.engine.interactionState.hiddenSignal;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Sends the POI id and the show flag together in one command, and reports failures through
   * errorCallback only.
   */
  public static void showPoiInfo(ErrorCallback errorCallback, long poiId, boolean showInfo) {
    final CommandFactory factory = CommandFactory.instance;
    final InfoPoiCommand cmd = new InfoPoiCommand(factory.engine);
    cmd.poiId = poiId;
    cmd.showInfo = showInfo;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  public static void addRefresh() {
    final CommandFactory factory = CommandFactory.instance;
    // The command is held under the base Command type because no field needs setting before it is
    // enqueued.
    final Command cmd = new PoiUnfocusCommand(factory.engine);
    factory.enqueue(cmd);
  }

  public static void setRenderQuality(RenderSettings.RenderQuality quality) {
    final CommandFactory factory = CommandFactory.instance;
    final RenderModeCommand cmd = new RenderModeCommand(factory.engine);
    // Both callbacks are explicitly null, so a failure while applying the quality is not reported
    // back to the caller.
    cmd.setCallbacks(null, null);
    cmd.renderMode = quality;
    factory.enqueue(cmd);
  }

  /**
   * Each of the three picture settings (luminosity, saturation, contrast) builds its own command.
   * None of them sets callbacks, and none range-checks its float.
   */
  public static void setLuminosity(float luminosity) {
    final CommandFactory factory = CommandFactory.instance;
    final SetLuminosityCommand cmd = new SetLuminosityCommand(factory.engine);
    cmd.luminosity = luminosity;
    factory.enqueue(cmd);
  }

  public static void setSaturation(float saturation) {
    final CommandFactory factory = CommandFactory.instance;
    final SetSaturationCommand cmd = new SetSaturationCommand(factory.engine);
    cmd.saturation = saturation;
    factory.enqueue(cmd);
  }

  public static void setContrast(float contrast) {
    final CommandFactory factory = CommandFactory.instance;
    final SetContrastCommand cmd = new SetContrastCommand(factory.engine);
    cmd.contrast = contrast;
    factory.enqueue(cmd);
  }

  /**
   * option is inverted into filtersDisabled, so passing true turns the filters on. SSAO, bloom and
   * outline are forced off on every call, and only edge and shader mode come from the caller.
   */
  public static void setPostFilter(
      ErrorCallback errorCallback, boolean option, boolean edge, ColorModeShader.ColorMode shaderMode) {
    final CommandFactory factory = CommandFactory.instance;
    final PostFilterCommand cmd = new PostFilterCommand(factory.engine);
    cmd.filtersDisabled = !option;
    cmd.ssaoEnabled = false;
    cmd.shaderMode = shaderMode;
    cmd.edgeEnabled = edge;
    cmd.bloomEnabled = false;
    cmd.outlineEnabled = false;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  public static void setAdvancedSelection(ErrorCallback errorCallback, boolean option) {
    final CommandFactory factory = CommandFactory.instance;
    final AdvancedSelectionCommand cmd = new AdvancedSelectionCommand(factory.engine);
    // Both branches only copy option into the command. The result is the same as assigning option
    // directly.
    if (option) {
      cmd.advanced = true;
    } else {
      cmd.advanced = false;
    }
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /**
   * The UpdateListener travels inside the command with the requested mode. This is one of the few
   * setters that also accepts a completion callback.
   */
  @GwtIncompatible
  public static void setRenderMode(
      CompletionCallback completionCallback,
      ErrorCallback errorCallback,
      RenderManager.RenderMode mode,
      UpdateListener modeState) {
    final CommandFactory factory = CommandFactory.instance;
    final SwitchModeCommand command = new SwitchModeCommand(factory.engine);
    command.mode = mode;
    command.modeState = modeState;
    command.setCallbacks(completionCallback, errorCallback);
    factory.enqueue(command);
  }

  @GwtIncompatible
  public static void capturePose(ErrorCallback errorCallback) {
    final CommandFactory factory = CommandFactory.instance;
    final CapturePoseCommand cmd = new CapturePoseCommand(factory.engine);
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /**
   * Passes the caller's camera state to the command as is. The overload below builds one from a
   * CameraPose instead.
   */
  @GwtIncompatible
  public static void captureBackground(final ErrorCallback errorCallback, final CameraState cameraStateCapture) {
    final CommandFactory factory = CommandFactory.instance;
    final CmdCaptureBackground cmd = new CmdCaptureBackground(factory.engine);
    cmd.backgroundCapture = cameraStateCapture;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /**
   * Converts a pose into a CameraState and enqueues it with no callbacks, so errors during the
   * capture are not reported.
   */
  @GwtIncompatible
  public static void captureBackground(CameraPose cameraPose) {
    final CommandFactory factory = CommandFactory.instance;
    final CmdCaptureBackground cmd = new CmdCaptureBackground(factory.engine);

    final CameraState captureState = new CameraState();
    // Starts from the pose target as the camera position. The rotation further down then moves it.
    captureState.position.set(cameraPose.target);
    // Scaling by distance only matters through its sign. The nor() calls below bring both vectors
    // back to length 1, so a negative distance flips them, and a distance of 0 leaves them as zero
    // vectors.
    captureState.direction.set(0f, 0f, -1f).scl(cameraPose.distance);
    captureState.up.set(0f, 1f, 0f).scl(cameraPose.distance);
    // Vertical field of view in degrees.
    captureState.fieldOfView = (float) (Math.atan(cameraPose.size / (cameraPose.focalLength * 2f)) * 2d) * 57.295776f;

    // Rotate the pose by -90 degrees around the X axis.
    Quaternion quaternion = new Quaternion();
    // A -90 degree turn about X maps (x, y, z) to (x, z, -y). The direction (0, 0, -1) becomes (0,
    // -1, 0), up becomes (0, 0, -1), and a target of (1, 2, 3) becomes (1, 3, -2).
    quaternion.setFromAxis(1, 0, 0, -90f);
    captureState.position.mul(quaternion);
    // Normalizing after rotation removes the distance scaling applied above. The position is not
    // normalized, so it keeps the rotated target's length.
    captureState.direction.mul(quaternion).nor();
    captureState.up.mul(quaternion).nor();

    // Zoom is copied straight from the pose after the rotation. The rotation does not use it.
    captureState.zoom = cameraPose.zoom;

    cmd.backgroundCapture = captureState;
    cmd.setCallbacks(null, null);
    factory.enqueue(cmd);
  }

  @GwtIncompatible
  public static void loadMask(final ErrorCallback errorCallback, final Pixmap mask) {
    final CommandFactory factory = CommandFactory.instance;
    final CmdLoadMask cmd = new CmdLoadMask(factory.engine);
    cmd.mask = mask;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  @GwtIncompatible
  public static void setOpacity(ErrorCallback errorCallback, boolean value1, long value2, long value3) {
    final CommandFactory factory = CommandFactory.instance;
    final SetOpacityCommand cmd = new SetOpacityCommand(factory.engine);
    cmd.opaque = value1;
    cmd.textureId = value3;
    cmd.furnitureId = value2;
    cmd.animated = false;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /**
   * Uses the same argument mapping as setOpacity: value1 is the rotation direction, value2 the
   * furniture and value3 the texture. The rotation is never animated.
   */
  @GwtIncompatible
  public static void rotateTexture(ErrorCallback errorCallback, boolean value1, long value2, long value3) {
    final CommandFactory factory = CommandFactory.instance;
    final RotateTextureCommand cmd = new RotateTextureCommand(factory.engine);
    cmd.clockwise = value1;
    cmd.textureId = value3;
    cmd.furnitureId = value2;
    cmd.animated = false;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  @GwtIncompatible
  public static void editorLoad(final Pixmap mask, final String cmd) {
    final CommandFactory factory = CommandFactory.instance;
    final EditorLoadCommand command = new EditorLoadCommand(factory.engine);
    command.mask = mask;
    command.maskName = cmd;
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Enqueues an EditorRedoCommand with both callbacks null, so the caller gets no signal when it
   * finishes or fails.
   */
  @GwtIncompatible
  public static void addStatusUpdate() {
    final CommandFactory factory = CommandFactory.instance;
    final EditorRedoCommand command = new EditorRedoCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Enqueues an EditorUndoCommand, mirroring addStatusUpdate, again with no callbacks.
   */
  @GwtIncompatible
  public static void addResetView() {
    final CommandFactory factory = CommandFactory.instance;
    final EditorUndoCommand command = new EditorUndoCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Enqueues an EditorClearCommand with no callbacks attached.
   */
  @GwtIncompatible
  public static void addClearCache() {
    final CommandFactory factory = CommandFactory.instance;
    final EditorClearCommand command = new EditorClearCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Enqueues an EditorGetMaskCommand. The callbacks are null, so any result has to be read from an
   * engine stream rather than returned here.
   */
  @GwtIncompatible
  public static void addDispose() {
    final CommandFactory factory = CommandFactory.instance;
    final EditorGetMaskCommand command = new EditorGetMaskCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Streams image snapshots from the material library, or returns null when the engine or library
   * is missing.
   */
  public static CommandStream<ImageSnapshot> getMaterialCache() {
    try {
      return CommandFactory.instance.engine.materialLibrary.snapshots;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Like getMaterialCache, but reads the library's stream of polyline action arrays.
   */
  public static CommandStream<PolylineHandler.Action[]> getMaterialArrayCache() {
    try {
      return CommandFactory.instance.engine.materialLibrary.actions;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Enqueues an UpEditorGetResultCommand without callbacks.
   */
  @GwtIncompatible
  public static void addUnload() {
    final CommandFactory factory = CommandFactory.instance;
    final UpEditorGetResultCommand command = new UpEditorGetResultCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Walks four links (engine, overlay holder, controller, listeners). A null in any of them yields
   * null.
   */
  public static CommandStream<CameraState> getSceneCache() {
    try {
      return CommandFactory.instance.engine.overlayHolder.controller.listeners;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * The mode is passed through unchanged and no callbacks are attached.
   */
  public static void setTrackballMode(TrackballController.MotionMode mode) {
    final CommandFactory factory = CommandFactory.instance;
    final TrackballModeCommand cmd = new TrackballModeCommand(factory.engine);
    cmd.mode = mode;
    cmd.setCallbacks(null, null);
    factory.enqueue(cmd);
  }

  /**
   * Copies the flag into the command. Only failures are reported, through errorCallback.
   */
  public static void setFeatureEnabled(ErrorCallback errorCallback, boolean enabled) {
    final CommandFactory factory = CommandFactory.instance;
    final FeatureToggleCommand cmd = new FeatureToggleCommand(factory.engine);
    cmd.enabled = enabled;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /** While on, each furniture picked in the scene joins the selection (picked again, leaves it). */
  public static void setMultiSelection(ErrorCallback errorCallback, boolean multiSelection) {
    final CommandFactory factory = CommandFactory.instance;
    final MultiSelectionCommand cmd = new MultiSelectionCommand(factory.engine);
    cmd.multiSelection = multiSelection;
    cmd.setCallbacks(null, errorCallback);
    factory.enqueue(cmd);
  }

  /** Returns an empty vector for an unknown furniture, null when the engine is not available. */
  public static Vector3 getFurnitureDimensions(long furnitureId) {
    try {
      final Furniture2 furniture = CommandFactory.instance.engine.objectTree.findObjectById(furnitureId);
      if (furniture != null) {
        // The dimensions come from the object's own bounding box as Furniture2 reports it.
        return furniture.getObjectBoundingBox().getDimensions();
      }
      return new Vector3();
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Builds the same kind of payload as editorLoad (a pixmap plus a name), but as an
   * EditorApplyMaskCommand.
   */
  public static void editorApplyMask(final Pixmap mask, final String maskName) {
    final CommandFactory factory = CommandFactory.instance;
    final EditorApplyMaskCommand command = new EditorApplyMaskCommand(factory.engine);
    command.mask = mask;
    command.maskName = maskName;
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Pause and resume are separate commands. Both pass through the same queue, so they are handled
   * in the order they were enqueued.
   */
  public static void addPause() {
    final CommandFactory factory = CommandFactory.instance;
    final PauseCommand command = new PauseCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  public static void addResume() {
    final CommandFactory factory = CommandFactory.instance;
    final ResumeCommand command = new ResumeCommand(factory.engine);
    command.setCallbacks(null, null);
    factory.enqueue(command);
  }

  /**
   * Returns the lighting object's line-snapshot stream, or null when it cannot be reached.
   */
  public static CommandStream<LineSnapshot> getVertexCache() {
    try {
      return CommandFactory.instance.engine.lighting.snapshots;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Returns the mesh library's stream of single points. getVector2ListCache returns its stream of
   * whole polylines.
   */
  public static CommandStream<IntPoint> getIntPointCache() {
    try {
      return CommandFactory.instance.engine.meshLibrary.pointSink;
    } catch (NullPointerException e) {
      return null;
    }
  }

  public static CommandStream<List<Vector2>> getVector2ListCache() {
    try {
      return CommandFactory.instance.engine.meshLibrary.polylineSink;
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Sends the scale as given, with no callbacks and no range check.
   */
  public static void setScale(float scale) {
    final CommandFactory factory = CommandFactory.instance;
    final SetScaleCommand cmd = new SetScaleCommand(factory.engine);
    cmd.scale = scale;
    factory.enqueue(cmd);
  }

  /**
   * Front maps to colorA and back to colorB. Swapping the arguments swaps the colors the command
   * receives.
   */
  public static void setColors(Color colorFront, Color colorBack) {
    final CommandFactory factory = CommandFactory.instance;
    final SetColorsCommand cmd = new SetColorsCommand(factory.engine);
    cmd.colorA = colorFront;
    cmd.colorB = colorBack;
    factory.enqueue(cmd);
  }

  /**
   * The int i becomes the cloud size and is not checked here.
   */
  public static void configurePointCloud(final Color resultColor, int i) {
    final CommandFactory factory = CommandFactory.instance;
    final ConfigurePointCloudCommand cmd = new ConfigurePointCloudCommand(factory.engine);
    cmd.cloudColor = resultColor;
    cmd.cloudSize = i;
    factory.enqueue(cmd);
  }

  /**
   * Enqueues twelve commands in a fixed order, one for each setting. Commands 1, 4, 10 and 12
   * carry no callbacks, so errorCallback hears only from the other eight.
   */
  public static void applyRenderSettings(
      final ErrorCallback errorCallback,
      boolean cameraCollision,
      boolean disableMobility,
      boolean enableAdjustment,
      boolean setHighlight,
      boolean displayPosterScale,
      boolean enableMagnetism,
      boolean enableDoubleSide,
      float zoom,
      CameraAnimator.PoiDisplayMode picker,
      Vector2 size,
      Rectangle screenRect,
      Rectangle whitePageRect,
      Rectangle viewRect,
      PoiController.DisplayMode menuState) {
    // Command 1:
    final CommandFactory factory = CommandFactory.instance;
    SetCameraCollisionCommand setCameraCollisionCommand = new SetCameraCollisionCommand(factory.engine);
    setCameraCollisionCommand.collisionEnabled = cameraCollision;
    factory.enqueue(setCameraCollisionCommand);

    // Command 2:
    DisablePoiMobilityCommand disablePoiMobilityCommand = new DisablePoiMobilityCommand(factory.engine);
    // The flag is copied without inversion, so true here sets the command's mobile field to true.
    disablePoiMobilityCommand.mobile = disableMobility;
    disablePoiMobilityCommand.setCallbacks(null, errorCallback);
    factory.enqueue(disablePoiMobilityCommand);

    // Command 3:
    EnableFurnitureAdjustmentCommand adjustmentCommand = new EnableFurnitureAdjustmentCommand(factory.engine);
    adjustmentCommand.adjustable = enableAdjustment;
    adjustmentCommand.setCallbacks(null, errorCallback);
    factory.enqueue(adjustmentCommand);

    // Command 4:
    SetHighlightCommand highlightCommand = new SetHighlightCommand(factory.engine);
    highlightCommand.highlighted = setHighlight;
    factory.enqueue(highlightCommand);

    // Command 5:
    DisplaySceneScaleCommand scaleCommand = new DisplaySceneScaleCommand(factory.engine);
    scaleCommand.sceneScaleEnabled = displayPosterScale;
    scaleCommand.setCallbacks(null, errorCallback);
    factory.enqueue(scaleCommand);

    // Command 6:
    final MagnetismCommand magnetismCommand = new MagnetismCommand(factory.engine);
    magnetismCommand.magnetism = enableMagnetism;
    magnetismCommand.setCallbacks(null, errorCallback);
    factory.enqueue(magnetismCommand);

    // Command 7:
    final AlignmentBehindCommand alignmentCommand = new AlignmentBehindCommand(factory.engine);
    // The double-side flag is stored in the command's behind field, also without inversion.
    alignmentCommand.behind = enableDoubleSide;
    alignmentCommand.setCallbacks(null, errorCallback);
    factory.enqueue(alignmentCommand);

    // Command 8:
    final SetZoomCommand zoomCommand = new SetZoomCommand(factory.engine);
    zoomCommand.zoom = zoom;
    zoomCommand.setCallbacks(null, errorCallback);
    factory.enqueue(zoomCommand);

    // Command 9:
    final SetPickerCommand pickerCommand = new SetPickerCommand(factory.engine);
    pickerCommand.picker = picker;
    pickerCommand.setCallbacks(null, errorCallback);
    factory.enqueue(pickerCommand);

    // Command 10:
    final CommandFactory factory10 = CommandFactory.instance;
    final SetWhitePageSizeCommand sizeCommand = new SetWhitePageSizeCommand(factory10.engine);
    sizeCommand.size = size;
    factory10.enqueue(sizeCommand);

    // Command 11:
    final CommandFactory factory11 = CommandFactory.instance;
    final ScreenDimensionCommand screenDimensionCommand = new ScreenDimensionCommand(factory11.engine);
    // The three rectangles travel together in one command, so the screen, view and white-page
    // areas update as a single step.
    screenDimensionCommand.screenRect = screenRect;
    screenDimensionCommand.viewRect = viewRect;
    screenDimensionCommand.whitePageRect = whitePageRect;
    screenDimensionCommand.setCallbacks(null, errorCallback);
    factory11.enqueue(screenDimensionCommand);

    // Command 12:
    final CommandFactory factory12 = CommandFactory.instance;
    // The last command enqueued, after every other setting from this call.
    final SetMenuStateCommand menuStateCommand = new SetMenuStateCommand(factory12.engine);
    menuStateCommand.menuState = menuState;
    factory12.enqueue(menuStateCommand);
  }

  /**
   * Enqueues six commands in a fixed order. Only the visibility and model commands report errors.
   * value1 drives POI visibility and value2 sets the quality.
   */
  public static void applyPoiSettings(
      final ErrorCallback errorCallback,
      boolean value1,
      TrackballController.Quality value2,
      boolean snapSnapping,
      Color colorWhenSelected,
      Color poiColor,
      Color poiTextColor,
      CameraAnimator.CameraSettings cameraSettings) {
    // Command 1:
    final CommandFactory factory = CommandFactory.instance;
    final PoiVisibilityCommand poiVisibilityCommand = new PoiVisibilityCommand(factory.engine);
    poiVisibilityCommand.visible = value1;
    poiVisibilityCommand.setCallbacks(null, errorCallback);
    factory.enqueue(poiVisibilityCommand);

    // Command 2:
    final SetModelCommand setModelCommand = new SetModelCommand(factory.engine);
    // The quality argument is stored in the command's model field.
    setModelCommand.model = value2;
    setModelCommand.setCallbacks(null, errorCallback);
    factory.enqueue(setModelCommand);

    // Command 3:
    final SetSnapCommand snapCommand = new SetSnapCommand(factory.engine);
    // Snap, selection color, POI colors and camera mode are enqueued without callbacks, so their
    // failures do not reach errorCallback.
    snapCommand.snap = snapSnapping;
    factory.enqueue(snapCommand);

    // Command 4:
    final SelectionColorCommand selectionColorCommand = new SelectionColorCommand(factory.engine);
    selectionColorCommand.color = colorWhenSelected;
    factory.enqueue(selectionColorCommand);

    // Command 5:
    final ConfigPoiColorCommand poiColorCommand = new ConfigPoiColorCommand(factory.engine);
    // The POI fill color and text color are sent together in a single command.
    poiColorCommand.poiColor = poiColor;
    poiColorCommand.poiTextColor = poiTextColor;
    factory.enqueue(poiColorCommand);

    // Command 6:
    final CameraModeCommand cameraModeCommand = new CameraModeCommand(factory.engine);
    cameraModeCommand.cameraMode = cameraSettings;
    factory.enqueue(cameraModeCommand);
  }

  /**
   * Receives failures as exceptions. In loadModelFiles and loadModelParams it gets a
   * FileNotFoundException for a null list or a missing file.
   */
  public interface ErrorCallback {

    void onError(Exception e);
  }

  /**
   * Called with no arguments when a command that received it finishes.
   */
  public interface CompletionCallback {

    void onComplete();
  }
}
