package live.hearo.Utils;

import android.util.Log;

/**
 * Verbose debug log of the app under one tag. Extra arguments are appended after the message:
 * strings as they are, other objects as JSON.
 */
public class AppLog {

    private static final String TAG = "Hearo";

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void v(String message, Object... args) {
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        if (args != null) {
            for (Object arg : args) {
                builder.append(' ').append(arg instanceof CharSequence || arg == null ? String.valueOf(arg) : JSON.stringify(arg));
            }
        }
        Log.v(TAG, builder.toString());
    }
}
