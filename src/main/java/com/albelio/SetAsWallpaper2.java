/*
 * Shows one wallpaper and lets the user apply it from one of three tabs: a scrollable crop, a
 * fixed device preview, or a page that hands the file to other apps. onCreate reads the
 * WallpaperItem from the intent and picks the image source. It uses a saved local file only when
 * that file exists and storage permission is granted; otherwise it uses the remote URL. It then
 * loads that source into the image view with Glide and builds the pager. The useLocalFile flag and
 * localFile decide whether the menu action applies the wallpaper at once or downloads it first.
 * Downloading runs through requestStoragePermission, and after a permission result through
 * WallpaperDownloader with permissionCallback. updateViewsForPage switches between cropView and
 * deviceView and configures them from stored scale-mode preferences.
 */
package com.albelio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import app.wallpaper.ui.FixedWallpaperFragment;
import app.wallpaper.ui.OtherAppsFragment;
import app.wallpaper.ui.ScrollableWallpaperFragment;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperDownloader;
import app.wallpaper.task.WallpaperSetter;
import app.wallpaper.task.DisplayUtils;
import app.wallpaper.SetAsImageLoadListener;
import app.wallpaper.SetAsPageChangeListener;
import app.wallpaper.SetAsDownloadCallback;
import app.wallpaper.RationaleGrantListener;
import app.wallpaper.RationaleCancelListener;
import app.wallpaper.DeniedGrantListener;
import app.wallpaper.DeniedCancelListener;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.qhd.gradient.wallpapers.R;
import com.albelio.wallpapermanager.CropView;
import com.albelio.wallpapermanager.DeviceView;

import java.io.File;

public class SetAsWallpaper2 extends BaseActivity {

    /**
     * True only when imageUri points at a saved file that exists while storage permission is
     * granted; the menu action and applyCurrentCrop branch on it.
     */
    public boolean useLocalFile = false;
    public Uri imageUri;
    public File localFile = null;
    public WallpaperItem model;
    public SmartTabLayout tabLayout;
    /**
     * Passed to both WallpaperDownloader.download calls in this class: the one after a permission
     * result and the one from saveWallpaper.
     */
    public WallpaperDownloader.Callback permissionCallback = new SetAsDownloadCallback(this);
    public ViewPager pager;
    public FragmentPagerItemAdapter pagerAdapter;

    public CropView cropView;
    public ImageView imageView;
    public DeviceView deviceView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateViewsForPage checks it before
     * every use.
     */
    public MenuItem setAsMenuItem;

    /**
     * Static accessors that read or write the given activity's fields from outside an instance;
     * setLocalFile returns the file it stored.
     */
    public static ImageView getImageView(SetAsWallpaper2 activity) {
        return activity.imageView;
    }

    public static File setLocalFile(SetAsWallpaper2 activity, File file) {
        activity.localFile = file;
        return file;
    }

    public static CropView getCropView(SetAsWallpaper2 activity) {
        return activity.cropView;
    }

    public static DeviceView getDeviceView(SetAsWallpaper2 activity) {
        return activity.deviceView;
    }

    public static File getLocalFile(SetAsWallpaper2 activity) {
        return activity.localFile;
    }

    public static WallpaperItem getModel(SetAsWallpaper2 activity) {
        return activity.model;
    }

    public static ViewPager getPager(SetAsWallpaper2 activity) {
        return activity.pager;
    }

