/*
 * Writes a debug-level message to logcat under the caller's tag.
 */
package app.wallpaper.util;

import android.util.Log;

public final class DebugLog {

    public static void log(String tag, String text) {
        Log.d(tag, text);
    }
}
