/*
 * Builds the main screen: a toolbar and a tab strip over a ViewPager of six pages, all made from
 * WallpaperListFragment and told apart only by their "from" argument. onCreate must set the
 * content view before setupToolbar and the view lookups, and the adapter must be on the pager
 * before the tab layout binds to it. hideBars and showBars always change both bars together. The
 * options menu's clear item acts on whichever page is current.
 */
package com.albelio;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.qhd.gradient.wallpapers.R;

import app.wallpaper.MainPageChangeListener;
import app.wallpaper.ui.WallpaperListFragment;

/**
 * One tab per list source; the "from" argument picks what each WallpaperListFragment shows.
 */
public class MainActivity extends BaseActivity {

    public SmartTabLayout tabLayout;
    public ViewPager pager;
    public FragmentPagerItemAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(getString(R.string.app_name));

        tabLayout = (SmartTabLayout) findView(R.id.tabLayoutMain);
        pager = (ViewPager) findView(R.id.pagerMain);

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // The "from" codes are not in tab order: positions 0 to 5 carry 0, 2, 6, 3, 4, 5, so every
        // tab after the first has a code different from its position.
        creator.add("LATEST", WallpaperListFragment.class, new Bundler().putInt("from", 0).get());
        creator.add("MOST VIEWED", WallpaperListFragment.class, new Bundler().putInt("from", 2).get());
        creator.add("CATEGORIES", WallpaperListFragment.class, new Bundler().putInt("from", 6).get());
        creator.add("RECENT", WallpaperListFragment.class, new Bundler().putInt("from", 3).get());
        creator.add("FAVORITES", WallpaperListFragment.class, new Bundler().putInt("from", 4).get());
        creator.add("DOWNLOADS", WallpaperListFragment.class, new Bundler().putInt("from", 5).get());

        // The adapter keeps the creator's order, so pager.getCurrentItem gives the index of the
        // tab as listed above.
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());
        pager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(pager);
        pager.addOnPageChangeListener(new MainPageChangeListener(this));
    }

    // The lists hide the bars while scrolling down, to give the grid the whole screen.
    public void hideBars() {
        // GONE, unlike INVISIBLE, also gives up the bars' space in the layout.
        toolbar.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    public void showBars() {
        toolbar.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass; returning true marks this one as
        // handled.
        if (item.getItemId() == R.id.menuClear) {
            // Clears the stored list of the tab shown; the other tabs ignore it.
            ((WallpaperListFragment) pagerAdapter.getPage(pager.getCurrentItem())).retry();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
