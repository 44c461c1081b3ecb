package com.talrerel.osmose.android.activities.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.views.AutoFitTextureView;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorWhitePageImpl;
import com.talrerel.osmose.core.controller.controllers.configurator.CapturesTest;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import com.talrerel.osmose.core.tools.Pair;
import com.talrerel.stubs.ContentServer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The white page camera as the configurator's screen shows it (the table open in the 3D screen, the
 * white page begun without a page: VisualizationMainFragment adds CameraFragment over the 3D view): on a
 * device with a back camera, the take-photo input takes the picture, which becomes the project's white
 * page draft with the camera's characteristics, held by the white page editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    @After
    public void stop() {
        ContentServer.stop();
    }

    /** Robolectric's camera, whose picture is a real 640 x 480 JPEG of a white page (Robolectric's own is empty). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            BitmapFactory.decodeFile(CapturesTest.sheetPhoto().getPath()).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }


    @Test
    @Config(shadows = JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureTakenBecomesTheWhitePageDraftInTheEditor() throws Exception {
        backCamera();
        VisualizationScreen screen = showCamera();
        ConfiguratorController configurator = ServiceLocator.configurator();

        // The preview's surface comes: the back camera opens and previews, turned as it is mounted.
        surfaceComes(screen);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        configurator.onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_TAKE_PHOTO);

        File picture = new File(screen.activity.getExternalCacheDir(), "temporary_picture.jpg");
        assertTrue(picture.length() > 0);
        EnvironmentManager environment = configurator.data().getProject().environment();
        assertEquals(EnvironmentType.WHITEPAGE_DRAFT, environment.type());
        WhitePageCapture draft = environment.whitePageDraft().capture().get();
        assertEquals(Optional.of(picture.getAbsolutePath()), draft.getPhoto());
        // The largest picture size (the current 1280x960), the focal length on both axes, and the
        // sensor's sides from the view angles: 2 tan(angle / 2) focal length.
        assertEquals(new Pair<>(1280, 960), draft.maxCameraResolution());
        assertEquals(new Pair<>(4f, 4f), draft.focalLength());
        assertEquals(4.619f, draft.sensorSize().first, 0.001f);
        assertEquals(3.314f, draft.sensorSize().second, 0.001f);
        assertEquals(Mode3d.WHITEPAGE_EDITOR, configurator.data().getMode());
        // The editor holds the page: the photo, turned as the camera is mounted (480 x 640).
        WhitePageCapture edited = ((ConfiguratorWhitePageImpl) configurator.captures().whitePage()).getDraft();
        assertEquals(Optional.of(picture.getAbsolutePath()), edited.getPhoto());
        assertEquals(480, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        // The saving dialog the user waited on is closed.
        assertFalse(configurator.getDialogManager().isDisplayed());
    }

    @Test
    public void onAnUprightScreenThePreviewTakesTheShapeOfTheTurnedCameraImage() throws Exception {
        backCamera();
        VisualizationScreen screen = showCamera();
        surfaceComes(screen);

        // The camera's 640 x 480 preview, turned by the 90 degrees it is mounted at, shows 480 x 640.
        AutoFitTextureView texture = screen.activity.findViewById(R.id.fragment_camera_texture);
        screen.settle(() -> !texture.isLayoutRequested() && texture.getMeasuredWidth() > 0);
        assertEquals(640f / 480f, texture.getMeasuredHeight() / (float) texture.getMeasuredWidth(), 0.01f);
    }

    @Test
    public void aCameraOpeningInterruptedWhileWaitingForTheCameraTellsTheUserThereIsNoCamera() throws Exception {
        VisualizationScreen screen = showCamera();

        Thread.currentThread().interrupt();
        surfaceComes(screen);
        shadowOf(Looper.getMainLooper()).idle();

        // The screen in front shows the message over its content.
        TextView shown = (TextView) screen.activity.getOverlayContainer().getChildAt(0);
        assertEquals(screen.activity.getString(R.string.error_no_camera), shown.getText().toString());
    }

    /** The device: a back camera mounted at 90 degrees, reporting its focal length and view angles. */
    public static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        parameters.set("focal-length", "4.0");
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        device.release();
    }

    /** The 3D screen on the table; the white page begun with no page taken: its camera shows over the 3D view. */
    private static VisualizationScreen showCamera() throws Exception {
        VisualizationScreen screen = new VisualizationScreen();
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN);
        screen.renderUntil(() -> screen.panel("camera_fragment_tag") != null);
        assertNotNull(screen.panel("camera_fragment_tag"));
        return screen;
    }

    /** The device's preview surface becomes available, as TextureView tells its listener. */
    public static void surfaceComes(VisualizationScreen screen) {
        AutoFitTextureView texture = screen.activity.findViewById(R.id.fragment_camera_texture);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
    }

    /** What the view draws, as the screen shows it. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCamerasTakePhotoAndCancelAreShownOverItsPreview() throws Exception {
        VisualizationScreen screen = showCamera();
        for (Buttons button : new Buttons[] {Buttons.WHITEPAGE_TAKE_PHOTO, Buttons.WHITEPAGE_CANCEL}) {
            screen.settle(() -> screen.fragment.getViewContent().getContent().getButtonContainer(button) != null);
            View shown = ((ViewGroup) screen.fragment.getViewContent().getContent().getButtonContainer(button)).getChildAt(0);
            screen.settle(() -> shown.getWidth() > 0);
            // The screen drawn holds the button as it draws itself, at its middle.
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            Bitmap screenDrawn = drawn(screen.activity.getWindow().getDecorView());
            int x = shown.getWidth() / 2;
            int y = shown.getHeight() / 2;
            assertEquals(drawn(shown).getPixel(x, y), screenDrawn.getPixel(at[0] + x, at[1] + y));
        }
    }
}
