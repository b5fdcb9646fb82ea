/*
 * Process-wide singleton between StepService and other code. Callers register StepDataListener
 * instances and ask the service to pause, resume or save. The service pushes StepData and its
 * paused state back through the package-private methods.
 */
package app.profile;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StepManager {

    private static final String TAG = "StepManager";

    private static StepManager INSTANCE = new StepManager();
    /**
     * CopyOnWriteArrayList lets listeners add or remove themselves during notifyStepData, because
     * iteration runs over a snapshot.
     */
    private List<StepDataListener> listeners = new CopyOnWriteArrayList<>();

    private boolean paused = false;

    private StepManager() {
    }

    public static StepManager getInstance() {
        return INSTANCE;
    }

    public void addListener(StepDataListener listener) {
        // A listener already present by equals is not added again, so it is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StepDataListener listener) {
        listeners.remove(listener);
    }

    void notifyStepData(@NonNull StepData stepData) {
        for (StepDataListener listener : listeners) {
            listener.onStepDataUpdated(stepData);
        }
    }

    /**
     * Reflects the last value StepService set, and is false until the service sets one.
     */
    public boolean isPaused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Sends a command intent that also starts StepService if it is not already running.
     */
    public void pauseService(Context context) {
        StepService.startServiceAction(context, StepService.ACTION_PAUSE);
    }

    public void resumeService(Context context) {
        StepService.startServiceAction(context, StepService.ACTION_RESUME);
    }

    public void saveService(Context context) {
        StepService.startServiceAction(context, StepService.ACTION_SAVE);
    }

}
