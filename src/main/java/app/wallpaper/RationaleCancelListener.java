/*
 * Handles the cancel button of the storage permission explanation dialog by only closing it, with
 * no further request.
 */
package app.wallpaper;

import android.content.DialogInterface;

import com.albelio.SetAsWallpaper2;

public class RationaleCancelListener implements DialogInterface.OnClickListener {
    public final SetAsWallpaper2 activity;

    public RationaleCancelListener(SetAsWallpaper2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
