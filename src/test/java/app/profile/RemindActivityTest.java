/*
 * Tests RemindActivity: the switch, the time and the weekdays are read from UserPrefs, edited
 * through dialogs and written back. Restarting the activity shows the stored values, and the time
 * dialog reopens at the stored wheel positions. The helpers open a row's dialog, read the weekday
 * checkboxes as a string, and join the three shown values for comparison.
 */
package app.profile;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    /**
     * Checkbox ids run Sunday to Saturday; stored days use Calendar's numbering, so index 0 is day
     * 1 (Sunday) and index 2 is day 3 (Tuesday).
     */
    private static final int[] DAYS = {R.id.sunday_cb, R.id.monday_cb, R.id.tuesday_cb,
            R.id.wednesday_cb, R.id.thursday_cb, R.id.friday_cb, R.id.saturday_cb};
    private final UserPrefs prefs = UserPrefs.getInstance();
    private RemindActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void switchTimeAndDaysStoreAndShow() {
        start();
        // Defaults are reminder on, 08:30 and every day.
        assertEquals("true 08:30 Every day", shown());
        activity.findViewById(R.id.switch_compat).performClick();
        Dialog time = open(R.id.time_layout);
        ((WheelView) time.findViewById(R.id.hour_wheel)).setCurrentItem(7);
        ((WheelView) time.findViewById(R.id.min_wheel)).setCurrentItem(5);
        // Wheel indices map straight to values: hour index 7 and minute index 5 give 07:05.
        time.findViewById(R.id.save).performClick();
        Dialog week = open(R.id.week_layout);
        assertEquals("1111111", boxes(week));
        // Unchecks Monday and Wednesday through Saturday, leaving Sunday and Tuesday, stored as
        // [1, 3].
        for (int i : new int[]{1, 3, 4, 5, 6}) {
            week.findViewById(DAYS[i]).performClick();
        }
        week.findViewById(R.id.save).performClick();
        assertEquals("false 07:05 Sunday、Tuesday", shown());
        assertFalse(prefs.isRemindEnabled());
        assertEquals(7, prefs.getReportHour());
        assertEquals(5, prefs.getReportMinute());
        assertEquals("[1, 3]", Arrays.toString(prefs.getReportWeekDays()));
        week = open(R.id.week_layout);
        assertEquals("1010000", boxes(week));
        // Unchecking the two remaining days leaves none; saving does not replace the stored [1,
        // 3].
        week.findViewById(DAYS[0]).performClick();
        week.findViewById(DAYS[2]).performClick();
        week.findViewById(R.id.save).performClick();
        assertEquals("[1, 3]", Arrays.toString(prefs.getReportWeekDays()));
        // A new activity reads everything back from UserPrefs.
        start();
        assertEquals("false 07:05 Sunday、Tuesday", shown());
        Dialog again = open(R.id.time_layout);
        assertEquals(7, ((WheelView) again.findViewById(R.id.hour_wheel)).getCurrentItem());
        assertEquals(5, ((WheelView) again.findViewById(R.id.min_wheel)).getCurrentItem());
    }

    private void start() {
        activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
    }

    private Dialog open(int row) {
        activity.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds one digit per checkbox, Sunday first, 1 for checked, for example "1010000" for Sunday
     * and Tuesday.
     */
    private static String boxes(Dialog dialog) {
        StringBuilder s = new StringBuilder();
        for (int id : DAYS) {
            s.append(((CompoundButton) dialog.findViewById(id)).isChecked() ? 1 : 0);
        }
        return s.toString();
    }

    /**
     * Joins the switch state, the time text and the weekday text with spaces, such as "true 08:30
     * Every day".
     */
    private String shown() {
        return ((CompoundButton) activity.findViewById(R.id.switch_compat)).isChecked() + " "
                + ((TextView) activity.findViewById(R.id.remind_time)).getText() + " "
                + ((TextView) activity.findViewById(R.id.remind_week_day)).getText();
    }
}
