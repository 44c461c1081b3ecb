package com.talrerel.catalog.model;

/**
 * An entry of the catalogue offered by the 3D scene's menus, such as an anchor or an accessory.
 */
public interface CatalogElement {
}
