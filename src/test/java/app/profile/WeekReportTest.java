/*
 * Robolectric tests of the weekly step report shown by MainActivity's main fragment. Each test
 * seeds daily summaries into StepDatabase relative to a clock pinned at local noon, then launches
 * the activity, and sometimes clicks, changes prefs or pushes new step data. It then reads the
 * week row at the first visible position of the RecyclerView. The static helpers compute which of
 * the seven day columns holds today, and the expected date-range title, from a chosen first day of
 * the week.
 */
package app.profile;

import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeekReportTest {

    /**
     * View ids for the seven day columns of a week row, indexed by the day's offset from the first
     * day of the week, as returned by today(); BARS is parallel and holds the bar views whose
     * heights are read.
     */
    private static final int[] VALUES = {R.id.value1, R.id.value2, R.id.value3, R.id.value4,
            R.id.value5, R.id.value6, R.id.value7};
    private static final int[] BARS = {R.id.view1, R.id.view2, R.id.view3, R.id.view4,
            R.id.view5, R.id.view6, R.id.view7};
    /**
     * Set only by launch(), so every helper that reads activity or list needs launch() to have run
     * first.
     */
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // local noon today, so the test never crosses midnight
        TestSupport.clock(12, 0);
        UserPrefs.getInstance().setFirstOpen(false);
        // Tests that need a real first-open date overwrite this zero before launching, as the
        // arrow test does.
        UserPrefs.getInstance().setFirstOpenTime(0);
    }

    @After
    public void tearDown() {
        // With null, the next TimeZone.getDefault() falls back to the JVM's own zone, so a zone
        // set during a test does not carry into the next one.
        TimeZone.setDefault(null);
    }

    @Test
    public void weekReport() {
        // Today holds 3000 steps and the same weekday a week back holds 6000, which gives three
        // week rows with the current week, position 2, in view.
        save(0, 3000);
        save(-7, 6000);
        launch();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, pos());
        assertEquals(title(Calendar.SUNDAY), text(R.id.title_tv));
        int today = today(Calendar.SUNDAY);
        assertEquals("3000", text(VALUES[today]));
        // Today is this week's only entry, so its bar gets the full 250 dp; the % 7 wraps to
        // column 0 when today is the week's last column.
        assertEquals(DensityUtil.dpToPx(250), bar(today));
        assertEquals(0, bar((today + 1) % 7));
        click(R.id.cal_tv);
        // save() stored a duration of 3000 * 600 = 1,800,000, which the row shows as 0:30; the
        // kcal and km texts are what the row shows for 3000 steps.
        assertEquals("105kcal", text(VALUES[today]));
        click(R.id.time_tv);
        assertEquals("0:30", text(VALUES[today]));
        click(R.id.distance_tv);
        assertEquals("2.10km", text(VALUES[today]));
        click(R.id.step_tv);
        assertEquals("3000", text(VALUES[today]));
    }

    @Test
    public void arrowsMoveAndScrollingBackStopsAtFirstWeekOfUse() throws Exception {
        // first open on the Wednesday four weeks back
        Calendar firstOpen = Calendar.getInstance();
        // Worked example: on a Friday (6) this adds 4 - 6 - 28 = -30 days, which lands on the
        // Wednesday four weeks before this week's Wednesday.
        firstOpen.add(Calendar.DATE, Calendar.WEDNESDAY - firstOpen.get(Calendar.DAY_OF_WEEK) - 28);
        UserPrefs.getInstance().setFirstOpenTime(firstOpen.getTimeInMillis());
        save(-7, 6000);
        launch();
        // The current week is the newest, so there is nothing to the right.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_arrow).getVisibility());
        // the load of older weeks waits behind this task, then ends before the main thread runs
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        click(R.id.left_arrow);
        hold.countDown();
        Thread.sleep(500);
        // Still 3 rows, because the finished load's result has not yet been handled on the main
        // looper.
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.idle();
        // Five weeks span from the first-open week, four weeks back, up to the current one, and
        // the view now sits one week back, where the 6000 steps from save(-7) fall on today's
        // weekday column.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(3, pos());
        assertEquals("6000", text(VALUES[today(Calendar.SUNDAY)]));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_arrow).getVisibility());
        click(R.id.right_arrow);
        assertEquals(4, pos());
        assertEquals(title(Calendar.SUNDAY), text(R.id.title_tv));
        // Four clicks move from position 4 down to 0, the week of first use; the count stays 5, so
        // no earlier week gets loaded.
        for (int i = 0; i < 4; i++) {
            // the arrow drops clicks less than 500 ms apart
            Thread.sleep(500);
            click(R.id.left_arrow);
        }
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(0, pos());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left_arrow).getVisibility());
    }

    @Test
    public void newTotalReplacesTodaysBar() {
        save(0, 3000);
        save(-7, 6000);
        launch();
        Calendar c = Calendar.getInstance();
        // The new total of 4000 for today replaces the stored 3000 rather than adding to it.
        StepManager.getInstance().notifyStepData(new StepData.Builder().setYear(c.get(Calendar.YEAR))
                .setMonth(c.get(Calendar.MONTH)).setDay(c.get(Calendar.DATE)).setStepCount(4000).build());
        TestSupport.idle();
        assertEquals("4000", text(VALUES[today(Calendar.SUNDAY)]));
    }

    @Test
    public void newFirstDayOfWeekRebuildsWeeks() {
        save(0, 3000);
        launch();
        click(R.id.time_tv);
        // Changing the first day of the week rebuilds the rows with Monday-based columns and a new
        // title, and resets the selected metric from time back to steps.
        UserPrefs.getInstance().setFirstDayOfWeek(Calendar.MONDAY);
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, pos());
        assertEquals(title(Calendar.MONDAY), text(R.id.title_tv));
        assertEquals("3000", text(VALUES[today(Calendar.MONDAY)]));
        assertTrue(activity.findViewById(R.id.step_tv).isSelected());
        assertFalse(activity.findViewById(R.id.time_tv).isSelected());
        click(R.id.time_tv);
        assertEquals("0:30", text(VALUES[today(Calendar.MONDAY)]));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).selectPage(false);
        TestSupport.idle();
        list = activity.findViewById(R.id.list_view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
        // A second idle runs work that the first pass itself posted.
        TestSupport.idle();
    }

    private int pos() {
        // Every row read by text() and bar() is the one at this position.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private String text(int id) {
        View item = list.getLayoutManager().findViewByPosition(pos());
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private int bar(int day) {
        // The height is in pixels, which is why the test compares it with DensityUtil.dpToPx(250);
        // a day without steps has height 0.
        return list.getLayoutManager().findViewByPosition(pos()).findViewById(BARS[day]).getHeight();
    }

    private static int today(int firstDay) {
        // Worked example: on a Tuesday (3), a Sunday (1) start gives column 2; on a Sunday, a
        // Monday (2) start gives (1 - 2 + 7) % 7 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
    }

    private static String title(int firstDay) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -today(firstDay));
        // Calendar.MONTH is zero-based, hence the + 1; Locale.US keeps the digits ASCII whatever
        // the default locale.
        String first = String.format(Locale.US, "%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        // Adding six days to the week's first day gives its last day, so the title reads
        // first~last as MM/dd~MM/dd.
        c.add(Calendar.DATE, 6);
        return first + String.format(Locale.US, "~%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    private static void save(int days, int steps) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // The month is passed zero-based, the same way newTotalReplacesTodaysBar builds its
        // StepData.
        StepDatabase.getInstance().saveSummary(new StepData.Builder().setYear(c.get(Calendar.YEAR))
                .setMonth(c.get(Calendar.MONTH)).setDay(c.get(Calendar.DATE)).setStepCount(steps)
                .setDuration(steps * 600).build());
    }
}
