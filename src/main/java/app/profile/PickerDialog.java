/*
 * Shows two numeric wheel columns plus a unit wheel for picking a body measurement, and reports
 * the result through OnPickListener. Callers configure it with the chained setters before showing
 * it, because onCreate reads those fields once to build the wheels. Changing the unit reloads the
 * first column and moves both columns to the height or weight stored in UserPrefs, not to the
 * wheels' current positions. Save turns the selected positions back into list values.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.List;

public class PickerDialog extends Dialog {

    private Context context;
    private String title;
    private String description;
    private List<Integer> metricValues;
    private List<Integer> imperialValues;
    private List<Integer> inchValues;
    private List<String> unitLabels;
    private String unitHint;
    /**
     * True after a unit selection and false after a unit-wheel scroll finishes. Save reports only
     * while it is true.
     */
    private boolean selectionSettled = true;
    /**
     * Starting positions, as indexes into the lists, applied once the adapters are set.
     */
    private int initialColumn1 = 0;
    private int initialColumn2 = 0;
    private int initialUnit = 0;
    private OnPickListener listener;


    public PickerDialog(Context context) {
        super(context, R.style.common_alert_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        TextView titleView = findViewById(R.id.title_info);
        TextView descriptionView = findViewById(R.id.describe_info);
        titleView.setText(title);
        descriptionView.setText(description);
        final WheelView column1 = findViewById(R.id.column1);
        final WheelView column2 = findViewById(R.id.column2);
        final WheelView unitWheel = findViewById(R.id.unit);
        final TextView dotView = findViewById(R.id.tv_dot);
        dotView.setText(unitHint);
        // unitHint has equals called on it, so it must be set before showing. When it matches the
        // dot string, the second column and the dot show, and the first column follows the unit
        // type stored in UserPrefs.
        if (unitHint.equals(context.getString(R.string.dot))) {
            dotView.setVisibility(View.VISIBLE);
            column2.setVisibility(View.VISIBLE);
            if (UserPrefs.getInstance().getUnitType() == UserPrefs.UNIT_METRIC) {
                column1.setAdapter(new ArrayWheelAdapter<>(metricValues));
            } else {
                column1.setAdapter(new ArrayWheelAdapter<>(imperialValues));
            }
        } else if (UserPrefs.getInstance().getUnitType() == UserPrefs.UNIT_METRIC) {
            // With any other hint in metric mode, only the first column gets values; the second
            // column and the dot keep their layout visibility.
            column1.setAdapter(new ArrayWheelAdapter<>(metricValues));
        } else {
            // With any other hint in imperial mode, both columns are needed, e.g. feet and inches.
            dotView.setVisibility(View.VISIBLE);
            column2.setVisibility(View.VISIBLE);
            column1.setAdapter(new ArrayWheelAdapter<>(imperialValues));
        }
        column2.setAdapter(new ArrayWheelAdapter<>(inchValues));
        unitWheel.setAdapter(new ArrayWheelAdapter<>(unitLabels));

        // The number columns wrap around at their ends; the unit wheel stops at its first and last
        // label.
        column1.setCyclic(true);
        column2.setCyclic(true);
        unitWheel.setCyclic(false);

        column1.setCurrentItem(initialColumn1);
        column2.setCurrentItem(initialColumn2);
        unitWheel.setCurrentItem(initialUnit);

        unitWheel.setOnItemSelectedListener(new WheelListener() {
            @Override
            public void onItemSelected(int index) {
                // unitLabels is expected to hold two labels. (index + 1) % 2 picks the other one,
                // so selecting position 1 treats label 0 as the unit being left, and selecting 0
                // treats label 1 that way.
                String currentUnit = unitLabels.get(index);
                String formerUnit = unitLabels.get((index + 1) % 2);
                convertUnits(formerUnit, currentUnit, column1, column2);
                // the dot separator is hidden for centimetres
                if (ProfileDefaults.UNIT_CM.equals(currentUnit)) {
                    dotView.setVisibility(View.GONE);
                } else {
                    dotView.setVisibility(View.VISIBLE);
                }
                selectionSettled = true;
            }

            @Override
            public void onScrollFinished() {
                selectionSettled = false;
            }
        });

        Button saveButton = findViewById(R.id.save_info);
        TextView cancelButton = findViewById(R.id.cancel_info);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the settled check, so an unsettled save closes it
                // without calling the listener.
                dismiss();
                if (!selectionSettled) return;
                int c1 = 0;
                int c2 = 0;
                // Unit position 0 reads metric values and position 1 imperial ones. c1 and c2 are
                // list values, not indexes, and c2 stays 0 when label 0 is centimetres.
                if (unitWheel.getCurrentItem() == 0) {
                    c1 = metricValues.get(column1.getCurrentItem());
                    if (!ProfileDefaults.UNIT_CM.equals(unitLabels.get(0))) {
                        c2 = inchValues.get(column2.getCurrentItem());
                    }
                } else {
                    c1 = imperialValues.get(column1.getCurrentItem());
                    c2 = inchValues.get(column2.getCurrentItem());
                }
                if (listener != null) {
                    listener.onPicked(c1, c2, unitLabels.get(unitWheel.getCurrentItem()));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Acts only on the pairs cm to ft+in, ft+in to cm, kg to lbs and lbs to kg; any other pair
     * leaves the wheels unchanged. A value missing from its list makes indexOf return -1 as the
     * position.
     */
    private void convertUnits(String previousUnit, String newUnit, WheelView column1, WheelView column2) {
        if (ProfileDefaults.UNIT_CM.equals(previousUnit) && ProfileDefaults.UNIT_FT_IN.equals(newUnit)) {
            // The stored height in cm goes through UnitConverter, whose result holds feet at [0]
            // and inches at [1].
            int[] heightUnit = UnitConverter.cmToFeetInches(UserPrefs.getInstance().getHeight());
            int feet = heightUnit[0];
            int inches = heightUnit[1];
            int feetIndex = imperialValues.indexOf(feet);
            int inchIndex = inchValues.indexOf(inches);
            column1.setAdapter(new ArrayWheelAdapter<>(imperialValues));
            column1.setCurrentItem(feetIndex);
            column2.setVisibility(View.VISIBLE);
            column2.setCurrentItem(inchIndex);
        } else if (ProfileDefaults.UNIT_FT_IN.equals(previousUnit) && ProfileDefaults.UNIT_CM.equals(newUnit)) {
            float height = UserPrefs.getInstance().getHeight();
            // Going back to cm truncates the stored height, e.g. 175.8 becomes 175, and hides the
            // inch column.
            int cm = (int) height;
            int cmIndex = metricValues.indexOf(cm);
            column1.setAdapter(new ArrayWheelAdapter<>(metricValues));
            column1.setCurrentItem(cmIndex);
            column2.setVisibility(View.GONE);
        } else if (ProfileDefaults.UNIT_KG.equals(previousUnit) && ProfileDefaults.UNIT_LBS.equals(newUnit)) {
            float weight = UnitConverter.kgToLbs(UserPrefs.getInstance().getWeight());
            int lbs = (int) weight;
            int lbsIndex = imperialValues.indexOf(lbs);
            // The tenths digit goes to the second column: 154.3 lbs gives 154 in column1 and
            // position 3 in column2.
            int lbsTenths = (int) (weight * 10) % 10;
            column1.setAdapter(new ArrayWheelAdapter<>(imperialValues));
            column1.setCurrentItem(lbsIndex);
            column2.setCurrentItem(lbsTenths);
        } else if (ProfileDefaults.UNIT_LBS.equals(previousUnit) && ProfileDefaults.UNIT_KG.equals(newUnit)) {
            // The stored weight is already in kg, so it is split directly: 70.5 gives 70 and
            // tenths 5.
            float weight = UserPrefs.getInstance().getWeight();
            int kg = (int) weight;
            int kgIndex = metricValues.indexOf(kg);
            int kgTenths = (int) (weight * 10) % 10;
            column1.setAdapter(new ArrayWheelAdapter<>(metricValues));
            column1.setCurrentItem(kgIndex);
            column2.setCurrentItem(kgTenths);
        }
    }

    /**
     * These are indexes, not values. Only onCreate reads them, so calling this after the dialog
     * has first been shown does not move the wheels.
     */
    public PickerDialog setInitialSelection(int column1Index, int column2Index, int unitIndex) {
        this.initialColumn1 = column1Index;
        this.initialColumn2 = column2Index;
        this.initialUnit = unitIndex;
        return this;
    }

    public PickerDialog setPickerTitle(String title) {
        this.title = title;
        return this;
    }

    public PickerDialog setPickerDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * The lists are kept by reference and read when the dialog is built and on each unit change or
     * save.
     */
    public PickerDialog setMetricValues(List<Integer> metricValues) {
        this.metricValues = metricValues;
        return this;
    }

    public PickerDialog setInchValues(List<Integer> inchValues) {
        this.inchValues = inchValues;
        return this;
    }

    public PickerDialog setImperialValues(List<Integer> imperialValues) {
        this.imperialValues = imperialValues;
        return this;
    }

    public PickerDialog setUnitLabels(List<String> unitLabels) {
        this.unitLabels = unitLabels;
        return this;
    }

    public PickerDialog setUnitHint(String unitHint) {
        this.unitHint = unitHint;
        return this;
    }

    public PickerDialog setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPickListener {
        /**
         * c1 and c2 are the selected list values; unit is the label at the unit wheel's position.
         */
        void onPicked(int c1, int c2, String unit);
    }
}
