/*
 * Camera screen that returns the first barcode it reads. The starting intent chooses QR-only or
 * unrestricted detection; createCameraSource builds a Play Services vision BarcodeDetector and a
 * back-facing CameraSource and ties the camera to the SurfaceView's lifecycle. The camera starts
 * when the surface is created and stops when it is destroyed. The detector's processor puts the
 * first detected value in the "TransmitData" extra with RESULT_OK and finishes, and onDestroy
 * releases the camera source.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.prilevik.mondaycheck.mondaycheck.tools.Logger;

import java.io.IOException;

public class ActivityScanner extends Activity {
    /**
     * Key under which callers pass a BarcodeFormat; enums are Serializable, which lets
     * getSerializableExtra return one.
     */
    public final static String EXTRA_BARCODE_FORMAT = "BarcodeFormat";
    /**
     * Together with the height, the preview size requested from the camera, not the screen size.
     */
    public final int CAMERA_WIDTH = 1600;
    public final int CAMERA_HEIGHT = 1024;

    public enum BarcodeFormat {
        ALL("all"),
        QR_CODE("qr_code");

        private String _strValue;

        BarcodeFormat(String strValue) {
            _strValue = strValue;
        }

        public String getValue() {
            return _strValue;
        }
    }

    /* Controls */
    SurfaceView _surfaceCamera;
    CameraSource _cameraSource;

    /* Data */
    BarcodeFormat _barcodeFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_scanner);
        TextView textCompany = (TextView) this.findViewById(R.id.textCompany);
        textCompany.setText(this.getString(R.string.AppName));

        initProperties();
        setViews();
        display();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() keeps the camera and the detector: release gives both back.
        _cameraSource.release();
    }

    void initProperties() {
        // The cast assumes the caller put a BarcodeFormat under EXTRA_BARCODE_FORMAT, because
        // createCameraSource switches on this value.
        _barcodeFormat = (BarcodeFormat) getIntent().getSerializableExtra(EXTRA_BARCODE_FORMAT);
    }

    void setViews() {
        _surfaceCamera = (SurfaceView) this.findViewById(R.id.surfaceCamera);
        // Must run after initProperties, since building the camera source needs _barcodeFormat.
        createCameraSource();
    }

    void display() {
    }

    void createCameraSource() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        BarcodeDetector barcodeDetector;
        // ALL falls to the default branch, which sets no format restriction on the detector.
        switch (_barcodeFormat) {
            case QR_CODE:
                barcodeDetector = new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();
                break;
            default:
                barcodeDetector = new BarcodeDetector.Builder(this)
                        .build();
                break;
        }
        // Requests autofocus, the back camera, 60 fps and the preview size from the constants
        // above.
        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(CAMERA_WIDTH, CAMERA_HEIGHT)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(60.0f)
                .build();
        // Stored in the field so onDestroy can release the camera and the detector.
        _cameraSource = cameraSource;
        _surfaceCamera.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The camera is started only when CAMERA permission is already granted.
                    if (ActivityCompat.checkSelfPermission(ActivityScanner.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(_surfaceCamera.getHolder());
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                    Logger.write(exception.getMessage());
                    // No camera, no scan: the caller gets RESULT_CANCELED, as on back.
                    ActivityScanner.this.finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // A later surfaceCreated starts the camera again on the new surface.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called with each frame's detections; frames with no barcode change nothing.
                final SparseArray<Barcode> sparseArrayBarcode = detections.getDetectedItems();
                if (sparseArrayBarcode.size() > 0) {
                    Intent intent = new Intent();
                    // valueAt(0) takes the entry with the smallest key, so only one barcode is
                    // returned even when a frame holds several.
                    intent.putExtra("TransmitData", sparseArrayBarcode.valueAt(0).displayValue);
                    ActivityScanner.this.setResult(RESULT_OK, intent);
                    ActivityScanner.this.finish();
                }
            }
        });
    }
}
