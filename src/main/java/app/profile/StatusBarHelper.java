package app.profile;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.youquzou.xxyqz.zlzq.zdq.R;

/**
 * Colours the status bar like the top of the screen and scales each activity's density so that
 * the screen is as many dp wide as the layouts were designed for.
 */
public class StatusBarHelper {

    private static int designWidthDp = 360;

    public static void init(int widthDp) {
        designWidthDp = widthDp;
    }

    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue topColor = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, topColor, true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(topColor.data);
        }
        DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
        // The application's metrics follow too, so DensityUtil and the layouts agree.
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        float density = (float) activityMetrics.widthPixels / designWidthDp;
        float fontScale = activityMetrics.scaledDensity / activityMetrics.density;
        for (DisplayMetrics metrics : new DisplayMetrics[]{activityMetrics, appMetrics}) {
            metrics.density = density;
            metrics.scaledDensity = density * fontScale;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }
}
