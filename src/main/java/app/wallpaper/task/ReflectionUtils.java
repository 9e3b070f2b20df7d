/*
 * Changes a GestureDetectorCompat's touch slop by reading and writing its private fields through
 * reflection.
 */
package app.wallpaper.task;

import android.os.Build;

import androidx.core.view.GestureDetectorCompat;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    // Overrides the detector's touch slop through its private fields.
    public static void setTouchSlop(GestureDetectorCompat detector, int distance) {
        // A missing field or any other reflection failure is swallowed, leaving the detector
        // unchanged.
        try {
            Object impl = getField(GestureDetectorCompat.class, "mImpl", detector);
            // Above API 17 the implementation wraps a platform detector in mDetector, which holds
            // the field; otherwise the implementation holds it. The stored value is squared, so 8
            // becomes 64.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Object innerDetector = getField(impl.getClass(), "mDetector", impl);
                setField(innerDetector.getClass(), "mTouchSlopSquare", innerDetector, distance * distance);
            } else {
                setField(impl.getClass(), "mTouchSlopSquare", impl, distance * distance);
            }
        } catch (Exception e) {
        }
    }

    public static void setField(Class<?> clazz, String field, Object object, Object value) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField searches only the given class, not its superclasses, so callers pass
        // the object's runtime class.
        Field declaredField = clazz.getDeclaredField(field);
        declaredField.setAccessible(true);
        declaredField.set(object, value);
    }

    public static Object getField(Class<?> clazz, String field, Object object) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = clazz.getDeclaredField(field);
        declaredField.setAccessible(true);
        return declaredField.get(object);
    }
}
