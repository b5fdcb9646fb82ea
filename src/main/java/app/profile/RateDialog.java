/*
 * Shows a rate prompt that can't be cancelled and whose message includes the app name. The close
 * button only dismisses it. The rate button dismisses it, hands the package name to
 * DateUtil.openAppMarket and records the click in UserPrefs. One second later it launches
 * RateGuideActivity.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youquzou.xxyqz.zlzq.zdq.R;

public class RateDialog extends Dialog{
    public RateDialog(Context context) {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so the user leaves through the close or rate
        // button.
        setCancelable(false);
        setContentView(R.layout.rate_dialog);

        TextView msg=findViewById(R.id.msg);
        msg.setText(getContext().getString(R.string.rate_dialog_msg,getContext().getString(R.string.app_name)));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.action_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                String packageName=getContext().getPackageName();

                DateUtil.openAppMarket(packageName);

                UserPrefs.getInstance().setRateClicked(true);

                // The guide is started from the application context because this dialog is already
                // dismissed; launch adds FLAG_ACTIVITY_NEW_TASK, which a non-activity context
                // requires.
                ThreadUtil.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RateGuideActivity.launch(StepApplication.getAppContext());
                    }
                },1000L);
            }
        });

    }
}
