/*
 * Runs work either later on the main thread, through one Handler bound to the main looper, or at
 * once on AsyncTask's default background executor.
 */
package app.profile;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable runnable, long millis) {
        MAIN_HANDLER.postDelayed(runnable, millis);
    }

    public static void runInBackground(Runnable runnable) {
        AsyncTask.execute(runnable);
    }
}
