package com.talrerel.osmose.core.model.enums.prices;

/**
 * Whether the ecotax is added to displayed prices or shown apart.
 */
public enum EcotaxMode {
    TO_INCLUDE,
    SEPARATED
}
