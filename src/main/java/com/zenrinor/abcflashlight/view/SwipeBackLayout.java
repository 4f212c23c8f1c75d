/*
 * Drags child 0 horizontally with a ViewDragHelper, between 0 and the layout's width.
 * onInterceptTouchEvent decides at each down whether the touch starts inside the range view; if
 * so, it leaves the whole gesture to the children, otherwise the helper decides. Every position
 * change passes through onContentMoved, which saves the left offset for onLayout to reapply and
 * notifies the listener. On release the helper is told where to settle, and computeScroll keeps
 * stepping that animation frame by frame.
 */
package com.zenrinor.abcflashlight.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one content view that the user drags sideways away from the drag edge. Released past
 * FINISH_FRACTION of the width, the swipe finishes and the content settles at the far edge;
 * otherwise it settles back to 0.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * The edge the content is dragged away from. LEFT moves the content to the right.
     */
    public enum DragEdge {
        LEFT
    }

    /**
     * Told while the content moves right, when it is back at 0, and when a swipe finishes.
     */
    public interface SwipeBackToRightListener {
        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeRightFinish();
    }

    /**
     * With a width of 1000 a release at left 301 finishes the swipe, one at 300 settles back.
     */
    private static final float FINISH_FRACTION = 0.3f;

    private ViewDragHelper mDragHelper;
    private DragEdge mDragEdge = DragEdge.LEFT;
    private boolean mEnablePullToBack = true;
    private SwipeBackToRightListener mSwipeBackToRightListener;
    private View mRangeView;
    /**
     * isInRangeView's result for the current gesture, reused for its move and up events.
     */
    private boolean mIsInRangeView;
    // The content's left offset, kept so a relayout does not drop a swipe.
    private int mContentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 1.0f keeps the helper's standard touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        mEnablePullToBack = enablePullToBack;
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    public void setOnSwipeBackToRightListener(SwipeBackToRightListener listener) {
        mSwipeBackToRightListener = listener;
    }

    /**
     * A touch that starts inside this view's area is left to that view.
     */
    public void setRangeView(View rangeView) {
        mRangeView = rangeView;
    }

    /**
     * Puts the content at the given left offset at once, with no animation.
     */
    public void moveToOriginal(int left) {
        // Stops any settle animation in progress, so it cannot pull the content away from the new
        // position.
        mDragHelper.abort();
        View content = getChildAt(0);
        // Offsets by the difference from the current left, so the content lands exactly at left.
        // Example: from 400 to 0 is an offset of -400.
        ViewCompat.offsetLeftAndRight(content, left - content.getLeft());
        // Records the offset for onLayout and notifies the listener, as a drag would.
        onContentMoved(left);
    }

    private void onContentMoved(int left) {
        mContentLeft = left;
        if (mSwipeBackToRightListener == null) {
            return;
        }
        // A left of exactly 0 reports onSwipeLeft, so the listener hears when the content is fully
        // back.
        if (left > 0) {
            mSwipeBackToRightListener.onSwipeRight();
        } else {
            mSwipeBackToRightListener.onSwipeLeft();
        }
    }

    private boolean isInRangeView(MotionEvent ev) {
        if (mRangeView == null || !mRangeView.isShown()) {
            return false;
        }
        // The range view's drawing rect is in its own coordinates. It is shifted into this
        // layout's coordinates so it can be compared with the event's getX/getY.
        Rect rect = new Rect();
        mRangeView.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(mRangeView, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnablePullToBack) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, at the down event.
            mIsInRangeView = isInRangeView(ev);
        }
        if (mIsInRangeView) {
            return false;
        }
        // The helper starts intercepting once it sees a drag on child 0 past its slop.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnablePullToBack) {
            return super.onTouchEvent(event);
        }
        // A touch beside the swiped content goes to the container behind it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !mDragHelper.isViewUnder(getChildAt(0), (int) event.getX(), (int) event.getY())) {
            return false;
        }
        // The helper captures child 0 through tryCaptureView and moves it; returning true keeps
        // the gesture here.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super puts the child back at 0. Reapplying the saved offset keeps a swiped or settled
        // content where it was; without it, a child settled at 1000 would jump back to 0 on
        // relayout.
        ViewCompat.offsetLeftAndRight(getChildAt(0), mContentLeft);
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper intercept horizontal drags that begin on clickable
            // children.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // LEFT: from 0 to the right edge.
            return Math.min(Math.max(left, 0), getWidth());
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onContentMoved(left);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The decision uses position only, so a fast flick released short of 30% still settles
            // back.
            boolean finish = releasedChild.getLeft() > getWidth() * FINISH_FRACTION;
            mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
            // Starts the frame loop that computeScroll continues until continueSettling returns
            // false.
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            if (finish && mSwipeBackToRightListener != null) {
                // Called at release, before the content has finished settling at the far edge.
                mSwipeBackToRightListener.onSwipeRightFinish();
            }
        }
    }
}
