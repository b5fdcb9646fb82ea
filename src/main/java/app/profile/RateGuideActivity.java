/*
 * Shows a bottom sheet that plays a short rating hint. A gesture image swings up-left and back
 * over 1600 ms, and the line view starts its animation at the midpoint. Then 250 ms later all five
 * stars switch to image level 1. The activity sets no layout of its own: the sheet carries the
 * content, and any dismissal of the sheet finishes the activity. The line and star cues are timed
 * from animDuration, so changing it shifts them too.
 */
package app.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;

import com.bravivan.steptracker.rate.RateLineView;
import com.youquzou.xxyqz.zlzq.zdq.R;

import java.util.ArrayList;
import java.util.List;

public class RateGuideActivity extends Activity {

    /**
     * Gesture length in milliseconds; the line cue fires at half of it, 800 ms with this value.
     */
    private long animDuration =1600;
    private RateLineView lineView;
    private List<ImageView> starIcons;
    private ImageView gestureImage;
    private Dialog guideDialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, as RateDialog does with the
     * application context.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context, RateGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        guideDialog=new BottomSheetDialog(this);
        guideDialog.setContentView(R.layout.rate_guide_bottom);
        guideDialog.show();
        // The back key can dismiss the sheet but outside taps can't; either way the dismiss
        // listener finishes the activity, so the empty host does not stay behind.
        guideDialog.setCancelable(true);
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // List order follows star1 to star5; the delayed loop below changes them all at once.
        starIcons=new ArrayList<>();
        starIcons.add(guideDialog.findViewById(R.id.star1));
        starIcons.add(guideDialog.findViewById(R.id.star2));
        starIcons.add(guideDialog.findViewById(R.id.star3));
        starIcons.add(guideDialog.findViewById(R.id.star4));
        starIcons.add(guideDialog.findViewById(R.id.star5));

        gestureImage = guideDialog.findViewById(R.id.gesture_img);
        lineView = guideDialog.findViewById(R.id.line_view);
        // Starts invisible before the gesture plays; its animation is started from the midpoint
        // timer below.
        lineView.setVisibility(View.INVISIBLE);




        // Both offsets are negative, so at its peak the gesture sits 20 dp up and 20 dp left of
        // its resting place.
        float offsetX = -DensityUtil.dpToPx(20.0F);
        float offsetY = -DensityUtil.dpToPx(20.0F);

        ValueAnimator animator = buildGestureAnimator(gestureImage, offsetX, offsetY);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismisses the sheet, which finishes the activity, about 3000 ms after the 1600 ms
                // gesture ends, roughly 4.6 s from start, unless the sheet is dismissed first.
                lineView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideDialog.dismiss();
                    }
                },3000);
            }
        });


        lineView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 手势动画执行一半时

                lineView.startAnimation();

                lineView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Runs about 1050 ms after start (800 + 250), while the gesture is already
                        // moving back.
                        for(ImageView star:starIcons) {
                            star.setImageLevel(1);
                        }


                    }
                },250L);


            }
        },animDuration/2);

        animator.start();
    }

    private ValueAnimator buildGestureAnimator(View view,float offsetX,float offsetY){
        // Forces the image visible in case the layout hides it, since it is about to move on
        // screen.
        view.setVisibility(View.VISIBLE);

        // Keyframes go out and back: with offsetX at -20 dp, X is -12 dp at 30%, -20 dp at 50%,
        // -12 dp at 80% and 0 at the end, so the view stops where it began.
        PropertyValuesHolder translationXHolder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.3f, offsetX *0.6f),
                Keyframe.ofFloat(0.5f, offsetX *1.0f),
                Keyframe.ofFloat(0.8f, offsetX *0.6f),
                Keyframe.ofFloat(1f, offsetX *0)
        );


        // Same shape as X, so the image moves along a diagonal and returns to its start.
        PropertyValuesHolder translationYHolder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.3f, offsetY *0.6f),
                Keyframe.ofFloat(0.5f, offsetY *1.0f),
                Keyframe.ofFloat(0.8f, offsetY *0.6f),
                Keyframe.ofFloat(1f, offsetY *0f)
        );

        // Animates translation only, leaving layout position untouched; the returned animator is
        // not started here.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, translationXHolder,translationYHolder);

        animator.setDuration(animDuration);
        return animator;
    }
}
