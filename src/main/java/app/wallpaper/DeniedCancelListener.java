package app.wallpaper;

import com.albelio.SetAsWallpaper2;

/**
 * Cancel does the same on both permission dialogs.
 */
public class DeniedCancelListener extends RationaleCancelListener {

    public DeniedCancelListener(SetAsWallpaper2 activity) {
        super(activity);
    }
}
