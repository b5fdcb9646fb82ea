/*
 * Tests the daily report notification that StepService posts on minute ticks, the rules in
 * UserPrefs.shouldShowReportNotification, and the 19:00 reminder from TimerWorker.
 * TestSupport.clock sets the time of day before each check, and tearDown clears the default time
 * zone so a zone set during a test does not carry over. Posted notifications are read through
 * Robolectric's shadow NotificationManager, and the tick helper broadcasts the system minute tick
 * and idles so receivers run.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravivan.steptracker.utils.TimerWorker;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Milliseconds in one day, used to move the first-open time back.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager shadow = shadowOf(manager);
    private final UserPrefs prefs = UserPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Passing null makes TimeZone fall back to the JVM's own default zone.
        TimeZone.setDefault(null);
    }

    @Test
    public void minuteTickPostsYesterdaysReportOnce() {
        TestSupport.clock(10, 30);
        // First open three days ago, so today is not the first-open day that suppresses the
        // report.
        prefs.setFirstOpenTime(System.currentTimeMillis() - 3 * DAY);
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DATE, -1);
        // Stores yesterday's summary with 4321 steps; Calendar's zero-based month is passed
        // through unchanged, which the service must read back the same way.
        StepDatabase.getInstance().saveSummary(new StepData.Builder().setYear(y.get(Calendar.YEAR))
                .setMonth(y.get(Calendar.MONTH)).setDay(y.get(Calendar.DATE)).setHour(15).setStepCount(4321).build());
        // The service is created and idled before the first tick so its setup has run when the
        // broadcast arrives.
        Robolectric.buildService(StepService.class).create();
        TestSupport.idle();
        tick();
        Notification report = shadow.getNotification(StepService.NOTIFY_ID_REPORT);
        View view = report.contentView.apply(app, new FrameLayout(app));
        assertEquals("You walked 4321 steps yesterday.", ((TextView) view.findViewById(R.id.summary)).getText().toString());
        // With the notification cleared, a second tick at the same time must not post again, so
        // the report goes out once per day.
        manager.cancelAll();
        tick();
        assertNull(shadow.getNotification(StepService.NOTIFY_ID_REPORT));
    }

    @Test
    public void reportNeedsSwitchDayTimeAndNotFirstOpenDay() {
        TestSupport.clock(10, 30);
        // The first-open day never gets a report.
        prefs.setFirstOpenTime(System.currentTimeMillis());
        assertFalse(prefs.shouldShowReportNotification());
        prefs.setFirstOpenTime(System.currentTimeMillis() - 2 * DAY);
        // The clock reads 10:30, so 10:30 is due, 10:31 is not yet due, 9:31 is past and due, and
        // 11:00 is still ahead.
        prefs.setReportHour(10);
        prefs.setReportMinute(30);
        assertTrue(prefs.shouldShowReportNotification());
        prefs.setReportMinute(31);
        assertFalse(prefs.shouldShowReportNotification());
        prefs.setReportHour(9);
        assertTrue(prefs.shouldShowReportNotification());
        prefs.setReportHour(11);
        prefs.setReportMinute(0);
        assertFalse(prefs.shouldShowReportNotification());
        prefs.setReportHour(8);
        // today % 7 + 1 is the next weekday in Calendar's 1..7 range (Saturday 7 gives Sunday 1),
        // so a list holding only that day excludes today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        prefs.setReportWeekDays(new int[]{today % 7 + 1});
        assertFalse(prefs.shouldShowReportNotification());
        prefs.setReportWeekDays(new int[]{today});
        assertTrue(prefs.shouldShowReportNotification());
        // Turning the switch off blocks the report even when time and day match.
        prefs.setRemindSwitch(false);
        assertFalse(prefs.shouldShowReportNotification());
    }

    @Test
    public void reminderWorkIsEnqueuedAtStart() throws Exception {
        // Only the reset and application start have run, yet exactly one unique work named
        // timer_notify_report must be queued.
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosForUniqueWork("timer_notify_report").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void reminderPostsOnceAtNineteen() {
        TestSupport.clock(19, 5);
        // The worker is built directly with minimal WorkerParameters, so doWork runs synchronously
        // on the test thread.
        TimerWorker worker = new TimerWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.<String>emptyList(), null, 0, null, null, null));
        // At 19:05 the first run posts the timing notification and succeeds; a second run in the
        // same hour fails and posts nothing.
        assertEquals(Result.success(), worker.doWork());
        assertNotNull(shadow.getNotification(StepService.NOTIFY_ID_TIMING));
        manager.cancelAll();
        assertEquals(Result.failure(), worker.doWork());
        assertEquals(0, shadow.size());
    }

    @Test
    public void reminderHourIsNineteenAndRearmsAfterIt() {
        // The reminder is due from 19:00 up to 19:59 and not at 18:59 or 20:00; being due again at
        // 19:59 after the 20:00 check shows it re-arms once the hour has passed.
        TestSupport.clock(18, 59);
        assertFalse(TimerWorker.showReminderIfDue());
        TestSupport.clock(19, 0);
        assertTrue(TimerWorker.showReminderIfDue());
        TestSupport.clock(20, 0);
        assertFalse(TimerWorker.showReminderIfDue());
        TestSupport.clock(19, 59);
        assertTrue(TimerWorker.showReminderIfDue());
    }

    private void tick() {
        // ACTION_TIME_TICK is the system's per-minute broadcast; idling delivers it to registered
        // receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
    }
}
