/*
 * A callback that receives the chosen PartChooserItem through onPartChosen.
 */
package com.talrerel.osmose.android.listeners;

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;

public interface PartChooserListener {
  void onPartChosen(PartChooserItem item);
}
