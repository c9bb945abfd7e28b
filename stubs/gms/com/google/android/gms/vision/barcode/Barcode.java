// Stands in for com.google.android.gms.vision.barcode.Barcode (not served): one barcode found in a
// frame by BarcodeDetector.
package com.google.android.gms.vision.barcode;

public class Barcode {

    // format flag for BarcodeDetector.Builder.setBarcodeFormats
    public static final int QR_CODE = 256;

    // the decoded text
    public String displayValue;

    Barcode(String strDisplayValue) {
        displayValue = strDisplayValue;
    }
}
