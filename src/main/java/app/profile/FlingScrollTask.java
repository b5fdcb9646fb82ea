/*
 * Plays out a fling on the wheel, one step per run. Each run moves the scroll offset against the
 * remaining velocity by a hundredth of it, posts MSG_INVALIDATE and shrinks the remaining value by
 * 20 toward zero. A non-cyclic wheel that runs past an end bounces: the offset is pinned and the
 * remaining value flips to plus or minus 40.
 */
package app.profile;

import com.bravivan.steptracker.guide.first.wheel.WheelView;

import java.util.TimerTask;

public final class FlingScrollTask extends TimerTask {

    private final WheelView wheel;

    private float remaining;
    private final float velocity;

    public FlingScrollTask(WheelView view, float velocityY) {
        wheel = view;
        velocity = velocityY;
        // Sentinel: the velocity has not been clamped yet.
        remaining = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            // Only the first run clamps: 3000 becomes 2000, -2500 becomes -2000, and 500 passes
            // through unchanged.
            if (Math.abs(velocity) > 2000F) {
                if (velocity > 0.0F) {
                    remaining = 2000F;
                } else {
                    remaining = -2000F;
                }
            } else {
                remaining = velocity;
            }
        }
        if (Math.abs(remaining) >= 0.0F && Math.abs(remaining) <= 20F) {
            // Once within 20 of zero the fling ends, and MSG_FLING asks the handler for a
            // settling smooth scroll.
            wheel.cancelFuture();
            wheel.getHandler().sendEmptyMessage(WheelHandler.MSG_FLING);
            return;
        }
        // Example: velocity 3000 clamps to 2000, giving a step of 20, then 19 once remaining drops
        // to 1980; a remaining value between 20 and 100 gives a step of 0.
        int step = (int) (remaining / 100F);
        wheel.setTotalScrollY(wheel.getTotalScrollY() - step);
        if (!wheel.isCyclic()) {
            float itemHeight = wheel.getItemHeight();
            float top = -wheel.getInitPosition() * itemHeight;
            float bottom = itemHeight * (wheel.getItemsCount() - 1 - wheel.getInitPosition());
            // Within a quarter item of an edge, the bound becomes the offset from before this
            // step, so a move toward that edge is undone by the checks below.
            if (wheel.getTotalScrollY() - itemHeight * 0.25F < top) {
                top = wheel.getTotalScrollY() + step;
            } else if (wheel.getTotalScrollY() + itemHeight * 0.25F > bottom) {
                bottom = wheel.getTotalScrollY() + step;
            }
            // Bounce back when the fling runs past the first or last item.
            if (wheel.getTotalScrollY() <= top) {
                // 40 less the 20 taken below leaves 20, so the next run ends the fling; the bottom
                // case mirrors this with -40.
                remaining = 40F;
                wheel.setTotalScrollY((int) top);
            } else if (wheel.getTotalScrollY() >= bottom) {
                wheel.setTotalScrollY((int) bottom);
                remaining = -40F;
            }
        }
        if (remaining < 0.0F) {
            remaining += 20F;
        } else {
            remaining -= 20F;
        }
        wheel.getHandler().sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
    }
}
