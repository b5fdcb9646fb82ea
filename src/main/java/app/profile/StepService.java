/*
 * Runs as a foreground service that turns sensor callbacks into today's step total and publishes
 * it. Step sources call onStepCountChanged, which updates stepCount and the foreground
 * notification and builds a StepData snapshot that StepManager passes to listeners. At creation,
 * refreshTask loads today's stored summary and seeds both the total and the sensor. Steps and
 * active time since the last save are kept in unsavedSteps and unsavedDuration and written to
 * StepDatabase by saveStats, called from the minute tick, other broadcasts, a repeating countdown
 * and onDestroy. A change of calendar day zeroes the counters, and onDestroy schedules an alarm
 * that starts the service again.
 */
package app.profile;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravivan.steptracker.utils.TimerWorker;

import java.util.Calendar;

public class StepService extends Service implements StepCountListener {


    /**
     * Intent extra holding one of the ACTION values; any other or missing value falls to the
     * default branch.
     */
    public static final String EXTRA_ACTION = "action";

    public static final int ACTION_PAUSE  = 0;
    public static final int ACTION_RESUME = 1;
    public static final int ACTION_SAVE   = 2;

    public static final int NOTIFY_ID_REPORT  = 98765;
    public static final int NOTIFY_ID_PAUSE   = 98798;
    public static final int NOTIFY_ID_TIMING  = 98768;
    private final int notifyId = 98762;

    private static final String TAG = "StepService";

    private static final int ALARM_REQUEST_CODE = 583649;

    private BroadcastReceiver screenReceiver;
    private StepSaveTimer saveTimer;

    /**
     * Read each time the save countdown restarts, so a change applies from the next cycle.
     */
    private int                timerInterval = 30 * 1000;
    private boolean            paused        = false;
    private int                stepCount     = 0;

    /**
     * Steps gained since the last database write; saveStats stores this increment as its own
     * record.
     */
    private int                unsavedSteps  = 0;
    /**
     * Day that stepCount belongs to. checkDateChange compares it with DateUtil.getTodayString().
     */
    private String             lastDate      = DateUtil.formatDate(System.currentTimeMillis());

    private StepSensor         stepSensor;
    /**
     * Created with the service on the main thread, so blocks posted here run there and never race
     * onStepCountChanged.
     */
    private Handler            handler       = new Handler();
    private NotificationManager notificationManager;
    /**
     * Baseline from which onStepCountChanged extends calorie, distance and duration.
     */
    private StepData lastStepData;//上级统计数据

