package com.bravivan.steptracker.guide.first.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.profile.FlingGestureListener;
import app.profile.FlingScrollTask;
import app.profile.LabelProvider;
import app.profile.ScrollTask;
import app.profile.WheelAdapter;
import app.profile.WheelHandler;
import app.profile.WheelListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Vertical wheel picker used by the settings dialogs. The selected item sits between two divider
 * lines in the middle, with a few neighbours above and below.
 *
 * <p>The scroll position is initPosition plus totalScrollY pixels; a positive totalScrollY moves
 * towards later items. Flings and settling run as TimerTasks on a background Timer, which post
 * to the WheelHandler; all listener calls happen on the handler's (main) thread.
 */
public class WheelView extends View {

    /** What started a settling scroll. */
    public enum Action {
        CLICK, FLING, DAGGLE
    }

    /** Items drawn: the selected one plus three above and three below. */
    private static final int VISIBLE_ITEMS = 7;
    private static final long FLING_PERIOD_MS = 5;
    private static final long SCROLL_PERIOD_MS = 10;

    private final WheelHandler handler;
    private final GestureDetector gestureDetector;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Object timerLock = new Object();
    private final int itemHeight;
    private final int defaultWidth;

    private WheelAdapter<?> adapter;
    private WheelListener listener;
    private boolean cyclic = true;
    private int initPosition;
    /** Written by the timer thread as well as the main thread. */
    private volatile int totalScrollY;

    private Timer timer;
    private TimerTask future;

