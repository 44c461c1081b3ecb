package com.talrerel.osmose.core.model.enums.enums_3d;

/**
 * The kind of 3D part a model stands for.
 */
public enum ModelType {
    furniture,
    accessory,
    shade
}
