/*
 * Stores a URI as a plain String so it can be serialized, and parses it into a Uri when needed.
 */
package com.talrerel.osmose.android.util.videoplayer;

import android.net.Uri;

import java.io.Serializable;

public final class UriHolder implements Serializable {
  private final String uri;

  public UriHolder(String uri) {
    this.uri = uri;
  }

  final Uri toUri() {
    return Uri.parse(uri);
  }
}
