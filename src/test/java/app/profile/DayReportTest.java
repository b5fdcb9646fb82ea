/*
 * Robolectric tests of the day report page. Each test stores today's hourly summaries, opens
 * MainActivity on the report's detail page and feeds live totals through StepManager. It then
 * checks the maximum label and the bar heights read back from HourDataView's drawing; the eight
 * bars are three-hour buckets scaled to the largest one.
 */
package app.profile;

import android.graphics.Canvas;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.bravivan.steptracker.view.HourDataView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DayReportTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Without this, MainActivity would open the first-run setup instead of MainFragment.
        UserPrefs.getInstance().setFirstOpen(false);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    @Test
    public void dayReport() {
        launchAt(10);
        int h = 400;
        assertEquals("600", label());
        // Buckets 0-2, 3-5, 6-8 and 9-11 hold 300, 0, 600 and 150 steps, so 600 is the tallest bar
        // at h pixels.
        assertArrayEquals(new int[]{h / 2, 0, h, h / 4, 0, 0, 0, 0}, bars());
        // The stored hours sum to 1050, so a total of 2100 adds 1050 to the current bucket: 150 +
        // 1050 = 1200.
        live(2100);
        assertEquals("1200", label());
        assertArrayEquals(new int[]{h / 4, 0, h / 2, h, 0, 0, 0, 0}, bars());
    }

    @Test
    public void liveTotalsAddOnlyTheirRise() {
        launchAt(10);
        live(1050);
        // 1050 equals the stored sum and 900 is lower, so neither total adds any steps.
        live(900);
        assertEquals("600", label());
        // The rise is measured from 1050, not 900: 600 more gives 150 + 600 = 750.
        live(1650);
        assertEquals("750", label());
    }

    @Test
    public void newDayReloadsAndAllZeroShows5000() {
        launchAt(23);
        assertEquals("600", label());
        // One hour ahead, 23:30 becomes 00:30 of the next day.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + 3600000, "next"));
        live(1200);
        TestSupport.idle();
        assertEquals("5000", label());
        // The new day has no stored hours, so every bar is empty and the label shows 5000.
        assertArrayEquals(new int[8], bars());
    }

    private void launchAt(int hour) {
        TestSupport.clock(hour, 30);
        save(0, 100);
        save(2, 200);
        save(7, 600);
        save(hour, 150);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).selectPage(true);
        TestSupport.idle();
    }

    private void live(int total) {
        StepManager.getInstance().notifyStepData(new StepData.Builder().setStepCount(total).build());
        TestSupport.idle();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tv_max_num)).getText().toString();
    }

    private int[] bars() {
        HourDataView view = activity.findViewById(R.id.hour_view);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The chart is split into eight equal slots over its width plus 22dp. A bar's left edge
        // divided by the slot width and rounded gives its index, and its height is measured up
        // from the view's bottom.
        float slot = (view.getWidth() + DensityUtil.dpToPx(22)) / 8f;
        int[] bars = new int[8];
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent bar = drawn.getDrawnRect(i);
            bars[Math.round(bar.left / slot)] = Math.round(view.getHeight() - bar.top);
        }
        return bars;
    }

    private static void save(int hour, int steps) {
        Calendar c = Calendar.getInstance();
        StepDatabase.getInstance().saveSummary(new StepData.Builder().setYear(c.get(Calendar.YEAR))
                .setMonth(c.get(Calendar.MONTH)).setDay(c.get(Calendar.DATE)).setHour(hour)
                .setStepCount(steps).build());
    }
}
