/*
 * Checks the today screen of MainActivity against a running StepService. setUp seeds today with
 * 1200 steps and 5400000 ms at 09:00 under a 12:00 clock, adds a step counter sensor, marks first
 * open as done and sets a 6000 goal. The activity reaches the service only through started-service
 * intents. deliver() runs them on one service instance, creating it from the first intent when the
 * test has not created it already. send() feeds counter readings to the sensor's registered
 * listeners.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
    private ServiceController<StepService> service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // A noon clock keeps the seeded 09:00 row and the test's readings on the same date.
        TestSupport.clock(12, 0);
        Calendar c = Calendar.getInstance();
        StepDatabase.getInstance().saveSummary(new StepData.Builder().setYear(c.get(Calendar.YEAR))
                .setMonth(c.get(Calendar.MONTH)).setDay(c.get(Calendar.DATE)).setHour(9)
                .setStepCount(1200).setDuration(5400000).build());
        shadowOf(sensors).addSensor(counter);
        UserPrefs.getInstance().setFirstOpen(false);
        UserPrefs.getInstance().setTargetStep(6000);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    @Test
    public void showsTodayFollowsTargetAndPauses() throws Exception {
        launch();
        deliver();
        assertEquals("1200", text(R.id.step_number_tv));
        // The figures come from 1200 steps: 1200 * 0.035 = 42 kcal, and 0.84 km is 0.7 m per step.
        // 5400000 ms is 90 minutes, shown as 1:30.
        assertEquals("42\nkcal", text(R.id.cal));
        assertEquals("0.84\nkm", text(R.id.distance));
        assertEquals("1:30\nDuration", text(R.id.time));
        assertEquals("Goal: 6000", text(R.id.target_tv));
        assertEquals("Counting steps", text(R.id.pause_tips_tv));
        send(5000);
        // The first reading is the base, so 5010 adds 10. That gives 1210 steps and 0.847 km,
        // shown rounded as 0.85.
        send(5010);
        assertEquals("1210", text(R.id.step_number_tv));
        assertEquals("0.85\nkm", text(R.id.distance));
        // The ring sweep is 1210 / 6000 * 360 = 72.6. With a 12100 goal it drops to 1210 / 12100 *
        // 360 = 36.
        assertEquals(72.6f, sweep(), 0.01f);
        UserPrefs.getInstance().setTargetStep(12100);
        // The goal label and the ring follow a UserPrefs change without the activity being
        // relaunched.
        assertEquals("Goal: 12100", text(R.id.target_tv));
        assertEquals(36f, sweep(), 0.01f);

        ImageView button = activity.findViewById(R.id.btn_pause);
        // The click only queues a pause intent; deliver() runs it before the screen changes.
        button.performClick();
        deliver();
        assertEquals("Paused", text(R.id.pause_tips_tv));
        // Drawable level 0 marks the paused state and level 1 marks counting.
        assertEquals(0, button.getDrawable().getLevel());
        Notification paused = shadowOf(notifications()).getNotification(StepService.NOTIFY_ID_PAUSE);
        // The pause notification carries a RemoteViews layout, so it is inflated into a throwaway
        // FrameLayout to read its text.
        View notice = paused.contentView.apply(app, new FrameLayout(app));
        assertEquals("Step counting is paused.", ((TextView) notice.findViewById(R.id.summary)).getText().toString());
        // The reading taken during the pause is dropped but moves the base, so after resuming 5023
        // adds 3, giving 1213.
        send(5020);
        assertEquals("1210", text(R.id.step_number_tv));
        button.performClick();
        deliver();
        assertEquals("Counting steps", text(R.id.pause_tips_tv));
        assertEquals(1, button.getDrawable().getLevel());
        // Resuming cancels the pause notification.
        assertNull(shadowOf(notifications()).getNotification(StepService.NOTIFY_ID_PAUSE));
        send(5023);
        assertEquals("1213", text(R.id.step_number_tv));
    }

    @Test
    public void reopenedWhileCountingShowsRunningTotal() {
        // Here the service counts 10 steps before the activity exists, and the new screen shows
        // the running 1210 rather than the stored 1200.
        service = Robolectric.buildService(StepService.class).create();
        TestSupport.idle();
        send(5000);
        send(5010);
        launch();
        deliver();
        assertEquals("1210", text(R.id.step_number_tv));
        assertEquals("42\nkcal", text(R.id.cal));
    }

    @Test
    public void openedWhilePausedShowsStoredTotal() {
        // The service is paused before launch, so the screen shows the stored total. The
        // activity's first started intent asks the service to pause; the test reads that intent
        // without delivering it.
        StepManager.getInstance().setPaused(true);
        launch();
        assertEquals("1200", text(R.id.step_number_tv));
        assertEquals("Paused", text(R.id.pause_tips_tv));
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(StepService.ACTION_PAUSE, first.getIntExtra(StepService.EXTRA_ACTION, -1));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(StepService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        TestSupport.idle();
    }

    private void send(float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[]{value}).setTimestamp(System.nanoTime()).build());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private sweepAngle of the CircleProgressBar through reflection.
     */
    private float sweep() throws Exception {
        return (float) TestSupport.field(com.bravivan.steptracker.view.CircleProgressBar.class, "sweepAngle")
                .get(activity.findViewById(R.id.progress_bar));
    }
}
