/*
 * Drives one Robolectric run of MainActivity through the first-run setup and into the main
 * screens, saving a PNG after each step. Every step is a click followed by idle(), so posted work
 * and animations finish before snap() draws. snap() draws the given view into a bitmap and writes
 * it to a file named with the running shots number. Dialogs are reached through
 * ShadowDialog.getLatestDialog(), so each dialog snapshot must come straight after the click that
 * opened it.
 */
package app.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches MainActivity as a fresh install would, walks the first-run
 * setup to the main screen and saves a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Counts saved pictures. snap() pre-increments it, so the first file is numbered 1 and file
     * names follow the order of capture.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view holds the whole window, so this one reference serves every snapshot of
        // the activity's own screens. Dialogs have their own windows and are drawn from their own
        // decor views.
        View screen = activity.getWindow().getDecorView();
        snap(screen, "sex-setup");
        click(activity.findViewById(R.id.man));
        snap(screen, "height-weight");
        click(activity.findViewById(R.id.height));
        snapAndSave("height-picker");
        click(activity.findViewById(R.id.weight));
        snapAndSave("weight-picker");
        snap(screen, "height-weight-picked");
        click(activity.findViewById(R.id.btn_save));
        // Saving the height and weight shows a dialog in its own window, which is picked up here
        // as the latest one.
        Dialog permission = ShadowDialog.getLatestDialog();
        snap(permission.getWindow().getDecorView(), "permission");
        click(permission.findViewById(R.id.cancel));
        snap(screen, "main");
        click(activity.findViewById(R.id.menu_img));
        snap(screen, "drawer");
        activity.onBackPressed();
        idle();
        ((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).selectPage(false);
        // selectPage(false) on the fragment in R.id.container switches the page. snap() idles
        // before drawing, so the switch has finished by the time the picture is taken.
        snap(screen, "report");
    }

    /**
     * Captures and closes whichever dialog is latest, so it must follow the click that opened a
     * new dialog; otherwise it would act on an older one.
     */
    private void snapAndSave(String name) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        snap(dialog.getWindow().getDecorView(), name);
        click(dialog.findViewById(R.id.save_info));
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Twenty rounds of 100 ms give the main looper two seconds of simulated time per call.
     */
    private void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private void snap(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Nothing draws frames here, so drawing a few times lets the drawer's slide run to its end.
        for (int i = 0; i < 5; i++) {
            idle();
            view.draw(new Canvas(bitmap));
        }
        // For example, the third picture becomes target/screens/3-height-picker.png, relative to
        // the working directory. mkdirs creates the folder on first use.
        File file = new File("target/screens/" + (++shots) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + file.getAbsolutePath());
    }
}
