/*
 * Command that moves the render manager to a new mode by notifying its listeners in three passes:
 * onReset, then onModeChangedWithTransition with old mode, new mode and modeState, then
 * onModeChanged with old and new mode, and only then storing the new mode.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SwitchModeCommand extends Command
{
    public RenderManager.RenderMode mode;
    public UpdateListener modeState;

    public SwitchModeCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdSwitchMode";
        rollbackOnError = false;
    }

    @Override
    public final void doExecute()
    {
        final RenderManager renderMode = engine.renderMode;
        // Each pass finishes for all listeners before the next starts, so every listener is reset
        // before any hears of the change.
        for (final RenderModeListener listener : renderMode.listeners)
        {
            listener.onReset();
        }
        for (final RenderModeListener listener : renderMode.listeners)
        {
            listener.onModeChangedWithTransition(renderMode.mode, mode, modeState);
        }
        for (final RenderModeListener listener : renderMode.listeners)
        {
            listener.onModeChanged(renderMode.mode, mode);
        }
        // Updated last, so during every callback above renderMode.mode still holds the previous
        // mode.
        renderMode.mode = mode;
    }

    @Override
    public final void doUndo()
    {
    }
    @Override
    public final String toString()
    {
        // mode must be set; for a mode named X the string ends with " [X ]".
        return new StringBuilder(100).append(super.toString())
            .append(" [")
            .append(mode.name())
            .append(" ]")
            .toString();
    }
}
