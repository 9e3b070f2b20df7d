/*
 * Keeps the set-as screen's views in step with its pager by calling updateViewsForPage on each
 * page selection.
 */
package app.wallpaper;

import androidx.viewpager.widget.ViewPager;

import com.albelio.SetAsWallpaper2;

public class SetAsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final SetAsWallpaper2 activity;

    public SetAsPageChangeListener(SetAsWallpaper2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.updateViewsForPage();
    }
}
