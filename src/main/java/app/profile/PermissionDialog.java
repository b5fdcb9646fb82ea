/*
 * A dialog in the common alert style that shows the permission layout. Its settings button opens
 * this app's system settings page through DateUtil and then closes the dialog; the cancel button
 * only closes it.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.youquzou.xxyqz.zlzq.zdq.R;

/**
 * Tells that counting steps needs the physical-activity permission and offers the settings page
 * where it is granted.
 */
public class PermissionDialog extends Dialog {
    public PermissionDialog(Context context) {
        super(context, R.style.common_alert_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openResolveSettings adds FLAG_ACTIVITY_NEW_TASK, so the page can start from the
                // dialog's context before the dialog is dismissed.
                DateUtil.openResolveSettings(getContext());
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
