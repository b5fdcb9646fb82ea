/*
 * Turns a fling gesture into a WheelView scroll: onFling passes only the vertical velocity to
 * scrollBy, ignores horizontal motion and always reports the event consumed.
 */
package app.profile;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.bravivan.steptracker.guide.first.wheel.WheelView;

public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final WheelView wheel;

    public FlingGestureListener(WheelView view) {
        wheel = view;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheel.scrollBy(velocityY);
        return true;
    }
}
