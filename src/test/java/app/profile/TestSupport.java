package app.profile;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs every test of a run in one class loader, so the app's singletons keep their
 * state from test to test: reset() clears it. idle() lets background work and the main looper run.
 */
final class TestSupport {

    static void reset() throws Exception {
        ((SharedPreferences) field(UserPrefs.class, "prefs").get(UserPrefs.getInstance())).edit().clear().commit();
        ((SQLiteOpenHelper) field(StepDatabase.class, "dbHelper").get(StepDatabase.getInstance()))
                .getWritableDatabase().delete("step_data", null, null);
        ((List<?>) field(StepManager.class, "listeners").get(StepManager.getInstance())).clear();
        StepManager.getInstance().setPaused(false);
    }

    /** Runs the main looper for a while, giving AsyncTask and timer threads time to post back. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Moves the default time zone so that local time is now hour:minute (24:00 is next midnight). */
    static void clock(int hour, int minute) {
        long ms = (hour * 60 + minute) * 60000L - System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) ms, "test"));
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private TestSupport() {
    }
}
