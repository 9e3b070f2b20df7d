/*
 * Holds an activity, image file, mode and DeviceView so the device-framed wallpaper can be set
 * later; run, called on the background thread by SetWallpaperTask, passes them to
 * WallpaperSetter.setDeviceWallpaper.
 */
package app.wallpaper.task;

import android.app.Activity;

import com.albelio.wallpapermanager.DeviceView;

import java.io.File;

public final class DeviceWallpaperAction implements WallpaperSetter.WallpaperAction {
    public final Activity activity;
    public final File file;
    public final DeviceView deviceView;
    public final int mode;


    public DeviceWallpaperAction(Activity activity, File file, int mode, DeviceView deviceView) {
        this.activity = activity;
        this.file = file;
        this.mode = mode;
        this.deviceView = deviceView;
    }

    @Override
    public void run() {
        WallpaperSetter.setDeviceWallpaper(activity, file, mode, deviceView);
    }
}
