/*
 * A MeshPart that carries two float weights, both starting at 1.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;

public final class WeightedMeshPart extends MeshPart
{
    public float primaryWeight = 1f;
    public float secondaryWeight = 1f;


    WeightedMeshPart()
    {
    }

}
