/*
 * Moves the wheel by a set distance in shrinking steps, one per run, then reports the stop. Each
 * run adds a tenth of the distance left, at least one unit, to the scroll offset, asks the handler
 * to redraw and subtracts the step. Once one unit or less is left, or a non-cyclic wheel would
 * reach its first or last item, it cancels further runs and posts MSG_SCROLL_STOP.
 */
package app.profile;

import com.bravivan.steptracker.guide.first.wheel.WheelView;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {

    private final WheelView wheel;
    private int step;
    private int startDistance;
    private int remaining;

    public ScrollTask(WheelView view, int distance) {
        this.wheel = view;
        this.startDistance = distance;
        // Sentinel: the start distance has not been taken over yet.
        remaining = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = startDistance;
        }
        // Example: distance 50 gives steps 5, 4 (from 45), 4 (from 41), 3 (from 37) and so on,
        // ending with steps of 1.
        step = (int) (remaining * 0.1F);
        if (step == 0) {
            if (remaining < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        if (Math.abs(remaining) <= 1) {
            wheel.cancelFuture();
            wheel.getHandler().sendEmptyMessage(WheelHandler.MSG_SCROLL_STOP);
        } else {
            wheel.setTotalScrollY(wheel.getTotalScrollY() + step);
            if (!wheel.isCyclic()) {
                float itemHeight = wheel.getItemHeight();
                float top = (-wheel.getInitPosition()) * itemHeight;
                float bottom = (wheel.getItemsCount() - 1 - wheel.getInitPosition()) * itemHeight;
                // Reaching a bound undoes the step, so the offset stays inside the item range.
                if (wheel.getTotalScrollY() <= top || wheel.getTotalScrollY() >= bottom) {
                    wheel.setTotalScrollY(wheel.getTotalScrollY() - step);
                    wheel.cancelFuture();
                    wheel.getHandler().sendEmptyMessage(WheelHandler.MSG_SCROLL_STOP);
                    return;
                }
            }
            wheel.getHandler().sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
            remaining -= step;
        }
    }
}
