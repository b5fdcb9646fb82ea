/*
 * Builds the app's notifications; each one opens MainActivity when tapped, and all share one
 * channel whose id is read from resources when the class loads. The foreground notification shows
 * the current step count and creates the channel first, since Android O and later need the channel
 * before posting. The report, timing and pause notifications each put their notify id in a "from"
 * extra and use their own PendingIntent request code. They show a plain title and text on one
 * device brand and a custom RemoteViews layout on all others.
 */
package app.profile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

public class StepNotifications {

    /**
     * Initialized at class load through StepApplication.getAppContext(), so the application
     * context must exist before any method here is first used.
     */
    private static final String CHANNEL_ID = StepApplication.getAppContext().getString(R.string.ntf_channel_id_foreground);

    public static Notification buildForegroundNotification(Context context, String stepCount) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and intents that
        // differ only in extras still match; the distinct request codes 0 to 3 keep the four
        // PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createChannel(context);
        // Auto-cancel is off, so tapping the notification leaves it in place.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.foreground_notify_content))
                .setContentText(context.getString(R.string.notification_title, stepCount))
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();
    }

    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.foreground_notification);
            // Minimum importance keeps the ongoing notification unobtrusive; creating a channel
            // that already exists is allowed and does not change its importance.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static Notification buildReportNotification(Context context, StepData prevDayData) {
        Intent intent = new Intent(context, MainActivity.class);
        // The notify id travels with the intent so the launched activity can read which
        // notification was tapped.
        intent.putExtra("from", StepService.NOTIFY_ID_REPORT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Matches Build.BRAND in lower case; that brand gets the standard title and text in place
        // of the custom layout.
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getString(R.string.step_report))
                    .setContentText(context.getString(R.string.notify_report_content, prevDayData.stepCount))
                    .build();
        }
        // Custom layout with summary and title text views; the title id comes from the support
        // library's resources.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
        // The summary is formatted with the previous day's step total.
        rv.setTextViewText(R.id.summary, context.getString(R.string.notify_report_content, prevDayData.stepCount));
        rv.setTextViewText(android.support.v4.R.id.title, context.getString(R.string.step_report));
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setContent(rv)
                .build();
    }

    /**
     * Same structure as the report notification, with fixed texts.
     */
    public static Notification buildTimingNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", StepService.NOTIFY_ID_TIMING);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getString(R.string.timing_notify_title))
                    .setContentText(context.getString(R.string.timing_notify_content))
                    .build();
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
        rv.setTextViewText(R.id.summary, context.getString(R.string.timing_notify_content));
        rv.setTextViewText(android.support.v4.R.id.title, context.getString(R.string.timing_notify_title));
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setContent(rv)
                .build();
    }

    public static Notification buildPauseNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from", StepService.NOTIFY_ID_PAUSE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.pause_notify_content))
                    .build();
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
        // Only the pause notification hides the see_now view; report and timing leave it visible.
        rv.setViewVisibility(R.id.see_now, View.GONE);
        rv.setTextViewText(R.id.summary, context.getString(R.string.pause_notify_content));
        rv.setTextViewText(android.support.v4.R.id.title, context.getString(R.string.app_name));
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setContent(rv)
                .build();
    }

}
