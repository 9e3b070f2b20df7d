/*
 * Shows a device frame over an ImageView and lets the user pan and pinch the image inside it
 * through one shared Matrix. On the first draw that has a drawable, draw fits the real display
 * size into the view to get imageRect, and updateBaseMatrix builds the starting matrix from it and
 * the scale type. Touches go to a ScaleGestureDetector and a GestureDetector, whose listeners
 * change that same matrix, clamp it and push it to the ImageView. computeDisplayMatrix turns the
 * result into a matrix in real screen pixels. If the weakly held ImageView is collected, reset
 * drops the detectors, drawables and matrix.
 */
package com.albelio.wallpapermanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;

import app.wallpaper.task.DisplayUtils;
import app.wallpaper.task.MatrixUtils;
import app.wallpaper.task.ReflectionUtils;

import com.qhd.gradient.wallpapers.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DeviceView extends View {
    /**
     * Pans the shared matrix by the scroll distance, then pushes the image back so it keeps the
     * rule for the current scale type.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final DeviceView deviceView;

        public GestureListener(DeviceView deviceView) {
            this.deviceView = deviceView;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true from onDown is what makes GestureDetector go on to deliver scroll
            // events for this touch.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ImageView imageView = DeviceView.imageOf(deviceView);
            if (imageView == null) {
                return false;
            }
            // The scroll distance is the old position minus the new, so it is negated to move the
            // image with the finger.
            DeviceView.matrixOf(deviceView).postTranslate(-distanceX, -distanceY);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                // Maps the drawable's own bounds through the matrix to get where the image now
                // sits, in the same coordinates as the matrix.
                RectF imageBounds = new RectF();
                imageBounds.set(0.0f, 0.0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                DeviceView.matrixOf(deviceView).mapRect(imageBounds);
                RectF limits = new RectF(DeviceView.rectOf(deviceView));
                // The image matrix works in coordinates that start inside the ImageView's padding,
                // so the limits are shifted by the padding before they are compared.
                limits.offset(-imageView.getPaddingLeft(), -imageView.getPaddingTop());
                // Keep the image inside the limits according to the current scale type
                if (DeviceView.scaleTypeOf(deviceView) == ImageView.ScaleType.CENTER_CROP) {
                    // CENTER_CROP keeps the image covering the limits: if limits.left is 0 and the
                    // image's left edge has been dragged to 20, it is moved back by -20.
                    if (imageBounds.left > limits.left) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.left - imageBounds.left, 0.0f);
                    }
                    if (imageBounds.top > limits.top) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.top - imageBounds.top);
                    }
                    if (imageBounds.right < limits.right) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.right - imageBounds.right, 0.0f);
                    }
                    if (imageBounds.bottom < limits.bottom) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.bottom - imageBounds.bottom);
                    }
                } else if (DeviceView.scaleTypeOf(deviceView) == ImageView.ScaleType.CENTER_INSIDE) {
                    // CENTER_INSIDE keeps the whole image inside the limits, so any edge that has
                    // crossed outside is pulled back to the limit.
                    if (imageBounds.left < limits.left) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.left - imageBounds.left, 0.0f);
                    }
                    if (imageBounds.top < limits.top) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.top - imageBounds.top);
                    }
                    if (imageBounds.right > limits.right) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.right - imageBounds.right, 0.0f);
                    }
                    if (imageBounds.bottom > limits.bottom) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.bottom - imageBounds.bottom);
                    }
                } else if (DeviceView.scaleTypeOf(deviceView) == ImageView.ScaleType.MATRIX) {
                    // MATRIX only stops the image from leaving completely: an edge is corrected
                    // only once the image's far edge has passed the opposite limit.
                    if (imageBounds.right < limits.left) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.left - imageBounds.right, 0.0f);
                    }
                    if (imageBounds.bottom < limits.top) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.top - imageBounds.bottom);
                    }
                    if (imageBounds.left > limits.right) {
                        DeviceView.matrixOf(deviceView).postTranslate(limits.right - imageBounds.left, 0.0f);
                    }
                    if (imageBounds.top > limits.bottom) {
                        DeviceView.matrixOf(deviceView).postTranslate(0.0f, limits.bottom - imageBounds.top);
                    }
                }
            }
            imageView.setImageMatrix(DeviceView.matrixOf(deviceView));
            return true;
        }
    }

    /**
     * Zooms the shared matrix around the pinch focus and clamps the result between half of
     * minScale and twice maxScale.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public final DeviceView deviceView;

        public ScaleListener(DeviceView deviceView) {
            this.deviceView = deviceView;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            ImageView imageView = DeviceView.imageOf(deviceView);
            if (imageView == null) {
                // Returning true even when nothing is done lets the detector treat the factor as
                // used.
                return true;
            }
            if (!DeviceView.isZoomable(deviceView)) {
                return true;
            }
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float focusX = scaleGestureDetector.getFocusX();
            float focusY = scaleGestureDetector.getFocusY();
            DeviceView.matrixOf(deviceView).postScale(scaleFactor, scaleFactor, focusX, focusY);
            float scale = DeviceView.scaleOf(deviceView);
            // Zoom is limited to twice the largest and half the smallest fitting scale
            float upperLimit = DeviceView.maxScaleOf(deviceView) * 2.0f;
            float lowerLimit = DeviceView.minScaleOf(deviceView) / 2.0f;
            if (scale > upperLimit) {
                float correction = upperLimit / scale;
                // Scaling by upperLimit / scale around the same focus brings the scale back
                // exactly to the limit: with maxScale 0.4 the limit is 0.8, and a scale of 1.0 is
                // corrected by 0.8.
                DeviceView.matrixOf(deviceView).postScale(correction, correction, focusX, focusY);
            }
            if (scale < lowerLimit) {
                float correction = lowerLimit / scale;
                DeviceView.matrixOf(deviceView).postScale(correction, correction, focusX, focusY);
            }
            imageView.setImageMatrix(DeviceView.matrixOf(deviceView));
            return true;
        }
    }

    /**
     * Gesture state is created in init and set to null by reset; onTouchEvent checks for that.
     */
    public GestureDetectorCompat gestureDetector;
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
    public Drawable boxDrawable;
    /**
     * Device screen area in this view's coordinates, found on the first draw and cleared by
     * setImageView so the next draw computes it again.
     */
    public RectF imageRect;
    /**
     * Shared by both listeners and pushed to the ImageView after each change; null until
     * updateBaseMatrix runs and again after reset.
     */
    public Matrix matrix;
    /**
     * maxScale is the larger and minScale the smaller fitting scale from updateBaseMatrix, with
     * minScale never above 1; pinch zoom is bounded by them.
     */
    public float maxScale;
    public float minScale;
    public ScaleGestureDetector scaleDetector;
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);
    public ImageView.ScaleType scaleType;
    public int softKeyHeight;
    public Drawable softKeyDrawable;
    public Drawable statusBarDrawable;
    public int statusBarHeight;
    public PointF textPadding;
    public Paint overlayPaint;
    public Paint textPaint;
    /**
     * Formatted once in init, so the clock shows the time the view was created.
     */
    public String timeText;
    /**
     * Scratch buffer for getScale, so reading the scale allocates nothing.
     */
    public final float[] matrixValues = new float[9];
    public boolean zoomable;
    public RectF viewRect;
    /**
     * Held weakly so this view does not keep the ImageView alive; getImageView resets everything
     * once it is gone.
     */
    public WeakReference<ImageView> imageViewRef;

    public DeviceView(Context context) {
        super(context, null);
        this.init(context, null, 0);
    }

    public DeviceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.init(context, attributeSet, 0);
    }

    public DeviceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.init(context, attributeSet, defStyleAttr);
    }

    public static ImageView imageOf(DeviceView deviceView) {
        return deviceView.getImageView();
    }

    public static Matrix matrixOf(DeviceView deviceView) {
        return deviceView.matrix;
    }

    public static float minScaleOf(DeviceView deviceView) {
        return deviceView.minScale;
    }

    public static float maxScaleOf(DeviceView deviceView) {
        return deviceView.maxScale;
    }

    public static RectF rectOf(DeviceView deviceView) {
        return deviceView.viewRect;
    }

    public static ImageView.ScaleType scaleTypeOf(DeviceView deviceView) {
        return deviceView.scaleType;
    }

    public static boolean isZoomable(DeviceView deviceView) {
        return deviceView.zoomable;
    }

    public static float scaleOf(DeviceView deviceView) {
        return deviceView.getScale();
    }

    /**
     * Height left for the image inside the ImageView's vertical padding, or 0 when there is no
     * ImageView.
     */
    public final int contentHeight(ImageView imageView) {
        if (imageView == null) {
            return 0;
        }
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    public final int contentWidth(ImageView imageView) {
        if (imageView == null) {
            return 0;
        }
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    /**
     * Index 0 is the x scale and index 3 the y skew of Android's Matrix, so this is the length of
     * the mapped x unit vector, which is the uniform scale even when rotated.
     */
    private float getScale() {
        this.matrix.getValues(this.matrixValues);
        return (float)Math.sqrt(this.matrixValues[0] * this.matrixValues[0] + this.matrixValues[3] * this.matrixValues[3]);
    }

    private ImageView getImageView() {
        if (this.imageViewRef == null) {
            return null;
        }
        ImageView imageView = this.imageViewRef.get();
        if (imageView == null) {
            // Once the ImageView is collected, the gesture and drawing state is dropped;
            // imageViewRef is null afterwards, so later calls return null without resetting again.
            this.reset();
        }
        return imageView;
    }

    /**
     * Loads the frame drawables and converts the bar heights and text size from dp and sp to
     * pixels for this context.
     */
    public final void init(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
        ReflectionUtils.setTouchSlop(this.gestureDetector, 0);
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        this.overlayPaint = new Paint();
        this.overlayPaint.setColor(0xaa000000);
        this.overlayPaint.setStyle(Paint.Style.FILL);
        this.boxDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.device_box, null);
        this.statusBarDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.device_status_bar, null);
        this.softKeyDrawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.device_soft_key, null);
        this.statusBarHeight = DisplayUtils.getInstance().dpToIntPx(this.getContext(), 14.0f);
        this.softKeyHeight = DisplayUtils.getInstance().dpToIntPx(this.getContext(), 18.0f);
        float textSize = DisplayUtils.getInstance().spToPx(this.getContext(), 7.0f);
        float padding = DisplayUtils.getInstance().dpToPx(this.getContext(), 5.0f);
        this.timeText = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(textSize);
        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(this.timeText, 0, this.timeText.length(), textBounds);
        // Offset from the screen's top-right corner to the text baseline: padding plus the text's
        // width to the left, and padding plus its height down.
        this.textPadding = new PointF();
        this.textPadding.x = padding + textBounds.width();
        this.textPadding.y = padding + textBounds.height();
    }

    /**
     * Leaves textPaint, imageRect and the listeners in place; draw returns early afterwards
     * because getImageView gives null.
     */
    public final void reset() {
        this.boxDrawable = null;
        this.statusBarDrawable = null;
        this.softKeyDrawable = null;
        this.overlayPaint = null;
        this.matrix = null;
        this.gestureDetector = null;
        this.scaleDetector = null;
        this.imageViewRef = null;
    }

    /**
     * Assumes the ImageView has a drawable; draw only calls this after checking. Nothing happens
     * until imageRect is known.
     */
    public final void updateBaseMatrix() {
        ImageView imageView = this.getImageView();
        if (imageView != null) {
            if (this.imageRect == null) {
                return;
            }
            if (this.scaleType != ImageView.ScaleType.MATRIX) {
                // Pan limits are the device screen for the fitting scale types, but the whole view
                // for MATRIX.
                this.viewRect = new RectF(this.imageRect);
            } else {
                this.viewRect = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());
            }
            float availableWidth = this.contentWidth(imageView);
            float availableHeight = this.contentHeight(imageView);
            Drawable drawable = imageView.getDrawable();
            float drawableWidth = drawable.getIntrinsicWidth();
            float drawableHeight = drawable.getIntrinsicHeight();
            float widthScale = this.imageRect.width() / drawableWidth;
            float heightScale = this.imageRect.height() / drawableHeight;
            // With imageRect 300x600 and a 1000x1500 drawable the scales are 0.3 and 0.4, so
            // maxScale is 0.4 and minScale is 0.3.
            this.maxScale = Math.max(widthScale, heightScale);
            this.minScale = Math.min(1.0f, Math.min(widthScale, heightScale));
            // CENTER_CROP starts at the larger scale so the image covers the screen; every other
            // type starts at the smaller one so it fits.
            float scale = this.scaleType == ImageView.ScaleType.CENTER_CROP ? this.maxScale : this.minScale;
            this.matrix = new Matrix();
            this.matrix.postScale(scale, scale);
            // Centers the scaled image in the ImageView's content area: a 400x600 image in a
            // 300x600 area is moved by (-50, 0).
            this.matrix.postTranslate((availableWidth - drawableWidth * scale) / 2.0f, (availableHeight - drawableHeight * scale) / 2.0f);
            // The ImageView must use MATRIX or it ignores the matrix set next.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(this.matrix);
        }
    }

    public void bindImageView(ImageView imageView) {
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.invalidate();
    }

    /**
     * Maps a picture of height targetHeight onto the real display as the user placed it. The copy
     * of the matrix is moved so imageRect's top-left becomes the origin, padding added back
     * because the matrix starts inside it, then scaled by display height over imageRect height.
     * The pre-scale first takes points from targetHeight space into drawable space: with a
     * 2000-high drawable and targetHeight 1000, y 500 becomes 1000. Needs imageRect and a
     * drawable.
     */
    public Matrix computeDisplayMatrix(float targetHeight) {
        ImageView imageView = this.getImageView();
        float paddingTop = imageView != null ? imageView.getPaddingTop() : 0.0f;
        float paddingLeft = imageView != null ? imageView.getPaddingLeft() : 0.0f;
        float displayScale = DisplayUtils.getInstance().getRealDisplaySize(this.getContext()).y / this.imageRect.height();
        float drawableScale = imageView.getDrawable().getIntrinsicHeight() / targetHeight;
        Matrix displayMatrix = new Matrix(this.matrix);
        displayMatrix.postTranslate(paddingLeft - this.imageRect.left, paddingTop - this.imageRect.top);
        displayMatrix.postScale(displayScale, displayScale);
        displayMatrix.preScale(drawableScale, drawableScale);
        return displayMatrix;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        ImageView imageView = this.getImageView();
        // Without a drawable there is nothing to measure the base matrix from yet.
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        int width = this.getWidth();
        int height = this.getHeight();
        if (this.imageRect == null) {
            Point displaySize = DisplayUtils.getInstance().getRealDisplaySize(this.getContext());
            Rect rect = new Rect();
            rect.top = imageView.getPaddingTop();
            rect.left = imageView.getPaddingLeft();
            rect.right = imageView.getPaddingRight();
            rect.bottom = imageView.getPaddingBottom();
            // The matrix returned here maps the display-sized rectangle into this view, and the
            // mapped rectangle is the device screen drawn below.
            Matrix fitMatrix = MatrixUtils.fitMatrixInRect(displaySize.x, displaySize.y, width, height, rect);
            this.imageRect = new RectF(0.0f, 0.0f, displaySize.x, displaySize.y);
            fitMatrix.mapRect(this.imageRect);
            this.updateBaseMatrix();
        }
        // Dim everything around the device screen
        canvas.drawRect(0.0f, 0.0f, this.imageRect.right, this.imageRect.top, this.overlayPaint);
        canvas.drawRect(this.imageRect.right, 0.0f, width, this.imageRect.bottom, this.overlayPaint);
        canvas.drawRect(0.0f, this.imageRect.top, this.imageRect.left, height, this.overlayPaint);
        canvas.drawRect(this.imageRect.left, this.imageRect.bottom, width, height, this.overlayPaint);
        // The status bar lies along the top of the screen and the soft key bar along its bottom,
        // each at its fixed pixel height.
        this.statusBarDrawable.setBounds(Math.round(this.imageRect.left), Math.round(this.imageRect.top), Math.round(this.imageRect.right), Math.round(this.imageRect.top + this.statusBarHeight));
        this.statusBarDrawable.draw(canvas);
        canvas.drawText(this.timeText, this.imageRect.right - this.textPadding.x, this.imageRect.top + this.textPadding.y, this.textPaint);
        this.softKeyDrawable.setBounds(Math.round(this.imageRect.left), Math.round(this.imageRect.bottom - this.softKeyHeight), Math.round(this.imageRect.right), Math.round(this.imageRect.bottom));
        this.softKeyDrawable.draw(canvas);
        this.boxDrawable.setBounds(Math.round(this.imageRect.left), Math.round(this.imageRect.top), Math.round(this.imageRect.right), Math.round(this.imageRect.bottom));
        // The frame is drawn last so it sits over the bars and the clock text.
        this.boxDrawable.draw(canvas);
    }

    /**
     * Unlike getImageView, this does not reset when the reference has been cleared.
     */
    public ImageView getImageViewPublic() {
        if (this.imageViewRef == null) {
            return null;
        }
        return this.imageViewRef.get();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // reset drops the detectors once the ImageView is gone, and touches are then left alone.
        if (this.scaleDetector == null) {
            return false;
        }
        // The scale detector sees every event; while a pinch is in progress the gesture detector
        // is not fed, so a pinch does not also scroll.
        this.scaleDetector.onTouchEvent(motionEvent);
        return this.scaleDetector.isInProgress() || this.gestureDetector.onTouchEvent(motionEvent);
    }

    public void setImageView(ImageView imageView) {
        // Clearing imageRect makes the next draw fit the screen again and rebuild the base matrix
        // for the new ImageView.
        this.imageRect = null;
        this.bindImageView(imageView);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Rebuilds the base matrix at once, so the image returns to its starting fit for the new
        // type; before the first draw this does nothing.
        this.updateBaseMatrix();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

}
