package com.talrerel.osmose.android.presentation.loading;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

/**
 * The presenter of a furniture's album (the datasheet's controller), which a catalog navigation
 * hands to the album screens it opens.
 */
public interface AlbumPresenter {
  /** What the datasheet shows: the loaded configuration of its furniture. */
  final class DatasheetData {
    public Configuration configuration;

    public boolean isLoaded() {
      return configuration != null;
    }
  }

  DatasheetData getData();

  /** A LoadingCallback is told to retry once the configuration is loaded again. */
  void attachListener(Object listener);

  void detachListener(Object listener);

  /** The album is done with: its listeners close it. */
  void dispatchCloseAlbum();
}
