/*
 * Draws five rays fanned across the half circle above the bottom centre, rotated from 0° to 180°
 * in 45° steps, and animates their outer ends so the rays grow out and shrink back. onDraw and
 * startAnimation both compute the fixed inner end lazily from the width. The animator writes the
 * moving end into a field that onDraw reads on each invalidated frame.
 */
package com.bravivan.steptracker.rate;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.profile.DensityUtil;

public class RateLineView extends View {


    private Paint linePaint = new Paint();
    /**
     * Fixed inner end of the unrotated segment, as an x coordinate. 0 means not yet computed, so
     * it is set to 30% of the width once the view has a nonzero width.
     */
    private float lineStart;
    /**
     * Moving end of the segment, as an x coordinate, set by the animator. It starts at 0, the left
     * edge, so rays are drawn at full length until an animation runs.
     */
    private float animatedOffset;

    /**
     * 线段的初始位置占比
     */
    private float lineFraction;

    public RateLineView(Context context) {
        super(context);
        linePaint.setColor(Color.parseColor("#4A3F3A"));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(3.0f));
        lineStart = 0;
        lineFraction = 0.3f;
    }

    public RateLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#4A3F3A"));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(3.0f));
        lineStart = 0;
        lineFraction = 0.3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lineStart == 0) {
            lineStart = getWidth() * lineFraction;
        }

        for (int i = 0; i < 5; i++) {
            canvas.save();
            // Each pass rotates the canvas about the bottom centre by 0, 45, 90, 135 and then 180
            // degrees, so one horizontal segment on the left becomes five rays. save and restore
            // keep the rotations from adding up.
            canvas.rotate(i * 45, getWidth() / 2, getHeight());
            // With width 200, the inner end is at x=60, 40 px from the centre at 100. The moving
            // end travels between x=60 (zero length) and x=0 (100 px out).
            canvas.drawLine(lineStart, getHeight(), animatedOffset, getHeight(), linePaint);
            canvas.restore();
        }

    }

    public void startAnimation() {
        setVisibility(View.VISIBLE);
        if (lineStart == 0) {
            lineStart = getWidth() * lineFraction;
        }
        // Runs from the inner end to the left edge and back over 800 ms, so each ray grows from
        // zero length to full and shrinks away again. Each call creates a new animator.
        ValueAnimator animator = ValueAnimator.ofFloat(lineStart, 0f, lineStart);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.setDuration(800);
        animator.start();
    }
}
