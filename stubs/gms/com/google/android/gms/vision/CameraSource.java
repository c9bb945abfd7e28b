// Stands in for com.google.android.gms.vision.CameraSource (not served). The camera is a device:
// what it sees is the picture file that the system property "mondaycheck.camera.picture" names
// (unset or empty = no frames; unreadable = IOException, like a camera that can't be opened).
// start decodes it with BitmapFactory and, until stop, hands it to the detector as a frame about
// every 200 ms, on the camera's own thread, as a camera keeps delivering frames.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    static final String PROPERTY_PICTURE = "mondaycheck.camera.picture";
    static final int MILLI_SECOND_FRAME = 200;

    final Detector<?> _detector;
    volatile Thread _threadFrame;

    CameraSource(Detector<?> detector) {
        _detector = detector;
    }

    // the preview surface shows nothing here: the frames go to the detector only
    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        String strPicture = System.getProperty(PROPERTY_PICTURE, "");
        if (_threadFrame != null || strPicture.isEmpty()) {
            return;
        }
        // decodeStream, not decodeFile: under Robolectric it reads the real pixels in both the
        // LEGACY (default) and the NATIVE graphics mode
        final Bitmap bitmapFrame;
        try (InputStream inputStream = new FileInputStream(strPicture)) {
            bitmapFrame = BitmapFactory.decodeStream(inputStream);
        }
        if (bitmapFrame == null) {
            throw new IOException("Camera picture can't be read: " + strPicture);
        }
        _threadFrame = new Thread(new Runnable() {
            @Override
            public void run() {
                while (_threadFrame == Thread.currentThread()) {
                    _detector.receiveFrame(bitmapFrame);
                    try {
                        Thread.sleep(MILLI_SECOND_FRAME);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraSource frames");
        _threadFrame.setDaemon(true);
        _threadFrame.start();
    }

    public synchronized void stop() {
        if (_threadFrame != null) {
            _threadFrame.interrupt();
            _threadFrame = null;
        }
    }

    // stops the frames and shuts the detector down, as a camera gives back its resources
    public void release() {
        stop();
        _detector.release();
    }

    // the requested size, focus, facing and rate do not change the picture
    public static class Builder {
        final Detector<?> _detector;

        public Builder(Context context, Detector<?> detector) {
            _detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean boolAutoFocus) {
            return this;
        }

        public Builder setRequestedPreviewSize(int intWidth, int intHeight) {
            return this;
        }

        public Builder setFacing(int intFacing) {
            return this;
        }

        public Builder setRequestedFps(float floatFps) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(_detector);
        }
    }
}
