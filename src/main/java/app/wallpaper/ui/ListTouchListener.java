/*
 * Records that the user has touched the wallpaper list by setting the fragment's userTouched flag.
 * ListScrollListener needs that flag before it will move the bars.
 */
package app.wallpaper.ui;

import android.view.MotionEvent;
import android.view.View;

public class ListTouchListener implements View.OnTouchListener {
    public final WallpaperListFragment fragment;

    public ListTouchListener(WallpaperListFragment wallpaperListFragment) {
        this.fragment = wallpaperListFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        WallpaperListFragment.setUserTouched(this.fragment, true);
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
        // handles taps.
        return false;
    }
}
