package com.talrerel.osmose.android.interfaces.controllers.catalog;

/**
 * The tabs of the multi-catalog panel: the bookmarks, the catalog, and the collection.
 */
public enum MultiCatalogTab {
	BOOKMARKS,
	CATALOG,
	COLLECTION,
}
