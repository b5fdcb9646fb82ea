/*
 * Adapts the platform step counter or step detector to StepSensor, keeps a running total and
 * reports it after every sensor event. registerSensor picks the cumulative counter if one exists,
 * otherwise the per-step detector, and records which one it chose so onSensorChanged knows how to
 * read event values. For the counter, the first reading only sets a baseline, and each later
 * reading adds its growth since the previous reading to steps. For the detector, each event whose
 * value is 1.0 adds one step.
 */
package app.profile;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;

public class StepCounterSensor implements StepSensor {

    private StepCountListener stepListener;

    private int steps;
    private int sensorType = -1;
    private boolean initialized = false;
    /**
     * baseSteps is the counter reading at the first event and lastDelta is the growth over that
     * baseline already added to steps; setInitialSteps resets neither.
     */
    private int baseSteps;
    private int lastDelta;

    @Override
    public void setInitialSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public void setStepListener(StepCountListener stepListener) {
        this.stepListener = stepListener;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean registerSensor(SensorManager sensorManager) {
        // The counter is preferred over the detector; if the platform has neither, nothing is
        // registered and false is returned.
        Sensor counterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (counterSensor != null) {
            sensorType = Sensor.TYPE_STEP_COUNTER;
            sensorManager.registerListener(this, counterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (detectSensor != null){
            sensorType = Sensor.TYPE_STEP_DETECTOR;
            sensorManager.registerListener(this, detectSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else
            return false;

        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (sensorType == Sensor.TYPE_STEP_COUNTER) {
            int count = (int) event.values[0];
            if (!initialized) {
                initialized = true;
                baseSteps = count;
            } else {
                // Example: baseline 1000, readings 1003 then 1005 give deltas 3 and 5, so steps
                // grows by 3 and then by 2.
                int delta = count - baseSteps;
                int deltaStep = delta - lastDelta;
                steps += deltaStep;
                lastDelta = delta;
            }
        } else if (sensorType == Sensor.TYPE_STEP_DETECTOR) {
            if (event.values[0] == 1.0d)
                steps++;
        }
        // The listener also fires on the baseline reading, with the total unchanged.
        if (stepListener != null)
            stepListener.onStepCountChanged(steps);
    }

}
