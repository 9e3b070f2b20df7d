/*
 * Holds an activity, image file, mode and CropView so the crop wallpaper can be set later; run,
 * called on the background thread by SetWallpaperTask, passes them to
 * WallpaperSetter.setCropWallpaper.
 */
package app.wallpaper.task;

import android.app.Activity;

import com.albelio.wallpapermanager.CropView;

import java.io.File;

public final class CropWallpaperAction implements WallpaperSetter.WallpaperAction {
    public final Activity activity;
    public final File file;
    public final CropView cropView;
    public final int mode;


    public CropWallpaperAction(Activity activity, File file, int mode, CropView cropView) {
        this.activity = activity;
        this.file = file;
        this.mode = mode;
        this.cropView = cropView;
    }

    @Override
    public void run() {
        WallpaperSetter.setCropWallpaper(activity, file, mode, cropView);
    }
}
