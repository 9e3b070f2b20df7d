package app.wallpaper;

import android.view.MotionEvent;
import android.view.View;

import com.albelio.WallpaperDetailsActivity;

public class OverlayTouchListener implements View.OnTouchListener {
    public final WallpaperDetailsActivity activity;

    public OverlayTouchListener(WallpaperDetailsActivity activity) {
        this.activity = activity;
    }

    // While a download runs, the overlay takes every touch so the pager and buttons under it stay
    // still.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
