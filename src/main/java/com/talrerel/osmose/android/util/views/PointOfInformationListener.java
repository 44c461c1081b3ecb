/*
 * Callback taking the newly selected interest point, with an absent value meaning that no point is
 * selected.
 */
package com.talrerel.osmose.android.util.views;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation;

/**
 * Listen to interest point selection
 */
public interface PointOfInformationListener {
  void onPointOfInformationSelected(Optional<PhotoPointOfInformation> poi);
}
