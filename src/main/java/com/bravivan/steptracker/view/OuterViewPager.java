/*
 * Extends ViewPager only to change how it answers horizontal-scroll queries made by other views,
 * such as a parent or child checking whether this pager can still move.
 */
package com.bravivan.steptracker.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that always reports it cannot scroll horizontally.
 */

public class OuterViewPager extends ViewPager {
    public OuterViewPager(@NonNull Context context) {
        super(context);
    }

    public OuterViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // direction is ignored, so queries for both left (negative) and right (positive) get
        // false.
        return false;
    }

}
