/*
 * Robolectric tests for MainActivity's first-run flow. Choosing a sex seeds a default height and
 * weight, wheel dialogs then edit those values, and saving switches to MainFragment, which a
 * relaunch opens again. Each test resets shared state and builds a fresh activity. The helpers
 * click a view and idle the looper, set both wheel columns of the latest dialog and confirm it, or
 * read the fragment in R.id.container and TextView text. UserPrefs is a singleton, so values
 * written through one activity are read back after a relaunch.
 */
package app.profile;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Shared singleton, read back after each UI action to check what the screens stored.
     */
    private final UserPrefs prefs = UserPrefs.getInstance();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the activity is built, so the new activity sees the state the reset
        // leaves; the first test expects that state to show SexSetupFragment.
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void setupLeadsToMainAndRelaunchOpensIt() throws Exception {
        assertTrue(shown() instanceof SexSetupFragment);
        // Reads first_open_time from UserPrefs' private prefs field by reflection; getLong returns
        // -1 when the key is absent, so the > 0 check shows the launch stored a time.
        long firstOpen = ((SharedPreferences) TestSupport.field(UserPrefs.class, "prefs").get(prefs))
                .getLong("first_open_time", -1);
        assertTrue(firstOpen > 0);
        click(R.id.man);
        assertTrue(prefs.isMale());
        assertEquals(175f, prefs.getHeight(), 0f);
        assertEquals(70f, prefs.getWeight(), 0f);
        assertTrue(shown() instanceof UserInfoFragment);
        assertEquals("175cm", text(R.id.height_tv));
        assertEquals("70.0kg", text(R.id.weight_tv));
        click(R.id.height);
        // The height column is offset by 25: index 155 gives 180 cm, and column 0 adds nothing.
        pick(180 - 25, 0);
        click(R.id.weight);
        // The weight whole-kg column is offset by 15, and column 2 holds tenths: index 57 gives 72
        // and 5 gives .5, so 72.5 kg.
        pick(72 - 15, 5);
        assertEquals(180f, prefs.getHeight(), 0f);
        assertEquals(72.5f, prefs.getWeight(), 0.001f);
        assertEquals("180cm", text(R.id.height_tv));
        assertEquals("72.5kg", text(R.id.weight_tv));
        click(R.id.btn_save);
        assertTrue(shown() instanceof MainFragment);
        assertFalse(prefs.isFirstOpen());

        // A second launch reads the same singleton, so it skips setup and keeps the first-open
        // time stored earlier.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(firstOpen, prefs.getFirstOpenTime());
    }

    @Test
    public void imperialPicksStoreMetricAndBackResets() throws Exception {
        click(R.id.man);
        click(R.id.weight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView unit = dialog.findViewById(R.id.unit);
        // Flings the unit wheel and then lets it settle: 300 rounds of a 10 ms sleep plus a looper
        // idle give the scroll real time to finish before item 1 (imperial) is checked.
        unit.scrollBy(-2000f);
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, unit.getCurrentItem());
        // After the unit switch the wheels show the stored 70 kg in pounds: 70 × 2.20462 ≈ 154.32,
        // which is whole 154 at offset 33 (index 121) and tenth 3.
        assertEquals(154 - 33, item(dialog, R.id.column1));
        assertEquals(3, item(dialog, R.id.column2));
        pick(150 - 33, 5);
        // The pick is entered in pounds but stored in kg: 150.5 / 2.20462 ≈ 68.27.
        assertEquals(150.5f / 2.20462f, prefs.getWeight(), 0.001f);
        assertEquals(UserPrefs.UNIT_IMPERIAL, prefs.getUnitType());
        assertEquals("150.5lbs", text(R.id.weight_tv));
        // Height follows the unit change as well: 175 cm is about 68.9 in, shown as 5ft9in.
        assertEquals("5ft9in", text(R.id.height_tv));

        click(R.id.height);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(5, item(dialog, R.id.column1));
        assertEquals(9, item(dialog, R.id.column2));
        // In imperial the height columns are feet and inches with no offset (5 and 9 are read back
        // directly), so 6 ft 0 in = 72 in × 2.54 = 182.88, stored as 182.9.
        pick(6, 0);
        assertEquals(182.9f, prefs.getHeight(), 0f);
        assertEquals("6ft0in", text(R.id.height_tv));

        // Going back to sex setup restores the metric unit, and choosing female then seeds 165 cm
        // and 50 kg in place of the edited values.
        click(R.id.back);
        assertTrue(shown() instanceof SexSetupFragment);
        assertEquals(UserPrefs.UNIT_METRIC, prefs.getUnitType());
        click(R.id.female);
        assertFalse(prefs.isMale());
        assertEquals("165cm", text(R.id.height_tv));
        assertEquals("50.0kg", text(R.id.weight_tv));
    }

    private int item(Dialog dialog, int id) {
        return ((WheelView) dialog.findViewById(id)).getCurrentItem();
    }

    /**
     * Works on the most recent dialog, so a wheel dialog must already be open; the final assertion
     * checks that save_info closed it.
     */
    private void pick(int column1, int column2) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.column1)).setCurrentItem(column1);
        ((WheelView) dialog.findViewById(R.id.column2)).setCurrentItem(column2);
        dialog.findViewById(R.id.save_info).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click lets fragment transactions and posted work finish before the caller
     * asserts.
     */
    private void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        TestSupport.idle();
    }
}
