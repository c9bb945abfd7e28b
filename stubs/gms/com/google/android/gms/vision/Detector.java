// Stands in for com.google.android.gms.vision.Detector (not served): finds items in each camera
// frame and hands them to its processor, on the camera's frame thread.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    Processor<T> _processor;

    public void setProcessor(Processor<T> processor) {
        _processor = processor;
    }

    // shuts the detector down: its processor is released and gets no more detections
    public void release() {
        if (_processor != null) {
            _processor.release();
            _processor = null;
        }
    }

    // the items found in one frame, keyed by their index in it
    protected abstract SparseArray<T> detect(Bitmap bitmapFrame);

    void receiveFrame(Bitmap bitmapFrame) {
        SparseArray<T> sparseArrayItem = detect(bitmapFrame);
        if (_processor != null) {
            _processor.receiveDetections(new Detections<T>(sparseArrayItem));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        final SparseArray<T> _sparseArrayItem;

        Detections(SparseArray<T> sparseArrayItem) {
            _sparseArrayItem = sparseArrayItem;
        }

        public SparseArray<T> getDetectedItems() {
            return _sparseArrayItem;
        }
    }
}
