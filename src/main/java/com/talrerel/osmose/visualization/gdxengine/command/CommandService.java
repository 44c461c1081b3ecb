package com.talrerel.osmose.visualization.gdxengine.command;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint;

/**
 * The app side's entry to the 3D engine: the engine's status streams under the names the
 * controllers read them, and the commands they send. Like {@link EngineCommands}, a stream is
 * null while the engine is not created.
 */
public final class CommandService {

  private CommandService() {}

  /** Ids of the selected furniture, each time the selection changes. */
  public static CommandStream<LongArray> selectionStatus() {
    return EngineCommands.getLongArrayCache();
  }

  /** One value for each pick no other handler took: a click on the empty scene. */
  public static CommandStream<Boolean> emptyClicStatus() {
    return EngineCommands.getBooleanCache();
  }

  /** Exceptions the engine reported while running its commands. */
  public static CommandStream<Exception> getRuntimeExceptionListener() {
    return EngineCommands.getErrorStream();
  }

  /** Status of the view finder of the AR session. */
  public static CommandStream<Short> viewFinderStatus() {
    return EngineCommands.getShortCache();
  }

  /** The points of interest of the selected furniture were shown. */
  public static CommandStream<Boolean> infoStatus() {
    return EngineCommands.getFlagCacheB();
  }

  /** The points of interest of the selected furniture were hidden. */
  public static CommandStream<Boolean> configStatus() {
    return EngineCommands.getFlagCacheC();
  }

  /** A configuration point was picked. */
  public static CommandStream<PoiEventHandler.PoiDescriptor> modeConfigStatus() {
    return EngineCommands.getModelStateFlagCache();
  }

  /** An information point was picked. */
  public static CommandStream<PoiEventHandler.PoiEvent> modeInfoStatus() {
    return EngineCommands.getModelStateCache();
  }

  /** Positions of the furniture moved in the scene. */
  public static CommandStream<SceneManager.Snapshot> transformationStatus() {
    return EngineCommands.getLoadedModelCache();
  }

  /** The actions the path editor allows now (undo, redo, clear...). */
  public static CommandStream<PolylineHandler.Action[]> editorStatess() {
    return EngineCommands.getMaterialArrayCache();
  }

  /** The mask drawn in the fill editor. */
  public static CommandStream<ImageSnapshot> editorResults() {
    return EngineCommands.getMaterialCache();
  }

  /** The lines drawn in the line editor. */
  public static CommandStream<LineSnapshot> lineResults() {
    return EngineCommands.getVertexCache();
  }

  /** The points the user taps on the white page editor's photo. */
  public static CommandStream<IntPoint> whitePageClicks() {
    return EngineCommands.getIntPointCache();
  }

  /** The camera of the verticality editor, once its result is asked for. */
  public static CommandStream<CameraState> upEditorResult() {
    return EngineCommands.getSceneCache();
  }

  /** Shows the mask over the capture; a null mask removes it. */
  public static void setMaskImage(final ErrorCallback errorCallback, final Pixmap mask) {
    EngineCommands.loadMask(errorCallback, mask);
  }

  /** Receives the failure of a command sent through this service. */
  public interface ErrorCallback extends EngineCommands.ErrorCallback {

    void onFailed(Exception e);

    @Override
    default void onError(final Exception e) {
      onFailed(e);
    }
  }

  /** The same callback under the name the capture editors use. */
  public interface FailureListener extends ErrorCallback {}
}
