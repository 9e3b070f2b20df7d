package app.wallpaper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.albelio.MainActivity;

import app.wallpaper.ui.BaseFragment;

public class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final MainActivity activity;

    public MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A new tab starts with the bars shown, and its list forgets the scroll state that toggles
     * them.
     */
    @Override
    public void onPageSelected(int position) {
        this.activity.showBars();
        Fragment page = this.activity.pagerAdapter.getPage(position);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).resetState();
        }
    }
}
