/*
 * Draws a crop rectangle over an attached ImageView, dims the image outside it, and lets the user
 * move it, resize it by its edges and corners, or pinch it. On the first draw that finds a
 * drawable, the image bounds are taken from the ImageView's drawable and image matrix. cropRect is
 * then kept in coordinates whose origin is the image's top-left corner. Touches go to the scale
 * detector first and then to the gesture listener. The listener picks a drag mode on down and
 * changes cropRect on scroll. In fixed mode every edit keeps width/height at cropRatio, while free
 * mode moves edges independently; getRelativeCropRect reports the result as fractions of the image
 * size.
 */
package com.albelio.wallpapermanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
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
import app.wallpaper.task.ReflectionUtils;

import com.qhd.gradient.wallpapers.R;

import java.lang.ref.WeakReference;

public final class CropView extends View {

    /**
     * Created by field initializers, which run before any constructor body, so both listeners
     * exist when init hands them to the detectors.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);

    /**
     * imageRect is the image's bounds in view coordinates after the image matrix, so left/top hold
     * its offset inside the view; cropRect runs from 0 to imageRect's width and height.
     */
    public RectF imageRect, cropRect;
    public Matrix imageMatrix;
    /**
     * Target width divided by height; 0 makes updateCropRect use the image's own ratio.
     */
    public float cropRatio;
    public Drawable cropBoxDrawable, cropFreeBoxDrawable;
    public Paint overlayPaint;

    /**
     * handleSize is the width in pixels of the touch band around each edge; dragMode holds the
     * DRAG_* mask chosen on the last down event.
     */
    public int handleSize, dragMode = DRAG_NONE;
    public boolean freeMode;
    /**
     * startOffset holds the ImageView's left and top padding; minSize is the smallest crop width
     * and height in pixels, set on first draw.
     */
    public PointF startOffset = new PointF(), minSize = new PointF();
    public GestureDetectorCompat gestureDetectorCompat;
    public ScaleGestureDetector scaleDetector;
    /**
     * Held weakly, so this view does not keep the ImageView alive.
     */
    public WeakReference<ImageView> imageViewRef;

    public CropView(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Edge flags are single bits, so a corner is two edges OR-ed together, for example TOP|LEFT =
     * 3; ALL (16) means move the whole rect and matches no edge combination.
     */
    private static final int DRAG_HANDLE_LEFT = 1;
    private static final int DRAG_HANDLE_TOP = 2;
    private static final int DRAG_HANDLE_RIGHT = 4;
    private static final int DRAG_HANDLE_BOTTOM = 8;
    private static final int DRAG_HANDLE_ALL = 16;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_CORNER_TOP_LEFT = DRAG_HANDLE_TOP | DRAG_HANDLE_LEFT;
    private static final int DRAG_CORNER_TOP_RIGHT = DRAG_HANDLE_TOP | DRAG_HANDLE_RIGHT;
    private static final int DRAG_CORNER_BOTTOM_LEFT = DRAG_HANDLE_BOTTOM | DRAG_HANDLE_LEFT;
    private static final int DRAG_CORNER_BOTTOM_RIGHT = DRAG_HANDLE_BOTTOM | DRAG_HANDLE_RIGHT;

    public static float max3(float x, float y, float z) {
        return Math.max(x, Math.max(y, z));
    }

    public static float max4(float x, float y, float z, float w) {
        return Math.max(x, Math.max(y, Math.max(z, w)));
    }

    public static float min3(float x, float y, float z) {
        return Math.min(x, Math.min(y, z));
    }

    public static float min4(float x, float y, float z, float w) {
        return Math.min(x, Math.min(y, Math.min(z, w)));
    }

    private ImageView getImageView() {
        if (imageViewRef == null) return null;
        ImageView iv = imageViewRef.get();
        // Once the ImageView has been collected, every reference is dropped, so later draws return
        // early and touches are ignored.
        if (iv == null) clearReferences();
        return iv;
    }

    /**
     * Returns a bit mask of the crop rect edges near the point, or DRAG_HANDLE_ALL
     * when the point lies inside the crop rect away from the edges.
     */
    public final int getHitEdges(float x, float y) {
        int handle = DRAG_NONE;

        // Each edge gets a band handleSize wide centred on it: with left 100 and handleSize 32,
        // the left band is 84 < x < 116.
        RectF cropRectShrinked = new RectF(cropRect),
              cropRectExpanded = new RectF(cropRect);
        cropRectShrinked.inset(handleSize / 2f, handleSize / 2f);
        cropRectExpanded.inset(-handleSize / 2f, -handleSize / 2f);

        // Top and bottom only count when x lies within the expanded horizontal span, and
        // left/right do the same for y. Because both checks can set a bit, a corner hit yields two
        // flags. The else-if gives top (or left) precedence when a small rect makes the bands
        // overlap.
        if (cropRectExpanded.left < x && x < cropRectExpanded.right) {
            if (cropRectExpanded.top < y && y < cropRectShrinked.top) handle |= DRAG_HANDLE_TOP;
            else if (cropRectShrinked.bottom < y && y < cropRectExpanded.bottom) handle |= DRAG_HANDLE_BOTTOM;
        }
        if (cropRectExpanded.top < y && y < cropRectExpanded.bottom) {
            if (cropRectExpanded.left < x && x < cropRectShrinked.left) handle |= DRAG_HANDLE_LEFT;
            else if (cropRectShrinked.right < x && x < cropRectExpanded.right) handle |= DRAG_HANDLE_RIGHT;
        }

        // A point inside the rect but clear of every band grabs the whole rect.
        if (handle == DRAG_NONE && cropRect.contains(x, y)) handle = DRAG_HANDLE_ALL;

        return handle;
    }

    public final void clearReferences() {
        cropBoxDrawable = null;
        cropFreeBoxDrawable = null;
        overlayPaint = null;
        imageMatrix = null;
        gestureDetectorCompat = null;
        scaleDetector = null;
        imageViewRef = null;
    }

    public final void init(Context context, AttributeSet attrs, int defStyle) {
        gestureDetectorCompat = new GestureDetectorCompat(context, gestureListener);
        // Touch slop 0 is set on the compat detector, passed through ReflectionUtils.
        ReflectionUtils.setTouchSlop(gestureDetectorCompat, 0);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        overlayPaint = new Paint();
        // ARGB with alpha 0xaa (170 of 255), a translucent black for the dimmed area.
        overlayPaint.setColor(0xaa000000);
        overlayPaint.setStyle(Paint.Style.FILL);

        cropBoxDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.crop_box, null);
        cropFreeBoxDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.crop_free_box, null);

