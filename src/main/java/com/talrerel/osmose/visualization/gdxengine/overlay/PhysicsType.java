/*
 * Three physics options as plain constants; the enum carries no behavior.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

public enum PhysicsType {
    NO_PHYSIC, BOX_COLLISION, HULL_COLLISION
}
