/*
 * Shows today's step count against the target on a circular progress bar, together with calories,
 * distance and active time. A button pauses or resumes counting through StepManager. When its view
 * is created it registers with StepManager for step updates and with UserPrefs for preference
 * changes, and onDestroyView removes both. Data arrives through onStepDataUpdated, either from
 * StepManager or from loadTodayData, which queries today's summary off the main thread when
 * counting starts out paused.
 */
package app.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.steptracker.MainActivity;
import com.bravivan.steptracker.view.CircleProgressBar;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.Calendar;

public class TodayFragment extends Fragment implements  SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, StepDataListener {
    private TextView distanceText;
    private TextView calText;
    private TextView timeText;

    private TextView targetText;
    private ImageView pauseButton;
    private CircleProgressBar progressBar;
    private TextView stepNumberText;
    private FrameLayout bannerContainer;
    private MainActivity mainActivity;
    private TextView pauseTipsText;

    // 记录上一次的步数，用于判断是否需要动画
    private int lastStepCount = 0;
    /**
     * Keeps the running count-up so a later update can cancel it before setting the value
     * directly.
     */
    private ValueAnimator stepAnimator;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not MainActivity; resumeCounting() calls back
        // into it.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_today, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        distanceText = view.findViewById(R.id.distance);
        calText = view.findViewById(R.id.cal);
        timeText = view.findViewById(android.support.v4.R.id.time);
        pauseButton = view.findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        bannerContainer = view.findViewById(R.id.banner_ad_container);

        progressBar=view.findViewById(R.id.progress_bar);
        targetText=view.findViewById(R.id.target_tv);
        stepNumberText = view.findViewById(R.id.step_number_tv);

        pauseTipsText = view.findViewById(R.id.pause_tips_tv);


        // The target is read once here; later changes arrive through onSharedPreferenceChanged.
        int targetStep =UserPrefs.getInstance().getTargetStep();
        progressBar.setMaxStepNum(targetStep);
        targetText.setText(getString(R.string.target_text,String.valueOf(targetStep)));
        // The button state follows isPaused(): when it is true, pauseCounting() (which calls
        // pauseService) runs and today's summary is loaded; otherwise resumeCounting() (which calls
        // resumeService) runs.
        if(StepManager.getInstance().isPaused()) {
            pauseCounting();
            loadTodayData();
        }else{
            resumeCounting();
        }
        // Registered here and removed in onDestroyView, so step callbacks only touch views while
        // they exist.
        StepManager.getInstance().addListener(this);

        StepManager.getInstance().saveService(requireContext());

