/*
 * Cuts the region chosen in a CropView out of the decoded bitmap and scales it so its height
 * equals the source height.
 */
package app.wallpaper.task;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import com.albelio.wallpapermanager.CropView;

public final class CropTransform implements WallpaperSetter.BitmapTransform {
    public final CropView cropView;

    public CropTransform(CropView cropView) {
        this.cropView = cropView;
    }

    @Override
    public Bitmap transform(Point point, Bitmap bitmap, float width, float height) {
        // The rect holds fractions of the bitmap size; for a 2000x1500 source and fractions 0.25,
        // 0, 0.75, 0.5 it becomes 500,0 to 1500,750, scale is 2 and the output is 2000x1500.
        RectF rectF = cropView.getRelativeCropRect();
        rectF.top *= height;
        rectF.left *= width;
        rectF.right *= width;
        rectF.bottom *= height;
        float scale = height / rectF.height();
        return WallpaperSetter.transformBitmap(
                bitmap,
                Math.round(rectF.left),
                Math.round(rectF.top),
                Math.round(rectF.width()),
                Math.round(rectF.height()),
                0, // dx.
                0, // dy.
                Math.round(rectF.width() * scale),
                Math.round(rectF.height() * scale),
                Bitmap.Config.ARGB_8888
        );
    }
}
