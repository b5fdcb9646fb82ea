/*
 * Renders a bar chart of step counts in which every three consecutive StepData entries are summed
 * into one bar, scaled so the largest bar fills the view height. setData and onSizeChanged both
 * call computeBars, which rebuilds the buckets, the shared bar width, the maximum and one vertical
 * gradient paint per non-empty bar. onDraw then walks the same bucket list, indexing barPaints in
 * parallel, and finishes with a translucent baseline.
 */
package com.bravivan.steptracker.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.profile.DensityUtil;
import app.profile.StepData;

import java.util.ArrayList;
import java.util.List;

public class HourDataView extends View {

    /**
     * Width of each bar in px, derived from the view width so that the bars plus the gaps between
     * them fill it exactly.
     */
    private float barWidth;
    private float barSpacing = DensityUtil.dpToPx(22.0f);
    /**
     * Largest bucket total, used as the full-height reference. It is 0 when no bucket has steps.
     */
    private int maxValue;
    private List<StepData> hourData = new ArrayList<>();
    /**
     * One entry per bucket in bucket order, null for empty buckets, so onDraw can look up a paint
     * by bucket index.
     */
    private List<Paint> barPaints = new ArrayList<>();
    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] barGradientColors = new int[]{0xFFB888FF, 0xFF6EC7FF};
    private final int axisStrokeWidth = DensityUtil.dpToPx(1.5f);
    private List<HourBucket> barBuckets = new ArrayList<>();

    public HourDataView(Context context) {
        super(context);
        axisPaint.setColor(0x33FFFFFF);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(14f);
    }

    public HourDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(0x33FFFFFF);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(14f);
    }

    public HourDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        axisPaint.setColor(0x33FFFFFF);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(14f);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HourDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        axisPaint.setColor(0x33FFFFFF);
        axisPaint.setStrokeWidth(axisStrokeWidth);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(14f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bar width and gradient endpoints depend on the view size, so they are rebuilt whenever
        // it changes.
        computeBars();
    }

    public int getMaxCount() {

        return maxValue;
    }

    public void setData(List<StepData> data) {
        hourData.clear();
        barPaints.clear();

        // The entries are copied into this view's own list, so later additions or removals in the
        // caller's list do not reach the chart until setData is called again.
        hourData.addAll(data);
        computeBars();

        invalidate();
    }

    // Sums the hourly data into buckets of three hours and builds one gradient paint per bar.
    private void computeBars() {
        maxValue = 0;

        int total = 0;
        int index = 1;
        barBuckets.clear();
        barPaints.clear();
        for (StepData data : hourData) {
            total += data.stepCount;
            // index starts at 1, so a bucket closes after the 3rd, 6th, 9th entry and so on. 24
            // hourly entries give 8 buckets, and 1 or 2 entries left over past a multiple of three
            // form no bar.
            if (index++ % 3 == 0) {
                HourBucket bucket = new HourBucket();
                bucket.total = total;

                barBuckets.add(bucket);

                total = 0;
            }
        }

        // With a width of 720 px, 8 buckets and spacing of 66 px, each bar is (720 − 66·7) / 8 =
        // 32.25 px wide.
        barWidth = barBuckets.isEmpty() ? 0 : (getWidth() - barSpacing * (barBuckets.size() - 1)) / barBuckets.size();

        for (int i = 0; i < barBuckets.size(); i++) {
            HourBucket data = barBuckets.get(i);

            if (data.total == 0) {
                continue;
            }


            // maxValue stays 0 only when every bucket is empty. In that case the loop below skips
            // every bucket and never divides by it.
            maxValue = Math.max(data.total, maxValue);
        }

        for (int i = 0; i < barBuckets.size(); i++) {
            HourBucket data = barBuckets.get(i);
            if (data.total == 0) {
                barPaints.add(null);
                continue;
            }

            // Height as a share of the view height: a bucket of 1500 steps, with a maximum of 3000
            // on a 400 px view, gives 200 px.
            int barHeight = (int) (1.0f * data.total / maxValue * getHeight());


            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // The gradient spans from just above the axis stroke up to this bar's top, so every
            // bar shows the full colour range whatever its height.
            paint.setShader(new LinearGradient(0, getHeight() - axisStrokeWidth, 0, getHeight() - barHeight, barGradientColors, null, Shader.TileMode.CLAMP));

            barPaints.add(paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        float right = barWidth;

        for (int i = 0; i < barBuckets.size(); i++) {
            HourBucket data = barBuckets.get(i);
            if (data.total == 0) {
                // Empty buckets still take their slot and gap, so every bar stays at the position
                // of its bucket.
                left = right + barSpacing;
                right = left + barWidth;
                continue;
            }

            float top = (int) (1.0f * data.total / maxValue * getHeight());

            // The bar's bottom stops half an axis stroke above the view's bottom edge.
            canvas.drawRect(left, getHeight() - top, right,
                    getHeight() - axisStrokeWidth / 2, barPaints.get(i));

            left = right + barSpacing;
            right = left + barWidth;
        }

        // Drawn last along the bottom edge. The stroke is centred on that edge, so only its upper
        // half falls inside the view.
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), axisPaint);
    }

    /**
     * Holds the summed step count of one three-entry group.
     */
    static class HourBucket {
        int total;
    }
}
