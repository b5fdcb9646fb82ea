/*
 * First profile step. The user taps one of two sex buttons, which stores the sex and the matching
 * default height and weight in UserPrefs. It then asks the host activity to show a new
 * UserInfoFragment.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravivan.steptracker.MainActivity;
import com.youquzou.xxyqz.zlzq.zdq.R;

public class SexSetupFragment extends Fragment implements View.OnClickListener {
    private MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other host makes this cast throw ClassCastException.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sex_setup, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.female).setOnClickListener(this);
        view.findViewById(R.id.man).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so any id other than man is the female
        // button.
        if (view.getId() == R.id.man) {
            UserPrefs.getInstance().setMale(true);
            // Overwrites any height and weight stored earlier, e.g. with 175 cm and 70 kg for
            // male.
            UserPrefs.getInstance().setHeight(ProfileDefaults.DEFAULT_HEIGHT_MALE_CM);
            UserPrefs.getInstance().setWeight(ProfileDefaults.DEFAULT_WEIGHT_MALE_KG);
            activity.showFragment(new UserInfoFragment());
        } else {
            UserPrefs.getInstance().setMale(false);
            UserPrefs.getInstance().setHeight(ProfileDefaults.DEFAULT_HEIGHT_FEMALE_CM);
            UserPrefs.getInstance().setWeight(ProfileDefaults.DEFAULT_WEIGHT_FEMALE_KG);
            activity.showFragment(new UserInfoFragment());
        }
    }
}
