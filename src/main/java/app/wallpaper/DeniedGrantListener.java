/*
 * Handles the positive button of the dialog shown when storage permission can no longer be
 * requested. It opens the system settings page for this app, where the user can grant the
 * permission by hand.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.albelio.SetAsWallpaper2;

public class DeniedGrantListener implements DialogInterface.OnClickListener {
    public final SetAsWallpaper2 activity;
    public final Activity context;

    public DeniedGrantListener(SetAsWallpaper2 activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    // The system no longer asks, so only the app's settings page can grant it now.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI aims the settings screen at this app's own details page rather than at a
        // list of apps.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.context.getPackageName(), null));
        // The context is an Activity, so no new-task flag is needed to start settings from it.
        this.context.startActivity(intent);
    }
}
