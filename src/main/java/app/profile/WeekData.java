/*
 * Holds the daily statistics of one week, expected as seven StepData in day order, and answers
 * questions about them: which day leads in steps, calories, duration or distance, the date range
 * label, whether the first day passes DateUtil.isInPastWeek, and where the week before begins. It
 * can also swap in fresh data for today's entry. The week report screen reads these values to
 * scale its bars and to page back through older weeks.
 */
package app.profile;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.Calendar;
import java.util.List;

public class WeekData {
    /**
     * Metric codes that choose which StepData field the week report shows.
     */
    public static final int METRIC_STEPS = 0;
    public static final int METRIC_CALORIES = 1;
    public static final int METRIC_DURATION = 2;
    public static final int METRIC_DISTANCE = 3;
    private List<StepData> days;

    public WeekData(@Size(7) List<StepData> days) {
        this.days = days;
    }

    public StepData dayWithMostSteps() {
        // On ties the earliest day wins, since only a strictly larger value replaces the current
        // leader; the same rule holds in the three methods below.
        StepData most = days.get(0);
        for (int i = 1, size = days.size(); i < size; i++) {
            StepData next = days.get(i);
            if (most.stepCount < next.stepCount) {
                most = next;
            }
        }
        return most;
    }

    public StepData dayWithMostCalories() {
        StepData most = days.get(0);
        for (int i = 1, size = days.size(); i < size; i++) {
            StepData next = days.get(i);
            if (most.calorie < next.calorie) {
                most = next;
            }
        }
        return most;
    }

    public StepData dayWithLongestTime() {
        StepData most = days.get(0);
        for (int i = 1, size = days.size(); i < size; i++) {
            StepData next = days.get(i);
            if (most.duration < next.duration) {
                most = next;
            }
        }
        return most;
    }

    public StepData dayWithMostDistance() {
        StepData most = days.get(0);
        for (int i = 1, size = days.size(); i < size; i++) {
            StepData next = days.get(i);
            if (most.distance < next.distance) {
                most = next;
            }
        }
        return most;
    }

    public String getRangeLabel() {
        StepData firstDay = days.get(0);
        // Index 6 takes the seventh day. Months in StepData are zero-based, hence the +1: month 0,
        // day 5 formats with 01 and 05.
        StepData lastDay = days.get(6);

        String first = StepApplication.getAppContext()
                .getString(R.string.month_day, twoDigits(firstDay.month + 1), twoDigits(firstDay.day));
        String last = StepApplication.getAppContext()
                .getString(R.string.month_day, twoDigits(lastDay.month + 1), twoDigits(lastDay.day));
        return first + "~" + last;
    }

    private StepData findToday() {
        // Only the day of month is compared, not year or month; null is returned when no entry has
        // today's day number.
        int date = Calendar.getInstance().get(Calendar.DATE);
        for (StepData day : days) {
            if (date == day.day) {
                return day;
            }
        }
        return null;
    }

    public boolean replaceToday(@NonNull StepData newData) {
        StepData data = findToday();
        if (data != null) {
            // The new data goes in at the same index, so the week keeps its day order.
            int index = days.indexOf(data);
            days.remove(index);
            days.add(index, newData);
            return true;
        }
        return false;
    }

    private String twoDigits(int data) {
        // Pads single digits: 3 becomes 03, and 12 stays 12.
        return data < 10 ? "0" + data : String.valueOf(data);
    }

    public List<StepData> getDays() {
        return days;
    }

    public boolean isPastWeek() {
        StepData firstDay = days.get(0);
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the moment of the call.
        calendar.set(firstDay.year, firstDay.month, firstDay.day);
        return DateUtil.isInPastWeek(calendar);
    }

    public Calendar getPreviousWeekStart() {
        StepData firstDay = days.get(0);
        Calendar calendar = Calendar.getInstance();
        // The time of day set above carries over into the returned start of the previous week.
        calendar.set(firstDay.year, firstDay.month, firstDay.day);
        // one week in milliseconds
        long previousTime = calendar.getTimeInMillis() - 604800000L;
        calendar.setTimeInMillis(previousTime);
        return calendar;
    }

    public @interface MetricType{}
}
