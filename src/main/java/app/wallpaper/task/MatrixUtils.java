/*
 * Builds matrices that place content of a measured size centered inside a padded area, scaling
 * down only.
 */
package app.wallpaper.task;

import android.graphics.Matrix;
import android.graphics.Rect;

public final class MatrixUtils {
    // Scales down to fit the padded area if needed and centers the content.
    public static Matrix fitMatrix(float measuredWidth, float measuredHeight, float originalWidth, float originalHeight, int left, int top, int right, int bottom) {
        Matrix matrix = new Matrix();
        float availableWidth = originalWidth - left - right;
        float availableHeight = originalHeight - top - bottom;
        float scale;
        if (measuredWidth > availableWidth || measuredHeight > availableHeight) {
            // The smaller ratio keeps the aspect and makes both sides fit; content that already
            // fits stays at scale 1, so nothing is enlarged.
            scale = Math.min(availableWidth / measuredWidth, availableHeight / measuredHeight);
            matrix.setScale(scale, scale);
        } else {
            scale = 1.0F;
        }

        // Centers the scaled content, rounding offsets half up; 200x100 in 150x150 with padding 10
        // scales by 0.65 to 130x65 and translates by 10,43.
        matrix.postTranslate((int) ((availableWidth - measuredWidth * scale) * 0.5F + 0.5F) + left, (int) ((availableHeight - measuredHeight * scale) * 0.5F + 0.5F) + top);
        return matrix;
    }

    public static Matrix fitMatrixInRect(float measuredWidth, float measuredHeight, float originalWidth, float originalHeight, Rect padding) {
        // A null padding counts as zero on every side.
        int left = padding == null ? 0 : padding.left;
        int top = padding == null ? 0 : padding.top;
        int right = padding == null ? 0 : padding.right;
        int bottom = padding == null ? 0 : padding.bottom;
        return fitMatrix(measuredWidth, measuredHeight, originalWidth, originalHeight, left, top, right, bottom);
    }
}
