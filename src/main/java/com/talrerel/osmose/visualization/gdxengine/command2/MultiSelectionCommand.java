/*
 * Command that writes its multiSelection flag into the engine's visible field when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class MultiSelectionCommand extends Command
{
    public boolean multiSelection;

    public MultiSelectionCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "Command MultiSelection";
    }

    @Override
    public final void doExecute()
    {
        // Only engine.visible changes; an unset command stores false.
        engine.visible = multiSelection;
    }

    @Override
    public final void doUndo()
    {
    }
}
