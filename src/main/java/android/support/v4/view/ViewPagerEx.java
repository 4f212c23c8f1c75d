package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's pager. Not part of the support library: a plain ViewPager kept in this
 * package under its own name, with the constructors layout inflation needs.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
