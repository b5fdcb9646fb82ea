package app.profile;

import com.bravivan.steptracker.guide.first.wheel.WheelView;

import java.util.TimerTask;

/**
 * Timer step that decays a fling. Each run scrolls by remaining/100 px and moves remaining 20
 * closer to zero.
 */
public final class FlingScrollTask extends TimerTask {

    private final WheelView wheel;

    private float remaining;
    private final float velocity;

    public FlingScrollTask(WheelView view, float newY) {
        wheel = view;
        velocity = newY;
        // Sentinel: the velocity has not been clamped yet.
        remaining = 2147483647F;
    }

    @Override
    public final void run() {
        // On the first run the velocity is clamped to ±2000, e.g. 3500 becomes 2000. That caps a
        // fling at about 100 runs.
        if (remaining == 2147483647F) {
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
            // Once within 20 of zero the fling ends, and message 2000 asks the handler for a
            // settling smooth scroll.
            wheel.cancelFuture();
            wheel.getHandler().sendEmptyMessage(2000);
            return;
        }
        // E.g. remaining 2000 moves the wheel 20 px, with total scroll decreasing.
        int i = (int) (remaining / 100F);
        wheel.setTotalScrollY(wheel.getTotalScrollY() - i);
        if (!wheel.isCyclic()) {
            float f = wheel.getItemHeight();
            float f2 = ((float) (-wheel.getInitPosition()) * f);
            float f1 = f * (float) (wheel.getItemsCount() - 1 - wheel.getInitPosition());
            // Within a quarter item of an edge, that bound moves to where the wheel stood before
            // this step.
            if (wheel.getTotalScrollY() - (double) (f * 0.25F) < f2) {
                f2 = (float) wheel.getTotalScrollY() + (float) i;
            } else if (wheel.getTotalScrollY() + (double) (f * 0.25F) > f1) {
                f1 = (float) wheel.getTotalScrollY() + (float) i;
            }
            // Bounce back when the fling runs past the first or last item.
            if (wheel.getTotalScrollY() <= f2) {
                remaining = 40F;
                wheel.setTotalScrollY((int) f2);
            } else if (wheel.getTotalScrollY() >= f1) {
                wheel.setTotalScrollY((int) f1);
                remaining = -40F;
            }
        }
        if (remaining < 0.0F) {
            remaining += 20F;
        } else {
            remaining -= 20F;
        }
        wheel.getHandler().sendEmptyMessage(1000);
    }
}