        handleSize = DisplayUtils.getInstance().dpToIntPx(context, 32.0f);
    }

    public void attachImageView(ImageView iv) {
        imageViewRef = new WeakReference<>(iv);
        invalidate();
    }

    /**
     * Brings the crop rect back into the image bounds and up to the minimum size,
     * retrying a limited number of times after each correction.
     */
    public final void adjustCropRect(boolean freeMode, RectF prevCropRect, int depth) {
        // Caps the recursive corrections at ten levels, so conflicting constraints cannot recurse
        // without end.
        if (depth > 10) return;

        if (freeMode) {
            // Free mode only regrows a too-small side around the previous centre, with no
            // recursion; the clamp below then clips the rect into the image.
            if (cropRect.width() < minSize.x) {
                float center = prevCropRect.centerX();
                cropRect.left = center - minSize.x / 2.0f;
                cropRect.right = center + minSize.x / 2.0f;
            }
            if (cropRect.height() < minSize.y) {
                float middle = prevCropRect.centerY();
                cropRect.top = middle - minSize.y / 2.0f;
                cropRect.bottom = middle + minSize.y / 2.0f;
            }
        } else {
            // The current rect's own ratio is kept through the corrections, not cropRatio.
            float ratio = cropRect.width() / cropRect.height();

            // Too wide for the image: the width snaps to the image and the height is derived from
            // the ratio around the previous centre. With an 800x600 image and a 1000x500 crop, the
            // result is 800x400 centred on the old cy; the recursion then rechecks everything.
            if (imageRect.width() < cropRect.width()) {
                float cy = prevCropRect.centerY();
                cropRect.left = 0;
                cropRect.right = imageRect.width();
                float fixedHalfHeight = cropRect.width() / ratio / 2.0f;
                cropRect.top = cy - fixedHalfHeight;
                cropRect.bottom = cy + fixedHalfHeight;
                adjustCropRect(freeMode, prevCropRect, depth + 1);
                return;
            }
            if (imageRect.height() < cropRect.height()) {
                float cx = prevCropRect.centerX();
                cropRect.top = 0;
                cropRect.bottom = imageRect.height();
                float fixedHalfWidth = cropRect.height() * ratio / 2.0f;
                cropRect.left = cx - fixedHalfWidth;
                cropRect.right = cx + fixedHalfWidth;
                adjustCropRect(freeMode, prevCropRect, depth + 1);
                return;
            }

            // Rounded so float noise cannot retrigger this branch on a rect that already has the
            // minimum size.
            if (Math.round(minSize.x) > Math.round(cropRect.width()) ||
                    Math.round(minSize.y) > Math.round(cropRect.height())) {
                float cx = prevCropRect.centerX();
                float cy = prevCropRect.centerY();
                // A landscape ratio fixes the height at minSize.y and derives the width; otherwise
                // the width is fixed at minSize.x and the height derived, so the derived side ends
                // up at least the minimum.
                if (cropRatio > 1.0f) {
                    cropRect.top = cy - minSize.y / 2.0f;
                    cropRect.bottom = cy + minSize.y / 2.0f;
                    float fixedHalfWidth = cropRect.height() * ratio / 2.0f;
                    cropRect.left = cx - fixedHalfWidth;
                    cropRect.right = cx + fixedHalfWidth;
                } else {
                    cropRect.left = cx - minSize.x / 2.0f;
                    cropRect.right = cx + minSize.x / 2.0f;
                    float fixedHalfHeight = cropRect.width() / ratio / 2.0f;
                    cropRect.top = cy - fixedHalfHeight;
                    cropRect.bottom = cy + fixedHalfHeight;
                }
                adjustCropRect(freeMode, prevCropRect, depth + 1);
                return;
            }
        }
        // In fixed mode an edge outside the image shifts the whole rect back in, keeping its size.
        // For example, left -20 and right 180 become 0 and 200. Free mode instead clips the edge.
        if (0 > cropRect.left) {
            if (!freeMode) cropRect.right -= cropRect.left;
            cropRect.left = 0;
        }
        if (0 > cropRect.top) {
            if (!freeMode) cropRect.bottom -= cropRect.top;
            cropRect.top = 0;
        }
        if (imageRect.width() < cropRect.right) {
            if (!freeMode) cropRect.left += imageRect.width() - cropRect.right;
            cropRect.right = imageRect.width();
        }
        if (imageRect.height() < cropRect.bottom) {
            if (!freeMode) cropRect.top += imageRect.height() - cropRect.bottom;
            cropRect.bottom = imageRect.height();
        }
    }

    public final void updateCropRect() {
        // Before the first draw there are no image bounds, so setters only store their value and
        // draw builds the rect later.
        if (imageRect == null) return;
        if (freeMode) {
            // Free mode starts with the whole image selected.
            cropRect = new RectF();
            cropRect.right = imageRect.width();
            cropRect.bottom = imageRect.height();
        } else {
            float ratio = imageRect.width() / imageRect.height();
            cropRect = new RectF();
            // A ratio of 0 becomes the image's own ratio, so the initial rect covers the whole
            // image.
            if (cropRatio == 0.f) cropRatio = imageRect.width() / imageRect.height();
            // Picks the largest centred rect with the target ratio. For an 800x600 image (ratio
            // 1.33), ratio 2 gives 800x400 at top 100, and ratio 0.5 gives 300x600 at left 250.
            if (cropRatio > ratio) {
                cropRect.right = imageRect.width();
                cropRect.bottom = imageRect.width() / cropRatio;
                cropRect.offsetTo(0.f, imageRect.height() / 2.f - cropRect.height() / 2);
            } else {
                cropRect.right = imageRect.height() * cropRatio;
                cropRect.bottom = imageRect.height();
                cropRect.offsetTo(imageRect.width() / 2.f - cropRect.width() / 2, 0.f);
            }
        }
        invalidate();
    }

    public final void moveCropEdges(float dx, float dy) {
        // Each flagged edge moves, is clamped to the image, and stays at least minSize away from
        // the opposite edge, which is not moved.
        if ((dragMode & DRAG_HANDLE_LEFT) != 0) {
            cropRect.left = Math.max(cropRect.left + dx, 0);
            cropRect.left = Math.min(cropRect.left, cropRect.right - minSize.x);
        }
        if ((dragMode & DRAG_HANDLE_TOP) != 0) {
            cropRect.top = Math.max(cropRect.top + dy, 0);
            cropRect.top = Math.min(cropRect.top, cropRect.bottom - minSize.y);
        }
        if ((dragMode & DRAG_HANDLE_RIGHT) != 0) {
            cropRect.right = Math.min(cropRect.right + dx, imageRect.width());
            cropRect.right = Math.max(cropRect.right, cropRect.left + minSize.x);
        }
        if ((dragMode & DRAG_HANDLE_BOTTOM) != 0) {
            cropRect.bottom = Math.min(cropRect.bottom + dy, imageRect.height());
            cropRect.bottom = Math.max(cropRect.bottom, cropRect.top + minSize.y);
        }
    }

    public final void dragHandle(float dx, float dy) {
        // Single-edge modes go to dragEdge and the rest, the corners, go to dragCorner; NONE and
        // ALL are handled by onScroll before this call.
        switch (dragMode) {
            case DRAG_HANDLE_LEFT:
            case DRAG_HANDLE_TOP:
            case DRAG_HANDLE_RIGHT:
            case DRAG_HANDLE_BOTTOM:
                dragEdge(dx, dy);
                break;
            default:
                dragCorner(dx, dy);
                break;
        }
    }

    /** Moves a single edge and resizes the other axis around its center to keep the ratio. */
    public final void dragEdge(float dx, float dy) {
        if (dragMode == DRAG_HANDLE_LEFT) {
            float left = cropRect.left;
            // The other axis later grows around its centre by half of dWidth/ratio on each side.
            // So the width may grow at most 2*top*ratio (or 2*(spare below)*ratio) before the rect
            // leaves the image. With top 30 and ratio 2, left can move out by at most 120, and
            // then top reaches 0.
            cropRect.left = max4(left + dx, 0, left - cropRect.top * cropRatio * 2,
                    left - (imageRect.height() - cropRect.bottom) * cropRatio * 2);
            // Keeps the width at least minSize.x and the derived height at least minSize.y.
            cropRect.left = min3(cropRect.left, cropRect.right - minSize.x, cropRect.right - minSize.y * cropRatio);
        } else if (dragMode == DRAG_HANDLE_TOP) {
            float top = cropRect.top;
            cropRect.top = max4(top + dy, 0, top - cropRect.left / cropRatio * 2,
                    top - (imageRect.width() - cropRect.right) / cropRatio * 2);
            cropRect.top = min3(cropRect.top, cropRect.bottom - minSize.y, cropRect.bottom - minSize.x / cropRatio);
        } else if (dragMode == DRAG_HANDLE_RIGHT) {
            float right = cropRect.right;
            cropRect.right = min4(right + dx, imageRect.width(), right + cropRect.top * cropRatio * 2,
                    right + (imageRect.height() - cropRect.bottom) * cropRatio * 2);
            cropRect.right = max3(cropRect.right, cropRect.left + minSize.x, cropRect.left + minSize.y * cropRatio);
        } else if (dragMode == DRAG_HANDLE_BOTTOM) {
            float bottom = cropRect.bottom;
            cropRect.bottom = min4(bottom + dy, imageRect.height(), bottom + cropRect.left / cropRatio * 2,
                    bottom + (imageRect.width() - cropRect.right) / cropRatio * 2);
            cropRect.bottom = max3(cropRect.bottom, cropRect.top + minSize.y, cropRect.top + minSize.x / cropRatio);
        }
        // Recentres the other axis so that width/height equals cropRatio again.
        if (dragMode == DRAG_HANDLE_LEFT || dragMode == DRAG_HANDLE_RIGHT) {
            float cy = cropRect.centerY();
            float fixedHalfHeight = cropRect.width() / cropRatio / 2.f;
            cropRect.top = cy - fixedHalfHeight;
            cropRect.bottom = cy + fixedHalfHeight;
        } else if (dragMode == DRAG_HANDLE_TOP || dragMode == DRAG_HANDLE_BOTTOM) {
            float cx = cropRect.centerX();
            float fixedHalfWidth = cropRect.height() * cropRatio / 2.f;
            cropRect.left = cx - fixedHalfWidth;
            cropRect.right = cx + fixedHalfWidth;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        ImageView imageView = getImageView();
        // The image bounds are computed lazily on the first draw after setImageView that finds a
        // drawable, because the drawable and image matrix are only known once the ImageView has
        // been laid out and given its image.
        if (imageView == null || imageView.getDrawable() == null) return;
        if (imageRect == null || cropRect == null) {
            Drawable drawable = imageView.getDrawable();
            imageRect = new RectF();
            imageRect.right = drawable.getIntrinsicWidth();
            imageRect.bottom = drawable.getIntrinsicHeight();
            // The matrix maps the drawable's intrinsic bounds to where the ImageView actually
            // shows them, scaled and offset.
            imageMatrix = imageView.getImageMatrix();
            imageMatrix.mapRect(imageRect);
            minSize.x = DisplayUtils.getInstance().dpToIntPx(getContext(), 90.0f);
            minSize.y = DisplayUtils.getInstance().dpToIntPx(getContext(), 90.0f);
            // The 90dp minimum is capped at half the image's smaller side: a 300x150 px image
            // gives at most 75.
            minSize.x = min3(minSize.x,imageRect.width() / 2.0f,imageRect.height() / 2.0f);
            minSize.y = min3(minSize.y, imageRect.width() / 2.0f, imageRect.height() / 2.0f);
            // Padding is added to the translation because the image matrix places the image inside
            // the padded content area.
            startOffset.x = imageView.getPaddingLeft();
            startOffset.y = imageView.getPaddingTop();
            updateCropRect();
        }

        // Everything below is drawn in crop coordinates, with the origin at the image's top-left
        // corner plus the ImageView padding, so the image ends at its width and height.
        canvas.translate(imageRect.left + startOffset.x, imageRect.top + startOffset.y);
        // Four strips (above, right of, left of and below the crop) tile the image around it like
        // a pinwheel, so no area is dimmed twice.
        canvas.drawRect(0, 0, cropRect.right, cropRect.top, overlayPaint);
        canvas.drawRect(cropRect.right, 0, imageRect.width(), cropRect.bottom, overlayPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, imageRect.height(), overlayPaint);
        canvas.drawRect(cropRect.left, cropRect.bottom, imageRect.width(), imageRect.height(), overlayPaint);

        // Free mode and fixed mode use different box drawables, both stretched to the rounded crop
        // bounds.
        if (freeMode) {
            cropFreeBoxDrawable.setBounds(Math.round(cropRect.left), Math.round(cropRect.top),
                    Math.round(cropRect.right), Math.round(cropRect.bottom));
            cropFreeBoxDrawable.draw(canvas);
        } else {
            cropBoxDrawable.setBounds(Math.round(cropRect.left), Math.round(cropRect.top),
                    Math.round(cropRect.right), Math.round(cropRect.bottom));
            cropBoxDrawable.draw(canvas);
        }
    }

    /** Moves the top or bottom edge of a corner and derives the width from the ratio. */
    public final void dragCorner(float dx, float dy) {
        // Only the vertical edge is tracked; the horizontal edge follows from the ratio with the
        // opposite corner anchored. The limit top - left/ratio stops left from passing 0: with
        // left 40 and ratio 2, top can rise at most 20.
        if (dragMode == DRAG_CORNER_TOP_LEFT) {
            float top = cropRect.top;
            cropRect.top = max3(top + dy, 0, top - cropRect.left / cropRatio);
            // Keeps the height at least minSize.y and the derived width at least minSize.x.
            cropRect.top = min3(cropRect.top, cropRect.bottom - minSize.y, cropRect.bottom - minSize.x / cropRatio);
            cropRect.left = cropRect.right - cropRect.height() * cropRatio;
        } else if (dragMode == DRAG_CORNER_BOTTOM_LEFT) {
            float bottom = cropRect.bottom;
            cropRect.bottom = min3(bottom + dy, imageRect.height(), bottom + cropRect.left / cropRatio);
            cropRect.bottom = max3(cropRect.bottom, cropRect.top + minSize.y, cropRect.top + minSize.x / cropRatio);
            cropRect.left = cropRect.right - cropRect.height() * cropRatio;
        } else if (dragMode == DRAG_CORNER_TOP_RIGHT) {
            float top = cropRect.top;
            cropRect.top = max3(top + dy, 0, top - (imageRect.width() - cropRect.right) / cropRatio);
            cropRect.top = min3(cropRect.top, cropRect.bottom - minSize.y, cropRect.bottom - minSize.x / cropRatio);
            cropRect.right = cropRect.left + cropRect.height() * cropRatio;
        } else if (dragMode == DRAG_CORNER_BOTTOM_RIGHT) {
            float bottom = cropRect.bottom;
            cropRect.bottom = min3(bottom + dy, imageRect.height(),
                    bottom + (imageRect.width() - cropRect.right) / cropRatio);
            cropRect.bottom = max3(cropRect.bottom, cropRect.top + minSize.y, cropRect.top + minSize.x / cropRatio);
            cropRect.right = cropRect.left + cropRect.height() * cropRatio;
        }
    }

    /**
     * Width/height ratio of the crop; 0 until updateCropRect or setCropRatio sets it.
     */
    public float getCropRatio() {
        return cropRatio;
    }

    /**
     * Null until the first draw that finds a drawable, and again after setImageView.
     */
    public RectF getImageRect() {
        return imageRect;
    }

    public ImageView getImageViewPublic() {
        if (imageViewRef == null) return null;
        return imageViewRef.get();
    }

    /**
     * Divides by the image size to give fractions from 0 to 1: on an 800x600 image, a crop left of
     * 200 gives 0.25. imageRect must already be set by a draw.
     */
    public RectF getRelativeCropRect() {
        float imageWidth = imageRect.width();
        float imageHeight = imageRect.height();
        RectF relCropRect = new RectF(cropRect);
        relCropRect.top /= imageHeight;
        relCropRect.left /= imageWidth;
        relCropRect.right /= imageWidth;
        relCropRect.bottom /= imageHeight;
        return relCropRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until the first draw has set imageRect, and once clearReferences
        // has dropped the detectors.
        if (imageRect == null || scaleDetector == null) return false;
        scaleDetector.onTouchEvent(event);
        // While a pinch is active the gesture detector gets nothing, so a pinch does not also drag
        // an edge.
        if (scaleDetector.isInProgress()) return true;
        return gestureDetectorCompat.onTouchEvent(event);
    }

    public void setCropRatio(float cropRatio) {
        // Resets the crop rect to the largest centred rect of the new ratio.
        this.cropRatio = cropRatio;
        updateCropRect();
    }

    public void setFreeMode(boolean freeMode) {
        // Switching modes discards the current crop and rebuilds it for the new mode.
        this.freeMode = freeMode;
        updateCropRect();
    }

    public void setImageView(ImageView iv) {
        // Clearing both rects makes the next draw recompute bounds and min size for the new image.
        imageRect = null;
        cropRect = null;
        attachImageView(iv);
    }

    /**
     * Turns a down event into a drag mode and applies later scrolls to cropRect.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        public final CropView cropView;
        
        public GestureListener(CropView cropView) {
            this.cropView = cropView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Subtracts the padding and the image offset, mirroring the translation in draw, so
            // the hit test runs in crop coordinates.
            dragMode = getHitEdges(
                    e.getX() - startOffset.x - imageRect.left,
                    e.getY() - startOffset.y - imageRect.top);
            // Returning true claims the gesture so later scroll events arrive.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX/Y are previous minus current position, so they are negated to give the
            // finger's movement.
            if (dragMode == DRAG_NONE) return true;
            if (dragMode == DRAG_HANDLE_ALL) {
                RectF prevCropRect = new RectF(cropRect);
                cropRect.offset(-distanceX, -distanceY);
                // Whole-rect moves always pass false, even in free mode, so a rect pushed past the
                // image is shifted back rather than clipped and keeps its size.
                adjustCropRect(false, prevCropRect, 0);
            } else {
                if (freeMode) moveCropEdges(-distanceX, -distanceY);
                else dragHandle(-distanceX, -distanceY);
            }
            invalidate();
            return true;
        }
    }

    /**
     * Grows or shrinks the crop rect around its centre in step with a pinch.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public final CropView cropView;

        public ScaleListener(CropView cropView) {
            this.cropView = cropView;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // inset with negative deltas moves every side out by the delta. A 200x100 rect with
            // factor 1.1 gets deltas 20 and 10 and becomes 240x120, so a side changes by twice
            // size*(factor-1).
            float deltaX = cropView.cropRect.width() * (detector.getScaleFactor() - 1.f);
            float deltaY = cropView.cropRect.height() * (detector.getScaleFactor() - 1.f);
            RectF prevCropRect = new RectF(cropView.cropRect);
            cropView.cropRect.inset(-deltaX, -deltaY);
            // Uses the current mode, so a pinch in free mode clips at the image edges and a pinch
            // in fixed mode refits the ratio and shifts back inside.
            cropView.adjustCropRect(cropView.freeMode, prevCropRect, 0);
            invalidate();
            return true;
        }
    }
}
