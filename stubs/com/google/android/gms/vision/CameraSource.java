// Stand-in for Google Play services' CameraSource, the device's camera, which cannot be had here.
// It "sees" the picture file named by the system property camera.picture: while started it feeds
// that picture as frames to its detector at the requested rate, as a back camera whose sensor is
// turned a quarter turn from the upright phone delivers them (each frame says so by its
// rotation), and takePicture gives that picture's JPEG bytes, turned the same way. While started
// it holds the platform's Camera (the host's), whose parameters (flash, focus) the app sets.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    /** The system property that names the picture the camera sees. */
    public static final String PICTURE_PROPERTY = "camera.picture";

    private final Detector<?> detector;
    private float fps = 30f;
    private ScheduledExecutorService feeder;
    private Camera camera;

    private CameraSource(Detector<?> detector) { this.detector = detector; }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) { source = new CameraSource(detector); }

        public Builder setFacing(int facing) { return this; }

        public Builder setRequestedPreviewSize(int width, int height) { return this; }

        public Builder setRequestedFps(float fps) { source.fps = fps; return this; }

        public Builder setAutoFocusEnabled(boolean enabled) { return this; }

        public CameraSource build() { return source; }
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    /** What the sensor sees: the picture turned a quarter turn back. */
    private static Bitmap sensorPicture() throws IOException {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap seen = path == null ? null : BitmapFactory.decodeFile(path);
        if (seen == null) throw new IOException("camera sees nothing: set " + PICTURE_PROPERTY);
        Matrix back = new Matrix();
        back.postRotate(-90);
        return Bitmap.createBitmap(seen, 0, 0, seen.getWidth(), seen.getHeight(), back, true);
    }

    public CameraSource start() throws IOException {
        synchronized (this) {
            if (feeder != null) return this;
            final Bitmap picture = sensorPicture();
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null; // no platform camera: frames still come from the picture
            }
            feeder = Executors.newSingleThreadScheduledExecutor();
            long period = (long) (1000 / Math.max(0.1f, fps));
            feeder.scheduleAtFixedRate(() -> {
                try {
                    detector.receiveFrame(new Frame.Builder().setBitmap(picture).setRotation(Frame.ROTATION_90).build());
                } catch (RuntimeException ignored) {
                    // a frame the detector cannot read is dropped, as a camera's would be
                }
            }, 0, period, TimeUnit.MILLISECONDS);
        }
        return this;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException { return start(); }

    public void stop() {
        synchronized (this) {
            if (feeder != null) feeder.shutdownNow();
            feeder = null;
            if (camera != null) camera.release();
            camera = null;
        }
    }

    /** Takes a picture: the callbacks run on the main thread, as the camera's do. */
    public void takePicture(final ShutterCallback shutter, final PictureCallback jpeg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            byte[] data = null;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                sensorPicture().compress(Bitmap.CompressFormat.JPEG, 90, out);
                data = out.toByteArray();
            } catch (IOException ignored) {
                // no picture: the callback gets null, as from a failed capture
            }
            if (jpeg != null) jpeg.onPictureTaken(data);
        });
    }
}