    private float lastY;
    private boolean dragged;
    private boolean touching;
    /** Sign of the totalScrollY change of the last fling. */
    private int flingDirection;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        itemHeight = Math.max(1, (int) (40 * metrics.density + 0.5f));
        defaultWidth = (int) (80 * metrics.density + 0.5f);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics));
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, metrics));
        dividerPaint.setColor(Color.parseColor("#CCCCCC"));
        dividerPaint.setStrokeWidth(Math.max(1f, metrics.density));
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setOnItemSelectedListener(WheelListener listener) {
        this.listener = listener;
    }

    /**
     * Selects an item without animation. With a non-empty adapter an out-of-range index (such as
     * -1 from indexOf) is wrapped on a cyclic wheel and clamped on a non-cyclic one.
     */
    public void setCurrentItem(int index) {
        cancelFuture();
        int count = getItemsCount();
        if (count > 0) {
            index = cyclic ? wrap(index, count) : Math.max(0, Math.min(count - 1, index));
        }
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    /** The index of the item nearest the centre, always within 0..count-1 (0 when empty). */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        int index = initPosition + nearestStep();
        return cyclic ? wrap(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    /** Returns the WheelHandler that the scroll tasks post their messages to. */
    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Cancels the running fling or settle task, if any. Safe to call from the task itself. */
    public void cancelFuture() {
        synchronized (timerLock) {
            if (future != null) {
                future.cancel();
                future = null;
                if (timer != null) {
                    timer.purge();
                }
            }
        }
    }

    /** Starts a fling; a positive velocity (finger moving down) moves towards earlier items. */
    public void scrollBy(float velocityY) {
        flingDirection = velocityY > 0 ? -1 : 1;
        schedule(new FlingScrollTask(this, velocityY), FLING_PERIOD_MS);
    }

    /**
     * Scrolls smoothly onto the item nearest the centre (or, after a fling, onto the end item it
     * was heading for), then reports it through onItemSelected.
     */
    public void smoothScroll(Action action) {
        if (action == Action.FLING && touching) {
            // A fling cancelled by a new touch; the touch settles the wheel when it ends.
            return;
        }
        int target = nearestStep();
        if (action == Action.FLING && !cyclic) {
            // FlingScrollTask halts up to about 3/4 of an item short of an end, so a fling heading
            // for the first or last item is finished onto it.
            int first = -initPosition;
            int last = getItemsCount() - 1 - initPosition;
            if (flingDirection < 0 && totalScrollY < (first + 1) * itemHeight) {
                target = first;
            } else if (flingDirection > 0 && totalScrollY > (last - 1) * itemHeight) {
                target = last;
            }
        }
        schedule(new ScrollTask(this, target * itemHeight - totalScrollY), SCROLL_PERIOD_MS);
    }

    /**
     * Called by the handler when settling has stopped. Snaps onto the exact item boundary (the
     * settle task may stop a pixel short) and tells the listener which item is selected.
     */
    public void onItemSelected() {
        int aligned = nearestStep() * itemHeight;
        if (totalScrollY != aligned) {
            totalScrollY = aligned;
            invalidate();
        }
        if (listener != null) {
            listener.onItemSelected(getCurrentItem());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean ending = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (ending && dragged && listener != null) {
            // Reported before any fling or settle starts.
            listener.onScrollFinished();
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                dragged = false;
                cancelFuture();
                handler.removeMessages(WheelHandler.MSG_FLING);
                lastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Whole pixels only; the fraction stays in lastY for the next move.
                int dy = (int) (lastY - event.getY());
                if (dy != 0 && getItemsCount() > 0) {
                    lastY -= dy;
                    dragged = true;
                    int scroll = totalScrollY + dy;
                    if (!cyclic) {
                        int top = -initPosition * itemHeight;
                        int bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                        scroll = Math.max(top, Math.min(bottom, scroll));
                    }
                    totalScrollY = scroll;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!flung || action == MotionEvent.ACTION_CANCEL) {
                    smoothScroll(dragged ? Action.DAGGLE : Action.CLICK);
                }
                dragged = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerY = height / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        if (getItemsCount() > 0) {
            // Outer items above and below the band, then the selected item inside it.
            canvas.save();
            canvas.clipRect(0, 0, width, bandTop);
            drawItems(canvas, outerPaint, centerY);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, bandBottom, width, height);
            drawItems(canvas, outerPaint, centerY);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, bandTop, width, bandBottom);
            drawItems(canvas, centerPaint, centerY);
            canvas.restore();
        }
        canvas.drawLine(0, bandTop, width, bandTop, dividerPaint);
        canvas.drawLine(0, bandBottom, width, bandBottom, dividerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (timerLock) {
            cancelFuture();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /** Draws every item that can be visible with its centre offset by the current scroll. */
    private void drawItems(Canvas canvas, Paint paint, float centerY) {
        int scroll = totalScrollY;
        int steps = floorDiv(scroll, itemHeight);
        int offset = scroll - steps * itemHeight;
        float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float textCenter = (paint.descent() + paint.ascent()) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            String text = itemText(initPosition + steps + k);
            if (text != null) {
                float itemCenter = centerY + k * itemHeight - offset;
                canvas.drawText(text, x, itemCenter - textCenter, paint);
            }
        }
    }

    /** The text for an index, wrapped on a cyclic wheel; null past the ends of a non-cyclic one. */
    private String itemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            index = wrap(index, count);
        } else if (index < 0 || index >= count) {
            return null;
        }
        Object item = adapter.getItem(index);
        return item instanceof LabelProvider ? ((LabelProvider) item).getLabel() : String.valueOf(item);
    }

    /**
     * Whole items between initPosition and the item nearest the centre. A scroll exactly half an
     * item past a boundary rounds back, matching the settle direction in smoothScroll.
     */
    private int nearestStep() {
        int scroll = totalScrollY;
        int steps = floorDiv(scroll, itemHeight);
        int offset = scroll - steps * itemHeight;
        return offset > itemHeight / 2 ? steps + 1 : steps;
    }

    private void schedule(TimerTask task, long period) {
        synchronized (timerLock) {
            cancelFuture();
            if (timer == null) {
                timer = new Timer("WheelView", true);
            }
            future = task;
            timer.scheduleAtFixedRate(task, 0, period);
        }
    }

    private static int wrap(int index, int count) {
        return ((index % count) + count) % count;
    }

    private static int floorDiv(int a, int b) {
        int q = a / b;
        return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
    }
}
