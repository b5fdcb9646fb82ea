/*
 * Shows a horizontally paged list of weeks, each drawn as seven bars scaled against that week's
 * highest value for the chosen metric: steps, calories, duration or distance. Weeks load on a
 * background thread from the step database, first the current batch, then older batches when the
 * user pages backward and settles on the second item; each result is applied on the UI thread,
 * with older batches put in front. Live step updates replace today's entry in the newest week, and
 * a change of the first-day-of-week preference drops everything and reloads with a new adapter.
 * Arrow buttons page one week at a time and appear only when a neighbour exists.
 */
package app.profile;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.steptracker.home.report.SmoothScrollLayoutManager;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekReportFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        StepDataListener {

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView stepText;
    private TextView calText;
    private TextView timeText;
    private TextView distanceText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WeekAdapter adapter;
    /**
     * Overwritten by every onScrolled call from the sign of dx, so it reflects the last horizontal
     * movement; negative dx means moving toward older weeks at lower positions.
     */
    private boolean scrolledBackward;
    private FrameLayout bannerAdContainer;
    private FrameLayout nativeAdContainer;
    /**
     * Oldest week first and newest last; the adapter and the arrow logic both read this list.
     */
    private List<WeekData> weeks = new ArrayList<>();
    /**
     * Pixel height of the bar for the week's top day; the other bars are scaled down from it.
     */
    private int maxBarHeight = DensityUtil.dpToPx(250f);
    /**
     * Prevents overlapping loads; it is set before a load starts and cleared once its result is
     * applied.
     */
    private boolean loading = false;
    /**
     * The newest loaded week, which live step updates patch; it stays null until the first load is
     * applied.
     */
    private WeekData currentWeek;
    /**
     * Written on the background thread and read on the UI thread, so the UI thread knows whether
     * to add the first weeks or insert older ones.
     */
    private boolean isInitialLoad = true;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_week_report, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible only counts when the parent report pager is visible too.
        if (getParentFragment() instanceof ReportPagerFragment) {
            ReportPagerFragment fragment = (ReportPagerFragment) getParentFragment();
            if (isVisibleToUser && fragment.getUserVisibleHint()) {
                onUserVisible();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.list_view);
        bannerAdContainer = view.findViewById(R.id.banner_ad_container);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The arrows are refreshed on every scroll state change, not only when scrolling
                // stops.
                int position = layoutManager.findFirstVisibleItemPosition();
                updateArrows(position);
                // Older weeks are requested only after a backward scroll comes to rest on position
                // 1 with at least three weeks in the list; for example, with five weeks loaded and
                // the user settling on the second one, loadWeeks is asked for the next older
                // batch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledBackward) {
                    // fewer than three weeks loaded, exit
                    if (layoutManager.getItemCount() < 3) {
                        return;
                    }
                    // not settled on the second item, exit
                    if (position != 1) {
                        return;
                    }

                    loadWeeks();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledBackward = dx < 0;
            }
        });

        leftArrow = view.findViewById(R.id.left_arrow);
        rightArrow = view.findViewById(R.id.right_arrow);
        stepText = view.findViewById(R.id.step_tv);
        calText = view.findViewById(R.id.cal_tv);
        timeText = view.findViewById(R.id.time_tv);
        distanceText = view.findViewById(R.id.distance_tv);

        stepText.setSelected(true);

        // A horizontal list with a PagerSnapHelper makes each week snap into place like a page.
        layoutManager = new SmoothScrollLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // Only the arrows are throttled, so arrow taps within 500 ms of the last handled one are
        // dropped; the metric labels respond to every tap.
        leftArrow.setOnClickListener(new ClickThrottle(this));
        rightArrow.setOnClickListener(new ClickThrottle(this));
        stepText.setOnClickListener(this);
        calText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        distanceText.setOnClickListener(this);

        // The layout manager is already set at this point, which reloadWeeks needs because it
        // reads the first visible position.
        reloadWeeks();

        // Both listeners are removed again in onDestroy.
        StepManager.getInstance().addListener(this);
        UserPrefs.getInstance().registerListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Week boundaries depend on this preference, so all loaded weeks are dropped and rebuilt
        // with a new adapter, which shows steps, so the steps button is selected again. loading is
        // cleared so the reload isn't blocked by a load still in progress.
        if ("first_day_of_week".equals(key)) {
            currentWeek = null;
            weeks.clear();
            loading = false;
            reloadWeeks();
            selectStepTab();
        }
    }

    @Override
    public void onStepDataUpdated(StepData newData) {
        // Updates that arrive before the first load is applied are dropped.
        if (currentWeek == null || adapter == null) {
            return;
        }

        // Today is looked up by day of month in the newest week; when it isn't found, nothing is
        // redrawn.
        boolean changed = currentWeek.replaceToday(newData);
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recyclerView != null) {
            // Removes the listener that triggers older-week loads.
            recyclerView.clearOnScrollListeners();
        }

        StepManager.getInstance().removeListener(this);
        UserPrefs.getInstance().unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cal_tv:
                selectCalTab();
                break;
            case R.id.distance_tv:
                selectDistanceTab();
                break;
            case R.id.left_arrow:
                scrollToPreviousWeek();
                break;
            case R.id.right_arrow:
                scrollToNextWeek();
                break;
            case R.id.step_tv:
                selectStepTab();
                break;
            case R.id.time_tv:
                selectTimeTab();
                break;
            default:
                break;
        }
    }

    /**
     * Each select method marks one metric label selected and unclickable and the other three
     * selectable, then switches the adapter's metric, which redraws every week.
     */
    private void selectStepTab() {
        stepText.setSelected(true);
        stepText.setClickable(false);
        calText.setSelected(false);
        calText.setClickable(true);
        timeText.setSelected(false);
        timeText.setClickable(true);
        distanceText.setSelected(false);
        distanceText.setClickable(true);
        if (adapter != null) {
            adapter.setMetricType(WeekData.METRIC_STEPS);
        }
    }

    private void selectCalTab() {
        calText.setSelected(true);
        calText.setClickable(false);
        stepText.setSelected(false);
        stepText.setClickable(true);
        timeText.setSelected(false);
        timeText.setClickable(true);
        distanceText.setSelected(false);
        distanceText.setClickable(true);
        if (adapter != null) {
            adapter.setMetricType(WeekData.METRIC_CALORIES);
        }
    }

    private void selectTimeTab() {
        stepText.setSelected(false);
        stepText.setClickable(true);
        calText.setSelected(false);
        calText.setClickable(true);
        timeText.setSelected(true);
        timeText.setClickable(false);
        distanceText.setSelected(false);
        distanceText.setClickable(true);
        if (adapter != null) {
            adapter.setMetricType(WeekData.METRIC_DURATION);
        }
    }

    private void selectDistanceTab() {
        stepText.setSelected(false);
        stepText.setClickable(true);
        calText.setSelected(false);
        calText.setClickable(true);
        timeText.setSelected(false);
        timeText.setClickable(true);
        distanceText.setSelected(true);
        distanceText.setClickable(false);
        if (adapter != null) {
            adapter.setMetricType(WeekData.METRIC_DISTANCE);
        }
    }

    private void scrollToNextWeek() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // The adapter's item count bounds the move, so the last week is never passed; the arrows
        // follow the target position without waiting for the scroll to end.
        if (position < adapter.getItemCount() - 1) {
            recyclerView.smoothScrollToPosition(++position);
        }
        updateArrows(position);
    }

    private void scrollToPreviousWeek() {
        int position = layoutManager.findFirstVisibleItemPosition();
        // Position 0 is the oldest loaded week, so there is nothing further back to scroll to
        // here.
        if (position > 0) {
            recyclerView.smoothScrollToPosition(--position);
        }
        updateArrows(position);
    }

    private void updateArrows(int pos) {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        // Example: with 4 weeks, position 3 shows only the left arrow, position 0 only the right
        // one, and a single week shows neither.
        if (pos < weeks.size() - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        }

        if (pos > 0) {
            leftArrow.setVisibility(View.VISIBLE);
        }
    }

    private void reloadWeeks() {
        // A fresh adapter is what lets a pending load's callback see that it is stale and drop its
        // result.
        adapter = new WeekAdapter();
        recyclerView.setAdapter(adapter);
        loadWeeks();

        // With no weeks yet and no item laid out, the position is -1, which hides both arrows; the
        // load callback sets them again.
        int pos = layoutManager.findFirstVisibleItemPosition();
        updateArrows(pos);
    }

    private void loadWeeks() {
        if (loading) {
            return;
        }
        // Later loads go ahead only when at least three weeks are loaded and the oldest passes
        // isPastWeek; an empty list skips this check.
        if (!weeks.isEmpty()) {
            WeekData firstWeek = weeks.get(0);
            if (weeks.size() < 3 || !firstWeek.isPastWeek()) {
                return;
            }
        }
        loading = true;
        // A reload made while this load runs sets a new adapter, and this load's weeks are dropped.
        final WeekAdapter loadAdapter = adapter;
        // Read on the UI thread before the task starts; null selects the current-week query, and
        // otherwise the batch before the oldest loaded week is requested, starting seven days
        // before its first day.
        final WeekData firstWeek = weeks.isEmpty() ? null : weeks.get(0);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<WeekData> newWeeks;
                // The weeks are fetched here on the background thread, and the list is changed on
                // the UI thread just before the adapter is notified.
                if (firstWeek == null) {
                    newWeeks = StepDatabase.getInstance().getCurrentWeekStats();
                    isInitialLoad = true;
                } else {
                    newWeeks = StepDatabase.getInstance().getWeekStats(firstWeek.getPreviousWeekStart());
                    isInitialLoad = false;
                }
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadAdapter != adapter) {
                                return;
                            }
                            if (isInitialLoad) {
                                weeks.addAll(newWeeks);
                                // The last week of the first batch becomes the current one, so the
                                // batch must end with the newest week.
                                currentWeek = weeks.get(weeks.size() - 1);
                                adapter.notifyItemRangeInserted(0, newWeeks.size());
                                // The list is scrolled to the newest week, so a batch of 4 puts
                                // position 3 in view.
                                int position = newWeeks.size() - 1;
                                layoutManager.scrollToPosition(position);
                                updateArrows(position);
                            } else {
                                // Older weeks go in front, shifting the positions of the weeks
                                // already loaded up by the batch size.
                                weeks.addAll(0, newWeeks);
                                adapter.notifyItemRangeInserted(0, newWeeks.size());
                            }
                            loading = false;
                        }
                    });
                }
            }
        });
    }
    private void onUserVisible() {

    }

    /**
     * Holds one week's seven value labels, day labels and bars in order, so index i matches day i
     * of the week's list.
     */
    class WeekViewHolder extends RecyclerView.ViewHolder {
        public List<TextView> valueTexts = new ArrayList<>(7);
        public List<TextView> dayTexts = new ArrayList<>(7);
        public List<View> barViews = new ArrayList<>(7);
        public TextView titleText;

        public WeekViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView text1 = itemView.findViewById(R.id.value1);
            TextView text2 = itemView.findViewById(R.id.value2);
            TextView text3 = itemView.findViewById(R.id.value3);
            TextView text4 = itemView.findViewById(R.id.value4);
            TextView text5 = itemView.findViewById(R.id.value5);
            TextView text6 = itemView.findViewById(R.id.value6);
            TextView text7 = itemView.findViewById(R.id.value7);

            valueTexts.add(text1);
            valueTexts.add(text2);
            valueTexts.add(text3);
            valueTexts.add(text4);
            valueTexts.add(text5);
            valueTexts.add(text6);
            valueTexts.add(text7);

            text1 = itemView.findViewById(R.id.day1);
            text2 = itemView.findViewById(R.id.day2);
            text3 = itemView.findViewById(R.id.day3);
            text4 = itemView.findViewById(R.id.day4);
            text5 = itemView.findViewById(R.id.day5);
            text6 = itemView.findViewById(R.id.day6);
            text7 = itemView.findViewById(R.id.day7);

            dayTexts.add(text1);
            dayTexts.add(text2);
            dayTexts.add(text3);
            dayTexts.add(text4);
            dayTexts.add(text5);
            dayTexts.add(text6);
            dayTexts.add(text7);

            View bar1 = itemView.findViewById(R.id.view1);
            View bar2 = itemView.findViewById(R.id.view2);
            View bar3 = itemView.findViewById(R.id.view3);
            View bar4 = itemView.findViewById(R.id.view4);
            View bar5 = itemView.findViewById(R.id.view5);
            View bar6 = itemView.findViewById(R.id.view6);
            View bar7 = itemView.findViewById(R.id.view7);

            barViews.add(bar1);
            barViews.add(bar2);
            barViews.add(bar3);
            barViews.add(bar4);
            barViews.add(bar5);
            barViews.add(bar6);
            barViews.add(bar7);

            titleText = itemView.findViewById(R.id.title_tv);
        }
    }

    class WeekAdapter extends RecyclerView.Adapter {

        /**
         * Shared by all bound weeks; setMetricType changes it and redraws every item.
         */
        private int metricType = WeekData.METRIC_STEPS;

        /**
         * The number of days drawn per week; bindDays reads this many entries, so each week's list
         * needs at least seven.
         */
        private int dayCount = 7;

        private WeekAdapter() {}

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindWeek((WeekViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public void setMetricType(@WeekData.MetricType int type) {
            metricType = type;
            notifyDataSetChanged();
        }

        @NonNull
        public WeekViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_week_report, parent, false);
            return new WeekViewHolder(view);
        }

        public void bindWeek(@NonNull WeekViewHolder holder, int position) {
            WeekData week = weeks.get(position);
            List<StepData> days = week.getDays();
            // For an unknown metric type the first day stays the reference.
            StepData most = days.get(0);
            switch (metricType) {
                case WeekData.METRIC_STEPS:
                    most = week.dayWithMostSteps();
                    break;
                case WeekData.METRIC_CALORIES:
                    most = week.dayWithMostCalories();
                    break;
                case WeekData.METRIC_DURATION:
                    most = week.dayWithLongestTime();
                    break;
                case WeekData.METRIC_DISTANCE:
                    most = week.dayWithMostDistance();
                    break;
                default:
                    break;
            }

            bindDays(holder, most, days);
            holder.titleText.setText(week.getRangeLabel());
        }

        @Override
        public int getItemCount() {
            return weeks.size();
        }

        private void bindDays(WeekViewHolder holder, StepData most, List<StepData> days) {
            for (int i = 0; i < dayCount; i++) {
                TextView valueText = holder.valueTexts.get(i);
                TextView dayText = holder.dayTexts.get(i);
                View bar = holder.barViews.get(i);
                StepData data = days.get(i);
                // A fresh Calendar gets only year, month and day set for the date label.
                Calendar calendar = Calendar.getInstance();
                calendar.set(data.year, data.month, data.day);
                dayText.setText(UnitConverter.formatDate(calendar));

                if (metricType == WeekData.METRIC_STEPS) {
                    valueText.setText(String.valueOf(data.stepCount));
                    // The bar height is the day's share of the top day: 3000 of 6000 steps gives
                    // half of maxBarHeight; multiplying by 1f forces float division.
                    bar.getLayoutParams().height = (int) ((data.stepCount * 1f / most.stepCount) * maxBarHeight);
                } else if (metricType == WeekData.METRIC_CALORIES) {
                    // Calories are cut to a whole number before the unit text is appended.
                    valueText.setText((int) data.calorie + getString(R.string.kcal_text));
                    bar.getLayoutParams().height = (int) ((data.calorie * 1f / most.calorie) * maxBarHeight);
                } else if (metricType == WeekData.METRIC_DURATION) {
                    valueText.setText(UnitConverter.formatDuration(data.duration));
                    bar.getLayoutParams().height = (int) ((data.duration * 1f / most.duration) * maxBarHeight);
                } else if (metricType == WeekData.METRIC_DISTANCE) {
                    // The distance is formatted by UnitConverter and then followed by the
                    // kilometre unit text.
                    valueText.setText(UnitConverter.formatDistance(data.distance) + getString(R.string.km_text));
                    bar.getLayoutParams().height = (int) ((data.distance * 1f / most.distance) * maxBarHeight);
                }
            }
        }
    }
}
