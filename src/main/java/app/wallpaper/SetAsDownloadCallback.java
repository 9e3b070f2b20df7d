package app.wallpaper;

import com.albelio.SetAsWallpaper2;

import java.io.File;

import app.wallpaper.task.WallpaperSetter;
import app.wallpaper.util.AppUtils;
import app.wallpaper.util.WallpaperDownloader;

/**
 * The download was started by the Set action or an app chosen on the OTHERS page; once the file
 * is saved, that action goes on with it.
 */
public class SetAsDownloadCallback implements WallpaperDownloader.Callback {
    public final SetAsWallpaper2 activity;

    public SetAsDownloadCallback(SetAsWallpaper2 activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloaded(File file, int requestCode, int resType) {
        SetAsWallpaper2.setLocalFile(this.activity, file);
        this.activity.useLocalFile = true;
        int page = SetAsWallpaper2.getPager(this.activity).getCurrentItem();
        if (page == 0) {
            WallpaperSetter.setCropWallpaperAsync(this.activity, file, resType, SetAsWallpaper2.getCropView(this.activity));
        } else if (page == 1) {
            WallpaperSetter.setDeviceWallpaperAsync(this.activity, file, resType, SetAsWallpaper2.getDeviceView(this.activity));
        } else {
            this.activity.applyCurrentCrop();
        }
    }

    @Override
    public void onDownloadFailed(int requestCode) {
        AppUtils.showMessage(this.activity, "Download failed");
    }
}
