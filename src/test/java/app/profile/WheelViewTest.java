/*
 * Robolectric tests of WheelView pickers: the reminder-time dialog, the first-day, height and
 * weight dialogs, and a bare wheel with a listener. A dialog is opened by clicking its row, and
 * its wheels are driven with synthetic touch sequences from drag() or with scrollBy(). settle()
 * then polls the looper until the wheel stops. shown() reads what a wheel draws by catching
 * drawText on a bitmap canvas and mapping each label to its slot offset from the wheel's centre,
 * which makes assertions independent of pixel sizes.
 */
package app.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void timeWheelsShowDragWrapFlingAndSave() throws Exception {
        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        Dialog dialog = open(activity, R.id.time_layout);
        WheelView hour = dialog.findViewById(R.id.hour_wheel);
        WheelView minute = dialog.findViewById(R.id.min_wheel);
        // Slot 0 is the centre; the cyclic hour wheel starts at 8 with three neighbours drawn on
        // each side.
        assertEquals("{-3=5, -2=6, -1=7, 0=8, 1=9, 2=10, 3=11}", shown(hour).toString());
        assertEquals("30", shown(minute).get(0));
        // A slow drag of 9.4 items downward settles 9 items back, and the hour wheel wraps from 8
        // past 0 to 23.
        drag(hour, -9.4f, false);
        assertEquals("{-3=20, -2=21, -1=22, 0=23, 1=0, 2=1, 3=2}", shown(hour).toString());
        // A fast drag keeps scrolling after the finger lifts, so the wheel ends more than two
        // items past 30 and settles on a whole item, with a scroll offset that is a multiple of
        // the item height.
        drag(minute, 2f, true);
        int picked = minute.getCurrentItem();
        assertTrue(picked > 32);
        assertEquals(0, minute.getTotalScrollY() % minute.getItemHeight());
        assertEquals(String.valueOf(picked), shown(minute).get(0));
        dialog.findViewById(R.id.save).performClick();
        assertEquals(23, UserPrefs.getInstance().getReportHour());
        assertEquals(picked, UserPrefs.getInstance().getReportMinute());
        assertEquals("23:" + picked, ((TextView) activity.findViewById(R.id.remind_time)).getText());
    }

    @Test
    public void nonCyclicWheelStopsAtItsEnds() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Dialog dialog = open(activity, R.id.first_day);
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        // Sunday is centred with nothing drawn beyond Saturday and Monday, the wheel's ends.
        assertEquals("{-1=Saturday, 0=Sunday, 1=Monday}", shown(wheel).toString());
        drag(wheel, 5f, false);
        // Five items of drag stop at Monday, the last item.
        assertEquals("{-2=Saturday, -1=Sunday, 0=Monday}", shown(wheel).toString());
        // A positive scrollBy moves the opposite way to an upward drag, and the wheel stops at
        // Saturday, the first item; saving then stores 7, Calendar.SATURDAY.
        wheel.scrollBy(2000f);
        settle(wheel);
        assertEquals("{0=Saturday, 1=Sunday, 2=Monday}", shown(wheel).toString());
        dialog.findViewById(R.id.save).performClick();
        assertEquals(7, UserPrefs.getInstance().getFirstDayOfWeek());
        LabelProvider mon = () -> "Mon";
        LabelProvider tue = () -> "Tue";
        // Items that implement LabelProvider are drawn with the text their label method returns.
        wheel.setAdapter(new ArrayWheelAdapter<>(Arrays.asList(mon, tue)));
        wheel.setCurrentItem(0);
        assertEquals("{0=Mon, 1=Tue}", shown(wheel).toString());
    }

    @Test
    public void listenerHearsScrollFinishedThenSelected() throws Exception {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            items.add(i);
        }
        // A bare wheel, not in any layout, shows how the listener reacts to a fling without a
        // dialog.
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(50);
        final List<String> heard = new ArrayList<>();
        wheel.setOnItemSelectedListener(new WheelListener() {
            @Override
            public void onItemSelected(int index) {
                heard.add("selected " + index);
            }

            @Override
            public void onScrollFinished() {
                heard.add("finished");
            }
        });
        drag(wheel, 2f, true);
        assertTrue(wheel.getCurrentItem() > 52);
        // After a fling, onScrollFinished arrives before onItemSelected.
        assertEquals(Arrays.asList("finished", "selected " + wheel.getCurrentItem()), heard);
        heard.clear();
        wheel.scrollBy(-2000f);
        settle(wheel);
        // A scroll started by scrollBy rather than by touch reports only the selection.
        assertEquals(Arrays.asList("selected " + wheel.getCurrentItem()), heard);
    }

    @Test
    public void pickerIgnoresSaveUntilUnitWheelSettles() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Dialog picker = open(activity, R.id.height_layout);
        WheelView unit = picker.findViewById(R.id.unit);
        // With null the unit wheel is left mid-scroll, so the save click is ignored and the unit
        // stays metric.
        drag(unit, 1f, null);
        picker.findViewById(R.id.save_info).performClick();
        assertEquals(UserPrefs.UNIT_METRIC, UserPrefs.getInstance().getUnitType());
        picker = open(activity, R.id.height_layout);
        drag(picker.<WheelView>findViewById(R.id.unit), 1f, false);
        WheelView feet = picker.findViewById(R.id.column1);
        WheelView inches = picker.findViewById(R.id.column2);
        // After switching to imperial, the default height shows 5 ft 9 in; saving stores the
        // height compared against 175.3.
        assertEquals("5 9", feet.getCurrentItem() + " " + inches.getCurrentItem());
        picker.findViewById(R.id.save_info).performClick();
        assertEquals(UserPrefs.UNIT_IMPERIAL, UserPrefs.getInstance().getUnitType());
        assertEquals(175.3f, UserPrefs.getInstance().getHeight(), 0.01f);
    }

    @Test
    public void weightSaveIgnoredOnlyDuringUnitScroll() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Dialog dialog = open(activity, R.id.weight_layout);
        // Again the unit wheel is left unsettled, so this save is ignored.
        drag(dialog.<WheelView>findViewById(R.id.unit), 0.6f, null);
        dialog.findViewById(R.id.save).performClick();
        assertEquals(UserPrefs.UNIT_METRIC, UserPrefs.getInstance().getUnitType());
        // Idling lets the pending unit scroll finish before the dialog is reopened.
        TestSupport.idle();
        dialog = open(activity, R.id.weight_layout);
        dialog.<WheelView>findViewById(R.id.column1).setCurrentItem(65);
        dialog.findViewById(R.id.save).performClick();
        assertEquals(80f, UserPrefs.getInstance().getWeight(), 0.01f);
    }

    private static Dialog open(android.app.Activity activity, int row) {
        activity.findViewById(row).performClick();
        TestSupport.idle();
        // Relies on the row click having shown a new dialog, which the idle lets finish.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Collects label text by the slot it is drawn in, sorted by a TreeMap so toString() is stable;
     * a later label in the same slot overwrites an earlier one.
     */
    private static Map<Integer, String> shown(WheelView w) {
        final int h = w.getHeight();
        final int ih = w.getItemHeight();
        final Map<Integer, String> slots = new TreeMap<>();
        w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), h, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The baseline y plus half of descent + ascent is the text's vertical centre;
                // subtracting h/2 gives its offset from the wheel's centre, so a label drawn one
                // item below the centre gives mid = ih and slot 1.
                float mid = y + (paint.descent() + paint.ascent()) / 2 - h / 2f;
                // Labels whose centre falls outside the wheel's height are left out.
                if (Math.abs(mid) < h / 2f) {
                    slots.put(Math.round(mid / ih), text);
                }
            }
        });
        return slots;
    }

    /** Drags the finger up by items; a fast drag flings; null: no settling. */
    private static void drag(WheelView w, float items, Boolean fast) throws Exception {
        // A positive number of items moves the finger up from y = 500.
        float dy = items * w.getItemHeight();
        long t = SystemClock.uptimeMillis();
        w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        for (int i = 1; i <= 10; i++) {
            w.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 0, 500 - dy * i / 10, 0));
        }
        // The release comes 20 ms after the last move when fast, but after a 600 ms pause
        // otherwise, which leaves little speed to fling with.
        long up = t + (Boolean.TRUE.equals(fast) ? 220 : 800);
        w.onTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_MOVE, 0, 500 - dy, 0));
        w.onTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, 0, 500 - dy, 0));
        if (fast != null) {
            settle(w);
        }
    }

    private static void settle(WheelView w) throws Exception {
        // Reads the wheel's private field named "future"; while it is non-null, the wheel is not
        // treated as settled.
        Field future = TestSupport.field(WheelView.class, "future");
        int last = Integer.MIN_VALUE;
        // Polls every 10 ms for at most 500 rounds, stopping once 20 checks in a row see the same
        // scroll position and a null future.
        for (int i = 0, same = 0; i < 500 && same < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            same = w.getTotalScrollY() == last && future.get(w) == null ? same + 1 : 0;
            last = w.getTotalScrollY();
        }
    }
}
