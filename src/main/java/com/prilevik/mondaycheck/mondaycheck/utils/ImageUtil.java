package com.prilevik.mondaycheck.mondaycheck.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    // The longer side of a stored photo, in pixels, and its JPEG quality.
    public static final int MAX_SIDE = 1280;
    public static final int QUALITY = 80;

    /**
     * Shrinks the JPEG at strPath in place: scaled down to MAX_SIDE and re-encoded at QUALITY.
     * A file that can't be decoded is left as it is.
     */
    public void compressImage(String strPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, options);
        int intSide = Math.max(options.outWidth, options.outHeight);
        if (intSide <= 0) {
            return;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (intSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);
        if (bitmap == null) {
            return;
        }
        float floatScale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (floatScale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * floatScale)
                    , Math.round(bitmap.getHeight() * floatScale), true);
        }
        // Encoded in memory first, so a failed encoding leaves the file untouched.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, byteStream)) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(strPath)) {
            byteStream.writeTo(outputStream);
        } catch (IOException e) {
            // The photo stays as it was written if it can't be rewritten.
        }
    }
}
