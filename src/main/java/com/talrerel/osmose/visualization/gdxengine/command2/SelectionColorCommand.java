/*
 * Command that passes its color to the static SceneController.setHighlightColor when executed,
 * changing a controller-wide setting.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SelectionColorCommand extends Command
{
    public Color color;

    public SelectionColorCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdSelectionColor";
    }

    @Override
    public final void doExecute()
    {
        // No null check here; an unset command passes null.
        SceneController.setHighlightColor(color);
    }

    @Override
    public final void doUndo()
    {
    }
}
