/*
 * Command that looks up a furniture in the object tree by textureId and calls its setSelectable2
 * with clockwise, furnitureId and animated, throwing UnreferencedObjectException when no furniture
 * has that id.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class RotateTextureCommand extends Command
{
    public boolean clockwise;
    public long furnitureId;
    public long textureId;
    public boolean animated;

    public RotateTextureCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdRotateTexture";
    }

    @Override
    public final void doExecute() throws UnreferencedObjectException
    {
        // The lookup key is textureId; furnitureId is only passed along as the second argument.
        final Furniture2 furniture = engine.objectTree.findObjectById(textureId);
        if (furniture != null)
        {
            furniture.setSelectable2(clockwise, furnitureId, animated);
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
        // Fields appear as clockwise|textureId|furnitureId|animated, e.g. " [true|12|7|false ]"
        // for clockwise true, textureId 12, furnitureId 7, animated false.
        return new StringBuilder(50).append(super.toString())
            .append(" [")
            .append(clockwise == true ? "true" : "false")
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
