/*
 * Moves a card with vertical finger drags and turns the release into one of three outcomes.
 * onTouchEvent records the raw Y at the down event and shifts the view by translation while the
 * finger moves. On release it snaps the view back to 0 and picks an outcome from the total
 * distance. Past the density-scaled threshold upward it calls onDragOpen; past it downward it
 * hides the view and calls onDragRemove; under the touch slop it calls performClick. The listener
 * is optional: without one, only the hide and the click still happen.
 */
package com.zenrinor.abcflashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The native-ad card. It follows the finger up and down; released more than DRAG_THRESHOLD_DP
 * above the down point it is dragged open, more than DRAG_THRESHOLD_DP below it is dragged away
 * and hides itself. Otherwise it springs back, and a release within the touch slop is a click.
 */
public class DragAdViewLayout extends LinearLayout {

    private static final int DRAG_THRESHOLD_DP = 60;

    public interface OnDragListener {
        void onDragOpen();

        void onDragRemove();
    }

    private OnDragListener mOnDragListener;
    private float mDownY;
    private float mDragThreshold;
    private int mTouchSlop;

    public DragAdViewLayout(Context context) {
        this(context, null);
    }

    public DragAdViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragAdViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60dp: 60px at mdpi, 180px at xxhdpi.
        mDragThreshold = DRAG_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        // The device's scaled touch slop. A release whose distance stays under it counts as a tap
        // rather than a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates, because the card itself moves under the finger.
        float dy = event.getRawY() - mDownY;
        // dy is taken before the switch, so at ACTION_DOWN it uses the previous gesture's start
        // and is ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw Y 500, finger now at 440, so dy is -60 and the card is
                // drawn 60px higher.
                setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
                // The card always returns to its rest position first, whatever outcome follows.
                setTranslationY(0);
                if (dy < -mDragThreshold) {
                    if (mOnDragListener != null) {
                        mOnDragListener.onDragOpen();
                    }
                } else if (dy > mDragThreshold) {
                    setVisibility(GONE);
                    if (mOnDragListener != null) {
                        mOnDragListener.onDragRemove();
                    }
                } else if (Math.abs(dy) < mTouchSlop) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                break;
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }
}
