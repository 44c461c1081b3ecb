/*
 * Command that passes its size vector to the object tree's setSize when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SetWhitePageSizeCommand extends Command
{
    public Vector2 size;

    public SetWhitePageSizeCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdSetWhitePageSize";
    }

    @Override
    public final void doExecute()
    {
        // size goes unchecked; an unset command passes null.
        engine.objectTree.setSize(size);
    }

    @Override
    public final void doUndo()
    {
    }
}
