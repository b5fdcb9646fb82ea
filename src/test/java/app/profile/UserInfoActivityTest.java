/*
 * Checks UserInfoActivity's rows and their picker dialogs against UserPrefs. Each row click opens
 * a dialog, which the test takes from ShadowDialog.getLatestDialog(), sets wheels by index and
 * saves. shown() joins the six row texts so one assertion covers the whole screen. Prefs hold
 * centimetres and kilograms whatever the display unit. Because reset() clears them, each test
 * starts from 175 cm, a 70 cm step and 70 kg.
 */
package app.profile;

import android.app.Dialog;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private final UserPrefs prefs = UserPrefs.getInstance();
    private UserInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void rowsStoreMetricAndRedrawInChosenUnits() {
        start();
        // The default screen shows metric units, with Sunday as the first day.
        assertEquals("Male 175.0 cm 70.0 cm 70.0 kg kg/cm Sunday", shown());
        pickAndSave(R.id.sex_layout, R.id.wheel_view, 1);
        Dialog picker = open(R.id.height_layout);
        // Height wheel index 157 stands for 182 cm.
        pick(picker, R.id.column1, 157);
        picker.findViewById(R.id.save_info).performClick();
        // Changing the height recomputes the step size: 182 * 0.4 = 72.8, the same ratio as 70 cm
        // to 175 cm.
        assertEquals("72.8 cm", ((TextView) activity.findViewById(R.id.step_size)).getText().toString());
        Dialog step = open(R.id.step_size_layout);
        step.findViewById(R.id.tv_auto_calculation).performClick();
        // Indexes 40 and 5 give 65.5 cm. The weight wheels at 65 and 2 give 80.2 kg.
        pick(step, R.id.column1, 40);
        pick(step, R.id.column2, 5);
        step.findViewById(R.id.save).performClick();
        Dialog weight = open(R.id.weight_layout);
        pick(weight, R.id.column1, 65);
        pick(weight, R.id.column2, 2);
        weight.findViewById(R.id.save).performClick();
        // Index 0 on the first-day wheel is Saturday, stored as Calendar.SATURDAY, which is 7.
        pickAndSave(R.id.first_day, R.id.wheel_view, 0);
        assertEquals("Female 182.0 cm 65.5 cm 80.2 kg kg/cm Saturday", shown());
        assertFalse(prefs.isMale());
        assertEquals(182f, prefs.getHeight(), 0.01f);
        assertEquals(65.5f, prefs.getStepSize(), 0.01f);
        assertEquals(80.2f, prefs.getWeight(), 0.01f);
        assertEquals(7, prefs.getFirstDayOfWeek());
        pickAndSave(R.id.unit_layout, R.id.wheel_view, 1);
        assertEquals(UserPrefs.UNIT_IMPERIAL, prefs.getUnitType());
        // Only the display changes: 182 cm shows as 6 ft 0 in (71.7 in, rounded), 65.5 cm as 2.1
        // ft and 80.2 kg as 176.8 lbs.
        assertEquals("Female 6 ft0 in 2.1 ft 176.8 lbs lbs/ft Saturday", shown());
    }

    @Test
    public void imperialDialogsOpenInFeetAndLbsAndStoreCmKg() {
        prefs.setUnitType(UserPrefs.UNIT_IMPERIAL);
        start();
        // 175 cm, 70 cm and 70 kg read as 5 ft 9 in, 2.3 ft and 154.3 lbs.
        assertEquals("Male 5 ft9 in 2.3 ft 154.3 lbs lbs/ft Sunday", shown());
        Dialog picker = open(R.id.height_layout);
        // The height dialog opens at 5 ft 9 in, with its unit wheel on 1 for imperial.
        assertEquals("5 9 1", items(picker, R.id.column1, R.id.column2, R.id.unit));
        pick(picker, R.id.column1, 6);
        pick(picker, R.id.column2, 0);
        picker.findViewById(R.id.save_info).performClick();
        // 6 ft 0 in is 72 in, and 72 * 2.54 = 182.88 cm.
        assertEquals(182.9f, prefs.getHeight(), 0.01f);
        assertEquals("2.4 ft", ((TextView) activity.findViewById(R.id.step_size)).getText().toString());
        Dialog step = open(R.id.step_size_layout);
        // The step dialog opens at 2.4 ft with its unit wheel on 0, so in this dialog 0 means
        // feet.
        assertEquals("2 4 0", items(step, R.id.column1, R.id.column2, R.id.unit));
        step.findViewById(R.id.tv_auto_calculation).performClick();
        pick(step, R.id.column2, 5);
        step.findViewById(R.id.save).performClick();
        // 2.5 ft is 76.2 cm.
        assertEquals(76.2f, prefs.getStepSize(), 0.01f);
        Dialog weight = open(R.id.weight_layout);
        // 154.3 lbs sits at indexes 121 and 3. Index 132 picks 165 lbs, which is stored as 165 /
        // 2.2046 = 74.84 kg.
        assertEquals("121 3 1", items(weight, R.id.column1, R.id.column2, R.id.unit));
        pick(weight, R.id.column1, 132);
        pick(weight, R.id.column2, 0);
        weight.findViewById(R.id.save).performClick();
        assertEquals(74.84f, prefs.getWeight(), 0.01f);
        assertEquals("Male 6 ft0 in 2.5 ft 165.0 lbs lbs/ft Sunday", shown());
    }

    @Test
    public void unitWheelMovesNumberWheels() {
        start();
        Dialog weight = open(R.id.weight_layout);
        WheelView unit = weight.findViewById(R.id.unit);
        // onItemSelected is called after setCurrentItem to run the unit change. That converts 70
        // kg to 154.3 lbs on the number wheels.
        unit.setCurrentItem(1);
        unit.onItemSelected();
        assertEquals("121 3 1", items(weight, R.id.column1, R.id.column2, R.id.unit));
        weight.findViewById(R.id.save).performClick();
        // Saving converts back: 154.3 lbs is 69.99 kg, not the 70 kg the test started from.
        assertEquals(69.99f, prefs.getWeight(), 0.01f);
        Dialog step = open(R.id.step_size_layout);
        unit = step.findViewById(R.id.unit);
        unit.setCurrentItem(0);
        unit.onItemSelected();
        assertEquals("2 3 0", items(step, R.id.column1, R.id.column2, R.id.unit));
        step.findViewById(R.id.tv_auto_calculation).performClick();
        step.findViewById(R.id.save).performClick();
        // 2.3 ft is 70.1 cm. The rows now read imperial, so saving a dialog with its unit wheel on
        // imperial switches the screen's units.
        assertEquals(70.1f, prefs.getStepSize(), 0.01f);
        assertEquals("Male 5 ft9 in 2.3 ft 154.3 lbs lbs/ft Sunday", shown());
    }

    private void start() {
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private Dialog open(int row) {
        activity.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void pickAndSave(int row, int wheel, int index) {
        Dialog dialog = open(row);
        pick(dialog, wheel, index);
        dialog.findViewById(R.id.save).performClick();
    }

    private static void pick(Dialog dialog, int wheel, int index) {
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(index);
    }

    /**
     * Joins each wheel's current index with single spaces, for example "5 9 1".
     */
    private static String items(Dialog dialog, int... wheels) {
        StringBuilder s = new StringBuilder();
        for (int id : wheels) {
            s.append(s.length() > 0 ? " " : "").append(((WheelView) dialog.findViewById(id)).getCurrentItem());
        }
        return s.toString();
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.sex, R.id.height, R.id.step_size, R.id.weight, R.id.unit, R.id.first_day_of_week}) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) activity.findViewById(id)).getText());
        }
        return s.toString();
    }
}
