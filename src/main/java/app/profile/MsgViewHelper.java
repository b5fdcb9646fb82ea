/*
 * Sizes and labels a MsgView badge in pixels derived from the screen density. No count gives a
 * bare dot, one digit a circle, two digits a padded pill, and larger counts a capped 99+ label.
 */
package app.profile;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.widget.MsgView;

public class MsgViewHelper {
    public static void setBadgeCount(MsgView msgView, int count) {
        if (msgView == null) {
            return;
        }
        // The badge must sit in a RelativeLayout, or this cast throws.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        final DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        if (count <= 0) {//无数字，仅显示小圆点
            msgView.setStrokeWidth(0);//小圆点不显示边框
            msgView.setText("");
            // This is a 5 dp dot: at density 2.0 it is 10 by 10 pixels, truncated by the int cast.
            layoutParams.width = (int) (5 * dm.density);
            layoutParams.height = (int) (5 * dm.density);
            msgView.setLayoutParams(layoutParams);
        } else {

            // Every numbered badge is 18 dp tall. Only one-digit counts also get an 18 dp width,
            // which makes a circle.
            layoutParams.height = (int) (18 * dm.density);
            if (count > 0 && count < 10) {//圆形
                layoutParams.width = (int) (18 * dm.density);
                msgView.setText(count + "");
            } else if (count > 9 && count < 100) {
                // Two digits, e.g. 42, let the width follow the text, with 6 dp padding on each
                // side.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText(count + "");
            } else {//数字超过两位,显示99+
                // Counts of 100 or more, e.g. 250, show the fixed 99+ text.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                msgView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                msgView.setText("99+");
            }
            msgView.setLayoutParams(layoutParams);

        }

    }


    /**
     * Sets both sides to size, taken as raw pixels with no density scaling.
     */
    public static void setBadgeSize(MsgView msgView, int size) {
        if (msgView == null) {
            return;
        }
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        msgView.setLayoutParams(layoutParams);
    }
}
