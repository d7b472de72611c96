package com.lordedex.platform.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Helper to manipulate colours of images
 */
public class ImageUtils {

    /**
     * MULTIPLY scales each channel by the tint, so white pixels take the full tint colour and
     * black pixels stay black.
     */
    public static void tint(int color, ImageView view){
        view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Matches exact ARGB values only, so a pixel that differs in alpha alone is kept. Returns a
     * new bitmap and leaves src untouched. A null src gives null.
     */
    public static Bitmap replaceColor(Bitmap src, int oldColor, int newColor){
        if(src == null) {
            return null;
        }
        // Source image size
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        // get pixels
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int x = 0; x < pixels.length; ++x) {
            // change A-RGB to new color
            pixels[x] = (pixels[x] == oldColor) ? newColor : pixels[x];
        }
        // create result bitmap output
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        // set pixels
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public static int darken(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness is scaled by the fraction, so with 0.8 a value of 1.0 becomes 0.8 while hue and
        // saturation stay the same.
        hsv[2] *= fraction;
        // HSVToColor(float[]) returns an opaque colour, so any alpha in the input is lost.
        return Color.HSVToColor(hsv);
    }
}
