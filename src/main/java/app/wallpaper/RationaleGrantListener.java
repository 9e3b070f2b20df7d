/*
 * Handles the positive button of the dialog explaining why storage write access is needed, by
 * asking the system for WRITE_EXTERNAL_STORAGE once more.
 */
package app.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.albelio.SetAsWallpaper2;

public class RationaleGrantListener implements DialogInterface.OnClickListener {
    public final SetAsWallpaper2 activity;
    public final Activity context;
    /**
     * The caller's request code is kept so the repeated request reports back under the same code.
     */
    public final int requestCode;

    public RationaleGrantListener(SetAsWallpaper2 activity, Activity context, int requestCode) {
        this.activity = activity;
        this.context = context;
        this.requestCode = requestCode;
    }

    // The system may still ask, so the request goes out again with the caller's code.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer arrives in the context activity's onRequestPermissionsResult under
        // requestCode.
        ActivityCompat.requestPermissions(this.context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.requestCode);
    }
}
