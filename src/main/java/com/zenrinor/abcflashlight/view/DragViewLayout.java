/*
 * Turns a vertical drag of the switch image into flashlight on and off events. The switch's Y runs
 * from 0, the on end, to twice mSwitchTop, the off end, with mSwitchTop as the midpoint; crossing
 * the midpoint flips mIsFlashLightOn and calls the listener's turn-on or turn-off method, and each
 * step reports an alpha from 0 to 1. Touches that start on the switch are intercepted, drags past
 * the touch slop move it, and releasing reports the end position through onDragEnd. Tapping the on
 * or off image jumps the switch to that end.
 */
package com.zenrinor.abcflashlight.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenrinor.abcflashlight.R;

/**
 *  Flash light drag layout
 */


public class DragViewLayout extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "DragVIewLayout";
    private ImageView mFLSwitch;
    private ImageView mOnImg;
    private ImageView mOffImg;
    /**
     * Set by drags across the midpoint and by moveFLSwitchOn and moveFLSwitchOff; it decides which
     * way a drag may start.
     */
    private boolean mIsFlashLightOn = false;

    private float mLastY;
    private float mDownY;

    private boolean mIsMoving;
    private int mTouchSlop = ViewConfiguration.getTouchSlop();
    private DragListener mDragListener;
    /**
     * Half the switch's travel, set in onLayout, so it is zero before the first layout.
     */
    private int mSwitchTop;

    public interface DragListener {
        void onDragDown(boolean isFlashLightOn, float alpha);

        void onDragUp(boolean isFlashLightOn, float alpha);

        void onDragEnd(boolean isFlashLightOn, float alphaEnd, int startY, int endY);

        void turnOnFLashLight();

        void turnOffFlashLight();

        void turnOnFlashLightDirect();

        void turnOffFLashLightDirect();

    }

    public void setDragListener(DragListener dragListener) {
        this.mDragListener = dragListener;
    }


    public DragViewLayout(Context context) {
        super(context);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFLSwitch = (ImageView) findViewById(R.id.btn_switch);
        mFLSwitch.setOnClickListener(this);

        mOnImg = (ImageView) findViewById(R.id.on_text);
        mOffImg = (ImageView) findViewById(R.id.off_text);
        mOnImg.setOnClickListener(this);
        mOffImg.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFLSwitch.getLayoutParams();
        // For example, height 500, bottom margin 40 and switch height 60 give mSwitchTop 200 and a
        // travel from 0 to 400.
        mSwitchTop = (getHeight() - layoutParams.bottomMargin - mFLSwitch.getHeight()) / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch inside the switch's on-screen rect makes this layout take the gesture, so
        // onTouchEvent drives the drag.
        boolean isIntercept = isEvInView(ev, mFLSwitch);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts as not moving, so the slop and direction checks apply
                // again.
                mIsMoving = false;
                break;
            default:
                break;
        }
        return isIntercept;
    }

    private boolean canMove(float deltaY) {
        // A drag may start downward only while on and upward only while off; once it has started,
        // both directions are followed.
        if (deltaY > 0 && !mIsFlashLightOn) {
            return false;
        } else if (deltaY < 0 && mIsFlashLightOn) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float currentY = event.getY();
        float deltaY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                deltaY = currentY - mLastY;
                float tranY = currentY - mDownY;

                // tranY is the distance from the down point and deltaY the step since the last
                // event: the slop test uses the first, the direction test the second.
                if (!mIsMoving && Math.abs(tranY) > mTouchSlop && canMove(deltaY)) {
                    mIsMoving = true;
                }
                if (mIsMoving && mDragListener != null) {
                    handleMove(deltaY);
                }
                mLastY = currentY;

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                deltaY = currentY - mLastY;
                if (mDragListener != null && mIsMoving) {
                    handleUp(deltaY);
                }

                break;
        }
        // True after a down keeps the gesture here; later events return whether a drag has
        // started.
        return mIsMoving;
    }


    private void handleUp(float dy) {
        // While on, the switch goes back to 0: with mSwitchTop 200 and start 50, alphaEnd is 0.25,
        // and a start at 0 or at or past the midpoint leaves it at -1.
        float start = mFLSwitch.getY();
        float alphaEnd = -1;
        float end = 0;
        if (mIsFlashLightOn) {
            if (start > 0 && start < mSwitchTop) {
                alphaEnd = start / mSwitchTop;
            }
            end = 0;
            Log.d(TAG, "handleUp: start: " + start + "end= "
                    + end + ", alpha" + alphaEnd);
            mDragListener.onDragEnd(mIsFlashLightOn, alphaEnd, (int) start, (int) end);
        }
        if (!mIsFlashLightOn) {
            // While off, the switch goes to the bottom end: with mSwitchTop 200 and start 300,
            // alphaEnd is 1 - 100/200 = 0.5, and a start at the end leaves it at -1.
            if (start < mSwitchTop * 2) {
                alphaEnd = 1 - (start - mSwitchTop) / mSwitchTop;
            }
            end = mSwitchTop * 2;
            Log.d(TAG, "handleUp: start: " + start + "end= "
                    + end + ", alpha" + alphaEnd);
            mDragListener.onDragEnd(mIsFlashLightOn, alphaEnd, (int) start, (int) end);
        }
    }


    /**
     * Moves by dy relative to the current Y, clamped to the travel from 0 to twice mSwitchTop.
     */
    public void setFLViewY(float dy) {
        Log.d(TAG, "setFLViewY: top:" + dy);
        float y = mFLSwitch.getY();
        y += dy;
        if (y < 0) {
            y = 0;
        }
        if (y > mSwitchTop * 2) {
            y = mSwitchTop * 2;
        }
        mFLSwitch.setY(y);
    }

    /**
     * Sets an absolute Y with the same clamp as setFLViewY.
     */
    public void setFLViewYDirect(float y) {
        Log.d(TAG, "setFLViewYDirect: y:" + y);
        if (y < 0) {
            y = 0;
        }
        if (y > mSwitchTop * 2) {
            y = mSwitchTop * 2;
        }
        mFLSwitch.setY(y);
    }

    private void handleMove(float dy) {
        float alpha;
        float tranY = mFLSwitch.getY();
        // tempY is the unclamped target; the alpha below uses it, while setFLViewY applies the
        // clamped position.
        float tempY = tranY + dy;
        setFLViewY(dy);
        if (dy > 0) {
            //move down
            if (tempY >= mSwitchTop) {
                // Turns off only when this step crosses the midpoint from above, so each crossing
                // gives one turn-off call.
                if (mIsFlashLightOn && tranY < mSwitchTop) {
                    mIsFlashLightOn = false;
                    Log.d(TAG, "handleMove: turn off " + dy);
                    mDragListener.turnOffFlashLight();


                }
                if (tempY >= mSwitchTop * 2) {
                    alpha = 1;
                } else {
                    // Past the midpoint alpha grows toward the off end: mSwitchTop 200 and tempY
                    // 300 give 0.5.
                    alpha = (tempY - mSwitchTop) / mSwitchTop;
                }
            } else {
                Log.d(TAG, "handleMove: transY " + tranY + ", tempY= "
                        + tempY + ", " + mSwitchTop);
                // Above the midpoint alpha shrinks toward it: tempY 50 gives 1 - 50/200 = 0.75.
                alpha = 1 - tempY / mSwitchTop;

            }
            // tempY is unclamped, so alpha can leave the range 0 to 1 and is clamped here.
            if (alpha > 1) {
                alpha = 1;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            Log.d(TAG, "handleMove: mIsFlashLightOn " + mIsFlashLightOn
                    + "dy= " + dy + ", alpha" + alpha);
            mDragListener.onDragDown(mIsFlashLightOn, alpha);
        }
        if (dy < 0) {
            //move up
            if (tempY <= mSwitchTop) {
                // Mirrors the downward case: turns on only when this step crosses the midpoint
                // from below.
                if (!mIsFlashLightOn && tranY > mSwitchTop) {
                    Log.d(TAG, "handleMove: turn on flash light");
                    mIsFlashLightOn = true;
                    mDragListener.turnOnFLashLight();

                }
                if (tempY <= 0) {
                    alpha = 1;
                } else {
                    Log.d(TAG, " up handleMove: transY dy< 0 " + tranY + ", tempY= "
                            + tempY + ", " + mSwitchTop);
                    alpha = 1 - tempY / mSwitchTop;
                }

            } else {
                alpha = (tempY - mSwitchTop) / mSwitchTop;

            }
            Log.d(TAG, "handleMove: mIsFlashLightOn " + mIsFlashLightOn
                    + "dy= " + dy + ", alpha" + alpha);
            if (alpha > 1) {
                alpha = 1;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            mDragListener.onDragUp(mIsFlashLightOn, alpha);
        }

    }

    @Override
    public void onClick(View v) {
        if (mDragListener != null) {
            switch (v.getId()) {
                case R.id.on_text:
                    // The listener is told first, then the switch jumps to its end and the state
                    // follows.
                    mDragListener.turnOnFlashLightDirect();
                    moveFLSwitchOn();
                    break;
                case R.id.off_text:
                    mDragListener.turnOffFLashLightDirect();
                    moveFLSwitchOff();
                    break;
            }
        }
    }


    private boolean isEvInView(MotionEvent ev, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    public void moveFLSwitchOn() {
        Log.d(TAG, "moveFLSwitchOn: ");
        mIsFlashLightOn = true;
        // Makes no listener call; only the position and the state change.
        mFLSwitch.setY(0);
    }

    public void moveFLSwitchOff() {
        Log.d(TAG, "moveFLSwitchOff: ");
        // Depends on mSwitchTop, so before the first layout this puts the switch at 0.
        mFLSwitch.setY(mSwitchTop * 2);
        mIsFlashLightOn = false;
    }


}
