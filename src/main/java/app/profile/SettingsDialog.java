/*
 * A confirm/cancel dialog shell. Callers chain setTitleText, setContent and setListener, then call
 * show(). Dialog runs onCreate on the first show(); there the content view is placed in the frame
 * and both buttons are wired to the listener. Setters called after the first show therefore don't
 * change the title or content.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youquzou.xxyqz.zlzq.zdq.R;

public class SettingsDialog extends Dialog {
    /**
     * Optional; when null the content frame stays empty.
     */
    private View contentView;

    private String titleText;

    private ActionListener listener;

    public interface ActionListener{
        void onConfirm();
        void onCancel();
    }


    public SettingsDialog(Context context) {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        TextView title=findViewById(android.support.v4.R.id.title);
        TextView save=findViewById(R.id.save);
        TextView cancel=findViewById(R.id.cancel);
        FrameLayout contentLayout=findViewById(R.id.content_layout);

        // addView throws if the view already has a parent, so each dialog needs a freshly inflated
        // content view, as RemindActivity supplies.
        if(contentView!=null){
            contentLayout.addView(contentView);
        }

        title.setText(titleText);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss and is used without a null check, so
                // setListener must be called before either button can be tapped.
                listener.onConfirm();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    public SettingsDialog setContent(View view){
        contentView=view;
        return this;
    }

    public SettingsDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public SettingsDialog setListener(ActionListener listener){
        this.listener=listener;
        return this;
    }
}
