package com.talrerel.osmose.android.interfaces.controllers.catalog;

/**
 * Told by the catalog controller when the title of its navigation changes (drawer and fullscreen
 * catalogs show one).
 */
public interface CatalogTitleListener {

  void onChanged();
}
