package app.wallpaper.ui;

import android.view.MotionEvent;
import android.view.View;

public class ListTouchListener implements View.OnTouchListener {
    public final WallpaperListFragment2 fragment;

    public ListTouchListener(WallpaperListFragment2 wallpaperListFragment2) {
        this.fragment = wallpaperListFragment2;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the event to the RecyclerView. The flag only enables bar toggling
        // on later scrolls.
        WallpaperListFragment2.setUserTouched(this.fragment, true);
        return false;
    }
}
