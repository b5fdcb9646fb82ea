/*
 * Counts steps from the accelerometer by finding peaks in the magnitude of acceleration.
 * onSensorChanged computes the vector length of each sample and passes it, with the previous
 * length, to detectPeak, which records valleys and peaks. A peak becomes a step only when it comes
 * at least 250 ms after the last accepted peak and rises above the valley by at least the current
 * threshold. onStepDetected then notifies the listener, while updateThreshold rebuilds the
 * threshold from the last four peak-to-valley amplitudes and the user's sensitivity setting.
 */
package app.profile;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class StepDetector implements StepSensor {

    private int   stepCount;

    private StepCountListener stepListener;

    private float[] axisValues = new float[3];
    private float lastMagnitude;

    private long  lastPeakTime;
    /**
     * Starting threshold; it changes only after history holds four amplitudes.
     */
    private float threshold    = 2.0f;
    private float peakValue;
    private float valleyValue;

    private boolean rising = false;
    private int peakRun = 0;
    private int lastPeakRun = 0;

    private final int historySize = 4;
    /**
     * Ring of the four most recent amplitudes, oldest at index 0.
     */
    private float[]   history     = new float[historySize];
    private int       historyCount      = 0;
    private long lastStepMillis;

    @Override
    public void setInitialSteps(int steps) {
        this.stepCount = steps;
        this.lastStepMillis = 0;
    }

    @Override
    public void setStepListener(StepCountListener stepListener) {
        this.stepListener = stepListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, axisValues, 0, 3);
        float length = (float) Math.sqrt(axisValues[0] * axisValues[0] + axisValues[1] * axisValues[1] + axisValues[2] * axisValues[2]);
        // A stored magnitude of 0 means no earlier sample exists, so this sample only seeds the
        // comparison.
        if (lastMagnitude == 0)
            lastMagnitude = length;
        else {
            if (detectPeak(length, lastMagnitude)) {
                long now = System.currentTimeMillis();
                long gap = now - lastPeakTime;
                if (gap >= 250 && (peakValue - valleyValue >= threshold)) {//波峰时间间隔应该不小于250ms，否则不计入
                    this.lastPeakTime = now;
                    onStepDetected();
                }
                // Amplitudes of 1.3 or more feed the threshold history even when they fall below
                // the step threshold; gap was computed before lastPeakTime changed, so both checks
                // use the same interval.
                if (gap >= 250 && (peakValue - valleyValue >= 1.3f)) {
                    this.lastPeakTime = now;
                    threshold = updateThreshold(peakValue - valleyValue);
                }
                // A negative gap means the wall clock moved backward, and resetting the time keeps
                // later peaks from being rejected.
                if (gap < 0) {
                    this.lastPeakTime = now;
                }
            }
        }

        lastMagnitude = length;
    }

    private void onStepDetected() {
        long lastStep = this.lastStepMillis;
        this.lastStepMillis = System.currentTimeMillis();
        //两次步数增加时间不大于3秒
        if ((lastStepMillis - lastStep) <= 3000) {
            stepCount++;
            if (stepListener != null) {
                stepListener.onStepCountChanged(stepCount);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A peak is a switch from rising to falling after at least two rising samples in a row, or one
     * whose top value is at least 20; the switch from falling to rising stores the valley.
     */
    private boolean detectPeak(float data, float old) {
        boolean wasRising = rising;
        if (data >= old) {
            rising = true;
            peakRun++;
        } else {
            lastPeakRun = peakRun;
            peakRun = 0;
            rising = false;
        }
        if (!rising && wasRising && (lastPeakRun >= 2 || old >= 20.0f)) {
            peakValue = old;
            return true;
        }
        if (!wasRising && rising) {
            valleyValue = old;
            return false;
        }
        return false;
    }

    private float updateThreshold(float data) {
        float result = threshold;
        // The first four amplitudes fill history and leave the threshold unchanged. After that,
        // the threshold comes from the four stored values before the oldest is dropped and the new
        // one appended.
        if (historyCount < historySize) {
            history[historyCount++] = data;
        } else {
            result = computeThreshold(history, historySize);
            System.arraycopy(history, 1, history, 0, 3);
            history[3] = data;
        }
        return result;
    }

    private float computeThreshold(float[] data, int range) {
        UserPrefs userPrefs = UserPrefs.getInstance();
        int sensitivity = userPrefs.getSensitivity();
        float sum = 0;
        for (int i = 0; i < range; i++) {
            sum += data[i];
        }
        // Always divides by four. Example: amplitudes 5, 6, 7 and 6 average 6, which falls in the
        // 4 to 7 band and gives 2.3 for medium, 2.0 for low and 2.6 for any other sensitivity.
        float avg = sum / 4.0f;
        if (avg >= 8.0f) {
            switch (sensitivity) {
                case UserPrefs.SENSITIVITY_MEDIUM:
                    return 4.3f;
                case UserPrefs.SENSITIVITY_LOW:
                    return 4.0f;
                default:
                    return 4.6f;
            }
        } else if (avg >= 7.0f && avg < 8.0f) {
            switch (sensitivity) {
                case UserPrefs.SENSITIVITY_MEDIUM:
                    return 3.3f;
                case UserPrefs.SENSITIVITY_LOW:
                    return 3.0f;
                default:
                    return 3.6f;
            }
        } else if (avg >= 4.0f && avg < 7.0f) {
            switch (sensitivity) {
                case UserPrefs.SENSITIVITY_MEDIUM:
                    return 2.3f;
                case UserPrefs.SENSITIVITY_LOW:
                    return 2.0f;
                default:
                    return 2.6f;
            }
        } else if (avg >= 3.0f && avg < 4.0f) {
            switch (sensitivity) {
                case UserPrefs.SENSITIVITY_MEDIUM:
                    return 2.0f;
                case UserPrefs.SENSITIVITY_LOW:
                    return 1.7f;
                default:
                    return 2.3f;
            }
        } else {
            switch (sensitivity) {
                case UserPrefs.SENSITIVITY_MEDIUM:
                    return 1.3f;
                case UserPrefs.SENSITIVITY_LOW:
                    return 1.0f;
                default:
                    return 1.6f;
            }
        }
    }

}
