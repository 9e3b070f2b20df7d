/*
 * Reads display sizes and converts dp and sp units to pixels through one shared instance. Sizes
 * come from the default display of the context's WindowManager; unit conversions use
 * DisplayMetrics read on the first conversion and then kept in the metrics field.
 */
package app.wallpaper.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class DisplayUtils {
    public final static DisplayUtils instance = new DisplayUtils();

    /**
     * Filled lazily by applyDimension from the first context passed in and never refreshed, so
     * later density or configuration changes do not reach conversions.
     */
    public DisplayMetrics metrics;

    public static DisplayUtils getInstance() {
        return instance;
    }

    public final WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public final DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the areas taken by system decorations such as the navigation bar,
        // unlike getMetrics.
        this.getWindowManager(context).getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    public Point getDisplaySize(Context context) {
        DisplayMetrics displayMetrics = this.getDisplayMetrics(context);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public Point getRealDisplaySize(Context context) {
        // Below API 17 getRealMetrics does not exist; the fallback reads the raw size through
        // reflection and, if that fails, settles for the usable size from getDisplaySize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = this.getRealDisplayMetrics(context);
            return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            Display display = this.getWindowManager(context).getDefaultDisplay();

            // Older platforms expose the raw size only through hidden methods.
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                int width = (Integer) getRawWidth.invoke(display);
                int height = (Integer) getRawHeight.invoke(display);
                return new Point(width, height);
            } catch (Exception e) {
                return this.getDisplaySize(context);
            }
        }
    }

    public final float applyDimension(Context context, int type, float value) {
        if (this.metrics == null) {
            this.metrics = this.getDisplayMetrics(context);
        }

        return TypedValue.applyDimension(type, value, this.metrics);
    }

    public float dpToPx(Context context, float dp) {
        return this.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public int dpToIntPx(Context context, float dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and becomes 4.
        return (int) this.dpToPx(context, dp);
    }

    public float spToPx(Context context, float sp) {
        return this.applyDimension(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
