/*
 * Tests the rate prompt. UserPrefs.maybeShowRateDialog shows RateDialog once more than 24 hours
 * have passed since first open, at most five times and at least a day apart. Rating opens the
 * store page and then RateGuideActivity, which finishes by itself. setUp marks setup as done and
 * puts first open 25 hours back, so each test starts just past the waiting period.
 */
package app.profile;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /**
     * Milliseconds in one hour.
     */
    private static final long HOUR = 3600000L;
    private final UserPrefs prefs = UserPrefs.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefs.setFirstOpen(false);
        prefs.setFirstOpenTime(System.currentTimeMillis() - 25 * HOUR);
    }

    @Test
    public void rateOpensStoreAndGuideThatFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Paging away and back to page 0 triggers the prompt on the main screen.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.findViewById(R.id.action_rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.isRateClicked());
        // Rating first starts the market URI for this package; the guide activity is the next
        // started intent, after idling.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        TestSupport.idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(RateGuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(RateGuideActivity.class, guide).setup().get();
        assertFalse(shown.isFinishing());
        // The guide stays open before the looper advances and is finishing after 5 s of looper
        // time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shown.isFinishing());

        // Even with the show time cleared, no prompt appears once rate has been clicked.
        prefs.setShowRateTime(0);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void shownAtMostFiveTimesADayApart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At 23 hours since first open nothing is shown.
        prefs.setFirstOpenTime(System.currentTimeMillis() - 23 * HOUR);
        prefs.maybeShowRateDialog(activity);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        prefs.setFirstOpenTime(System.currentTimeMillis() - 25 * HOUR);
        for (int i = 1; i <= 6; i++) {
            // The second call in each round adds no dialog because one was just shown; moving
            // showRateTime back 25 hours allows the next round, and the count stops at 5 after six
            // rounds.
            prefs.maybeShowRateDialog(activity);
            prefs.maybeShowRateDialog(activity);
            assertEquals(Math.min(i, 5), ShadowDialog.getShownDialogs().size());
            ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
            prefs.setShowRateTime(System.currentTimeMillis() - 25 * HOUR);
        }
        // Closing the dialog never counts as rating.
        assertFalse(prefs.isRateClicked());
    }

    @Test
    public void guideFinishesWhenSheetDismissed() {
        Activity guide = Robolectric.buildActivity(RateGuideActivity.class).setup().get();
        // Cancelling the guide's dialog also finishes the activity once the looper runs.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());
    }
}
