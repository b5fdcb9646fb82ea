/*
 * Shows and edits the user's profile: sex, step size, weight, unit system, first day of week and
 * height, all read from and written back to the UserPrefs singleton. onCreate fills each row from
 * stored values, converting the stored centimetres and kilograms to feet and pounds when the
 * imperial unit is chosen. Tapping a row goes through onClick to a wheel dialog seeded with the
 * current value. Each dialog's confirm callback sets its own row text and saves the value in cm or
 * kg, usually together with a unit type. Between onStart and onStop, preferenceListener redraws
 * the measurement rows when the unit or height key changes.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Conversion targets for computeWheelPosition: TYPE_FEET and TYPE_CM serve the step size
     * dialog, TYPE_KG and TYPE_LBS the weight dialog.
     */
    private static final int TYPE_FEET = 1;
    private static final int TYPE_CM = 2;
    private static final int TYPE_KG = 3;
    private static final int TYPE_LBS = 4;
    /**
     * Row value views, assigned in onCreate; the listener and every dialog callback write into
     * them, so they must be set before onStart registers the listener.
     */
    private TextView sexView;
    private TextView stepSizeView;
    private TextView weightView;
    private TextView unitView;
    private TextView firstDayView;
    private TextView heightView;

    /**
     * Redraws on "unit_type" and "user_height" changes. A unit switch made in any dialog updates
     * every measurement view at once, and a new height the step size derived from it. Other keys
     * are ignored because each dialog sets its own view text.
     */
    SharedPreferences.OnSharedPreferenceChangeListener
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            UserPrefs pref = UserPrefs.getInstance();
            if ("unit_type".equals(key) || "user_height".equals(key)) {
                // Step size and weight come back in cm and kg; conversion and rounding happen only
                // in the displayed text, not in the stored values.
                float stepSize = pref.getStepSize();
                float weight = pref.getWeight();
                if (pref.getUnitType() == UserPrefs.UNIT_METRIC) {
                    stepSizeView.setText(UnitConverter.roundTo(stepSize, 1) + " cm");
                    weightView.setText(UnitConverter.roundTo(weight, 1) + " kg");
                    unitView.setText("kg/cm");
                    heightView.setText(pref.getHeight() + " cm");
                } else {
                    stepSizeView.setText(UnitConverter.roundTo(UnitConverter.cmToFeet(stepSize), 1) + " ft");
                    weightView.setText(UnitConverter.roundTo(UnitConverter.kgToLbs(weight), 1) + " lbs");
                    unitView.setText("lbs/ft");
                    // formatFeetInches takes the height in cm and builds the whole text, so no
                    // unit suffix is appended here.
                    heightView.setText(UnitConverter.formatFeetInches(pref.getHeight()));
                }
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this);
        setContentView(R.layout.activity_user_info);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.sex_layout).setOnClickListener(this);
        findViewById(R.id.step_size_layout).setOnClickListener(this);
        findViewById(R.id.weight_layout).setOnClickListener(this);
        findViewById(R.id.unit_layout).setOnClickListener(this);
        findViewById(R.id.first_day).setOnClickListener(this);
        findViewById(R.id.height_layout).setOnClickListener(this);

        UserPrefs prefs = UserPrefs.getInstance();
        // unit is 1 for metric and 0 for imperial, the reverse of the UNIT_METRIC and
        // UNIT_IMPERIAL values, so the checks below treat unit == 0 as imperial.
        int unit = prefs.getUnitType() == UserPrefs.UNIT_METRIC ? 1 : 0;
        sexView = findViewById(R.id.sex);
        // Wheel index 0 is the male string in showSexDialog, so this text and that wheel use the
        // same order.
        sexView.setText(prefs.isMale() ? R.string.sex_man : R.string.sex_female);
        stepSizeView = findViewById(R.id.step_size);
        float stepSize = prefs.getStepSize();
        if (unit == 0) {
            // With the defaults for a male user, height 175 cm and auto step size give 70.0 cm,
            // shown as "70.0 cm" in metric; imperial passes it through cmToFeet first.
            stepSizeView.setText(UnitConverter.roundTo(UnitConverter.cmToFeet(stepSize), 1) + " ft");
        } else {
            stepSizeView.setText(UnitConverter.roundTo(stepSize, 1) + " cm");
        }
        weightView = findViewById(R.id.weight);
        float weight = prefs.getWeight();
        if (unit == 0) {
            weightView.setText(UnitConverter.roundTo(UnitConverter.kgToLbs(weight), 1) + " lbs");
        } else {
            weightView.setText(UnitConverter.roundTo(weight, 1) + " kg");
        }
        unitView = findViewById(R.id.unit);
        unitView.setText(unit == 0 ? "lbs/ft" : "kg/cm");
        firstDayView = findViewById(R.id.first_day_of_week);
        // The stored Calendar day number is turned into a name by UserPrefs.getFirstDayName.
        firstDayView.setText(prefs.getFirstDayName());

        heightView = findViewById(R.id.height);
        if (unit == 0) {
            heightView.setText(UnitConverter.formatFeetInches(prefs.getHeight()));
        } else {
            heightView.setText(prefs.getHeight() + " cm");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so rows redraw from preference changes only while
        // the activity is started.
        UserPrefs.getInstance().registerListener(preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        UserPrefs.getInstance().unregisterListener(preferenceListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sex_layout:
                // Index 0 selects male and 1 female, matching the order of genderList in
                // showSexDialog.
                showSexDialog(UserPrefs.getInstance().isMale() ? 0 : 1);
                break;
            case R.id.step_size_layout:
                // The dialogs expect the value already in the unit they open with: cm or feet for
                // step size, kg or pounds for weight, with the boolean telling which.
                float stepSize = UserPrefs.getInstance().getStepSize();
                if (UserPrefs.getInstance().getUnitType() == UserPrefs.UNIT_METRIC) {
                    showStepSizeDialog(stepSize,true);
                } else {
                    stepSize = UnitConverter.cmToFeet(stepSize);
                    showStepSizeDialog(stepSize,false);
                }
                break;
            case R.id.weight_layout:
                float weight = UserPrefs.getInstance().getWeight();
                if (UserPrefs.getInstance().getUnitType() == UserPrefs.UNIT_METRIC) {
                    showWeightDialog(weight,true);
                } else {
                    weight = UnitConverter.kgToLbs(weight);
                    showWeightDialog(weight,false);
                }
                break;
            case R.id.unit_layout:
                // The unit type is used directly as the wheel index, which works because
                // UNIT_METRIC is 0 and UNIT_IMPERIAL is 1, the order of the dialog's items.
                showUnitDialog(UserPrefs.getInstance().getUnitType());
                break;
            case R.id.first_day:
                showFirstDayDialog();
                break;
            case R.id.height_layout:
                showHeightPicker();
                break;
        }
    }

    private void showHeightPicker() {
        // Centimetres run 25 to 250, feet 0 to 8 and inches 0 to 11; because the feet and inch
        // lists start at 0, an index in them equals its value.
        List<Integer> cmList = new ArrayList<>();
        List<Integer> ftList = new ArrayList<>();
        List<Integer> inList = new ArrayList<>();
        List<String> unitList = new ArrayList<>();

        float height = UserPrefs.getInstance().getHeight();
        for (int i = 25; i <= 250; i++) {
            cmList.add(i);
        }
        for (int i = 0; i <= 11; i++) {
            inList.add(i);
            if (i <= 8) {
                ftList.add(i);
            }
        }
        int metricPos = 0;
        int imperialPos = 0;
        // unitPos indexes unitList, where 0 is "cm" and 1 is "ft+in"; the default of 1 stays
        // unless the stored unit is metric.
        int unitPos = 1;

        int unitType = UserPrefs.getInstance().getUnitType();
        if (unitType == UserPrefs.UNIT_METRIC) {
            unitPos = 0;
            // A height of 175.0 cm truncates to 175, which is at index 150; a height outside 25 to
            // 250 cm has no entry and indexOf gives -1.
            metricPos = cmList.indexOf((int) height);
        } else {
            int[] feetInchesPair = UnitConverter.cmToFeetInches(height);
            int feet = feetInchesPair[0];
            int inches = feetInchesPair[1];
            // In imperial mode the first wheel holds feet, so metricPos carries the feet index and
            // imperialPos the inches index.
            metricPos = ftList.indexOf(feet);
            imperialPos = inList.indexOf(inches);
        }
        unitList.add("cm");
        unitList.add("ft+in");
        // The label strings put into unitList here are the ones onPicked compares against, so they
        // have to stay in step.
        new PickerDialog(this)
                .setPickerTitle(getString(R.string.user_height))
                .setPickerDescription(getString(R.string.height_describe))
                .setMetricValues(cmList)
                .setInchValues(inList)
                .setImperialValues(ftList)
                .setUnitLabels(unitList)
                .setInitialSelection(metricPos, imperialPos, unitPos)
                .setUnitHint(getString(R.string.branch))
                .setOnPickListener(new PickerDialog.OnPickListener() {
                    @Override
                    public void onPicked(int value, int inc, String unit) {
                        // Any label other than "cm" is read as feet in value and inches in inc.
                        if ("cm".equals(unit)) {
                            heightView.setText(value + " cm");
                            UserPrefs.getInstance().setHeight(value);
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_METRIC);
                        } else {
                            heightView.setText(value + " ft" + inc + " in");
                            // Feet and inches are folded into fractional feet and then
                            // centimetres, so height is always stored in cm; the unit type written
                            // next makes the other rows follow through preferenceListener when it
                            // changes.
                            float feet = value + UnitConverter.inchesToFeet(inc);
                            UserPrefs.getInstance().setHeight(UnitConverter.feetToCm(feet));
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_IMPERIAL);
                        }
                    }
                })
                .show();
    }

    // Confirm is ignored until the unit wheel has settled on a selection
    private boolean wheelActive = true;

    private void showStepSizeDialog(float stepSize, final boolean isMetric) {
        // Reset on every dialog open, so confirm works until the unit wheel reports
        // onScrollFinished; after that only a new onItemSelected enables it again.
        wheelActive = true;
        final View stepView = View.inflate(UserInfoActivity.this, R.layout.dialog_step_size, null);

        final CheckBox autoCal = stepView.findViewById(R.id.tv_auto_calculation);
        // Each toggle is saved at once, apart from confirm or cancel; while the flag is on,
        // UserPrefs.getStepSize returns 0.4 × height and ignores the step size saved below.
        autoCal.setChecked(UserPrefs.getInstance().isAutoCalcStepSize());
        autoCal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.getInstance().setAutoCalcStepSize(isChecked);
            }
        });
        final WheelView column1 = stepView.findViewById(R.id.column1);
        final WheelView column2 = stepView.findViewById(R.id.column2);
        column2.setVisibility(View.VISIBLE);
        final WheelView column3 = stepView.findViewById(R.id.unit);
        final TextView dot = stepView.findViewById(R.id.tv_dot);
        dot.setText(getString(R.string.dot));
        dot.setVisibility(View.VISIBLE);
        // column1 holds the whole part (feet 0 to 8 or cm 25 to 250), column2 the tenths digit,
        // and column3 the unit with "ft" at 0 and "cm" at 1, the reverse of the weight dialog's
        // order.
        final List<Integer> ftList = new ArrayList<>();
        final List<Integer> cmList = new ArrayList<>();
        final List<Integer> digit = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        final List<String> unit = Arrays.asList("ft", "cm");
        final float currentStepSize = UnitConverter.roundTo(stepSize, 1);

        for (int i = 0; i <= 8; i++) {
            ftList.add(i);
        }
        for (int i = 25; i <= 250; i++) {
            cmList.add(i);
        }

        // The tenths digit of the rounded value: 70.5 cm gives 705 % 10 = 5, and its whole part 70
        // sits at cmList index 45.
        int digitPos = (int) (currentStepSize * 10) % 10;
        int columnPos = 0;
        if (isMetric) {
            column1.setAdapter(new ArrayWheelAdapter<>(cmList));
            // A whole part outside the list, such as 260 cm, gives -1 from indexOf.
            columnPos = cmList.indexOf((int) currentStepSize);
        } else {
            column1.setAdapter(new ArrayWheelAdapter<>(ftList));
            columnPos = ftList.indexOf((int) currentStepSize);
        }
        column2.setAdapter(new ArrayWheelAdapter<>(digit));
        column3.setAdapter(new ArrayWheelAdapter<>(unit));
        column3.setCyclic(false);

        column1.setCurrentItem(columnPos);
        column2.setCurrentItem(digitPos);
        // Index 1 is "cm" and 0 is "ft" in this dialog's unit list.
        column3.setCurrentItem(isMetric ? 1 : 0);
        column3.setOnItemSelectedListener(new WheelListener() {
            @Override
            public void onItemSelected(int i) {
                // TYPE_FEET and TYPE_CM select the conversion target in computeWheelPosition:
                // feet for index 0, cm otherwise. stepSize and isMetric still describe the value
                // the dialog opened with.
                if (i == 0) {
                    column1.setAdapter(new ArrayWheelAdapter<>(ftList));
                    int[] positions = computeWheelPosition(cmList, ftList, stepSize, isMetric, TYPE_FEET);
                    column1.setCurrentItem(positions[0]);
                    column2.setCurrentItem(positions[1]);
                } else {
                    column1.setAdapter(new ArrayWheelAdapter<>(cmList));
                    int[] positions = computeWheelPosition(cmList, ftList, stepSize, isMetric, TYPE_CM);
                    column1.setCurrentItem(positions[0]);
                    column2.setCurrentItem(positions[1]);
                }
                // Enables confirm again after a unit switch, undoing any earlier onScrollFinished.
                wheelActive = true;
            }

            @Override
            public void onScrollFinished() {
                wheelActive = false;
            }
        });
        new SettingsDialog(UserInfoActivity.this)
                .setTitleText(getString(R.string.step_size))
                .setContent(stepView)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        // While wheelActive is false, confirm saves nothing and leaves the row
                        // text as it was.
                        if (!wheelActive) {
                            return;
                        }
                        if (column3.getCurrentItem() == 0) {
                            // The value is rebuilt as whole part plus tenths, so feet index 2 and
                            // digit 3 give 2 + 0.3 feet, which is converted to cm because step
                            // size is always stored in cm.
                            float value = ftList.get(column1.getCurrentItem()) + digit.get(column2.getCurrentItem()) * 0.1f;
                            stepSizeView.setText(value + " ft");
                            UserPrefs.getInstance().setStepSize(UnitConverter.feetToCm(value));
                            // Confirming also sets the app-wide unit type to the chosen unit, and
                            // when that changes the listener redraws every measurement row.
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_IMPERIAL);
                        } else {
                            float value = cmList.get(column1.getCurrentItem()) + digit.get(column2.getCurrentItem()) * 0.1f;
                            stepSizeView.setText(value + " cm");
                            // The cm value needs no conversion and is stored as it is.
                            UserPrefs.getInstance().setStepSize(value);
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_METRIC);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    private void showWeightDialog(float weight, final boolean isMetric) {
        // Same reset of the confirm flag as in showStepSizeDialog.
        wheelActive = true;
        final View stepView = View.inflate(UserInfoActivity.this, R.layout.dialog_weight, null);
        final WheelView column1 = stepView.findViewById(R.id.column1);
        final WheelView column2 = stepView.findViewById(R.id.column2);
        final WheelView column3 = stepView.findViewById(R.id.unit);
        column2.setVisibility(View.VISIBLE);
        TextView dot = stepView.findViewById(R.id.tv_dot);
        dot.setVisibility(View.VISIBLE);
        dot.setText(getString(R.string.dot));
        final List<Integer> kgList = new ArrayList<>();
        final List<Integer> lbsList = new ArrayList<>();
        List<Integer> digit = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<String> unit = Arrays.asList("kg", "lbs");
        // This holds lbs when isMetric is false, because onClick converts the weight before
        // calling.
        final float currentWeight = UnitConverter.roundTo(weight, 1);
        // One loop fills both lists: kilograms 15 to 300 and pounds 33 to 663.
        for (int i = 15; i <= 663; i++) {
            if (i <= 300) {
                kgList.add(i);
            }
            if (i >= 33) {
                lbsList.add(i);
            }
        }
        // The default male weight of 70.0 kg gives tenths digit 0 and kgList index 55.
        int digitPos = (int) (currentWeight * 10) % 10;
        int columnPos = 0;
        if (isMetric) {
            column1.setAdapter(new ArrayWheelAdapter<>(kgList));
            columnPos = kgList.indexOf((int) currentWeight);
        } else {
            column1.setAdapter(new ArrayWheelAdapter<>(lbsList));
            columnPos = lbsList.indexOf((int) currentWeight);
        }
        column2.setAdapter(new ArrayWheelAdapter<>(digit));
        column3.setAdapter(new ArrayWheelAdapter<>(unit));
        column1.setCurrentItem(columnPos);
        column2.setCurrentItem(digitPos);
        column3.setCyclic(false);
        // Here kg is at 0 and lbs at 1, the same order as UNIT_METRIC and UNIT_IMPERIAL.
        column3.setCurrentItem(isMetric ? 0 : 1);
        column3.setOnItemSelectedListener(new WheelListener() {
            @Override
            public void onItemSelected(int i) {
                // The starting value is used as the source, not the wheels' current position.
                if (i == 0) {
                    column1.setAdapter(new ArrayWheelAdapter<>(kgList));
                    // The position is recomputed from weight, the value the dialog opened with,
                    // which is in pounds when isMetric is false.
                    int[] positions = computeWheelPosition(kgList, lbsList, weight, isMetric, TYPE_KG);
                    column1.setCurrentItem(positions[0]);
                    column2.setCurrentItem(positions[1]);
                } else {
                    column1.setAdapter(new ArrayWheelAdapter<>(lbsList));
                    int[] positions = computeWheelPosition(kgList, lbsList, weight, isMetric, TYPE_LBS);
                    column1.setCurrentItem(positions[0]);
                    column2.setCurrentItem(positions[1]);
                }
                wheelActive = true;
            }

            @Override
            public void onScrollFinished() {
                wheelActive = false;
            }
        });
        new SettingsDialog(UserInfoActivity.this)
                .setTitleText(getString(R.string.user_weight))
                .setContent(stepView)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        if (!wheelActive) {
                            return;
                        }
                        if (column3.getCurrentItem() == 0) {
                            // kgList index 55 with digit 5 gives 70 + 0.5 = 70.5 kg.
                            float value = kgList.get(column1.getCurrentItem()) + digit.get(column2.getCurrentItem()) * 0.1f;
                            weightView.setText(value + " kg");
                            UserPrefs.getInstance().setWeight(value);
                        } else {
                            float value = lbsList.get(column1.getCurrentItem()) + digit.get(column2.getCurrentItem()) * 0.1f;
                            weightView.setText(value + " lbs");
                            // Pounds are converted back to kilograms before saving, so weight is
                            // always stored in kg.
                            UserPrefs.getInstance().setWeight(UnitConverter.lbsToKg(value));
                        }
                        // The unit wheel index is saved directly as the unit type, which relies on
                        // kg and lbs sitting at 0 and 1 like UNIT_METRIC and UNIT_IMPERIAL.
                        UserPrefs.getInstance().setUnitType(column3.getCurrentItem());
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    // Returns {integer wheel index, decimal digit} of the value converted for the chosen unit
    private int[] computeWheelPosition(List<Integer> metricList, List<Integer> imperialList, float value, boolean isMetric, int type) {
        // value is in cm or kg when isMetric is true and in feet or pounds otherwise; each case
        // converts it to the target unit if needed, rounds it to one decimal and looks up its
        // whole part in the list for that unit.
        int[] positions = new int[2];
        float current = 0;
        switch (type) {
            case TYPE_FEET:
                if(isMetric) {
                    current = UnitConverter.roundTo(UnitConverter.cmToFeet(value), 1);
                } else {
                    current = UnitConverter.roundTo(value, 1);
                }
                positions[0] = imperialList.indexOf((int) current);
                break;
            case TYPE_CM:
                if(isMetric) {
                    current = UnitConverter.roundTo(value, 1);
                } else {
                    current = UnitConverter.roundTo(UnitConverter.feetToCm(value), 1);
                }
                // For TYPE_CM with a metric 70.5, current stays 70.5, giving index 45 here and
                // tenths digit 5 below.
                positions[0] = metricList.indexOf((int) current);
                break;
            case TYPE_KG:
                if(isMetric) {
                    current = UnitConverter.roundTo(value, 1);
                } else {
                    current = UnitConverter.roundTo(UnitConverter.lbsToKg(value), 1);
                }
                positions[0] = metricList.indexOf((int) current);
                break;
            case TYPE_LBS:
                if(isMetric) {
                    current = UnitConverter.roundTo(UnitConverter.kgToLbs(value), 1);
                } else {
                    current = UnitConverter.roundTo(value, 1);
                }
                positions[0] = imperialList.indexOf((int) current);
                break;
        }
        // An unmatched type leaves current at 0 and gives {0, 0}; a whole part missing from the
        // list gives -1 at index 0 while the digit is still computed.
        positions[1] = (int)(current * 10) % 10;
        return positions;
    }

    private void showUnitDialog(int selected) {
        View content = View.inflate(this, R.layout.dialog_unit, null);
        final WheelView wheelView = content.findViewById(R.id.wheel_view);
        // The items follow UNIT_METRIC then UNIT_IMPERIAL, so selected, a unit type, is a valid
        // index.
        List<String> unitList = Arrays.asList("kg/cm", "lbs/ft");
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<>(unitList));
        wheelView.setCurrentItem(selected);
        new SettingsDialog(this)
                .setTitleText(getString(R.string.title_unit))
                .setContent(content)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        // Writing the unit type fires preferenceListener when it changes, which
                        // redraws the step size, weight and height rows in the new unit.
                        if (wheelView.getCurrentItem() == 0) {
                            unitView.setText("kg/cm");
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_METRIC);
                        } else {
                            unitView.setText("lbs/ft");
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_IMPERIAL);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    private void showSexDialog(int selected) {
        View content = View.inflate(this, R.layout.dialog_select_sex, null);
        final WheelView wheelView = content.findViewById(R.id.wheel_view);
        // Male comes first, so index 0 is saved as true below.
        List<String> genderList = Arrays.asList(getString(R.string.sex_man), getString(R.string.sex_female));
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<>(genderList));
        wheelView.setCurrentItem(selected);
        new SettingsDialog(this)
                .setTitleText(getString(R.string.sex))
                .setContent(content)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        sexView.setText(genderList.get(wheelView.getCurrentItem()));
                        // isMale also selects the default height and weight that UserPrefs returns
                        // when none has been stored.
                        UserPrefs.getInstance().setMale(wheelView.getCurrentItem() == 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    private void showFirstDayDialog() {
        View view = View.inflate(this, R.layout.dialog_week, null);
        final WheelView wheelView = view.findViewById(R.id.wheel_view);
        // The wheel offers only Saturday, Sunday and Monday, at indices 0, 1 and 2.
        final List<String> list = Arrays.asList(getString(R.string.saturday),
                getString(R.string.sunday), getString(R.string.monday));
        wheelView.setAdapter(new ArrayWheelAdapter<>(list));
        wheelView.setCyclic(false);
        // Stored Calendar day numbers map back to indices by % 7: Saturday 7 gives 0, Sunday 1
        // gives 1 and Monday 2 gives 2; other day numbers have no entry in this list.
        wheelView.setCurrentItem(UserPrefs.getInstance().getFirstDayOfWeek() % 7);
        new SettingsDialog(this)
                .setTitleText(getString(R.string.first_day_of_week))
                .setContent(view)
                .setListener(new SettingsDialog.ActionListener() {
                    @Override
                    public void onConfirm() {
                        // The row text is taken from the same list shown on the wheel.
                        firstDayView.setText(list.get(wheelView.getCurrentItem()));
                        // Wheel order Saturday, Sunday, Monday maps to day numbers 7, 1, 2
                        UserPrefs.getInstance().setFirstDayOfWeek((wheelView.getCurrentItem() + 6) % 7 + 1);
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }
}
