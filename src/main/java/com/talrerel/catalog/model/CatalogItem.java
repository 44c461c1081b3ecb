package com.talrerel.catalog.model;

/**
 * A catalogue item placed in the 3D scene; its menus offer the elements that fit it.
 */
public interface CatalogItem extends CatalogElement {
}
