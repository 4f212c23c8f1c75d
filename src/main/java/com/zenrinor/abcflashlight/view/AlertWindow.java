/*
 * Shows a view as a floating window through a WindowManager. The window takes no focus or touch
 * and keeps the screen on, and it is either placed and sized by a Rect measured from the top-left
 * corner or given only a width and height. Failures when adding or removing are logged, not
 * thrown.
 */
package com.zenrinor.abcflashlight.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class AlertWindow {

    @SuppressLint("InlinedApi")
    private static final WindowManager.LayoutParams getLayoutParams(Context c) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // RGBA_8888 gives the window an alpha channel; NOT_FOCUSABLE and NOT_TOUCHABLE let input
        // pass through to what lies beneath.
        p.format = PixelFormat.RGBA_8888;
        p.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        p.type = WindowManager.LayoutParams.TYPE_TOAST;
        p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Top-left gravity makes x and y offsets from the top-left corner.
        p.gravity = Gravity.TOP | Gravity.LEFT;
        return p;
    }

    @SuppressLint("InlinedApi")
    private static final WindowManager.LayoutParams getLayoutParams(Context c, Rect r) {
        WindowManager.LayoutParams p = getLayoutParams(c);
        p.x = r.left;
        p.y = r.top;
        p.width = r.width();
        p.height = r.height();
        return p;
    }

    @SuppressLint("InlinedApi")
    private static final WindowManager.LayoutParams getLayoutParams(Context c, int width, int height) {
        WindowManager.LayoutParams p = getLayoutParams(c);
        p.width = width;
        p.height = height;
        // The base always sets FLAG_LAYOUT_IN_SCREEN, so this XOR clears it.
        p.flags ^= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        return p;
    }

    public static final void alertWindow(WindowManager wm, View v, int width, int height) {
        WindowManager.LayoutParams p = getLayoutParams(v.getContext(), width, height);
        showWindow(wm, v, p);
    }

    public static final void alertWindow(WindowManager wm, View v, Rect r) {
        WindowManager.LayoutParams p = getLayoutParams(v.getContext(), r);
        showWindow(wm, v, p);
    }

    private static final void showWindow(WindowManager wm, View v, WindowManager.LayoutParams p) {
        // Exceptions from addView, such as for a view that is already added, are logged and
        // swallowed, so the view may simply not appear.
        try {
            wm.addView(v, p);
        } catch (Exception e) {
            Log.e(AlertWindow.class.getSimpleName(), e.toString());
        }
    }

    public static final void removeWindow(WindowManager wm, View v) {
        // A null view is ignored; removing a view that is not attached throws inside removeView
        // and is logged.
        if (v != null) {
            try {
                wm.removeView(v);
            } catch (Exception e) {
                Log.e(AlertWindow.class.getSimpleName(), e.toString());
            }
        }
    }
}