        UserPrefs.getInstance().registerListener(this);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshOnVisible();
        }
    }

    private void refreshOnVisible() {
        if(getActivity() == null) {
            return;
        }

    }

    private void loadTodayData(){
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Calendar.MONTH is zero-based, so on 15 March this passes (year, 2, 15) to
                // getDaySummary.
                Calendar calendar=Calendar.getInstance();
                StepData data = StepDatabase.getInstance().getDaySummary(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Skips the update when the fragment was detached or its activity is finishing
                // while the query ran.
                FragmentActivity activity=getActivity();
                if(activity==null||activity.isFinishing()){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through the listener method, so the loaded summary is shown exactly
                        // like a live update.
                        onStepDataUpdated(data);
                    }
                });
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the target_step key is handled; it updates the bar's maximum and the target label
        // the same way onViewCreated does.
        if("target_step".equals(key)){
            int targetStep = UserPrefs.getInstance().getTargetStep();
            if(progressBar!=null){
                progressBar.setMaxStepNum(targetStep);
            }
            if(targetText!=null){
                targetText.setText(getString(R.string.target_text,String.valueOf(targetStep)));
            }
        }
    }

    private void resumeCounting(){
        StepManager.getInstance().resumeService(requireContext());
        EventNotifier.getInstance().sendEvent("timer_notify_paused");
        // Image level 1 marks the counting state; pauseCounting sets level 0 for the paused state.
        pauseButton.setImageLevel(1);
        pauseTipsText.setText(R.string.step_count);
        progressBar.applySecondaryGradient();

        // Only resuming notifies MainActivity; pausing has no matching callback.
        mainActivity.onCountingResumed();
    }

    private void pauseCounting(){
        StepManager.getInstance().pauseService(requireContext());
        pauseButton.setImageLevel(0);
        pauseTipsText.setText(R.string.pause_ing);
        progressBar.applyPrimaryGradient();
    }





    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StepManager.getInstance().removeListener(this);

        // Both listeners go away with the view, since their callbacks write to view fields.
        UserPrefs.getInstance().unregisterListener(this);
    }

    @Override
    public void onStepDataUpdated(StepData stepData) {
        // The cast truncates toward zero, e.g. 12.9 kcal shows as 12.
        int cal=(int) stepData.calorie;
        calText.setText(buildValueLabel(String.valueOf(cal),getString(R.string.kcal_text)));
        distanceText.setText(buildValueLabel(String.valueOf(UnitConverter.toDisplayDistance(stepData.distance)),getString(R.string.km_text)));
        timeText.setText(buildValueLabel(UnitConverter.formatDuration(stepData.duration),getString(R.string.step_duration_text)));



        // Only a jump from 0 to a non-zero count is animated, counting up from 0, as on the first
        // load of today's summary. Every later update stops that count-up and sets the bar and the
        // number directly.
        if(lastStepCount == 0 && stepData.stepCount != 0) {
            animateProgress(stepData.stepCount);
        }else{
            if (stepAnimator != null) {
                // ValueAnimator.cancel also fires onAnimationEnd, which sets lastStepCount to the
                // old target before the line below overwrites it with this count.
                stepAnimator.cancel();
            }
            progressBar.setCurrentStep(stepData.stepCount);
            stepNumberText.setText(String.valueOf(stepData.stepCount));
        }
        lastStepCount = stepData.stepCount;

    }

    // 执行进度条和数字的动画
    private void animateProgress(int targetStep) {
        // Always counts up from 0, not from the previously shown value.
        ValueAnimator animator = ValueAnimator.ofInt(0, targetStep);
        stepAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentStep = (int) animation.getAnimatedValue();
                progressBar.setCurrentStep(currentStep);
                stepNumberText.setText(String.valueOf(currentStep));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Repeats what onStepDataUpdated already stored when the animation began, so the
                // field ends at the target either way.
                lastStepCount = targetStep;
            }
        });

        // 动画持续时间，步数越多时间越长，限制在 500ms 到 2000ms 之间
        int duration = Math.min(2000, Math.max(500, targetStep / 10)); // 调整动画时长

        // Roughly one millisecond per ten steps: 3000 steps gives 300, raised to 500; 12000 gives
        // 1200; 50000 gives 5000, capped at 2000.
        animator.setDuration(duration);
        animator.start();
    }


    private SpannableString buildValueLabel(String value,String label){
        // Puts the value on the first line and the label on the second. For example "120" and
        // "kcal" give "120\nkcal", and both spans cover indices 3 to 8, the newline and label. The
        // value keeps the view's own size and color.
        String text=value+"\n"+label;
        int valueLength=value.length();
        int textLength=text.length();
        SpannableString span=new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(11.0F)),valueLength,textLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // 0x66ffffff is white at alpha 0x66, about 40% opaque; SPAN_EXCLUSIVE_INCLUSIVE also
        // styles any text appended at the end.
        span.setSpan(new ForegroundColorSpan(0x66ffffff),valueLength,textLength,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_pause){
            // The toggle reads the paused state from StepManager rather than from the button
            // image.
            if(StepManager.getInstance().isPaused()) {
                resumeCounting();
            }else{
                pauseCounting();


                // The rate dialog is only considered when the user pauses, never when counting
                // resumes.
                UserPrefs.getInstance().maybeShowRateDialog(getContext());
            }
        }
    }
}
