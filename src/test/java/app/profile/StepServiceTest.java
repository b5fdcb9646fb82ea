/*
 * Runs StepService under Robolectric with shadow sensors and checks the counts it publishes, its
 * foreground notification and what it stores. Every StepData that StepManager sends to its
 * listeners is collected in seen, and last() reads the newest. start() registers a shadow sensor
 * before creating the service, and send() pushes events to the registered listeners. Pause and
 * resume go out as started-service intents, which deliver() hands to startCommand.
 * TestSupport.clock moves the default time zone to set local time, so tearDown restores the
 * default for later tests.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final List<StepData> seen = new ArrayList<>();
    /**
     * Set by start(). shown() and the destroy test use it, so they need start() to have run first.
     */
    private ServiceController<StepService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        StepManager.getInstance().addListener(seen::add);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    @Test
    public void countsPausesResumesAndSavesTheMinute() {
        // Sets local time to 10:30 today, so the rows written and read below share one date.
        TestSupport.clock(10, 30);
        Calendar now = Calendar.getInstance();
        save(now, 8, 100, 0);
        Sensor counter = start(Sensor.TYPE_STEP_COUNTER);
        // On start the service publishes the day total already stored: 100, from the 08:00 row.
        assertEquals(100, last().stepCount);
        send(counter, 5000);
        // The first counter reading only sets the base, so 5010 - 5000 = 10 gives 110.
        send(counter, 5010);
        assertEquals(110, last().stepCount);
        StepManager.getInstance().pauseService(app);
        // pauseService only queues an intent; the service acts on it when deliver() runs it.
        assertEquals(1, shadowOf(app).getAllStartedServices().size());
        deliver();
        assertTrue(StepManager.getInstance().isPaused());
        // A reading taken while paused adds nothing but becomes the new base. After resuming, 5025
        // - 5020 = 5 gives 115, not 125.
        send(counter, 5020);
        assertEquals(110, last().stepCount);
        StepManager.getInstance().resumeService(app);
        deliver();
        send(counter, 5025);
        assertEquals(115, last().stepCount);
        assertEquals("115 steps today", shown());
        // The minute tick saves the steps counted since start (10 + 5 = 15) under 10:29, the
        // minute before the 10:30 clock. The day then totals 100 + 15 = 115.
        tick();
        StepDatabase db = StepDatabase.getInstance();
        assertEquals(15, db.getMinuteSummary(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DATE), 10, 29).stepCount);
        assertEquals(115, day(now));
    }

    @Test
    public void accelerometerPeaksCountSteps() throws Exception {
        Sensor accel = start(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 6; i++) {
            // Each round rises from 8 to a peak of 14 and falls back, and the 300 ms sleep keeps
            // the peaks apart in time. Six rounds count as five steps.
            for (float g : new float[]{8, 11, 14, 11}) {
                send(accel, 0, 0, g);
            }
            Thread.sleep(300);
        }
        assertEquals(5, last().stepCount);
        assertEquals("5 steps today", shown());
    }

    @Test
    public void stepDetectorCountsEachEvent() {
        Sensor detector = start(Sensor.TYPE_STEP_DETECTOR);
        send(detector, 1);
        // Only the two events with value 1 count; the 0 adds nothing.
        send(detector, 0);
        send(detector, 1);
        assertEquals(2, last().stepCount);
    }

    @Test
    public void higherSensitivitySettingNeedsBiggerPeaks() throws Exception {
        // walk() feeds five wide swings (6.25 to 13.75) and one narrow swing (8 to 11.5). The high
        // setting counts one fewer step from the same input.
        assertEquals(5, walk(UserPrefs.SENSITIVITY_LOW));
        assertEquals(4, walk(UserPrefs.SENSITIVITY_HIGH));
    }

    @Test
    public void newDayStartsFromZero() {
        TestSupport.clock(23, 59);
        Calendar today = Calendar.getInstance();
        save(today, 8, 100, 600000);
        Sensor counter = start(Sensor.TYPE_STEP_COUNTER);
        send(counter, 5000);
        send(counter, 5010);
        // Moving to the next midnight and ticking starts a new day, so the published total and
        // duration go back to 0.
        TestSupport.clock(24, 0);
        tick();
        assertEquals(0, last().stepCount);
        assertEquals(0, last().duration);
        // The counter base carries over midnight, so 5013 - 5010 = 3.
        send(counter, 5013);
        assertEquals(3, last().stepCount);
        assertEquals("3 steps today", shown());
        // The old day keeps 100 + 10 = 110, saved before the reset.
        assertEquals(110, day(today));
    }

    @Test
    public void destroySavesAndSchedulesRestart() {
        TestSupport.clock(12, 0);
        Sensor counter = start(Sensor.TYPE_STEP_COUNTER);
        send(counter, 5000);
        send(counter, 5007);
        // Destroying the service writes the 7 counted steps and leaves an alarm set with
        // AlarmManager.
        service.destroy();
        TestSupport.idle();
        assertEquals(7, day(Calendar.getInstance()));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    private int walk(int sensitivity) throws Exception {
        UserPrefs.getInstance().setSensitivity(sensitivity);
        StepDetector detector = new StepDetector();
        int[] steps = new int[1];
        // The listener receives the running count, and the one-element array lets the lambda write
        // it back out.
        detector.setStepListener(count -> steps[0] = count);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < 6; i++) {
            float low = i < 5 ? 6.25f : 8f;
            float high = i < 5 ? 13.75f : 11.5f;
            for (float g : new float[]{low, 10, high, 10}) {
                detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accel)
                        .setValues(new float[]{0, 0, g}).setTimestamp(System.nanoTime()).build());
            }
            Thread.sleep(300);
        }
        return steps[0];
    }

    private Sensor start(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        service = Robolectric.buildService(StepService.class).create();
        TestSupport.idle();
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Drains every queued start and runs each one through the same service instance with
            // startId 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
    }

    private StepData last() {
        return seen.get(seen.size() - 1);
    }

    private String shown() {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void save(Calendar c, int hour, int steps, int duration) {
        StepDatabase.getInstance().saveSummary(new StepData.Builder().setYear(c.get(Calendar.YEAR))
                .setMonth(c.get(Calendar.MONTH)).setDay(c.get(Calendar.DATE)).setHour(hour)
                .setStepCount(steps).setDuration(duration).build());
    }

    private static int day(Calendar c) {
        return StepDatabase.getInstance().getDaySummary(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE)).stepCount;
    }
}
