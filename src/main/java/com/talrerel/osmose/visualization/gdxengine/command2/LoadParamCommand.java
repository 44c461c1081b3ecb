/*
 * Builds scene objects from Model3D parameter records for ModelCommand: createInstance turns an
 * ArrayModel3D into a DoorSet built around a new RailProfile, and createParent builds a
 * CupboardDoor from the RailProfile of an existing DoorSet found by id. applyParams copies the
 * record's keywords and aliases onto an instance, and release asks the instance to add its points
 * of interest and anchors. Both creation methods call onInstanceCreated only after construction
 * succeeds, and throw GdxRuntimeException for any other input.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.CupboardDoor;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.DoorSet;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.RailProfile;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.ArrayModel3D;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;

import java.io.File;
import java.util.Map;

/**
 * Creates a cupboard instance from a parameter model, and accessories whose
 * parent is an existing cupboard instance.
 */
public final class LoadParamCommand extends ModelCommand
{
    public LoadParamCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdLoadParam";
    }

    @Override
    public final void applyParams(final Furniture2 pInstance,
                                  final Model3D<File> pParam)
    {
        // Keywords become the instance's types and aliases its anchor names, passed as they are
        // with no null check.
        pInstance.setTypes(pParam.keywords);
        pInstance.setAnchorNames(pParam.aliases);
    }

    @Override
    public final void release(final Furniture2 pInstance)
    {
        // Adding POIs and anchors is the whole release step.
        pInstance.addPoisAndAnchors();
    }

    @Override
    public final Furniture2 createInstance(final Model3D<File> param)
    {
        Furniture2 instance = null;
        // Only ArrayModel3D carries the angle, count, time and file fields the rail profile needs;
        // any other Model3D, and null, reaches the exception.
        if (param instanceof ArrayModel3D)
        {
            final ArrayModel3D params = (ArrayModel3D) param;
            // primary and secondary are cast to File, so a value of another type fails with
            // ClassCastException before any instance exists.
            final RailProfile rail2 = new RailProfile(params.alphaA, params.alphaB,
                            params.alphaC, params.countA, params.countB,
                            params.startTime, (File) params.primary, params.items,
                            (File) params.secondary);
            instance = new DoorSet(rail2, param.label);
        }
        else
        {
            throw new GdxRuntimeException("Not a valid ModelParam instance");
        }
        // Reached only after successful construction, so a rejected parameter never triggers
        // onInstanceCreated.
        onInstanceCreated();
        return instance;
    }

    @Override
    public final AccessoryObj createParent(final Model3D<File> param)
    {
        // param.lastTime serves as the id of the parent cupboard in the object tree.
        final Furniture2 instance = engine.objectTree.findObjectById(param.lastTime);
        AccessoryObj accessory = null;
        // A missing id (null lookup result) and an object that is not a DoorSet both end in the
        // exception.
        if (instance instanceof DoorSet)
        {
            final RailProfile cup = ((DoorSet) instance).profile;
            // The door is built from the parent's RailProfile plus the record's files, times,
            // reference and label.
            accessory = new CupboardDoor(cup,
                                         param.primary,
                                         param.secondary,
                                         param.startTime,
                                         param.reference,
                                         param.endTime,
                                         param.label);
        }
        else
        {
            throw new GdxRuntimeException(
                                          "Not a valid parentInstanceID : should match a Cupboard instance ID");
        }
        onInstanceCreated();
        return accessory;
    }

    @Override
    public final void addAccessory(final Furniture2 pInstance,
                                   final AccessoryObj pObject,
                                   final Map<AccessoryObj, Furniture2> pFurnitures,
                                   final boolean pAnimate,
                                   final Model3D.Pose pTarget)
        throws AccessoryException, AccessoryNoPlaceException
    {
        // Delegates unchanged to ModelCommand; the override only restates the checked accessory
        // exceptions.
        super.addAccessory(pInstance, pObject, pFurnitures, pAnimate, pTarget);
    }
}
