/*
 * Command that looks up a furniture in the object tree by textureId and calls its setPickable with
 * opaque, furnitureId and animated, throwing UnreferencedObjectException when no furniture has
 * that id.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SetOpacityCommand extends Command
{
    public boolean opaque;
    public long furnitureId;
    public long textureId;
    public boolean animated;

    public SetOpacityCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdSetOpacity";
    }

    @Override
    public final void doExecute() throws UnreferencedObjectException
    {
        // The lookup key is textureId; furnitureId is only handed on as the second argument.
        final Furniture2 furniture = engine.objectTree.findObjectById(textureId);
        if (furniture != null)
        {
            furniture.setPickable(opaque, furnitureId, animated);
        }
        else
        {
            // The message names textureId, the id that failed the lookup.
            throw new UnreferencedObjectException("Furniture ID " + textureId
                                                  + " does not exist");
        }
    }

    @Override
    public final void doUndo()
    {
    }

    @Override
    public final String toString()
    {
        // Fields appear as opaque|textureId|furnitureId|animated, e.g. " [false|12|7|true ]" for
        // opaque false, textureId 12, furnitureId 7, animated true.
        return new StringBuilder(50).append(super.toString())
            .append(" [")
            .append(opaque == true ? "true" : "false")
            .append("|")
            .append(textureId)
            .append("|")
            .append(furnitureId)
            .append("|")
            .append(animated == true ? "true" : "false")
            .append(" ]")
            .toString();
    }
}
