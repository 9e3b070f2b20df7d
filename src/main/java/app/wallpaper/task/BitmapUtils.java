/*
 * Decodes image files into bitmaps that are shrunk toward a requested size and turned upright by
 * their EXIF orientation. decodeSampledBitmap picks a power-of-two sample size from the
 * header-only size read by getImageSize, decodes with it through decodeFile, which rotates the
 * result, then scales down to the box computed by fitSize. A requested side of -1 means that side
 * is unconstrained. The rotate and scale helpers hand back their input when no work is needed, and
 * callers compare references before recycling.
 */
package app.wallpaper.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;

import java.io.File;

public final class BitmapUtils {

    /**
     * Halves the oriented size until one more halving would drop below a requested side and
     * returns the power of two reached; for a 4000-wide image and reqWidth 1080 it returns 2, so
     * decoding gives 2000 pixels. If both sides are -1, or no sample below 1024 qualifies, the
     * result is 1.
     */
    public static int calculateInSampleSize(File file, int reqWidth, int reqHeight) {
        Point imageSize = getImageSize(file);
        int maxSampleSize = 1024;
        for (int inSampleSize = 1; inSampleSize < maxSampleSize; inSampleSize *= 2) {
            if (reqWidth != -1) {
                try {
                    if (imageSize.x / 2 < reqWidth) {
                        return inSampleSize;
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            imageSize.x /= 2;
            if (reqHeight != -1 && imageSize.y / 2 < reqHeight) {
                return inSampleSize;
            }
            imageSize.y /= 2;
        }
        return 1;
    }

    public static Bitmap rotate(Bitmap bitmap, float rotation, boolean isFilter) {
        // A whole multiple of 360, including 0, returns the same instance, which decodeFile checks
        // before recycling.
        if (rotation % 360.0f == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, isFilter);
    }

    public static Bitmap scale(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        // Only an immutable bitmap already at the target size is returned as is; a mutable one is
        // always copied.
        return (src.isMutable() || src.getWidth() != dstWidth || src.getHeight() != dstHeight) ? Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter) : src;
    }

    public static Bitmap decodeFile(File imgFile, Bitmap.Config config, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config != null) {
            options.inPreferredConfig = config;
        }
        if (size != -1) {
            options.inSampleSize = size;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath(), options);
        // A file that doesn't decode gives null, whatever orientation its EXIF names.
        if (bitmap == null) {
            return null;
        }
        int exifRotation = getExifRotation(imgFile);
        Bitmap rotated = rotate(bitmap, exifRotation, true);
        // The source is recycled only when rotation made a new bitmap, so the returned one is
        // never recycled here.
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap decodeSampledBitmap(File file, Bitmap.Config config, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeFile(file, config, calculateInSampleSize(file, reqWidth, reqHeight));
        if (bitmap == null) {
            return bitmap;
        }
        Point fitSize = fitSize(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);
        // A decoded bitmap already within the fitted box is returned unchanged, so nothing is
        // enlarged.
        if (bitmap.getWidth() <= fitSize.x && bitmap.getHeight() <= fitSize.y) {
            return bitmap;
        }
        Bitmap scaled = scale(bitmap, fitSize.x, fitSize.y, true);
        if (scaled == bitmap) {
            return bitmap;
        }
        bitmap.recycle();
        return scaled;
    }

    /**
     * Gives the largest size with the source aspect ratio that fits the target box; -1 on one side
     * derives that side from the other, and -1 on both keeps the source size. Example: 4000x3000
     * into 1080x1920 has ratio 1.33, above 0.56, so width is fixed and the result is 1080x810.
     */
    public static Point fitSize(int sWidth, int sHeight, int tWidth, int tHeight) {
        if (tWidth == -1 && tHeight == -1) {
            return new Point(sWidth, sHeight);
        }
        float rectRatio = (float) sWidth / sHeight;
        if (tWidth == -1 || tHeight == -1) {
            return tWidth != -1 ? new Point(tWidth, Math.round(tWidth / rectRatio)) : new Point(Math.round(tHeight * rectRatio), tHeight);
        } else {
            return fitSize(sWidth, sHeight, rectRatio >= (float) tWidth / tHeight ? tWidth : -1, rectRatio >= (float) tWidth / tHeight ? -1 : tHeight);
        }
    }

    public static Point getImageSize(File file) {
        Point point = new Point();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int exifRotation = getExifRotation(file);
        // Quarter-turn orientations swap width and height so the size matches the upright image
        // decodeFile returns.
        if (exifRotation == 90 || exifRotation == 270) {
            point.x = options.outHeight;
            point.y = options.outWidth;
        } else {
            point.x = options.outWidth;
            point.y = options.outHeight;
        }
        return point;
    }

    public static int getExifRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any other orientation, and any read failure, gives 0.
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }
}
