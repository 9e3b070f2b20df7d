package app.wallpaper.util;

import android.app.Activity;
import android.os.Environment;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import app.wallpaper.model.WallpaperItem;
import cz.msebera.android.httpclient.Header;

public final class WallpaperDownloader {

    /**
     * Answers on the UI thread once the download has ended.
     */
    public interface Callback {
        void onDownloaded(File file, int requestCode, int resType);

        void onDownloadFailed(int requestCode);
    }

    /**
     * Saved wallpapers live in one folder of the shared pictures directory, one file per wallpaper
     * id, so the same file is found again on later launches.
     */
    public static File getFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers");
    }

    public static File getSavedFile(WallpaperItem item) {
        return new File(getFolder(), item.id + ".png");
    }

    /**
     * Saves the item's image off the UI thread; requestCode and resType are handed back to the
     * callback, so it knows what the download was for.
     */
    public static void download(Activity activity, WallpaperItem item, int requestCode, Callback callback, int resType) {
        getFolder().mkdirs();
        WallpaperApi.client.get(activity, item.imageUrl,
                new DownloadHandler(getSavedFile(item), requestCode, callback, resType));
    }

    public static class DownloadHandler extends FileAsyncHttpResponseHandler {
        public final int requestCode;
        public final Callback callback;
        public final int resType;

        public DownloadHandler(File file, int requestCode, Callback callback, int resType) {
            super(file);
            this.requestCode = requestCode;
            this.callback = callback;
            this.resType = resType;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            this.callback.onDownloaded(file, this.requestCode, this.resType);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            throwable.printStackTrace();
            // A partial file would be taken for a saved wallpaper later.
            file.delete();
            this.callback.onDownloadFailed(this.requestCode);
        }
    }
}
