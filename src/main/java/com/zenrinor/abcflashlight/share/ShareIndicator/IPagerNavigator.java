package com.zenrinor.abcflashlight.share.ShareIndicator;

public interface IPagerNavigator {

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void notifyDataSetChanged();

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
