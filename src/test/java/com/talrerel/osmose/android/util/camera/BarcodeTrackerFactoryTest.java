/*
 * Creates one tracker from BarcodeTrackerFactory and reports the same barcode to it twice: once
 * before the factory's barcodeListener is set and once after. Only the second report may reach the
 * listener.
 */
package com.talrerel.osmose.android.util.camera;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTrackerFactoryTest {

    @Test
    public void eachNewBarcodeReachesTheListenerSetAtThatTime() {
        BarcodeTrackerFactory factory = new BarcodeTrackerFactory();
        Barcode barcode = new Barcode();
        // The raw and displayed values differ, so the assertion shows which of the two is passed
        // on.
        barcode.rawValue = "3700123456789";
        barcode.displayValue = "shown";
        Tracker<Barcode> tracker = factory.create(barcode);

        // no listener yet: the code is dropped
        tracker.onNewItem(1, barcode);

        List<String> scanned = new ArrayList<>();
        // The listener is set after the tracker was made and still receives the code, so the
        // tracker reads the factory's field on each new item.
        factory.barcodeListener = scanned::add;
        tracker.onNewItem(2, barcode);

        // One entry with the raw value: the first report was dropped, and the display value is
        // never used.
        assertEquals(List.of("3700123456789"), scanned);
    }
}
