/*
 * Common contract for step sources: sensor callbacks plus a resettable total reported to a
 * listener.
 */
package app.profile;

import android.hardware.SensorEventListener;

public interface StepSensor extends SensorEventListener {

    void setInitialSteps(int steps);

    void setStepListener(StepCountListener stepListener);

}
