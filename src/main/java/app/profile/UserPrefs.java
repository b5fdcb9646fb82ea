/*
 * Keeps the app's user settings in one private SharedPreferences file behind a single eagerly
 * built instance, with a getter and setter per key and a default for any key never written. Some
 * getters derive their result: height defaults by sex, step size falls back to 0.4 × height, and
 * the report weekdays are stored as a "#"-joined string that is parsed when read.
 * shouldShowReportNotification and maybeShowRateDialog combine several stored values with the
 * current time to decide whether to show something. Every setter writes with apply(), so the new
 * value can be read at once while the disk write happens in the background.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.Calendar;

public class UserPrefs {


    /**
     * Stored under unit_type; the profile screen uses 0 and 1 directly as unit wheel indices, so
     * these values have to stay 0 and 1.
     */
    public static final int UNIT_METRIC = 0;
    public static final int UNIT_IMPERIAL = 1;

    /**
     * getSensitivity returns SENSITIVITY_MEDIUM when nothing has been stored.
     */
    public static final int SENSITIVITY_LOW = 0;
    public static final int SENSITIVITY_MEDIUM = 1;
    public static final int SENSITIVITY_HIGH = 2;

    private static final String PREFS_NAME = "step_sp";
    private static final String KEY_FIRST_OPEN = "is_first_open";

    private static final String KEY_USER_SEX = "user_sex";
    /**
     * The profile screen's listener compares against the literal strings "user_height" and
     * "unit_type", so these key values must not change.
     */
    private static final String KEY_USER_HEIGHT = "user_height";
    private static final String KEY_USER_WEIGHT = "user_weight";

    private static final String KEY_STEP_SIZE = "step_size";
    public static final String KEY_UNIT_TYPE = "unit_type";

    private static final String KEY_LAST_REPORT_TIME = "last_report_notification_show_time";
    private static final String KEY_REPORT_WEEK = "report_notification_week";
    private static final String KEY_REPORT_HOUR = "report_notification_hour";
    private static final String KEY_REPORT_MINUTE = "report_notification_minute";
    public static final String KEY_FIRST_DAY_OF_WEEK = "first_day_of_week";
    public static final String KEY_TARGET_STEP = "target_step";
    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
    private static final String KEY_SENSITIVITY = "sensitivity";

    /**
     * Built when the class loads, and the constructor calls StepApplication.getAppContext(), so
     * the application context must exist before UserPrefs is first used.
     */
    private static final UserPrefs INSTANCE = new UserPrefs();

    private SharedPreferences prefs;

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private UserPrefs() {
        prefs = StepApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences keeps only weak references to its listeners, so the caller must hold the
     * listener in a field for as long as it should fire.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean isFirstOpen() {
        // Reads true until setFirstOpen(false) has been called.
        return prefs.getBoolean(KEY_FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        prefs.edit()
                .putBoolean(KEY_FIRST_OPEN, firstOpen)
                .apply();
    }

    public boolean isMale() {
        return prefs.getBoolean(KEY_USER_SEX, true);
    }

    public void setMale(boolean male) {
        prefs.edit()
                .putBoolean(KEY_USER_SEX, male)
                .apply();
    }

    public float getHeight() {
        // Without a stored height, a male user gets 175 cm and anyone else 165 cm; stored or
        // default, the result goes through roundTo to one decimal.
        float defaultHeight = isMale() ? 175f : 165f;
        return UnitConverter.roundTo(prefs.getFloat(KEY_USER_HEIGHT, defaultHeight), 1);
    }

    public void setHeight(float height) {
        prefs.edit()
                .putFloat(KEY_USER_HEIGHT, height)
                .apply();
    }

    public float getWeight() {
        float defaultWeight = isMale() ? 70f : 50f;
        // Defaults are 70 kg for a male user and 50 kg otherwise; unlike height, the weight is
        // returned unrounded.
        return prefs.getFloat(KEY_USER_WEIGHT, defaultWeight);
    }

    public void setWeight(float weight) {
        prefs.edit()
                .putFloat(KEY_USER_WEIGHT, weight)
                .apply();
    }

    public float getStepSize() {
        // -1 marks a step size never written; in that case, or while auto calculation is on, the
        // result is 40% of height, so 175 cm gives 70.0 cm. Auto calculation defaults to true, so
        // a stored value is used only after it has been turned off.
        float stepSize = prefs.getFloat(KEY_STEP_SIZE, -1f);
        if (stepSize == -1f || isAutoCalcStepSize()) {
            stepSize = getHeight() * 0.4f;
            return stepSize;
        }
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        prefs.edit()
                .putFloat(KEY_STEP_SIZE, stepSize)
                .apply();
    }

    public boolean isAutoCalcStepSize() {
        // This key is a string literal, not one of the constants above.
        return prefs.getBoolean("auto_calc_step_size", true);
    }

    public void setAutoCalcStepSize(boolean isAuto) {
        prefs.edit().putBoolean("auto_calc_step_size", isAuto).apply();
    }

    @UnitType
    public int getUnitType() {
        // Metric is assumed until a unit type is written.
        return prefs.getInt(KEY_UNIT_TYPE, UNIT_METRIC);
    }

    public void setUnitType(@UnitType int unitType) {
        prefs.edit()
                .putInt(KEY_UNIT_TYPE, unitType)
                .apply();
    }

    public String getLastReportTime() {
        // Empty means no report has been shown, so any date string differs from it.
        return prefs.getString(KEY_LAST_REPORT_TIME, "");
    }

    public void saveLastReportTime() {
        // Stores today's date string, which shouldShowReportNotification compares as a string to
        // allow one report per day.
        prefs.edit().putString(KEY_LAST_REPORT_TIME, DateUtil.getTodayString()).apply();
    }

    private String getReportWeekRaw() {
        // Falls back to every day of the week when nothing is stored.
        return prefs.getString(KEY_REPORT_WEEK, getDefaultReportWeek());
    }

    /**
     * @return int[] {1,2}
     */
    public int[] getReportWeekDays() {
        // The default "1#2#3#4#5#6#7#" gives {1,...,7}; after setReportWeekDays({2, 4}) the stored
        // "2#4" gives {2, 4}, and an empty stored string gives an empty array.
        String days = prefs.getString(KEY_REPORT_WEEK, getDefaultReportWeek());
        if (days == null || days.isEmpty()) {
            return new int[0];
        }
        // String.split drops trailing empty strings, so the default's final "#" adds no element; a
        // non-numeric piece would make parseInt throw NumberFormatException.
        String[] strs = days.split("#");
        int[] result = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            result[i] = Integer.parseInt(strs[i]);
        }
        return result;
    }

    public String getReportWeekText() {
        String weeks = getReportWeekRaw();
        if (weeks.isEmpty()) {
            return "";
        }
        String[] strs = weeks.split("#");
        // Exactly seven pieces are shown as the single "every day" string.
        if (strs.length == 7) {
            return StepApplication.getAppContext().getString(R.string.every_day);
        }
        StringBuilder builder = new StringBuilder();
        String[] dayOfWeeks = StepApplication.getAppContext()
                .getResources().getStringArray(R.array.day_of_week);
        for (String day : strs) {
            // Each piece is a day number starting at 1 and indexes the day_of_week array after
            // subtracting 1; "2#4" gives the second and fourth names joined by "、".
            builder.append(dayOfWeeks[Integer.parseInt(day) - 1]).append("、");
        }
        // Removes the one separator character left after the last name; the check covers input
        // such as "#", which splits into no pieces.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public String getReportTimeText() {
        int hour = getReportHour();
        int minute = getReportMinute();
        // Pads to two digits, so the defaults 8 and 30 give "08:30".
        String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        return hourStr + ":" + minuteStr;
    }

    public void setFirstDayOfWeek(@FirstDayOfWeek int day) {
        prefs.edit().putInt(KEY_FIRST_DAY_OF_WEEK, day).apply();
    }

    @FirstDayOfWeek
    public int getFirstDayOfWeek() {
        // Defaults to Calendar.SUNDAY, which is 1.
        return prefs.getInt(KEY_FIRST_DAY_OF_WEEK, Calendar.SUNDAY);
    }

    public String getFirstDayName() {
        String[] days = StepApplication.getAppContext()
                .getResources().getStringArray(R.array.day_of_week);
        // The day number 1 to 7 is turned into an array index 0 to 6; a value outside that range
        // throws ArrayIndexOutOfBoundsException.
        return days[getFirstDayOfWeek()-1];
    }

    private String getDefaultReportWeek() {
        return "1#2#3#4#5#6#7#";
    }

    public void setReportWeekDays(int[] days) {
        StringBuilder builder = new StringBuilder();
        // Null or empty input stores "", which getReportWeekDays reads as no days and which no
        // weekday matches in shouldShowReportNotification.
        if(days != null) {
            for (int day : days) {
                builder.append(day).append("#");
            }
        }
        // Drops the trailing "#", so {2, 4} is stored as "2#4".
        if(builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        prefs.edit().putString(KEY_REPORT_WEEK, builder.toString()).apply();
    }

    public int getReportHour() {
        return prefs.getInt(KEY_REPORT_HOUR, 8);
    }

    public void setReportHour(int hour) {
        prefs.edit().putInt(KEY_REPORT_HOUR, hour).apply();
    }

    public int getReportMinute() {
        return prefs.getInt(KEY_REPORT_MINUTE, 30);
    }

    public void setReportMinute(int minute) {
        prefs.edit().putInt(KEY_REPORT_MINUTE, minute).apply();
    }

    /**
     * return whether the report notification should show
     */
    public boolean shouldShowReportNotification() {
        // The checks run in order: reminder switch, not on the first-open day, not twice on one
        // day, only on a chosen weekday, and only at or after the report time; the caller has to
        // call saveLastReportTime after showing for the once-a-day rule to hold.
        if (!isRemindEnabled()) {
            return false;
        }
        String today = DateUtil.getTodayString();
        // getFirstOpenTime defaults to the current time, so while no first-open time is stored,
        // today equals the first-open day and this returns false.
        String firstOpenDay = DateUtil.formatDate(getInstance().getFirstOpenTime());
        if (today.equals(firstOpenDay)) {
            return false;
        }
        if (today.equalsIgnoreCase(getLastReportTime())) {
            return false;
        }
        int todayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; a substring match on the raw string works
        // because every stored day is a single digit.
        if (!getReportWeekRaw().contains(String.valueOf(todayOfWeek))) {
            return false;
        }
        int nowHourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // With the default 08:30, 8:29 returns false, while 8:30 and 9:00 pass.
        if (nowHourOfDay < getReportHour()) {
            return false;
        }
        if (nowHourOfDay == getReportHour()) {
            int nowMinute = Calendar.getInstance().get(Calendar.MINUTE);
            if (nowMinute < getReportMinute()) {
                return false;
            }
        }
        return true;
    }

    public int getTargetStep() {
        // The daily step target defaults to 5000.
        return prefs.getInt(KEY_TARGET_STEP, 5000);
    }

    public void setTargetStep(int targetStep) {
        prefs.edit().putInt(KEY_TARGET_STEP, targetStep).apply();
    }

    public void setFirstOpenTime(long time) {
        prefs.edit().putLong(KEY_FIRST_OPEN_TIME, time).apply();
    }

    public long getFirstOpenTime() {
        // Defaults to the current time when no first-open time has been stored.
        return prefs.getLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis());
    }

    public void setSensitivity(@Sensitivity int sensitivity) {
        prefs.edit().putInt(KEY_SENSITIVITY, sensitivity).apply();
    }

    @Sensitivity
    public int getSensitivity() {
        return prefs.getInt(KEY_SENSITIVITY, SENSITIVITY_MEDIUM);
    }

    public void setPushed(boolean pushed) {
        prefs.edit().putBoolean("pushed", pushed).apply();
    }

    public boolean isPushed() {
        return prefs.getBoolean("pushed", false);
    }

    public void setShowRateTime(long time) {
        prefs.edit().putLong("show_rate_time", time).apply();
    }

    public long getShowRateTime() {
        return prefs.getLong("show_rate_time", 0L);
    }

    public void setShowRateCount(int count) {
        prefs.edit().putInt("show_rate_count", count).apply();
    }

    public int getShowRateCount() {
        return prefs.getInt("show_rate_count", 0);
    }

    public boolean isRateClicked() {
        return prefs.getBoolean("click_rate", false);
    }

    public void setRateClicked(boolean clicked) {
        prefs.edit().putBoolean("click_rate", clicked).apply();
    }

    public void maybeShowRateDialog(Context context) {
        int count = getShowRateCount();
        // The dialog appears at most five times, at least a day apart, not within a day of first
        // open, and never after the rate button was clicked.
        if (count >= 5) {
            return;
        }
        long show_rate_time = getShowRateTime();
        // 24 * 3600 * 1000 is 86,400,000 ms and fits in an int; a show time never written reads as
        // 0, so this check passes the first time.
        if (System.currentTimeMillis() - show_rate_time <= 24 * 3600 * 1000) {
            return;
        }
        long first_open_time = getFirstOpenTime();
        if (System.currentTimeMillis() - first_open_time <= 24 * 3600 * 1000) {
            return;
        }
        if (isRateClicked()) {
            return;
        }
        // The time and count are saved before the dialog is shown, so each attempt counts toward
        // the limit of five.
        setShowRateTime(System.currentTimeMillis());
        setShowRateCount(++count);
        new RateDialog(context).show();
    }

    public boolean isDebugStepData() {
        return prefs.getBoolean("debug_step_data", false);
    }

    public void setDebugStepData(boolean debug) {
        prefs.edit().putBoolean("debug_step_data", debug).apply();
    }

    public void setRemindSwitch(boolean enable) {
        prefs.edit().putBoolean("remind_switch", enable).apply();
    }

    public boolean isRemindEnabled() {
        return prefs.getBoolean("remind_switch", true);
    }

    public void setConfirmConceal(boolean conceal) {
        prefs.edit().putBoolean("confirm_conceal", conceal).apply();
    }

    public boolean isConfirmConceal() {
        return prefs.getBoolean("confirm_conceal", false);
    }

    public @interface Sensitivity {
    }

    public @interface FirstDayOfWeek {
    }

    public @interface UnitType {
    }
}
