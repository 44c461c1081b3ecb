package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.ConfigurationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The barcode screen. Play Services Vision's barcode detector runs in Google Play services' own
 * module, which a Robolectric device lacks: the detector reports itself not operational and decodes
 * nothing, so the test hands the scanned code to the screen's controller as the detector's tracker
 * does (BarcodeTrackerFactory's listener).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {
    @Test
    public void theScreenStartsTheCameraAndAScannedCodeGoesToTheLinkScreenWhichRefusesItWithoutBranch() throws Exception {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        new BarcodeActivity.StartBarcodeActivityAction(parent).invoke();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        assertEquals(barcode.getString(R.string.qrcode), barcode.getTitle().toString());
        // The detector is not operational here: the screen warns the user, as the code does.
        assertEquals(barcode.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());

        // The device's surface comes: the camera source opens the back camera on it.
        CameraSourcePreview preview = barcode.findViewById(R.id.fragment_barcode_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // A scanned code opens the link screen with it; the next one waits until the screen resumes.
        String code = "qrcode:?type=datasheet_opening&catalog_id=1&furniture_id=100";
        ConfigurationView controller = (ConfigurationView) barcode.controllerFor(ViewKey.BARCODES);
        controller.onBarcodeScanned(code);
        controller.onBarcodeScanned("qrcode:?type=home_opening");
        Intent link = shadowOf(barcode).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(code, link.getDataString());
        assertNull(shadowOf(barcode).getNextStartedActivity());

        // The app reads a link's target through Branch only (is_branch_enabled is false): the link
        // screen finds none to open, tells the user and closes.
        LinkActivity linkScreen = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
        for (int i = 0; i < 50 && !linkScreen.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(linkScreen.isFinishing());
        assertEquals("No deep link to open ! ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(linkScreen).getNextStartedActivity());
    }
}
