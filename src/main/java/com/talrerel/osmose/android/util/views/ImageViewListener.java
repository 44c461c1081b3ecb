package com.talrerel.osmose.android.util.views;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation;

/**
 * Gets notified when an image view interest point changes selection.
 */
public interface ImageViewListener {

  /**
   * Source is the view that changed; an absent selection means nothing is selected.
   */
  void onSelectionChanged(
      Optional<PointOfInformationListener> source,
      Optional<PhotoPointOfInformation> newSelection
  );

  void onPointTapped(PointOfInformationListener target);

  void onPointReleased(PointOfInformationListener target);
}