    /**
     * Returns true when writing may proceed now: below API 23 there are no runtime permissions,
     * and otherwise the permission may already be granted. Otherwise it returns false and starts
     * one of three flows: a rationale dialog, a second dialog for an earlier request, or the
     * system prompt. Only the prompt's outcome arrives in onRequestPermissionsResult.
     */
    public final boolean requestStoragePermission(final Activity ctx, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new RationaleGrantListener(this, ctx, requestCode));
                builder.setNegativeButton("Cancel", new RationaleCancelListener(this));
                builder.show();
            } else if (prefs.isPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DeniedGrantListener(this, ctx));
                builder.setNegativeButton("Cancel", new DeniedCancelListener(this));
                builder.show();
            } else {
                ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // Set after every non-granted call, so a later call with no rationale shows the second
            // dialog instead of the system prompt.
            prefs.setPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a model there is nothing to show or download, so the activity closes before
        // inflating any layout.
        model = (WallpaperItem) getIntent().getSerializableExtra("model");
        if (model == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_set_as_wallpaper2);

        setupToolbar("Set As Wallpaper");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (SmartTabLayout) findView(R.id.tabLayoutSetAs);
        pager = (ViewPager) findView(R.id.pagerSetAs);

        imageView = (ImageView) findView(R.id.imgSetAsWallpaper);
        cropView = (CropView) findView(R.id.cropImageView);
        deviceView = (DeviceView) findView(R.id.deviceCropView);

        // The returned file may be null or not yet exist on disk; both cases are checked below.
        localFile = WallpaperDownloader.getSavedFile(model);

        // A saved file also needs the storage permission; without it the image is treated as
        // remote even if the file exists.
        if (localFile != null &&
            localFile.exists() &&
            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            imageUri = Uri.fromFile(localFile);
            useLocalFile = true;
        } else {
            // Example: with no saved file, imageUri becomes model.imageUrl and useLocalFile is
            // false, so the set-as action calls saveWallpaper instead of applying.
            imageUri = Uri.parse(model.imageUrl);
            useLocalFile = false;
        }

        RequestBuilder<Drawable> builder = Glide.with(getActivity())
                .load(imageUri);
        // The listener is attached before into() so that it observes this load.
        builder.listener(new SetAsImageLoadListener(this));
        builder.into(imageView);

        setupPager();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        // Kept so that updateViewsForPage can hide the action on the third page.
        this.setAsMenuItem = menu.findItem(R.id.set_as_wallpaper);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.set_as_wallpaper) {
            // Page 0 applies through cropView and page 1 through deviceView; page 2 has no branch
            // here, and updateViewsForPage hides this action there.
            if (useLocalFile) {
                if (pager.getCurrentItem() == 0) {
                    WallpaperSetter.setCropWallpaperAsync(getActivity(), localFile, 0, cropView);
                } else if (pager.getCurrentItem() == 1) {
                    WallpaperSetter.setDeviceWallpaperAsync(getActivity(), localFile, 0, deviceView);
                }
            } else {
                saveWallpaper();
            }
        }
        // Falls through to the base class even after handling an item, so the returned value
        // always comes from super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code checks the permission directly instead of reading grantResults, and does so for
        // any request code. A denial does nothing, and a grant downloads with the request code
        // that was passed in.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            WallpaperDownloader.download(getActivity(), model, requestCode, permissionCallback, 0);
        }
    }

    // Passes the saved file to the current page's fragment, or saves the wallpaper first.
    public void applyCurrentCrop() {

        if (useLocalFile) {

            int page = this.pager.getCurrentItem();
            // instantiateItem returns the fragment the adapter already holds at that position;
            // setOffscreenPageLimit keeps all three alive.
            OtherAppsFragment othersPage = (OtherAppsFragment) this.pagerAdapter.instantiateItem(pager, page);
            othersPage.shareFile(localFile);

        } else {

            saveWallpaper();
        }
    }

    public final void saveWallpaper() {
        // When the permission is already available, this downloads at once with request code 3.
        // Otherwise the prompt uses request code 1, and that code reaches download later through
        // onRequestPermissionsResult.
        if (requestStoragePermission(getActivity(), 1)) {
            WallpaperDownloader.download(getActivity(), model, 3, permissionCallback, 0);
        }
    }

    public final void setupPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // The tab order SCROLLABLE, FIXED, OTHERS fixes the indexes 0, 1 and 2 that getCurrentItem
        // is compared against elsewhere in this class.
        creator.add("SCROLLABLE", ScrollableWallpaperFragment.class);
        creator.add("FIXED", FixedWallpaperFragment.class);
        creator.add("OTHERS", OtherAppsFragment.class);
        FragmentPagerItems pages = creator.create();

        pagerAdapter = new FragmentPagerItemAdapter(fragmentManager, pages);

        pager.setAdapter(pagerAdapter);
        // The limit equals the page count (3), so swiping never destroys a page's fragment.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setViewPager(pager);

        pager.addOnPageChangeListener(new SetAsPageChangeListener(this));
    }

    /**
     * Shows cropView on page 0 or deviceView on page 1; page 2 hides both views and the set-as
     * action.
     */
    public void updateViewsForPage() {

        if (setAsMenuItem != null) {
            // Always default to set as visible - then hide if 'Others' page.
            setAsMenuItem.setVisible(true);
        }

        if (pager.getCurrentItem() == 0) {
            // If we're still loading - return.
            if (cropView.getImageViewPublic() == null) {
                return;
            }

            deviceView.setVisibility(View.GONE);
            cropView.setVisibility(View.VISIBLE);

            Point point = DisplayUtils.getInstance().getDisplaySize(this);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Mode 1 fixes the crop ratio to twice the display width over its height. For a
            // 1080x1920 display that is 2160/1920 = 1.125. Mode 2 passes a ratio of 0, and any
            // other value turns on free mode.
            if (prefs.getScrollableMode() == 1) {
                cropView.setFreeMode(false);
                cropView.setCropRatio((float) (point.x * 2) / point.y);
            } else if (prefs.getScrollableMode() == 2) {
                cropView.setFreeMode(false);
                cropView.setCropRatio(0f);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                cropView.setFreeMode(true);
            }
        } else if (pager.getCurrentItem() == 1) {
            // If we're still loading - return.
            if (deviceView.getImageViewPublic() == null) {
                return;
            }

            deviceView.setVisibility(View.VISIBLE);
            cropView.setVisibility(View.GONE);

            // Modes 4 and 5 give a fixed scale with zoom off; any other value makes the view
            // zoomable with a MATRIX scale.
            if (prefs.getFixedMode() == 4) {
                deviceView.setZoomable(false);
                deviceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (prefs.getFixedMode() == 5) {
                deviceView.setZoomable(false);
                deviceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                deviceView.setZoomable(true);
                deviceView.setScaleType(ImageView.ScaleType.MATRIX);
            }

        } else {
            deviceView.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (setAsMenuItem != null) {
                setAsMenuItem.setVisible(false);
            }
        }
    }
}
