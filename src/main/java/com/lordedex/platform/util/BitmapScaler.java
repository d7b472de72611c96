package com.lordedex.platform.util;

import android.graphics.Bitmap;

/**
 * Helper to resize bitmap to max dimensions and keep aspect ratio intact
 */
public class BitmapScaler{
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A max size of zero or less returns the input unchanged. Example: a 200x400 bitmap (ratio
        // 0.5) with max 300x200 gives width 200*0.5 = 100, so the result is 100x200.
        if(maxWidth > 0 && maxHeight > 0) {
            float ratioBitmap = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // A target wider than the bitmap fixes the height and derives the width; any other
            // target fixes the width and derives the height.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }
        return bitmap;
    }
}
