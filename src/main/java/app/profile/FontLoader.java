package app.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

/**
 * The faces of FontTextView's fontType: 0 light, 1 regular, 2 medium, 3 bold, all of the system's
 * sans-serif family.
 */
public class FontLoader {

    public static Typeface getTypeface(int fontType) {
        switch (fontType) {
            case 0:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case 1:
                return Typeface.create("sans-serif", Typeface.NORMAL);
            case 2:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 3:
                return Typeface.create("sans-serif", Typeface.BOLD);
            default:
                return null;
        }
    }

    /**
     * The light and medium faces exist from API 21.
     */
    public static boolean isFontSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
