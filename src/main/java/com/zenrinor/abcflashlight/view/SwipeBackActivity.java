/*
 * Builds every subclass window from the same layers: a FrameLayout container holding a
 * SwipeBackLayout, which holds the subclass layout from getLayoutId(). onCreate assembles the
 * layers, sets the container as the content view and only then calls initViews(). Subclasses reach
 * the swipe layer through getSwipeBackLayout() or setDragEdge(), and the layer behind it through
 * getParentContainer().
 */
package com.zenrinor.abcflashlight.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base activity whose content can be swiped sideways. The window is a parent container holding a
 * SwipeBackLayout that holds the getLayoutId() content, so the container shows behind a swipe.
 */
public abstract class SwipeBackActivity extends AppCompatActivity {

    private FrameLayout mParentContainer;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParentContainer = new FrameLayout(this);
        mSwipeBackLayout = new SwipeBackLayout(this);
        // The layout is inflated with the swipe layout as parent but not attached, so its layout
        // params fit a FrameLayout. It becomes the only child, which SwipeBackLayout reads as
        // getChildAt(0).
        View content = LayoutInflater.from(this).inflate(getLayoutId(), mSwipeBackLayout, false);
        mSwipeBackLayout.addView(content);
        mParentContainer.addView(mSwipeBackLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mParentContainer);
        // initViews runs after setContentView, so subclass lookups find the inflated views.
        initViews();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * The container behind the swiped content.
     */
    public View getParentContainer() {
        return mParentContainer;
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        mSwipeBackLayout.setDragEdge(dragEdge);
    }

    public abstract int getLayoutId();

    public abstract void initViews();
}
