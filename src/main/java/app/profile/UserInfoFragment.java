/*
 * Lets the user set height and weight, which the pickers store in UserPrefs in centimetres and
 * kilograms together with a unit type that only controls display. preferenceListener draws both
 * labels whenever unit_type changes; it is registered from onStart to onStop and also called
 * directly once the view exists. Each picker opens in the stored unit, then writes the value back
 * converted to metric before setting the unit type, so a unit change redraws both labels. Back
 * returns to SexSetupFragment with the unit reset to metric, and save shows MainFragment.
 */
package app.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Host cast in onAttach; attaching this fragment to any other activity throws
     * ClassCastException.
     */
    private MainActivity activity;
    private TextView heightView, weightView;
    private UserPrefs settings;

    // Re-renders height and weight in the newly selected unit system.
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            final UserPrefs settings = UserPrefs.getInstance();
            // Any other key is ignored, so a height or weight change alone doesn't redraw; the
            // pickers set those labels themselves.
            if ("unit_type".equals(key)) {
                float height = settings.getHeight();
                float weight = settings.getWeight();
                if (settings.getUnitType() == UserPrefs.UNIT_METRIC) {
                    // The cast truncates: a stored 170.9 shows as 170cm.
                    heightView.setText((int) height + "cm");
                    weightView.setText(UnitConverter.roundTo(weight, 1) + "kg");
                } else {
                    final int[] feetInches = UnitConverter.cmToFeetInches(height);
                    final int feet = feetInches[0];
                    final int inches = feetInches[1];
                    heightView.setText(feet + "ft" + inches + "in");

                    float lbs = UnitConverter.roundTo(UnitConverter.kgToLbs(weight), 1);
                    weightView.setText(lbs + "lbs");
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info_setup, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        settings = UserPrefs.getInstance();
        // The first render is in metric; the listener then redraws in the stored unit, and again
        // whenever unit_type changes.
        int height = (int) settings.getHeight();
        float weight = settings.getWeight();
        heightView = view.findViewById(R.id.height_tv);
        weightView = view.findViewById(R.id.weight_tv);
        heightView.setText(height + "cm");
        weightView.setText(UnitConverter.roundTo(weight, 1) + "kg");
        // The listener never reads its preferences argument, so null is passed just to draw in the
        // stored unit.
        preferenceListener.onSharedPreferenceChanged(null, "unit_type");
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.height).setOnClickListener(this);
        view.findViewById(R.id.weight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                activity.showFragment(new SexSetupFragment());
                // Leaving for the previous step also resets the stored unit type to metric.
                settings.setUnitType(UserPrefs.UNIT_METRIC);
                break;
            case R.id.btn_save:
                openMainPage();
                break;
            case R.id.height:
                showHeightPicker();
                break;
            case R.id.weight:
                showWeightPicker();
                break;
        }
    }

    /**
     * Offers 226 centimetre values (25 to 250), feet 0 to 8 and inches 0 to 11; feet and inches
     * come from one loop.
     */
    private void showHeightPicker() {

        List<Integer> metricHeights = new ArrayList<>();
        List<Integer> inches = new ArrayList<>();
        List<Integer> feet = new ArrayList<>();
        List<String> units = new ArrayList<>();

        float height = UserPrefs.getInstance().getHeight();

        for (int h = 25; h <= 250; h++) {
            metricHeights.add(h);
        }

        for (int inch = 0; inch <= 11; inch++) {
            inches.add(inch);
            if (inch <= 8) {
                feet.add(inch);
            }
        }

        int pickerFeet = 0, pickerInches = 0, unit = 0;
        int type = UserPrefs.getInstance().getUnitType();
        // In metric mode pickerFeet holds the centimetre index instead: 170.6 cm truncates to 170,
        // index 145, and a height outside 25 to 250 gives -1. pickerInches stays 0.
        if (type == UserPrefs.UNIT_METRIC) {
            pickerFeet = metricHeights.indexOf((int) height);
            unit = 0;
        } else {
            // Imperial mode selects the feet and inches the converter returns; a foot count above
            // 8 gives -1.
            final int[] feetInches = UnitConverter.cmToFeetInches(height);
            pickerFeet = feet.indexOf(feetInches[0]);
            pickerInches = inches.indexOf(feetInches[1]);
            unit = 1;
        }
        units.add("cm");
        units.add("ft+in");

        PickerDialog dialog = new PickerDialog(getActivity());
        dialog.setPickerTitle(getString(R.string.user_height))
                .setPickerDescription(getString(R.string.height_describe))
                .setMetricValues(metricHeights)
                .setInchValues(inches)
                .setImperialValues(feet)
                .setUnitLabels(units)
                .setInitialSelection(pickerFeet, pickerInches, unit)
                .setUnitHint(getString(R.string.branch))
                .setOnPickListener(new PickerDialog.OnPickListener() {
                    @Override
                    public void onPicked(int selectedFeetOrCm, int selectedInches, String selectedUnit) {
                        // The unit is recognised by its label text, so this must match the cm
                        // entry added above.
                        if ("cm".equals(selectedUnit)) {
                            heightView.setText(selectedFeetOrCm + selectedUnit);
                            UserPrefs.getInstance().setHeight(selectedFeetOrCm);
                            // Height is stored before the unit type, so a redraw triggered by a
                            // unit change reads the new height.
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_METRIC);
                        } else {
                            heightView.setText(selectedFeetOrCm + "ft" + selectedInches + "in");
                            // Imperial picks become fractional feet, the feet plus the inches'
                            // share, then centimetres for storage; the label shows the picked feet
                            // and inches as they are.
                            float feetInches = UnitConverter.inchesToFeet(selectedInches);
                            float fullFeet = selectedFeetOrCm + feetInches;
                            UserPrefs.getInstance().setHeight(UnitConverter.feetToCm(fullFeet));
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_IMPERIAL);
                        }
                    }
                })
                .show();
    }

    /**
     * One loop fills whole kilograms 15 to 300 and whole pounds 33 to 663; decimals 0 to 9 supply
     * the tenth.
     */
    private void showWeightPicker() {
        List<Integer> metricWeights = new ArrayList<>();
        List<Integer> imperialWeights = new ArrayList<>();
        List<Integer> decimals = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<String> units = new ArrayList<>();

        float weight = UserPrefs.getInstance().getWeight();

        for (int w = 15; w <= 663; w++) {
            if (w <= 300) {
                metricWeights.add(w);
            }
            if (w >= 33) {
                imperialWeights.add(w);
            }
        }

        int type = UserPrefs.getInstance().getUnitType();
        int pickerWhole = 0, pickerFraction = 0, unit = 0;

        if (type == UserPrefs.UNIT_METRIC) {
            // Whole part picks by index and tenths digit by truncation: 62.5 kg gives index 47
            // (62) and fraction 5, and a weight outside 15 to 300 gives index -1.
            pickerWhole = metricWeights.indexOf((int) weight);
            pickerFraction = (int) (weight * 10) % 10;
            unit = 0;
        } else {
            // Imperial mode does the same on the weight converted to pounds.
            float lbs = UnitConverter.kgToLbs(weight);
            pickerWhole = imperialWeights.indexOf((int) lbs);
            pickerFraction = ((int) (lbs * 10)) % 10;
            unit = 1;
        }

        units.add("kg");
        units.add("lbs");

        PickerDialog dialog = new PickerDialog(getActivity());
        dialog.setPickerTitle(getString(R.string.user_weight))
                .setPickerDescription(getString(R.string.weight_describe))
                .setMetricValues(metricWeights)
                .setInchValues(decimals)
                .setImperialValues(imperialWeights)
                .setUnitLabels(units)
                .setUnitHint(getString(R.string.dot))
                .setInitialSelection(pickerWhole, pickerFraction, unit)
                .setOnPickListener(new PickerDialog.OnPickListener() {
                    @Override
                    public void onPicked(int selectedWeight, int selectedDecimal, String selectedUnit) {
                        // Whole and tenth recombine, e.g. 150 and 4 give 150.4; pounds are
                        // converted to kilograms before storage, while the label shows the picked
                        // value with its unit.
                        float weight = selectedWeight + selectedDecimal * 0.1f;
                        weightView.setText(weight + selectedUnit);
                        if ("kg".equals(selectedUnit)) {
                            UserPrefs.getInstance().setWeight(weight);
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_METRIC);
                        } else if ("lbs".equals(selectedUnit)) {
                            UserPrefs.getInstance().setWeight(UnitConverter.lbsToKg(weight));
                            UserPrefs.getInstance().setUnitType(UserPrefs.UNIT_IMPERIAL);
                        }
                    }
                })
                .show();
    }

    private void openMainPage() {
        activity.showFragment(new MainFragment());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop keeps unit changes from touching the labels
        // while the fragment is stopped.
        UserPrefs.getInstance().registerListener(preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        UserPrefs.getInstance().unregisterListener(preferenceListener);
    }
}
