/*
 * Runs as a WorkManager job that posts a timing reminder notification during the 19:00 local hour.
 * A persisted pushed flag in UserPrefs is set when the notification goes out and cleared by any
 * run outside that hour. Later runs in the same hour therefore skip posting, and the next day's
 * hour can post again.
 */
package com.bravivan.steptracker.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.profile.StepApplication;
import app.profile.StepNotifications;
import app.profile.StepService;
import app.profile.UserPrefs;

import java.util.Calendar;

/**
 * Worker with timing controlling
 */
public class TimerWorker extends Worker {

    /**
     * Hour of day on the 0–23 scale of Calendar.HOUR_OF_DAY, in local time.
     */
    private static final int notifyHour = 19;

    public TimerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (showReminderIfDue()) {
            return Result.success();
        }

        // Reached both outside the reminder hour and when the reminder was already posted in this
        // hour.
        return Result.failure();
    }

    /**
     * Returns true only when it is the reminder hour and the flag was clear. The flag is set
     * before the notification is posted.
     */
    public static boolean showReminderIfDue() {
        Context context = StepApplication.getAppContext().getApplicationContext();
        boolean pushed = UserPrefs.getInstance().isPushed();
        if (isAtHour(notifyHour)) {
            if (!pushed) {
                UserPrefs.getInstance().setPushed(true);
                final NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(
                        StepService.NOTIFY_ID_TIMING,
                        StepNotifications.buildTimingNotification(context));
                return true;
            }

            return false;
        }

        // Re-arms the reminder. A run at 18:30 or 20:05 clears the flag, so the next run during
        // 19:xx posts again.
        UserPrefs.getInstance().setPushed(false);
        return false;
    }

    public static boolean isAtHour(int notifyHour) {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY) == notifyHour;
    }
}
