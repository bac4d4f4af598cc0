package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The horizontal pager of the notes tab (the support ViewPager as the layout uses it). */
public class HzViewPager extends ViewPager {

    public HzViewPager(Context context) {
        super(context);
    }

    public HzViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
