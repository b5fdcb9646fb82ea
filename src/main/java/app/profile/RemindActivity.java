/*
 * Edits the reminder settings stored in UserPrefs: an on/off switch, a time and a set of weekdays.
 * Tapping the time or week row opens a SettingsDialog built around a wheel or checkbox layout. The
 * dialog's confirm callback writes the choice to UserPrefs and then refreshes the row text using
 * UserPrefs' own formatting, so the screen shows what was saved. Cancel leaves everything as it
 * was.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravivan.steptracker.guide.first.wheel.WheelView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.List;

public class RemindActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Same singleton as the local prefs in onCreate; onClick reads the stored hour and minute
     * through it.
     */
    private UserPrefs settings = UserPrefs.getInstance();
    private TextView remindTimeText;
    private TextView weekDayText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this);
        final UserPrefs prefs = UserPrefs.getInstance();
        setContentView(R.layout.activity_remind);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.time_layout).setOnClickListener(this);
        findViewById(R.id.week_layout).setOnClickListener(this);


        SwitchCompat switchCompat = findViewById(R.id.switch_compat);
        // The stored flag is applied before the listener is attached, so this initial setChecked
        // does not write back to UserPrefs.
        switchCompat.setChecked(prefs.isRemindEnabled());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setRemindSwitch(isChecked);
            }
        });

        remindTimeText = findViewById(R.id.remind_time);
        remindTimeText.setText(prefs.getReportTimeText());
        weekDayText = findViewById(R.id.remind_week_day);
        weekDayText.setText(prefs.getReportWeekText());

        findViewById(R.id.week_layout).setOnClickListener(this);

        findViewById(R.id.time_layout).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.time_layout:
                // The wheels are seeded from the stored values on every open, so an edit that was
                // cancelled leaves no trace the next time.
                showTimePicker(this.settings.getReportHour(), settings.getReportMinute());
                return;
            case R.id.week_layout:
                showWeekPicker();
                return;

        }
    }
    private void showTimePicker(int hour, int minute) {
        View dialogView = View.inflate(this, R.layout.dialog_remind_time, null);
        WheelView hourWheel = dialogView.findViewById(R.id.hour_wheel);
        WheelView minWheel = dialogView.findViewById(R.id.min_wheel);
        List<Integer> hours = new ArrayList();
        List<Integer> minutes = new ArrayList();
        for (int i = 0; i <= 23; i++) {
            hours.add(Integer.valueOf(i));
        }
        for (int i = 0; i <= 59; i++) {
            minutes.add(Integer.valueOf(i));
        }
        // Items are the numbers 0–23 and 0–59, so each index equals its value; indexOf returns -1
        // for a stored value outside those ranges.
        final int hourIndex = hours.indexOf(Integer.valueOf(hour));
        final int minIndex = minutes.indexOf(Integer.valueOf(minute));
        hourWheel.setAdapter(new ArrayWheelAdapter(hours));
        minWheel.setAdapter(new ArrayWheelAdapter(minutes));
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(hourIndex);
        minWheel.setCyclic(true);
        minWheel.setCurrentItem(minIndex);
        new SettingsDialog(this).setTitleText(getString(R.string.set_time)).setContent(dialogView).setListener(new SettingsDialog.ActionListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onConfirm() {
                // Values are read from the wheel positions when confirm is tapped, e.g. positions
                // 7 and 5 give hour 7 and minute 5. The unpadded text set here is replaced by
                // getReportTimeText once both values are saved.
                RemindActivity.this.remindTimeText.setText(hours.get(hourWheel.getCurrentItem()) + getString(R.string.colon) + minutes.get(minWheel.getCurrentItem()));
                UserPrefs.getInstance().setReportHour(hours.get(hourWheel.getCurrentItem()));
                UserPrefs.getInstance().setReportMinute(minutes.get(minWheel.getCurrentItem()));
                remindTimeText.setText(UserPrefs.getInstance().getReportTimeText());
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void showWeekPicker() {
        View dialogView = View.inflate(this, R.layout.dialog_remind_week, null);
        CheckBox sundayCb = dialogView.findViewById(R.id.sunday_cb);
        CheckBox mondayCb = dialogView.findViewById(R.id.monday_cb);
        CheckBox tuesdayCb = dialogView.findViewById(R.id.tuesday_cb);
        CheckBox wednesdayCb = dialogView.findViewById(R.id.wednesday_cb);
        CheckBox thursdayCb = dialogView.findViewById(R.id.thursday_cb);
        CheckBox fridayCb = dialogView.findViewById(R.id.friday_cb);
        CheckBox saturdayCb = dialogView.findViewById(R.id.saturday_cb);
        final List<CheckBox> checkBoxes = new ArrayList();
        checkBoxes.add(sundayCb);
        checkBoxes.add(mondayCb);
        checkBoxes.add(tuesdayCb);
        checkBoxes.add(wednesdayCb);
        checkBoxes.add(thursdayCb);
        checkBoxes.add(fridayCb);
        checkBoxes.add(saturdayCb);
        // Stored days run from 1 to 7, with 1 being Sunday, so day - 1 picks the matching
        // checkbox; a value outside 1–7 makes get throw IndexOutOfBoundsException.
        for (int day : UserPrefs.getInstance().getReportWeekDays()) {
            checkBoxes.get(day - 1).setChecked(true);
        }
        new SettingsDialog(this).setTitleText(getString(R.string.repeat)).setContent(dialogView).setListener(new SettingsDialog.ActionListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onConfirm() {
                List<Integer> selectDays = new ArrayList();
                // Rebuilds the days from checkbox positions in ascending order, e.g. Monday and
                // Friday checked gives [2, 6].
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        selectDays.add(Integer.valueOf(i + 1));
                    }
                }
                // An empty selection is ignored: the stored days and row text stay as they were,
                // although the dialog still closes after onConfirm.
                if (selectDays.size() != 0) {
                    // Copies into a primitive array, the type setReportWeekDays accepts.
                    int[] days = new int[selectDays.size()];
                    for (int i = 0; i < selectDays.size(); i++) {
                        days[i] = selectDays.get(i).intValue();
                    }
                    UserPrefs.getInstance().setReportWeekDays(days);
                    weekDayText.setText(UserPrefs.getInstance().getReportWeekText());
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

}
