/*
 * Draws a square ring progress indicator: a full black track circle, with a progress arc on top
 * that starts at the left (180°) and sweeps clockwise. The arc's angle is proportional to
 * currentStep over maxSteps and capped at a full circle. onSizeChanged sets the arc bounds and a
 * 180° gradient rotation. The two gradient methods read both, so they should be called after
 * sizing; before that, arcBounds is empty and the gradient centres at the origin.
 */
package com.bravivan.steptracker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.profile.DensityUtil;

public class CircleProgressBar extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    private RectF arcBounds = new RectF();
    private float strokeWidth;
    /**
     * Degrees of the progress arc, from 0 to 360. Both setters recompute it from currentStep and
     * maxSteps.
     */
    private float sweepAngle;
    private SweepGradient gradient;
    private int currentStep;
    private int maxSteps;
    /**
     * Five colour stops paired with gradientPositions. The first and last colours match, so the
     * sweep has no visible seam where 1.0 meets 0.
     */
    private int[] primaryColors = new int[]{0xFF7B859F, 0xFFABAFBC, 0xFF7B859F, 0xFF515F87, 0xFF7B859F};
    private int[] secondaryColors = new int[]{0xFF68EE9E, 0xFFB2FF8E, 0xFF68EE9E, 0xFF0FAAB0, 0xFF68EE9E};
    private float[] gradientPositions = new float[]{0f, 0.25f, 0.5f, 0.75f, 1.0f};
    /**
     * Turns the sweep gradient 180° about the view centre, so its 0 position, which would
     * otherwise be at 3 o'clock, lines up with the arc's start at 9 o'clock.
     */
    private Matrix gradientMatrix = new Matrix();


    public CircleProgressBar(Context context) {
        super(context);
        initPaints(null, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(attrs, defStyle);
    }

    private void initPaints(AttributeSet attrs, int defStyle) {
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0xFF000000);
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);
        strokeWidth = DensityUtil.dpToPx(12.0f);
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minh = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int minw = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Uses the smaller side for both dimensions, so the view is always square: 300×500 becomes
        // 300×300.
        minw = Math.min(minw, minh);
        setMeasuredDimension(minw, minw);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by a full stroke width on each side. Because the stroke is centred on the path,
        // half a stroke of margin remains around the ring. w is used for both axes since the view
        // is square.
        arcBounds.set(strokeWidth, strokeWidth, w - strokeWidth, w - strokeWidth);
        gradientMatrix.reset();
        gradientMatrix.setRotate(180f, w >> 1, h >> 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn first so the progress arc, starting at 180° and sweeping clockwise,
        // paints over it.
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        canvas.drawArc(arcBounds, 180f, sweepAngle, false, progressPaint);
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        // Float division: with maxSteps 8000, 2000 steps gives 90° and 10000 steps gives 450°,
        // which is capped to 360°.
        sweepAngle = this.currentStep * 360f / maxSteps;
        if (sweepAngle >= 360f) {
            sweepAngle = 360f;
        }
        invalidate();
    }

    public void setMaxStepNum(int maxNumSteps) {
        this.maxSteps = maxNumSteps;
        // Same computation as setCurrentStep, so the two setters can be called in either order.
        sweepAngle = this.currentStep * 360f / maxSteps;
        if (sweepAngle >= 360f) {
            sweepAngle = 360f;
        }
        invalidate();
    }

    /**
     * Builds a new SweepGradient around the ring centre from the secondary stops, rotates it with
     * gradientMatrix and installs it as the progress shader. applyPrimaryGradient does the same
     * with the primary stops.
     */
    public void applySecondaryGradient() {
        gradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), secondaryColors, gradientPositions);
        gradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(gradient);
        invalidate();
    }

    public void applyPrimaryGradient() {
        gradient = new SweepGradient(arcBounds.centerX(), arcBounds.centerY(), primaryColors, gradientPositions);
        gradient.setLocalMatrix(gradientMatrix);
        progressPaint.setShader(gradient);
        invalidate();
    }
}
