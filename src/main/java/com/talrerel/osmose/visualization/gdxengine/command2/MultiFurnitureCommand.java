/*
 * Command that sets the engine's active flag from multiFurniture and, unlike the other commands
 * here, undoes by applying the opposite value.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class MultiFurnitureCommand extends Command
{
    public boolean multiFurniture;

    public MultiFurnitureCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdMultiFurniture";
    }

    @Override
    public final void doExecute()
    {
        engine.setActive(multiFurniture);
    }

    @Override
    public final void doUndo()
    {
        // Undo writes the negation rather than a saved earlier value, so it restores the prior
        // state only if execute actually changed it.
        engine.setActive(!this.multiFurniture);
    }
}
