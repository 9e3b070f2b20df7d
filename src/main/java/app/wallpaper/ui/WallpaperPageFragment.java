/*
 * Shows one wallpaper of the details pager and drives its Download, Set As and Favorite buttons
 * through one shared click listener. onCreateView must run before any other method here: it reads
 * the serialized item and the source from the arguments, loads the image with Glide, and creates
 * the prefs and the favorite button that the other methods read. A download first checks storage
 * permission. When the permission is missing, the request goes to the activity with code 2, and a
 * granted answer arrives in onRequestPermissionsResult, which starts the same download.
 */
package app.wallpaper.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.albelio.SetAsWallpaper2;
import com.albelio.WallpaperDetailsActivity;
import com.bumptech.glide.Glide;
import com.qhd.gradient.wallpapers.R;

import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperDownloader;
import app.wallpaper.util.WallpaperPrefs;

/**
 * One wallpaper of the details pager, with its Download, Set As and Favorite buttons.
 */
public class WallpaperPageFragment extends BaseFragment {
    /**
     * Set in onCreateView from the "extra_model" argument and null before that, so every button
     * method needs the view to have been created.
     */
    public WallpaperItem model;
    public int from;
    public WallpaperPrefs prefs;
    public Button favoriteButton;

    public static WallpaperPageFragment newInstance(Bundle bundle) {
        WallpaperPageFragment fragment = new WallpaperPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_page, container, false);
        model = (WallpaperItem) getArguments().getSerializable("extra_model");
        from = getArguments().getInt("from");
        prefs = new WallpaperPrefs(getActivity());
        Glide.with(this).load(model.imageUrl).into((ImageView) view.findViewById(R.id.imgWallpaperDetails));

        PageButtonListener listener = new PageButtonListener(this);
        view.findViewById(R.id.btnDownload).setOnClickListener(listener);
        view.findViewById(R.id.btnSetAs).setOnClickListener(listener);
        // Kept as a field so updateFavorite can relabel the button after each toggle.
        favoriteButton = view.findViewById(R.id.btnFavorite);
        favoriteButton.setOnClickListener(listener);
        updateFavorite();
        return view;
    }

    /**
     * Reads the stored favorites on every call, so the label follows changes made since the page
     * was created, including changes made on another page.
     */
    public final void updateFavorite() {
        favoriteButton.setText(prefs.isFavorite(model) ? "Unfavorite" : "Favorite");
    }

    /**
     * Asks for storage first when it is not held; the activity hands the answer to the page shown,
     * which goes on in onRequestPermissionsResult.
     */
    public final void download() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        } else {
            // Request code 2 goes to the activity. onRequestPermissionsResult below acts only on
            // whether the first result was granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    // The overlay blocks the screen and back until the callback hides it.
    public final void startDownload() {
        WallpaperDetailsActivity activity = (WallpaperDetailsActivity) getActivity();
        activity.overlayView.setVisibility(View.VISIBLE);
        // Request code 2 and resource type 0 come back to the callback unchanged, so the callback
        // can tell what this download was for.
        WallpaperDownloader.download(activity, model, 2, new PageDownloadCallback(activity), 0);
    }

    public final void openSetAs() {
        // The item travels as a serializable extra, just as it came in through the arguments.
        Intent intent = new Intent(getActivity(), SetAsWallpaper2.class);
        intent.putExtra("model", model);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted. Then nothing starts and the
        // overlay is never shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownload();
        }
    }
}
