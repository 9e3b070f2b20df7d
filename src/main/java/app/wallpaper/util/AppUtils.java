/*
 * Static helpers that wrap the platform for dialogs, short toasts, dp-to-pixel conversion and a
 * connectivity check, and that pass the header setting through from ScaleModePrefs.
 */
package app.wallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.wallpaper.task.DisplayUtils;

public final class AppUtils {

    public static void showMessage(Activity activity, String text) {
        new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("OK", null).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(int dp, Context context) {
        return DisplayUtils.getInstance().dpToIntPx(context, dp);
    }

    public static boolean isHeaderEnabled(ScaleModePrefs prefs) {
        return prefs.isHeaderEnabled();
    }

    /**
     * Returns false both when there is no active network, because getActiveNetworkInfo then gives
     * null, and when one exists but is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
