package com.talrerel.osmose.core.model.enums.project;

/**
 * Orders of the project list.
 */
public enum ProjectSorting {
    DATE,
    DATE_INVERSED,
    NAME,
    NAME_INVERSED,
    PRICE,
    PRICE_INVERSED
}
