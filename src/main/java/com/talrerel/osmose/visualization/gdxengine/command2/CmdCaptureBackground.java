package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.rendering.ViewListener;

/**
 * Save the current background for StillMode. Can throw an exception
 * when not in Freeze mode.
 */
public final class CmdCaptureBackground extends Command {

    /**
     * State passed to the view listeners when the background is captured.
     */
    public CameraState backgroundCapture;

    /**
     * Construct a command.
     *
     * @param engine scene controller.
     */
    public CmdCaptureBackground(SceneController engine) {
        // backgroundCapture must be set before execution; it is passed to listeners as it is, even
        // when null.
        super(engine);
    }

    @Override
    public final void doExecute() {
        // We need to capture the current render
        if (!captureBackground()) {
            // Failing here lets the command machinery handle a capture attempt in an unsupported
            // render mode.
            throw new RuntimeException("Not in Freeze mode");
        }
    }

    /**
     * Capturing changes no scene state, so undo has nothing to revert.
     */
    @Override
    public final void doUndo() {
    }

    /**
     * Notify every view listener of the capture when the current render mode
     * supports background capture.
     *
     * @return if we successfully capture with the controller.
     */
    private boolean captureBackground() {
        // Listeners are notified only when the render mode supports capture; otherwise nothing is
        // called.
        if (this.engine.renderMode.mode.hasBackgroundCapture()) {
            for (ViewListener listener : this.engine.listeners) {
                listener.onBackgroundCapture(backgroundCapture);
            }
            return true;
        }
        return false;
    }
}
