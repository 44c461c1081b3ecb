package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

/**
 * tag
 */
public interface Shadable {

}
