/*
 * Renders the decoded bitmap onto a new ARGB_8888 bitmap the size of the real display, placed by
 * the matrix DeviceView computes for the source height and drawn with the shared filtered paint
 * from WallpaperSetter.
 */
package app.wallpaper.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.albelio.wallpapermanager.DeviceView;

public final class DeviceTransform implements WallpaperSetter.BitmapTransform {
    public final DeviceView deviceView;

    public DeviceTransform(DeviceView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public Bitmap transform(Point point, Bitmap bitmap, float width, float height) {
        Bitmap wallpaper = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wallpaper);
        canvas.drawBitmap(bitmap, deviceView.computeDisplayMatrix(height), WallpaperSetter.getPaint());
        return wallpaper;
    }
}
