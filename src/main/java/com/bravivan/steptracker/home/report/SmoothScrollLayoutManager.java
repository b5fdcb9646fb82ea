/*
 * Makes RecyclerView smooth scrolls to a position run at a fixed physical speed, by handing the
 * layout manager a LinearSmoothScroller with a custom per-pixel time.
 */
package com.bravivan.steptracker.home.report;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time in milliseconds per pixel, scaled by screen density: at 480 dpi each pixel
                // takes 150/480 ≈ 0.31 ms, so one inch of travel takes about 150 ms on any screen.
                return 150f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);

    }
}
