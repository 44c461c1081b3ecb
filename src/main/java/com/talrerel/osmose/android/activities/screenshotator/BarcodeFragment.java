/*
 * Shows a live back-camera preview with an animated corner-bracket sight and feeds detected
 * barcodes to the controller registered for the barcode view. onAttach resolves that controller
 * before onCreateView builds the camera source, because createCameraSource copies the controller
 * into the tracker factory as its listener. The preview is started on resume, stopped on pause and
 * released on destroy, and both controller references are cleared during teardown.
 */
package com.talrerel.osmose.android.activities.screenshotator;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.ConfigurationView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.camera.BarcodeTrackerFactory;
import com.talrerel.osmose.android.util.camera.CameraSourcePreview;
import com.talrerel.osmose.android.util.views.TalrerelAnimatedView;

import java.io.IOException;

public final class BarcodeFragment extends BaseFragment {
    /**
     * Shared by every tracker the detector's multi-processor creates, so setting its listener once
     * routes each detected barcode to the same controller.
     */
    private final BarcodeTrackerFactory trackerFactory = new BarcodeTrackerFactory();

    private CameraSourcePreview preview;
    private CameraSource cameraSource;
    private ConfigurationView barcodeController;

    public static BarcodeFragment newInstance() {
        return new BarcodeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        barcodeController = (ConfigurationView) getBaseController().controllerFor(ViewKey.BARCODES);
        // Configuration runs only when the controller reports it is not yet attached, so
        // reattaching the fragment does not configure it again.
        if (!barcodeController.isAttached()) barcodeController.onConfigured();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle sis) {
        final View view = inflater.inflate(R.layout.fragment_barcode, container, false);

        preview = view.findViewById(R.id.fragment_barcode_preview);
        preview.setBackgroundColor(Color.TRANSPARENT);
        // The application context keeps the detector and camera source from holding this
        // fragment's activity.
        createCameraSource(getContext().getApplicationContext());

        final TalrerelAnimatedView sightsView = view.findViewById(R.id.fragment_barcode_search_sight);
        sightsView.setPainter(new TalrerelAnimatedView.CornerBracketPainter(
                getResources().getDimensionPixelSize(R.dimen.barcode_detection_sight_size),
                getResources().getDimensionPixelSize(R.dimen.barcode_detection_sight_thickness)
        ));

        return view;
    }

    /**
     * Creates the barcode detector feeding the tracker factory, and the back camera source reading it.
     */
    private void createCameraSource(@NonNull final Context context) {
        // Must run after onAttach has set barcodeController, or the trackers would report to null.
        trackerFactory.barcodeListener = barcodeController;

        BarcodeDetector barcodeDetector = new BarcodeDetector
                .Builder(context)
                .build();
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(trackerFactory).build());

        // A non-operational detector only triggers a toast; the camera source is still built, so
        // the preview can run even though nothing is decoded.
        if (!barcodeDetector.isOperational())
            Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();

        cameraSource = new CameraSource
                .Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        final GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        final int code = googleApi.isGooglePlayServicesAvailable(getContext().getApplicationContext());
        // The request code argument is passed unchanged and the cancel listener is null; the
        // camera start below still runs whatever the check returns.
        if (code != ConnectionResult.SUCCESS)
            googleApi.getErrorDialog(getActivity(), code, 9001, (DialogInterface.OnCancelListener) null).show();

        if (cameraSource != null) {
            try {
                preview.start(cameraSource);
            } catch (IOException e) {
                // After a failed start the source is released and nulled, so later resumes skip
                // starting it and the fragment stays without a camera until it is recreated.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops any trackers that are still alive from calling the
        // controller after destruction.
        trackerFactory.barcodeListener = null;
        if (preview != null) preview.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        barcodeController = null;
    }
}
