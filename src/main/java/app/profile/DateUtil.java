package app.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.youquzou.xxyqz.zlzq.zdq.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day strings ("yyyy-MM-dd"), week boundaries that follow the chosen first day of the week, and
 * the system pages the settings drawer opens.
 */
public class DateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String getTodayString() {
        return formatDate(System.currentTimeMillis());
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date(millis));
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Moves c itself to 00:00 of the first day of the week holding it, and returns c.
     */
    public static Calendar startOfWeek(Calendar c) {
        int daysBack = (c.get(Calendar.DAY_OF_WEEK) - UserPrefs.getInstance().getFirstDayOfWeek() + 7) % 7;
        c.add(Calendar.DATE, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * True while the week starting at weekStart began after the app was first opened, so an
     * earlier week still holds days of use.
     */
    public static boolean isWithinWeek(Calendar weekStart) {
        return weekStart.getTimeInMillis() > UserPrefs.getInstance().getFirstOpenTime();
    }

    /**
     * True while a week of use lies before the week holding day, i.e. that week began after the
     * first open. day itself is not moved.
     */
    public static boolean isInPastWeek(Calendar day) {
        return isWithinWeek(startOfWeek((Calendar) day.clone()));
    }

    public static boolean hasActivityPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's page in the system settings, where the activity permission is granted.
     */
    public static void openResolveSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendFeedback() {
        Context context = StepApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepApplication.getAppContext().startActivity(intent);
    }
}