    /**
     * Reads today's summary on a background executor, then posts the field updates to the main
     * thread. The post runs only after onCreate has returned, so initSensor has already set
     * stepSensor.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Calendar now = Calendar.getInstance();
            final StepData stepData = StepDatabase.getInstance().getDaySummary(now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DATE));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stepCount += stepData.stepCount;
                    // The sensor continues from the stored total, so later callbacks report values
                    // that include it.
                    stepSensor.setInitialSteps(stepData.stepCount);
                    // While paused the sensor is still seeded, but the stored total is not applied
                    // or published.
                    if (paused)
                        return;
                    if (stepData.stepCount == 0)
                        unsavedSteps = 0;
                    else
                        unsavedSteps += stepData.stepCount - stepCount;
                    stepCount = stepData.stepCount;
                    notificationManager.notify(notifyId, StepNotifications.buildForegroundNotification(StepService.this, String.valueOf(stepCount)));
                    Calendar now = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, matching the month saveStats writes; hour and
                    // minute stay 0 for a day record.
                    lastStepData = new StepData.Builder().setStepCount(stepCount)
                            .setCalorie(stepData.calorie)
                            .setDistance(stepData.distance)
                            .setDuration(stepData.duration)
                            .setYear(now.get(Calendar.YEAR))
                            .setMonth(now.get(Calendar.MONTH))
                            .setDay(now.get(Calendar.DATE))
                            .build();
                    StepManager.getInstance().notifyStepData(lastStepData);
                }
            });
        }
    };

    static void startServiceAction(Context context, int action) {
        Intent intent = new Intent(context, StepService.class);
        intent.putExtra(EXTRA_ACTION, action);
        // On Android O and later the service must be started as a foreground service, which
        // onStartCommand satisfies by calling startForeground for every command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The database read runs in the background while the receiver, sensor and save timer are
        // set up here.
        AsyncTask.execute(refreshTask);
        registerScreenReceiver();
        initSensor();
        startSaveTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
            case ACTION_PAUSE:
                paused = true;
                StepManager.getInstance().setPaused(true);
                notificationManager.notify(NOTIFY_ID_PAUSE, StepNotifications.buildPauseNotification(this));
                break;
            case ACTION_RESUME:
                // Resetting the sensor to stepCount discards any steps it counted while paused,
                // since onStepCountChanged ignored them.
                if (stepSensor != null)
                    stepSensor.setInitialSteps(stepCount);
                paused = false;
                StepManager.getInstance().setPaused(false);
                break;
            case ACTION_SAVE:
                // Re-publishes the current count: no step difference and no active time are added,
                // and nothing is written to the database.
                onStepCountChanged(stepCount);
                break;
            default:
                break;
        }
        // Posted for every command, including the restart started by the alarm, which carries no
        // action.
        startForeground(notifyId, StepNotifications.buildForegroundNotification(this, String.valueOf(stepCount)));
        // After a kill, the last intent is redelivered, so the last action is applied again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onStepCountChanged(int steps) {
        // While paused, updates are dropped entirely and stepCount stays frozen.
        if (paused)
            return;
        if (steps == 0)
            unsavedSteps = 0;
        else
            unsavedSteps += steps - stepCount;
        boolean isSame = stepCount == steps;
        stepCount = steps;
        startForeground(notifyId, StepNotifications.buildForegroundNotification(StepService.this, String.valueOf(stepCount)));
        long currentSensorTime = System.currentTimeMillis();
        long diff = currentSensorTime - lastSensorTime;
        //如果步数有增加，并且和上次传感器数据相隔小于5秒，则表示可能是正常的运动步数。
        if (diff > 0 && diff <= 5 * 1000 && !isSame) {
            activeDuration += diff;
            unsavedDuration += diff;
        }
        lastSensorTime = currentSensorTime;
        int duration = activeDuration;
        float calorie = 0, distance = 0;
        // Without a baseline, calorie and distance stay 0 and StepData derives them from the whole
        // total; with one, only the steps past the baseline are converted and added, e.g. a
        // baseline of 500 and steps of 510 add ten steps' worth.
        if (lastStepData != null) {
            int lastStepCount = lastStepData.stepCount;
            int diffCount = steps - lastStepCount;
            UserPrefs userPrefs = UserPrefs.getInstance();
            float weight = userPrefs.getWeight();
            calorie = lastStepData.calorie + UnitConverter.caloriePerStep(weight) * diffCount;
            float stepSize = userPrefs.getStepSize();
            distance = lastStepData.distance + stepSize * diffCount;
            duration += lastStepData.duration;
        }
        Calendar now = Calendar.getInstance();
        final StepData stepData = new StepData.Builder().setStepCount(stepCount)
                .setCalorie(calorie)
                .setDistance(distance)
                .setDuration(duration)
                .setYear(now.get(Calendar.YEAR))
                .setMonth(now.get(Calendar.MONTH))
                .setDay(now.get(Calendar.DATE))
                .build();
        StepManager.getInstance().notifyStepData(stepData);
    }

    /**
     * Hardware step sensors are tried only on KitKat and later; if none registers, the
     * accelerometer-based StepDetector takes over.
     */
    private void initSensor() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        boolean registered = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StepCounterSensor counterSensor = new StepCounterSensor();
            counterSensor.setStepListener(this);
            counterSensor.setInitialSteps(stepCount);
            registered = counterSensor.registerSensor(sensorManager);
            if (registered)
                stepSensor = counterSensor;
        }
        if (!registered) {
            registerAccelerometer(sensorManager);
        }
    }

    private void registerAccelerometer(SensorManager sensorManager) {
        stepSensor = new StepDetector();
        stepSensor.setStepListener(this);
        // Starts at 0 until refreshTask seeds the stored total.
        stepSensor.setInitialSteps(0);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Raw accelerometer samples come at the faster UI rate, which the peak detection relies
        // on.
        sensorManager.registerListener(stepSensor, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Ticks are ignored. Each finish saves and starts a new countdown of the current
     * timerInterval, which gives a periodic save.
     */
    private void startSaveTimer() {
        // The one-second ticks do nothing; only the finish matters.
        saveTimer = new StepSaveTimer(timerInterval, 1000);
        saveTimer.start();
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Screen-on and user-present broadcasts set the save interval, dialog-close and shutdown
        // save at once, date and time changes save and then check the day, and the minute tick
        // runs handleMinuteTick.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // nothing to do when the screen turns on
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // With the screen off, saves happen every 60 s; unlocking restores 30 s.
                    timerInterval = 60 * 1000;
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    timerInterval = 30 * 1000;
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    saveNow();
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    saveNow();
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    // Pending steps are saved under the current time before checkDateChange may
                    // zero them.
                    saveNow();
                    checkDateChange();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    saveNow();
                    checkDateChange();
                } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    handleMinuteTick();
                }
            }
        };
        registerReceiver(screenReceiver, filter);
    }

    private void handleMinuteTick() {
        Calendar previous = Calendar.getInstance();
        // Pending steps are stamped with the minute just ended; e.g. a tick at 10:01 writes a
        // 10:00 record.
        previous.setTimeInMillis(System.currentTimeMillis() - 60000);
        saveStats(previous);
        // Safe to clear right away, because saveStats has already copied the values into its
        // StepData before the background write.
        unsavedSteps = 0;
        unsavedDuration = 0;
        checkDateChange();
        UserPrefs userPrefs = UserPrefs.getInstance();
        if (userPrefs.shouldShowReportNotification()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    // Steps back one calendar day to get yesterday's date.
                    c.add(Calendar.DATE, -1);
                    StepData prevDayData = StepDatabase.getInstance().getDaySummary(c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH),
                            c.get(Calendar.DAY_OF_MONTH));
                    notificationManager.notify(NOTIFY_ID_REPORT, StepNotifications.buildReportNotification(StepService.this, prevDayData));
                }
            });
            // Recorded at scheduling time, before the background read and notify have run.
            userPrefs.saveLastReportTime();
        }
        TimerWorker.showReminderIfDue();
    }

    private void checkDateChange() {
        String nowDate = DateUtil.getTodayString();
        // Callers save pending steps first, because this branch zeroes them.
        if (!TextUtils.equals(lastDate, nowDate)) {
            stepCount = 0;
            unsavedSteps = 0;
            activeDuration = 0;
            unsavedDuration = 0;
            lastStepData = null;
            // onStepCountChanged returns early while paused, so the zero-step day is published
            // directly.
            if (paused) {
                Calendar now = Calendar.getInstance();
                StepData stepData = new StepData.Builder().setStepCount(stepCount)
                        .setYear(now.get(Calendar.YEAR))
                        .setMonth(now.get(Calendar.MONTH))
                        .setDay(now.get(Calendar.DATE))
                        .build();
                StepManager.getInstance().notifyStepData(stepData);
            } else {
                // With zero steps and no baseline, this publishes an empty day and refreshes the
                // notification.
                onStepCountChanged(stepCount);
            }
            lastDate = nowDate;
            // Sets the sensor total to 0 so the new day's count starts from zero.
            stepSensor.setInitialSteps(0);
        }
    }

    private void saveNow() {
        saveStats(Calendar.getInstance());
    }

    private void saveStats(Calendar calendar) {
        // Nothing is written when no steps were gained, even if active time was recorded.
        if (unsavedSteps == 0)
            return;
        // Calorie and distance stay unset, so StepData derives them from this increment's step
        // count.
        final StepData stepData = new StepData.Builder().setYear(calendar.get(Calendar.YEAR))
                .setMonth(calendar.get(Calendar.MONTH))
                .setDay(calendar.get(Calendar.DATE))
                .setHour(calendar.get(Calendar.HOUR_OF_DAY))
                .setMinute(calendar.get(Calendar.MINUTE))
                .setStepCount(unsavedSteps)
                .setDuration(unsavedDuration)
                .build();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                StepDatabase.getInstance().saveSummary(stepData);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending steps are saved before the timer, receiver and sensor listener are released.
        saveNow();
        saveTimer.cancel();
        unregisterReceiver(screenReceiver);
        if (stepSensor != null) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.unregisterListener(stepSensor);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, StepService.class);
        PendingIntent pi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pi = PendingIntent.getForegroundService(this, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pi = PendingIntent.getService(this, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // An RTC_WAKEUP alarm fires almost at once, within a 5 s window on KitKat and later, to
        // start the service again without an action extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * lastSensorTime starts at -1, meaning no callback seen yet; activeDuration holds today's
     * active milliseconds and unsavedDuration the part not yet saved.
     */
    private long lastSensorTime = -1;
    private int activeDuration = 0;
    private int unsavedDuration = 0;

    /**
     * Repeating save timer built from one-shot countdowns.
     */
    class StepSaveTimer extends CountDownTimer {

        StepSaveTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Each finish saves and then starts a fresh countdown with the current timerInterval.
            cancel();
            saveNow();
            startSaveTimer();
        }
    }

}
