/*
 * Tells whether the device can count steps at all, by hardware step sensors or by accelerometer.
 */
package app.profile;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class StepSensorChecker {

    public static boolean hasStepSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor counterSensor = null;
        Sensor detectSensor = null;
        // Step counter and step detector types are queried only on KitKat and later; an
        // accelerometer alone is enough to return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            counterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            detectSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        return accelerometer != null || counterSensor != null || detectSensor != null;
    }

}
