/*
 * A callback that receives a clicked photo as a String, together with an int color.
 */
package com.talrerel.osmose.android.listeners;

public interface PhotoClickListener {
  void onPhotoClicked(String photo, int color);
}
