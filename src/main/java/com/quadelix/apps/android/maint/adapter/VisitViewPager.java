package com.quadelix.apps.android.maint.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the visits tabs, held by the drawer layout (main_drawer). */
public class VisitViewPager extends ViewPager {

    public VisitViewPager(Context context) {
        super(context);
    }

    public VisitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
