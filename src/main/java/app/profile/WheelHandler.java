/*
 * Carries scroll-task events onto the thread the handler belongs to: redraw requests invalidate
 * the wheel, a finished fling starts a settling smooth scroll, and a finished scroll reports the
 * selected item. Other message codes are ignored.
 */
package app.profile;

import android.os.Handler;
import android.os.Message;

import com.bravivan.steptracker.guide.first.wheel.WheelView;

public final class WheelHandler extends Handler {

    private final WheelView wheel;
    /**
     * Sent by FlingScrollTask and ScrollTask.
     */
    public static final int MSG_INVALIDATE = 1000;
    /**
     * Posted by FlingScrollTask once a fling has slowed to within 20; MSG_SCROLL_STOP comes from
     * ScrollTask.
     */
    public static final int MSG_FLING = 2000;
    public static final int MSG_SCROLL_STOP = 3000;

    public WheelHandler(WheelView view) {
        wheel = view;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case MSG_INVALIDATE:
                wheel.invalidate();
                break;
            case MSG_FLING:
                wheel.smoothScroll(WheelView.Action.FLING);
                break;
            case MSG_SCROLL_STOP:
                wheel.onItemSelected();
                break;
        }
    }
}
