package app.profile;

import java.util.Calendar;
import java.util.Locale;

/**
 * Conversions between the stored metric values (cm, kg) and what the screens show. Distances are
 * in cm: step size in cm times steps.
 */
public class UnitConverter {

    private static final float CM_PER_FOOT = 30.48f;
    private static final float CM_PER_INCH = 2.54f;
    private static final float LBS_PER_KG = 2.20462f;
    private static final float CM_PER_KM = 100000f;
    /**
     * 10,000 steps at 70 kg burn about 350 kcal.
     */
    private static final float KCAL_PER_STEP_PER_KG = 0.0005f;

    public static float roundTo(float value, int digits) {
        float scale = (float) Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    public static float cmToFeet(float cm) {
        return cm / CM_PER_FOOT;
    }

    public static float feetToCm(float feet) {
        return feet * CM_PER_FOOT;
    }

    public static float kgToLbs(float kg) {
        return kg * LBS_PER_KG;
    }

    public static float lbsToKg(float lbs) {
        return lbs / LBS_PER_KG;
    }

    public static float inchesToFeet(int inches) {
        return inches / 12f;
    }

    /**
     * {feet, inches 0-11}, to the nearest inch.
     */
    public static int[] cmToFeetInches(float cm) {
        int inches = Math.round(cm / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    public static String formatFeetInches(float cm) {
        int[] feetInches = cmToFeetInches(cm);
        return feetInches[0] + " ft" + feetInches[1] + " in";
    }

    public static float caloriePerStep(float weightKg) {
        return weightKg * KCAL_PER_STEP_PER_KG;
    }

    public static float toDisplayDistance(float cm) {
        return roundTo(cm / CM_PER_KM, 2);
    }

    public static String formatDistance(float cm) {
        return String.format(Locale.US, "%.2f", cm / CM_PER_KM);
    }

    /**
     * "h:mm", e.g. 5,400,000 ms gives "1:30".
     */
    public static String formatDuration(int millis) {
        int minutes = millis / 60000;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The short "M/d" label under a week report bar.
     */
    public static String formatDate(Calendar calendar) {
        return (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
