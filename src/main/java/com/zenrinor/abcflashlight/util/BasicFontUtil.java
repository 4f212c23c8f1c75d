package com.zenrinor.abcflashlight.util;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BasicFontUtil {
    /**
     * Recursively applies one typeface to every TextView below view, including subclasses such as
     * Button. Any exception stops the walk, leaving later children unchanged.
     */
    public static void updateChildViewFont(ViewGroup view) {
        try {
            Typeface typeface = getDefaultTypeFace();
            if (typeface == null) {
                // fall back to the system light sans-serif font
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            }
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = view.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                }

                if (child instanceof ViewGroup) {
                    updateChildViewFont((ViewGroup) child);
                }
            }
        } catch (Exception ex) {
            Log.w("updateChildViewFont", "fail set typeface");
        }
    }


    public static Typeface getDefaultTypeFace(){
        Typeface typeface = null;
        try {
            // Throws if the file is missing on the device. In that case null is returned so the
            // caller can fall back.
            typeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");

        } catch (Exception ex) {
            Log.w("updateChildViewFont", "fail set typeface");
        }
        return typeface;
    }
}
