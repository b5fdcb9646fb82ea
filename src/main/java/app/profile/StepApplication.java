/*
 * Process entry point. It keeps the application context for static access and, on start, schedules
 * TimerWorker to repeat every 15 minutes under a fixed unique name.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.bravivan.steptracker.utils.TimerWorker;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

public class StepApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // StepDatabase builds its helper from getAppContext, which returns null until this line
        // runs.
        appContext = this;
        StatusBarHelper.init(360);
        PeriodicWorkRequest timerRequest =
                new PeriodicWorkRequest.Builder(TimerWorker.class, 15, TimeUnit.MINUTES)
                        .build();
        // With WorkManager's KEEP policy, existing work under this name stays scheduled, so a new
        // launch does not restart its period.
        EventNotifier.getInstance().enqueueUnique("timer_notify_report", ExistingPeriodicWorkPolicy.KEEP, timerRequest);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
