package com.talrerel.osmose.android.util.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * The camera's live image for a Vision {@link CameraSource}: a surface filling this view, on which
 * the source shows its preview once both the source is started and the surface exists.
 */
public final class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    private boolean startRequested;
    private boolean surfaceAvailable;

    public CameraSourcePreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the source on this view's surface, now or as soon as the surface is created. A source that fails to start
     * now is not kept: the caller has it (BarcodeFragment releases it).
     */
    public void start(final CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        try {
            startIfReady();
        } catch (IOException e) {
            this.cameraSource = null;
            throw e;
        }
    }

    /** Stops the camera; the source can be started again. */
    public void stop() {
        startRequested = false;
        if (cameraSource != null) cameraSource.stop();
    }

    /** Stops the camera and frees the source and its detector. */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        surfaceView.layout(0, 0, right - left, bottom - top);
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Could not start the camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }
}
