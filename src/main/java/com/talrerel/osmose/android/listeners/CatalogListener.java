/*
 * A callback that receives the selected Catalog through onCatalogSelected.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.server.Catalog;

public interface CatalogListener {
  void onCatalogSelected(final Catalog catalog);
}
