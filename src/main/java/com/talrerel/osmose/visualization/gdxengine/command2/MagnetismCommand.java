/*
 * Command that passes its magnetism flag to the static SceneController.setHoverEnabled when
 * executed, changing a controller-wide setting.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class MagnetismCommand extends Command
{
    /**
     * Left unset it is false, and false is what gets passed.
     */
    public boolean magnetism;

    public MagnetismCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "Command Magnetism";
    }

    @Override
    public final void doExecute()
    {
        SceneController.setHoverEnabled(magnetism);
    }

    @Override
    public final void doUndo()
    {

    }
}
