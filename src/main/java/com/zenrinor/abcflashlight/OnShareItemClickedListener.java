/*
 * Callback the activity registers on its share dialog for a chosen share item.
 */
package com.zenrinor.abcflashlight;

public interface OnShareItemClickedListener {
    void onShareItemClicked();
}
