package app.profile;

import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

/**
 * Hands periodic work to WorkManager, which the app initializes itself since the manifest declares
 * no initializer, and logs the app's usage events.
 */
public class EventNotifier {

    private static final String TAG = "EventNotifier";

    private static final EventNotifier INSTANCE = new EventNotifier();

    private boolean workManagerReady = false;

    private EventNotifier() {
    }

    public static EventNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueueUnique(String name, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (!workManagerReady) {
            WorkManager.initialize(StepApplication.getAppContext(), new Configuration.Builder().build());
            workManagerReady = true;
        }
        WorkManager.getInstance().enqueueUniquePeriodicWork(name, policy, request);
    }

    public void sendEvent(String name) {
        Log.i(TAG, name);
    }
}
