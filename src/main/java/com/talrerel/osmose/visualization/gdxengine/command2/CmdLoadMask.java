package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Save the current screen in a Pixmap.
 * Can throw an exception when not in Freeze Mode.
 */
public final class CmdLoadMask extends Command {

    /**
     * Buffer receiving the image.
     */
    public Pixmap mask;

    /**
     * Construct a command.
     *
     * @param engine scene controller.
     */
    public CmdLoadMask(SceneController engine) {
        // mask must be set before execution, because the frame is captured into it.
        super(engine);
        this.label = "CmdLoadMask";
    }

    @Override
    public final void doExecute() {
        // We need to capture the current render
        if (!this.engine.captureFrame(this.mask)) {
            // captureFrame fails outside Freeze mode, and the command then fails with it.
            throw new RuntimeException("Not in Freeze mode");
        }
    }

    /**
     * Capturing into the mask changes no scene state, so undo has nothing to revert.
     */
    @Override
    public final void doUndo() {
    }
}
