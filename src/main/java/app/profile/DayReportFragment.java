/*
 * Shows today's hourly step totals in an hour chart and keeps them current from live step updates.
 * Creating the view starts a background load of today's hourly summaries; the UI-thread callback
 * fills the chart and records the day's summed total. After that, each step update adds only the
 * steps beyond that recorded total to the current hour, and a change of date triggers a fresh load
 * instead. The fragment registers with the step manager in onCreate and unregisters in onDestroy.
 */
package app.profile;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravivan.steptracker.view.HourDataView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.Calendar;
import java.util.List;

public class DayReportFragment extends Fragment implements StepDataListener {
    private HourDataView hourView;
    private FrameLayout bannerAdContainer;
    private FrameLayout nativeAdContainer;
    private TextView maxNumText;
    private List<StepData> dayData;
    /**
     * A value of -1 means no load has finished, so onStepDataUpdated ignores updates until the
     * load callback stores the day's summed count.
     */
    private int lastTotalSteps = -1;
    /**
     * The date the loaded data belongs to, compared with today on each update to detect a day
     * change.
     */
    private String lastDate = DateUtil.getTodayString();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StepManager.getInstance().addListener(this);
        StepManager.getInstance().saveService(getContext());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            onUserVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StepManager.getInstance().removeListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_day_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.dash_line)
                .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        hourView = view.findViewById(R.id.hour_view);
        maxNumText = view.findViewById(R.id.tv_max_num);
        bannerAdContainer = view.findViewById(R.id.banner_ad_container);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        loadDayData();
    }

    private void loadDayData() {
        // Reset first so that updates arriving while the load runs are ignored rather than added
        // to stale totals.
        lastTotalSteps = -1;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based and is passed unchanged, so January arrives as 0.
                dayData = StepDatabase.getInstance().getHourlySummaries(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // isDestroyed exists only from API 17, hence the version guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int stepCount = 0;
                            for (StepData hourData : dayData) {
                                stepCount += hourData.stepCount;
                            }
                            lastTotalSteps = stepCount;

                            hourView.setData(dayData);

                            int max = hourView.getMaxCount();
                            // A maximum of 0, as on a day with no steps, shows 5000 on the label
                            // instead.
                            maxNumText.setText(String.valueOf(max == 0 ? 5000 : max));
                            StepManager.getInstance().saveService(getContext());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStepDataUpdated(StepData newData) {
        if (lastTotalSteps == -1 || dayData == null || dayData.isEmpty()) {
            return;
        }

        String today = DateUtil.getTodayString();
        if (!TextUtils.equals(lastDate, today)) {
            loadDayData();
            lastDate = today;
        } else {
            // Example: a recorded total of 1200 and an update of 1250 add 50 steps to the current
            // hour, and 1250 becomes the new total; a drop or no change leaves everything as it
            // is.
            int deltaSteps = newData.stepCount - lastTotalSteps;
            if (deltaSteps <= 0) {
                return;
            }
            // The hour of day is used as the list index, so the list must hold one entry per hour
            // in order.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            StepData oldData = dayData.get(hour);
            StepData newHourlyData = new StepData.Builder()
                    .setYear(oldData.year)
                    .setMonth(oldData.month)
                    .setDay(oldData.day)
                    .setHour(oldData.hour)
                    .setMinute(oldData.minute)
                    .setStepCount(oldData.stepCount + deltaSteps)
                    .build();
            // The entry is rebuilt instead of changed in place; removing it and inserting at the
            // same index keeps the hourly order.
            dayData.remove(oldData);
            dayData.add(hour, newHourlyData);
            hourView.setData(dayData);

            int max = hourView.getMaxCount();
            maxNumText.setText(String.valueOf(max == 0 ? 5000 : max));

            lastTotalSteps = newData.stepCount;
        }
    }

    private void onUserVisible() {

    }
}
