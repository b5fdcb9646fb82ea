package app.profile;

/**
 * dp to px with the density StatusBarHelper gives the screens.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        float density = StepApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
