/*
 * Sets the device wallpaper from an image file. The async entry points wrap a crop or device
 * action in SetWallpaperTask; on the background thread the action calls setCropWallpaper or
 * setDeviceWallpaper, which run applyWallpaper with the matching BitmapTransform. applyWallpaper
 * decodes the image bounded by the real display height, transforms it, encodes it as JPEG, hands
 * the bytes to WallpaperManager and recycles the bitmaps. The static paint is shared by region
 * drawing here and by DeviceTransform.
 */
package app.wallpaper.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.albelio.wallpapermanager.CropView;
import com.albelio.wallpapermanager.DeviceView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public final class WallpaperSetter {

    /**
     * Defines a transformation to apply to a bitmap.
     */
    interface BitmapTransform {
        /**
         * point is the real display size; width and height are the decoded source bitmap's size.
         * An implementation may return the input bitmap itself, which applyWallpaper checks before
         * recycling.
         */
        Bitmap transform(Point point, Bitmap bitmap, float width, float height);
    }

    /**
     * Defines an action to set a wallpaper.
     */
    interface WallpaperAction {
        /**
         * Called on the background thread by SetWallpaperTask; any Exception it throws is reported
         * as a failed wallpaper set.
         */
        void run();
    }

    public static final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public static Bitmap drawRegion(Bitmap src, int srcX, int srcY, int srcW, int srcH,
                                    Bitmap res, int dstX, int dstY, int dstW, int dstH, Bitmap.Config config) {
        Canvas canvas = new Canvas(res);
        // The source rect is stretched onto the destination rect, filtered and dithered by the
        // shared paint.
        canvas.drawBitmap(src,
                new Rect(srcX, srcY, srcX + srcW, srcY + srcH),
                new Rect(dstX, dstY, dstX + dstW, dstY + dstH),
                paint
        );
        return res;
    }

    public static Bitmap createTransformedBitmap(Bitmap src, int srcX, int srcY, int srcW, int srcH,
                                                 int dstX, int dstY, int dstW, int dstH, Bitmap.Config config) {

        // Only an immutable source copied one-to-one at full size is returned itself; any other
        // request gets a new bitmap.
        if (!src.isMutable() &&
                srcX == 0 && srcY == 0 && src.getWidth() == srcW && src.getHeight() == srcH &&
                dstX == 0 && dstY == 0 && src.getWidth() == dstW && src.getHeight() == dstH) {
            return src;
        }

        Bitmap dstBmp = Bitmap.createBitmap(dstW, dstH, config);
        dstBmp.setDensity(src.getDensity());
        // Black fills whatever the drawn region leaves uncovered, such as the strip on the left
        // when dstX is positive.
        dstBmp.eraseColor(Color.BLACK);
        return drawRegion(src, srcX, srcY, srcW, srcH, dstBmp, dstX, dstY, dstW, dstH, config);
    }

    public static Bitmap transformBitmap(Bitmap src, int srcX, int srcY, int srcW, int srcH,
                                         int dstX, int dstY, int dstW, int dstH, Bitmap.Config config) {
        return createTransformedBitmap(src, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH, config);
    }

    @SuppressLint("StaticFieldLeak")
    public static void executeTask(Activity activity, int resType, WallpaperAction action) {
        new SetWallpaperTask(action, activity).executeWithDialog(activity, "Processing...");
    }

    public static void setCropWallpaperAsync(Activity activity, File file, int resType, CropView cropView) {
        executeTask(activity, resType, new CropWallpaperAction(activity, file, resType, cropView));
    }

    public static void setDeviceWallpaperAsync(Activity activity, File file, int resType, DeviceView deviceView) {
        executeTask(activity, resType, new DeviceWallpaperAction(activity, file, resType, deviceView));
    }

    public static void applyWallpaper(Context context, File file, int resType, BitmapTransform transform) throws IOException {
        Point point = DisplayUtils.getInstance().getRealDisplaySize(context);
        // Only the height is bounded; on a 1080x2340 display a 4000x3000 photo decodes at sample 1
        // and is scaled to 3120x2340.
        Bitmap originalBitmap = BitmapUtils.decodeSampledBitmap(file, Bitmap.Config.ARGB_8888, -1, point.y);
        // A file that does not decode gives null here, so this call throws and SetWallpaperTask
        // reports failure.
        Bitmap wallpaper = transform.transform(point, originalBitmap, originalBitmap.getWidth(), originalBitmap.getHeight());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        wallpaper.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        wallpaperManager.setStream(byteArrayInputStream);
        byteArrayInputStream.close();
        byteArrayOutputStream.close();
        int desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
        int desiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
        // Dimensions are suggested only when the system's desired minimum differs from the
        // wallpaper size.
        if (wallpaper.getWidth() != desiredMinimumWidth || wallpaper.getHeight() != desiredMinimumHeight) {
            wallpaperManager.suggestDesiredDimensions(wallpaper.getWidth(), wallpaper.getHeight());
        }
        // The transform's output is recycled separately only when it is a distinct bitmap; the
        // source is recycled next either way.
        if (originalBitmap != wallpaper) {
            wallpaper.recycle();
        }
        originalBitmap.recycle();
        if (resType >= 0) {
            originalBitmap.recycle();
        }
    }

    public static void setCropWallpaper(Context context, File file, int resType, CropView cropView) {
        try {
            applyWallpaper(context, file, resType, new CropTransform(cropView));
        } catch (IOException e) {
            // The I/O failure becomes an unchecked exception so it passes through
            // WallpaperAction.run, which declares none, and reaches SetWallpaperTask.
            throw new RuntimeException(e);
        }
    }


    public static void setDeviceWallpaper(Context context, File file, int resType, DeviceView deviceView) {
        try {
            applyWallpaper(context, file, resType, new DeviceTransform(deviceView));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Paint getPaint() {
        return paint;
    }

}
