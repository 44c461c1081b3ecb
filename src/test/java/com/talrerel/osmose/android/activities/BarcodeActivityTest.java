package com.talrerel.osmose.android.activities;

import static com.talrerel.osmose.android.database.LocalDataStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.api.Api;
import com.talrerel.osmose.android.database.LocalDataStart;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.ConfigurationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The barcode screen, opened from home's menu. Play Services Vision's barcode detector runs in Google Play services'
 * own module, which a Robolectric device lacks: the detector reports itself not operational and decodes nothing, so
 * the test hands the scanned code to the screen's controller as the detector's tracker does (BarcodeTrackerFactory's
 * listener). The link screen reads the code through Branch, which has no key here: it answers with its error at once
 * and the app opens the code's own link.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityTest {
    /** Scans the code on a new barcode screen opened from home's menu and opens the link screen it starts. */
    private static LinkActivity scan(HomeActivity home, String code) throws Exception {
        shadowOf(home).clickMenuItem(R.id.menu_open_barcode);
        Intent intent = shadowOf(home).getNextStartedActivity();
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        ((ConfigurationView) barcode.controllerFor(ViewKey.BARCODES)).onBarcodeScanned(code);
        Intent link = shadowOf(barcode).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(code, link.getDataString());
        return Robolectric.buildActivity(LinkActivity.class, link).setup().get();
    }

    /** Home, on the stand-in's catalogs stored as the splash screen's download leaves them. */
    private static HomeActivity home() throws Exception {
        LocalDataStart.open();
        try {
            LocalDataStart.store(APIEndpoint.LANGS, APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.COMPANIES, APIEndpoint.CATALOGS,
                APIEndpoint.CATEGORIES, APIEndpoint.COLLECTIONS, APIEndpoint.FURNITURES, APIEndpoint.DOCUMENTS);
        } finally {
            ContentServer.stop();
            Api.setServerUrl(null);
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The device's surface comes to the barcode screen's camera preview. */
    private static void surfaceCreated(BarcodeActivity barcode) {
        CameraSourcePreview preview = barcode.findViewById(R.id.fragment_barcode_preview);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    @Test
    public void homesBarcodeEntryScansACodeWhoseFurnitureOpensAndAnUnknownFurnitureIsAWrongLink() throws Exception {
        // A device with a front camera (0) and a back one (1).
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        HomeActivity home = home();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_open_barcode));

        shadowOf(home).clickMenuItem(R.id.menu_open_barcode);
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(barcode.getString(R.string.qrcode), barcode.getTitle().toString());
        // The detector is not operational here: the screen warns the user, as the code does.
        assertEquals(barcode.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        // The device's surface comes: the camera source opens the back camera on it.
        surfaceCreated(barcode);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The code of the oak table's datasheet opens it in the catalog screen.
        LinkActivity link = scan(home, "qrcode:?deepLinkType=datasheet_opening&catalogId=1&furnitureId=100");
        settle(() -> shadowOf(link).peekNextStartedActivity() != null);
        Intent opened = shadowOf(link).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), opened.getComponent().getClassName());
        NavigationItem item = (NavigationItem) opened.getSerializableExtra("CATALOG_ITEM_KEY");
        assertEquals(Optional.of(100L), item.getConfigurationId());

        // A furniture the catalog lacks: the user is told the link is wrong and the link screen closes.
        LinkActivity wrong = scan(home, "qrcode:?deepLinkType=datasheet_opening&catalogId=1&furnitureId=999");
        settle(wrong::isFinishing);
        assertEquals(wrong.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void theBarcodeScreenOfADeviceWhoseCameraCantOpenIsLeftAfterAWrongLink() throws Exception {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_open_barcode);
        ActivityController<BarcodeActivity> screen = Robolectric.buildActivity(BarcodeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        BarcodeActivity barcode = screen.get();
        // The device has no camera: the source started on the surface can't open one.
        surfaceCreated(barcode);

        // A wrong link's screen over the barcode screen, then back to it, and the back key.
        ((ConfigurationView) barcode.controllerFor(ViewKey.BARCODES)).onBarcodeScanned("qrcode:?deepLinkType=datasheet_opening&catalogId=1&furnitureId=999");
        screen.pause();
        LinkActivity wrong = Robolectric.buildActivity(LinkActivity.class, shadowOf(barcode).getNextStartedActivity()).setup().get();
        settle(wrong::isFinishing);
        screen.resume();
        barcode.onBackPressed();
        assertTrue(barcode.isFinishing());
        screen.pause().stop().destroy();
    }
}
