// Stands in for com.google.android.gms.vision.barcode.BarcodeDetector (not served): decodes each
// camera frame with ZXing (com.google.zxing:core), every barcode in it, and hands them on as
// detections. Barcode.QR_CODE limits it to QR codes; without setBarcodeFormats it reads every
// format ZXing knows.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    final Map<DecodeHintType, Object> _mapHint = new EnumMap<>(DecodeHintType.class);

    BarcodeDetector(int intFormats) {
        // Only the exact value QR_CODE narrows the formats, so a mask such as QR_CODE combined
        // with another flag reads every ZXing format; the library's detector honours each flag in
        // the mask.
        if (intFormats == Barcode.QR_CODE) {
            _mapHint.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
    }

    @Override
    protected SparseArray<Barcode> detect(Bitmap bitmapFrame) {
        int intWidth = bitmapFrame.getWidth();
        int intHeight = bitmapFrame.getHeight();
        int[] arrayIntPixel = new int[intWidth * intHeight];
        bitmapFrame.getPixels(arrayIntPixel, 0, intWidth, 0, 0, intWidth, intHeight);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(intWidth, intHeight, arrayIntPixel)));

        SparseArray<Barcode> sparseArrayBarcode = new SparseArray<>();
        try {
            Result[] arrayResult = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binaryBitmap, _mapHint);
            for (int i = 0; i < arrayResult.length; i++) {
                sparseArrayBarcode.put(i, new Barcode(arrayResult[i].getText()));
            }
        } catch (ReaderException e) {
            // no barcode in this frame
        }
        return sparseArrayBarcode;
    }

    public static class Builder {
        int _intFormats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int intFormats) {
            _intFormats = intFormats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(_intFormats);
        }
    }
}
