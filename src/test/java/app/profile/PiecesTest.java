/*
 * Unit tests for standalone pieces: FragmentSwitcher, MsgViewHelper badge sizing,
 * StepSensorChecker, the pause notification built by StepNotifications, and FontTextView's font
 * type and auto-size. Each test builds its own views, notification or host activity from the
 * Robolectric application and shares no other state.
 */
package app.profile;

import android.app.Application;
import android.app.Notification;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivan.steptracker.view.FontTextView;
import com.flyco.tablayout.widget.MsgView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fragmentSwitcherShowsOneFragmentPerTab() {
        // A bare FragmentActivity hosts the switcher, with android.R.id.content as its container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Fragment> tabs = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
        FragmentSwitcher switcher = new FragmentSwitcher(activity.getSupportFragmentManager(), android.R.id.content, tabs);
        // Tab 0 is checked without a selectTab call, so construction must show the first fragment.
        // After each switch only the chosen fragment is visible and getCurrentFragment returns it.
        for (int tab : new int[]{0, 2, 1}) {
            if (tab > 0) {
                switcher.selectTab(tab);
            }
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 3; i++) {
                assertEquals(i != tab, tabs.get(i).isHidden());
            }
            assertSame(tabs.get(tab), switcher.getCurrentFragment());
        }
        // Three fragments remain added after all switches, so switching hides and shows fragments
        // instead of replacing them.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void badgeSizesFollowCount() {
        RelativeLayout parent = new RelativeLayout(app);
        MsgView badge = new MsgView(app);
        // A RelativeLayout parent gives the badge layout params that setBadgeCount can resize; 1×1
        // is only the starting size.
        parent.addView(badge, new RelativeLayout.LayoutParams(1, 1));
        // Expected sizes are dp values converted with the screen density and truncated to int, as
        // the helper is expected to do.
        float d = app.getResources().getDisplayMetrics().density;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Count 0 gives a 5 dp dot with no text, one digit an 18 dp circle, two digits a
        // wrap-width pill 18 dp tall with 6 dp left padding, and 100 is shown as "99+".
        assertEquals(Arrays.asList((int) (5 * d), (int) (5 * d), ""), badge(badge, 0));
        assertEquals(Arrays.asList((int) (18 * d), (int) (18 * d), "7"), badge(badge, 7));
        assertEquals(Arrays.asList(wrap, (int) (18 * d), "42"), badge(badge, 42));
        assertEquals((int) (6 * d), badge.getPaddingLeft());
        assertEquals(Arrays.asList(wrap, (int) (18 * d), "99+"), badge(badge, 100));
        // setBadgeSize applies the given value directly to width and height as pixels, without
        // density scaling.
        MsgViewHelper.setBadgeSize(badge, 33);
        assertEquals(33, badge.getLayoutParams().width);
        assertEquals(33, badge.getLayoutParams().height);
    }

    @Test
    public void stepSensorCheckerNeedsOneSource() {
        SensorManager manager = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // With no sensors the check fails; each of the accelerometer, step counter and step
        // detector is then added alone and removed again, so each one by itself must be enough.
        assertFalse(StepSensorChecker.hasStepSensor(app));
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR}) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(manager).addSensor(sensor);
            assertTrue(StepSensorChecker.hasStepSensor(app));
            shadowOf(manager).removeSensor(sensor);
        }
    }

    @Test
    public void pauseNotificationHidesSeeNow() {
        Notification n = StepNotifications.buildPauseNotification(app);
        View view = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(View.GONE, view.findViewById(R.id.see_now).getVisibility());
        assertEquals("Step Counter", text(view, R.id.title));
        assertEquals("Step counting is paused.", text(view, R.id.summary));
        // The pause notification uses the step_foreground channel, and its tap intent carries
        // "from" = 98798.
        assertEquals("step_foreground", n.getChannelId());
        assertEquals(98798, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("from", 0));
        String brand = Build.BRAND;
        // Build.BRAND is swapped for another brand and restored in finally so later tests see the
        // real value; for that brand the notification drops the custom view and puts the text in
        // EXTRA_TEXT.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OPPO");
        try {
            n = StepNotifications.buildPauseNotification(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        }
        assertNull(n.contentView);
        assertEquals("Step counting is paused.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void fontTypeAppliedOnce() {
        // The fontType attribute "2" is applied at construction, which also turns off font
        // padding.
        FontTextView view = new FontTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontType, "2").build());
        assertEquals(2, view.getFontType());
        assertFalse(view.getIncludeFontPadding());
        view.setIncludeFontPadding(true);
        // Further setFontType calls, whether with the same 2 or a new 9, change neither the type
        // nor the padding, so the font is applied only once.
        view.setFontType(2);
        view.setFontType(9);
        assertEquals(2, view.getFontType());
        assertTrue(view.getIncludeFontPadding());
    }

    @Test
    public void autoSizeShrinksTextThatDoesNotFit() {
        // With autoSize set and no fontType attribute the type reads 3; text is 20 px normally and
        // 10 px when it does not fit.
        FontTextView view = new FontTextView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.autoSize, "true")
                .addAttribute(R.attr.normalTextSize, "20px")
                .addAttribute(R.attr.shrunkTextSize, "10px").build());
        assertEquals(3, view.getFontType());
        view.setText("Step counter");
        for (int width : new int[]{1000, 5, 1000}) {
            // Widths 1000, 5 and 1000: the text shrinks at 5 and goes back to 20 px on the next
            // wide measure, so every measure re-decides the size.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
            assertEquals(width > 5 ? 20f : 10f, view.getTextSize(), 0f);
        }
    }

    private static java.util.List<Object> badge(MsgView badge, int count) {
        // Returns width, height and text in one list so each count can be checked with a single
        // assertEquals.
        MsgViewHelper.setBadgeCount(badge, count);
        return Arrays.<Object>asList(badge.getLayoutParams().width, badge.getLayoutParams().height,
                badge.getText().toString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
