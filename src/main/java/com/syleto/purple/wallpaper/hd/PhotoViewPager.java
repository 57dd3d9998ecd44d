/*
 * Lets the content of a page take sideways drags before the pager turns the page.
 */
package com.syleto.purple.wallpaper.hd;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The pager of the photo screens. */
public class PhotoViewPager extends ViewPager {
    /** A page view that scrolls sideways itself while it can; cleared when another page is selected. */
    View activeView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Example: a drag to the right gives a positive dx, so the check asks whether activeView
        // can still scroll toward its left edge; while it can, the pager leaves the drag to the
        // child.
        return (activeView != null && activeView.canScrollHorizontally(-dx)) || super.canScroll(v, checkV, dx, x, y);
    }
}
