package com.albelio;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.qhd.gradient.wallpapers.R;

import app.wallpaper.BackClickListener;
import app.wallpaper.util.ScaleModePrefs;

public class BaseActivity extends AppCompatActivity {

    /**
     * Settings the server sends at start. 1 puts ad rows into the lists; showVideos keeps the
     * non-wallpaper items in the details pager.
     */
    public static int displayMode;
    public static boolean showVideos;

    public ScaleModePrefs prefs;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new ScaleModePrefs(this);
    }

    public void setupToolbar(String title) {
        toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
    }

    // No parent activity is declared, so the up arrow leaves the screen the way back does.
    public void initToolbar() {
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public BaseActivity getActivity() {
        return this;
    }
}
