package com.zenrinor.abcflashlight.share.ShareIndicator.navigator;

public interface ScrollState {
    /**
     * Constants for the scroll states of the pager.
     */
    int SCROLL_STATE_IDLE = 0;
    int SCROLL_STATE_DRAGGING = 1;
    int SCROLL_STATE_SETTLING = 2;
}
