/*
 * Checks StepDatabase's sums by writing minute rows through saveSummary and reading them back at
 * each level. Each test starts from TestSupport.reset(), so the table is empty and UserPrefs holds
 * its defaults, which the distance and calorie figures depend on. Months are zero-based Calendar
 * months, so 11 is December and 0 is January.
 */
package app.profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StepDatabaseTest {

    private StepDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = StepDatabase.getInstance();
    }

    @Test
    public void sumsByMinuteHourDayMonthYear() {
        save(2024, 1, 29, 10, 5, 100);
        // A second save for the same minute replaces the first, so the minute sum is 150, not 250.
        save(2024, 1, 29, 10, 5, 150);
        save(2024, 1, 29, 10, 6, 200);
        save(2024, 1, 29, 11, 5, 400);
        save(2024, 1, 28, 10, 5, 800);
        save(2024, 2, 1, 10, 5, 1600);
        save(2023, 1, 29, 10, 5, 3200);
        assertEquals(150, db.getMinuteSummary(2024, 1, 29, 10, 5).stepCount);
        // Hour 10 of 29 January is 150 + 200 = 350; the 11:05 row is left out.
        assertEquals(350, db.getHourSummary(2024, 1, 29, 10).stepCount);
        // Month 1 holds day 29 (750) and day 28 (800), giving 1550. The month 2 row and the 2023
        // row are left out.
        assertEquals(1550, db.getMonthSummary(2024, 1).stepCount);
        // Year 2024 is 750 + 800 + 1600 = 3150.
        assertEquals(3150, db.getYearSummary(2024).stepCount);
        StepData day = db.getDaySummary(2024, 1, 29);
        assertEquals(750, day.stepCount);
        // Duration is steps * 1000 as written by save(), so 750 steps sum to 750000. With default
        // prefs the 750 steps also give 0.035 kcal and 70 distance units per step.
        assertEquals(750000, day.duration);
        assertEquals(26.25f, day.calorie, 0.001f);
        assertEquals(52500f, day.distance, 0.1f);
        assertEquals(29, day.day);
    }

    @Test
    public void savedDistanceAndEmptySums() {
        save(2024, 1, 29, 10, 5, 100);
        UserPrefs.getInstance().setHeight(150);
        // Distance is kept as it was saved: the row written before the height change still reads
        // 100 * 70 = 7000.
        assertEquals(7000f, db.getMinuteSummary(2024, 1, 29, 10, 5).distance, 0.1f);
        // A day with no rows still returns a StepData, with zero sums and its date filled in.
        StepData none = db.getDaySummary(2020, 0, 1);
        assertEquals(0, none.stepCount);
        assertEquals(0f, none.distance, 0f);
        assertEquals(2020, none.year);
    }

    @Test
    public void dailyAndHourlyListsCrossMonthAndYearEnds() {
        save(2025, 11, 29, 8, 0, 10);
        save(2025, 11, 31, 23, 59, 20);
        save(2026, 0, 1, 0, 0, 30);
        save(2026, 0, 4, 12, 0, 40);
        save(2026, 0, 5, 12, 0, 50);
        // Seven days from 29 December 2025 run through 4 January 2026. The 5 January row (50)
        // falls outside, and the empty days read 0.
        List<StepData> days = db.getDailySummaries(2025, 11, 29);
        assertEquals(7, days.size());
        int[] expected = {10, 0, 20, 30, 0, 0, 40};
        for (int i = 0; i < 7; i++) {
            assertEquals(expected[i], days.get(i).stepCount);
        }
        assertEquals(4, days.get(6).day);
        assertEquals(0, days.get(6).month);
        assertEquals(2026, days.get(6).year);
        // There are 24 hourly entries, indexed by hour, so the 23:59 row lands at index 23.
        List<StepData> hours = db.getHourlySummaries(2025, 11, 31);
        assertEquals(24, hours.size());
        assertEquals(20, hours.get(23).stepCount);
        assertEquals(31, hours.get(23).day);
        assertEquals(0, hours.get(0).stepCount);
    }

    @Test
    public void weekStatsFollowFirstDayAndFirstOpen() {
        UserPrefs prefs = UserPrefs.getInstance();
        prefs.setFirstOpenTime(0);
        // 31 December 2025 is a Wednesday. With first open at 0 the list holds three weeks, oldest
        // first, ending with the week that contains that day; each week starts on the default
        // Sunday.
        List<WeekData> weeks = db.getWeekStats(wednesday());
        assertEquals(3, weeks.size());
        assertEquals("12/14~12/20", weeks.get(0).getRangeLabel());
        assertEquals("12/28~01/03", weeks.get(2).getRangeLabel());
        prefs.setFirstDayOfWeek(Calendar.MONDAY);
        // A Monday start moves the current week to 29 Dec–4 Jan, and a Saturday start moves it to
        // 27 Dec–2 Jan.
        assertEquals("12/29~01/04", db.getWeekStats(wednesday()).get(2).getRangeLabel());
        prefs.setFirstDayOfWeek(Calendar.SATURDAY);
        assertEquals("12/27~01/02", db.getWeekStats(wednesday()).get(2).getRangeLabel());
        prefs.setFirstDayOfWeek(Calendar.SUNDAY);
        Calendar open = wednesday();
        // A first open on 25 December drops the 14–20 December week, leaving two weeks. A first
        // open on the day itself leaves only the current week.
        open.add(Calendar.DATE, -6);
        prefs.setFirstOpenTime(open.getTimeInMillis());
        weeks = db.getWeekStats(wednesday());
        assertEquals(2, weeks.size());
        assertEquals("12/21~12/27", weeks.get(0).getRangeLabel());
        prefs.setFirstOpenTime(wednesday().getTimeInMillis());
        assertEquals(1, db.getWeekStats(wednesday()).size());
    }

    private static Calendar wednesday() {
        Calendar c = Calendar.getInstance();
        c.set(2025, 11, 31, 12, 0, 0);
        return c;
    }

    private void save(int year, int month, int day, int hour, int minute, int steps) {
        db.saveSummary(new StepData.Builder().setYear(year).setMonth(month).setDay(day).setHour(hour)
                .setMinute(minute).setStepCount(steps).setDuration(steps * 1000).build());
    }
}
