/*
 * Wraps a click listener and forwards a click only when more than 500 ms have passed since the
 * last forwarded click; clicks that are dropped don't restart the wait.
 */
package app.profile;

import android.view.View;

public class ClickThrottle implements View.OnClickListener {
    private View.OnClickListener delegate;
    private int throttleMillis = 500;
    private long lastClickTime = 0;

    public ClickThrottle(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > throttleMillis) {
            lastClickTime = now;
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
    }
}
