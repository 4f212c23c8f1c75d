/*
 * getBlurBg draws the wallpaper into a bitmap 1/SCALE its size and copies the pixels into an int
 * array. It runs boxBlur twice: along rows into a temp array, then along columns back into the
 * first array. The result is then written back to the bitmap. Swapping the two arrays between
 * passes means neither pass reads pixels it has already changed.
 */
package com.zenrinor.abcflashlight.util;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Builds the locker's background: the wallpaper drawn small and blurred in plain Java.
 */
public class BatteryUtils {

    /**
     * The wallpaper is drawn at 1/SCALE of its size; the image view stretches it back, which
     * softens it further.
     */
    private static final int SCALE = 8;
    /**
     * Box blur radius in pixels of the small bitmap.
     */
    private static final int RADIUS = 4;

    /**
     * The current wallpaper, downscaled and box blurred, or null when there is no wallpaper
     * drawable.
     */
    public static Bitmap getBlurBg(WallpaperManager wallpaperManager) {
        Drawable drawable = wallpaperManager.getDrawable();
        if (drawable == null) {
            return null;
        }
        // A drawable with no size of its own (a plain colour) is drawn as one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth() / SCALE);
        int height = Math.max(1, drawable.getIntrinsicHeight() / SCALE);
        // Example: a 1080 by 1920 wallpaper gives a 135 by 240 bitmap, and an intrinsic size of -1
        // divides to 0 and is raised to 1.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds set to the small size make the drawable scale itself down as it draws.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // Horizontal pass then vertical pass: together a square box blur.
        boxBlur(pixels, temp, width, height, 1, width);
        // The second pass treats each column as a line. The length is height, there are width
        // lines, pixels in a column lie width apart, and columns start 1 apart.
        boxBlur(temp, pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction, clamped
     * at the edges. A line has length pixels, step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                int count = 0;
                // Near an edge the window is cut short instead of padded, and count holds the real
                // number of samples. At i = 0 with RADIUS 4 it averages 5 pixels; in the middle it
                // averages 9.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int color = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit is set; a
                    // signed shift would make it negative.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                // Integer division rounds each channel down, and each average stays within 0..255,
                // so the packed channels never spill into each other.
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
