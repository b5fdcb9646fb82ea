/*
 * Tests the settings drawer in MainActivity. Covered are the target-step and sensitivity wheels,
 * the rows that start activities, web pages, mail and the store, the permission row, and the rate
 * prompt offered when the drawer closes after a row was used. setUp skips first-run setup, and
 * launch() keeps the ActivityController so tests can pause and resume. choose(), started() and
 * drawer() drive one row, dialog or drawer move and idle where the result depends on it.
 */
package app.profile;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    private final UserPrefs prefs = UserPrefs.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs.setFirstOpen(false);
    }

    @Test
    public void targetAndSensitivityWheelsStoreAndShow() {
        // Values are stored before launch so the drawer must show them when it is built.
        prefs.setTargetStep(1200);
        prefs.setSensitivity(UserPrefs.SENSITIVITY_LOW);
        launch();
        assertEquals("1200", text(R.id.target_step_count));
        assertEquals(app.getString(R.string.low), text(R.id.sens));
        // 1200 steps opens the target wheel at index 2, and choosing index 15 stores 8000.
        assertEquals(2, choose(R.id.target_layout, 15));
        assertEquals(8000, prefs.getTargetStep());
        assertEquals("8000", text(R.id.target_step_count));
        // Low sensitivity opens the wheel at index 0, and index 2 stores high.
        assertEquals(0, choose(R.id.sens_layout, 2));
        assertEquals(UserPrefs.SENSITIVITY_HIGH, prefs.getSensitivity());
        assertEquals(app.getString(R.string.high), text(R.id.sens));
    }

    @Test
    public void rowsSendTheirIntents() {
        launch();
        assertEquals(UserInfoActivity.class.getName(), started(R.id.my_info_layout).getComponent().getClassName());
        assertEquals(RemindActivity.class.getName(), started(R.id.remind_layout).getComponent().getClassName());
        // Both web pages are sent as a chooser wrapping an ACTION_VIEW intent for the URL.
        assertPage(started(R.id.privacy_layout), "http://page.example/app/privacy-policy.html");
        assertPage(started(R.id.user_pro), "http://page.example/app/user-statement.html");
        // Feedback is a SENDTO intent to a plain mailto: URI, with the app name as subject.
        Intent mail = started(R.id.feedback_layout);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(app.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent store = started(R.id.rating_layout);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // After the store intent, idling starts the rate guide with FLAG_ACTIVITY_NEW_TASK set.
        TestSupport.idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue((guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void permissionRowShowsWhileMissing() {
        launch();
        View row = activity.findViewById(R.id.resolve_layout);
        // Without the ACTIVITY_RECOGNITION permission the row is visible; after the grant, a pause
        // and resume hides the same row, so the check reruns on resume.
        assertEquals(View.VISIBLE, row.getVisibility());
        Intent settings = started(R.id.resolve_layout);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        controller.pause().resume();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void closingAfterARowOffersRatePrompt() {
        // First open two days ago, so the rate prompt is allowed.
        prefs.setFirstOpenTime(System.currentTimeMillis() - 2 * 86400000L);
        launch();
        // Opening and closing the drawer without using a row shows no prompt; after a row is
        // tapped, closing it does.
        drawer(true);
        drawer(false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        drawer(true);
        started(R.id.my_info_layout);
        drawer(false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Opens the row's wheel dialog, notes the index it opened at, selects the new item and saves,
     * then returns the noted index so callers can check how the stored value was shown.
     */
    private int choose(int row, int item) {
        activity.findViewById(row).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        int shown = wheel.getCurrentItem();
        wheel.setCurrentItem(item);
        dialog.findViewById(R.id.save).performClick();
        TestSupport.idle();
        return shown;
    }

    /**
     * Returns the next intent the app started after the click, or null if none was started.
     */
    private Intent started(int row) {
        activity.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertPage(Intent chooser, String url) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(url, page.getDataString());
    }

    /**
     * Opens the drawer through the menu icon or closes it with back, then advances the looper in
     * ten 100 ms steps, redrawing into a bitmap each time so the drawer finishes moving.
     */
    private void drawer(boolean open) {
        if (open) {
            activity.findViewById(R.id.menu_img).performClick();
        } else {
            activity.onBackPressed();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(bitmap));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
