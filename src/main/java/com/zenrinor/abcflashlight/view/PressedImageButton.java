/*
 * Image button that shows the checked background while pressed or checked, and the normal
 * background otherwise.
 */
package com.zenrinor.abcflashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.zenrinor.abcflashlight.R;

public class PressedImageButton extends ImageButton {
    private boolean mChecked = false;

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        // Releasing a press restores the background of the checked state.
        if (isPressed || mChecked){
            setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);
        } else {
            Log.d(getClass().getSimpleName(), "setPressed: ");
            setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only passes the call on to ImageButton; the background is left as it is.
        super.setEnabled(enabled);
    }

    /**
     * Sets the background at once, without waiting for a change in the pressed state.
     */
    public void setChecked(boolean isChecked) {
        Log.d(getClass().getSimpleName(), "setChecked: ");
        mChecked = isChecked;
        if(isChecked){
            setBackgroundResource(R.drawable.flashlight_top_button_checked_bg);
        } else {
            setBackgroundResource(R.drawable.flashlight_top_button_normal_bg);
        }
    }
}
