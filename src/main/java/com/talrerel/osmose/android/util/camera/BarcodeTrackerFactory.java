/*
 * Turns each barcode found by a vision MultiProcessor into a callback that carries its raw value.
 * The factory creates one tracker per newly tracked barcode, and each tracker reports to the
 * listener held in the factory's public field, which is read at the moment of detection.
 */
package com.talrerel.osmose.android.util.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public final class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
  /**
   * Set by the caller at any time; while it is null, detections are dropped.
   */
  public OnBarcodeListener barcodeListener;

  @Override
  public final Tracker<Barcode> create(Barcode barcode) {
    return new BarcodeTracker();
  }

  public interface OnBarcodeListener {
    void onBarcodeScanned(String code);
  }

  /**
   * Non-static so each tracker reaches the enclosing factory's current listener.
   */
  final class BarcodeTracker extends Tracker<Barcode> {
    private BarcodeTracker() {}

    @Override // com.google.android.gms.vision.Tracker
    public final void onNewItem(int detectionId, Barcode item) {
      Barcode barcode = item;
      super.onNewItem(detectionId, barcode);
      if (BarcodeTrackerFactory.this.barcodeListener != null) {
        BarcodeTrackerFactory.this.barcodeListener.onBarcodeScanned(barcode.rawValue);
      }
    }
  }
}
