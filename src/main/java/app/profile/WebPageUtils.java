package app.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebPageUtils {

    /**
     * Opens url in the device's browser, offered under title, in a new task.
     */
    public static void openWebPage(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
