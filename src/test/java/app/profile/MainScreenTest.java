/*
 * Robolectric tests for MainActivity after setup is done. They check that the tab bars and
 * ViewPagers follow each other, that notification intents select the outer page and the report
 * page, that back closes the drawer before it finishes the activity, and that the permission
 * dialog shows only after first-run setup. launch() marks first open as done, then builds the
 * activity with the given intent and idles. reportView() searches the child fragments of the
 * fragment in R.id.container for the ReportPagerFragment, and reportPager() reads its ViewPager.
 */
package app.profile;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.bravivan.steptracker.MainActivity;
import com.flyco.tablayout.CommonTabLayout;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only a reset here: each test builds its own activity, some with special intents or the
        // first-run state.
        TestSupport.reset();
    }

    @Test
    public void tabsAndPagersFollowEachOther() throws Exception {
        launch(new Intent());
        // The same check runs on the top-level tabs and on the tabs nested inside the report page.
        follow(activity.findViewById(R.id.tab_layout), pager(activity));
        follow(reportView().findViewById(R.id.tab_layout), reportPager());
    }

    @Test
    public void reportAndReminderNotificationsOpenTheirReportPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the intents saved inside each notification's PendingIntent, so the activity can be
        // driven with exactly what a tap on the notification would send.
        Intent report = shadowOf(StepNotifications.buildReportNotification(app,
                new StepData.Builder().build()).contentIntent).getSavedIntent();
        Intent reminder = shadowOf(StepNotifications.buildTimingNotification(app).contentIntent).getSavedIntent();
        // A cold launch with the reminder intent opens outer page 1 and report page 1.
        assertEquals(1, pager(launch(reminder)).getCurrentItem());
        assertEquals(1, reportPager().getCurrentItem());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        activity = running.get();
        TestSupport.idle();
        assertEquals(0, pager(activity).getCurrentItem());
        // On a running activity, pause/newIntent/resume delivers onNewIntent; a pause-notification
        // "from" extra leaves page 0, the report intent selects page 1 with report page 0, and the
        // reminder intent moves the report pager to 1.
        running.pause().newIntent(new Intent().putExtra("from", StepService.NOTIFY_ID_PAUSE)).resume();
        assertEquals(0, pager(activity).getCurrentItem());
        running.pause().newIntent(report).resume();
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(0, reportPager().getCurrentItem());
        running.pause().newIntent(reminder).resume();
        assertEquals(1, reportPager().getCurrentItem());

        // after a rotation the report page is the one the fragment manager restored
        activity = running.recreate().get();
        TestSupport.idle();
        // Moving the report page back to 0 first means the later 1 can only come from the reminder
        // intent.
        reportPager().setCurrentItem(0);
        running.pause().newIntent(reminder).resume();
        assertEquals(1, reportPager().getCurrentItem());
    }

    @Test
    public void backClosesOpenDrawerOnly() {
        launch(new Intent());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_img).performClick();
        // The drawer slide runs over time, so settle() advances the looper before the open state
        // is read.
        settle();
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigation_view)));
        // The first back press only closes the drawer; the activity finishes only on the second.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.navigation_view)));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionDialogOnFirstOpenOnly() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh build with first-run state still in place: choosing man and saving completes
        // setup, which opens the PermissionDialog.
        activity.findViewById(R.id.man).performClick();
        TestSupport.idle();
        activity.findViewById(R.id.btn_save).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        dialog.findViewById(R.id.open_settings).performClick();
        assertFalse(dialog.isShowing());
        // Tapping open_settings closes the dialog and opens the app-details settings screen for
        // this package, with a "package:" data URI.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Clearing the recorded dialogs means a null result proves the non-first-run launch showed
        // none.
        ShadowDialog.reset();
        launch(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private MainActivity launch(Intent intent) {
        // Marks setup as done so MainFragment, not the setup flow, fills R.id.container.
        UserPrefs.getInstance().setFirstOpen(false);
        // Points any intent, including those taken from notifications, at MainActivity before the
        // build.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * The tab layout's first child holds the tab views, and child 1 is the second tab; the click
     * must move the pager, and moving the pager back must move the tab.
     */
    private void follow(CommonTabLayout tabs, ViewPager pager) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getCurrentTab());
    }

    private ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    /**
     * Returns null when no ReportPagerFragment is among the main fragment's children.
     */
    private View reportView() {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : main.getChildFragmentManager().getFragments()) {
            if (page instanceof ReportPagerFragment) {
                return page.getView();
            }
        }
        return null;
    }

    private ViewPager reportPager() {
        return reportView().findViewById(R.id.view_pager);
    }

    /**
     * Advances the main looper in ten 100 ms steps (1 s in all) and redraws the decor view into an
     * offscreen bitmap after each step, so work done while drawing also runs.
     */
    private void settle() {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(new Canvas(bitmap));
        }
    }
}
