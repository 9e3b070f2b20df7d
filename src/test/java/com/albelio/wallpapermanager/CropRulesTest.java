package com.albelio.wallpapermanager;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import com.qhd.gradient.wallpapers.R;

import app.wallpaper.TestSupport;
import app.wallpaper.task.BitmapUtils;
import app.wallpaper.task.MatrixUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context ctx = RuntimeEnvironment.getApplication();
    ImageView image;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void frameArtIsBuiltAsNinePatches() {
        for (int id : new int[] {R.drawable.crop_box, R.drawable.crop_free_box, R.drawable.device_box}) {
            assertTrue(ctx.getDrawable(id) instanceof NinePatchDrawable);
        }
    }

    ImageView image(int w, int h, int pad) {
        image = new ImageView(ctx);
        image.setPadding(pad, pad, pad, pad);
        image.setImageBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 400, 800);
        return image;
    }

    static void draw(View v) {
        v.layout(0, 0, 400, 800);
        v.draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
    }

    CropView crop(float ratio, boolean free) {
        CropView v = new CropView(ctx);
        v.setImageView(image(400, 800, 0));
        v.setFreeMode(free);
        v.setCropRatio(ratio);
        draw(v);
        return v;
    }

    static MotionEvent at(float x, float y) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
    }

    static void drag(CropView v, float x, float y, float dx, float dy) {
        v.gestureListener.onDown(at(x, y));
        v.gestureListener.onScroll(at(x, y), at(x + dx, y + dy), -dx, -dy);
    }

    void pinch(ScaleGestureDetector.OnScaleGestureListener l, float factor) {
        l.onScale(new ScaleGestureDetector(ctx, l) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        });
    }

    static void assertKept(CropView v, float ratio) {
        RectF r = v.cropRect;
        assertTrue(r.toString(), r.left > -0.5f && r.top > -0.5f && r.right < 400.5f && r.bottom < 800.5f);
        assertTrue(r.toString(), r.width() > 89.5f && r.height() > 89.5f);
        if (ratio > 0) assertEquals(ratio, r.width() / r.height(), 0.01f);
    }

    static void assertBox(RectF r, float... box) {
        assertArrayEquals(r.toString(), box, new float[] {r.left, r.top, r.right, r.bottom}, 0.01f);
    }

    @Test
    public void cropBoxFollowsDragsAndPinchesWithinTheImage() {
        for (float ratio : new float[] {0.5f, 1.36f, 3f}) {
            for (int sx = -1; sx <= 1; sx++) {
                for (int sy = -1; sy <= 1; sy++) {
                    CropView v = crop(ratio, false);
                    pinch(v.scaleListener, 0.1f);
                    assertKept(v, ratio);
                    RectF r = v.cropRect;
                    drag(v, r.centerX(), r.centerY(), 10 - r.left, 10 - r.top);
                    assertBox(r, 10, 10, 10 + r.width(), 10 + r.height());
                    float x = sx < 0 ? r.left : sx > 0 ? r.right : r.centerX();
                    float y = sy < 0 ? r.top : sy > 0 ? r.bottom : r.centerY();
                    float d = sx == 0 && sy == 0 ? 1000 : 0;
                    drag(v, x, y, 1000 * sx + d, 1000 * sy + d);
                    assertKept(v, ratio);
                    r = v.cropRect;
                    assertTrue(r.toString(), r.left < 0.5f || r.top < 0.5f || r.right > 399.5f || r.bottom > 799.5f);
                }
            }
            CropView v = crop(ratio, false);
            pinch(v.scaleListener, 0.1f);
            pinch(v.scaleListener, 10f);
            assertKept(v, ratio);
            assertEquals(400, v.cropRect.width(), 0.01f);
        }
        CropView v = crop(0, true);
        drag(v, 400, 400, -1000, 0);
        pinch(v.scaleListener, 1.5f);
        assertBox(v.cropRect, 0, 0, 135, 800);
        drag(v, 60, 400, 1000, 0);
        assertBox(v.cropRect, 265, 0, 400, 800);
    }

    @Test
    public void overlaysWaitForTheImageAndIgnoreTouchesOnceItIsCollected() {
        CropView c = new CropView(ctx);
        DeviceView d = new DeviceView(ctx);
        image = new ImageView(ctx);
        c.setImageView(image);
        d.setImageView(image);
        draw(c);
        draw(d);
        image.setImageBitmap(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 400, 800);
        draw(c);
        draw(d);
        assertBox(c.imageRect, 0, 0, 400, 800);
        assertNotNull(d.imageRect);
        // What the collector does to the weak references once the ImageView is unreachable.
        c.imageViewRef.clear();
        d.imageViewRef.clear();
        draw(c);
        draw(d);
        assertFalse(c.onTouchEvent(at(200, 400)));
        assertFalse(d.onTouchEvent(at(200, 400)));
    }

    @Test
    public void cropBoxStartsAtItsRatioCentredInTheImage() {
        assertBox(crop(3f, false).cropRect, 0, 400 - 200f / 3, 400, 400 + 200f / 3);
        assertBox(crop(0.25f, false).cropRect, 100, 0, 300, 800);
        assertBox(crop(0, false).cropRect, 0, 0, 400, 800);
        assertBox(crop(3f, true).cropRect, 0, 0, 400, 800);
    }

    RectF shown() {
        RectF r = new RectF(0, 0, 200, 200);
        image.getImageMatrix().mapRect(r);
        r.offset(16, 16);
        return r;
    }

    @Test
    public void devicePreviewPansAndZoomsWithinItsScaleTypeLimits() {
        DeviceView d = new DeviceView(ctx);
        d.setImageView(image(200, 200, 16));
        d.setScaleType(ImageView.ScaleType.CENTER_CROP);
        draw(d);
        assertBox(d.imageRect, 40, 165, 360, 635);
        for (int s = -1; s <= 1; s += 2) {
            d.setScaleType(ImageView.ScaleType.CENTER_CROP);
            d.gestureListener.onScroll(at(0, 0), at(0, 0), 1000 * s, 1000 * s);
            RectF r = shown();
            assertTrue(r.toString(), r.left <= 40.01f && r.top <= 165.01f && r.right >= 359.99f && r.bottom >= 634.99f);
            assertEquals(s < 0 ? 40 : 360, s < 0 ? r.left : r.right, 0.01f);
            d.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            d.gestureListener.onScroll(at(0, 0), at(0, 0), 1000 * s, 1000 * s);
            assertBox(shown(), s < 0 ? new float[] {160, 435, 360, 635} : new float[] {40, 165, 240, 365});
            d.setScaleType(ImageView.ScaleType.MATRIX);
            d.gestureListener.onScroll(at(0, 0), at(0, 0), 1000 * s, 1000 * s);
            assertEquals(s < 0 ? 400 : 0, s < 0 ? shown().left : shown().right, 0.01f);
        }
        pinch(d.scaleListener, 5f);
        assertEquals(1f, image.getImageMatrix().mapRadius(1f), 0.001f);
        d.setZoomable(true);
        pinch(d.scaleListener, 100f);
        assertEquals(2 * 2.35f, image.getImageMatrix().mapRadius(1f), 0.001f);
        pinch(d.scaleListener, 0.0001f);
        assertEquals(0.5f, image.getImageMatrix().mapRadius(1f), 0.001f);
    }

    File file(String name, Bitmap.CompressFormat format, int orientation) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        if (orientation > 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return f;
    }

    @Test
    public void bitmapSampleSizeFitAndExifRotation() throws Exception {
        File png = file("a.png", Bitmap.CompressFormat.PNG, 0);
        assertEquals(1, BitmapUtils.calculateInSampleSize(png, -1, 470));
        assertEquals(4, BitmapUtils.calculateInSampleSize(png, -1, 200));
        assertEquals(2, BitmapUtils.calculateInSampleSize(png, 150, -1));
        assertEquals(1, BitmapUtils.calculateInSampleSize(png, -1, -1));
        Bitmap b = BitmapUtils.decodeSampledBitmap(png, Bitmap.Config.ARGB_8888, -1, 470);
        assertEquals(new Point(235, 470), new Point(b.getWidth(), b.getHeight()));
        assertEquals(400, BitmapUtils.decodeSampledBitmap(png, null, -1, 2000).getWidth());

        File jpg = file("b.jpg", Bitmap.CompressFormat.JPEG, 6);
        assertEquals(new Point(800, 400), BitmapUtils.getImageSize(jpg));
        assertEquals(2, BitmapUtils.calculateInSampleSize(jpg, 300, -1));
        b = BitmapUtils.decodeFile(jpg, null, 2);
        assertEquals(new Point(400, 200), new Point(b.getWidth(), b.getHeight()));
        assertEquals(180, BitmapUtils.getExifRotation(file("c.jpg", Bitmap.CompressFormat.JPEG, 3)));
        assertEquals(270, BitmapUtils.getExifRotation(file("d.jpg", Bitmap.CompressFormat.JPEG, 8)));
        assertEquals(0, BitmapUtils.getExifRotation(png));
        // Only the start marker and the EXIF block, then the end marker: rotated, but no image.
        byte[] head = Files.readAllBytes(jpg.toPath());
        head = Arrays.copyOf(head, 6 + ((head[4] & 0xff) << 8 | head[5] & 0xff));
        head[head.length - 2] = (byte) 0xff;
        head[head.length - 1] = (byte) 0xd9;
        File broken = tmp.newFile("e.jpg");
        Files.write(broken.toPath(), head);
        assertEquals(90, BitmapUtils.getExifRotation(broken));
        assertNull(BitmapUtils.decodeSampledBitmap(broken, null, -1, 470));

        assertEquals(new Point(1080, 720), BitmapUtils.fitSize(3000, 2000, 1080, 1920));
        assertEquals(new Point(960, 1920), BitmapUtils.fitSize(1000, 2000, 1080, 1920));
        assertEquals(new Point(3000, 2000), BitmapUtils.fitSize(3000, 2000, -1, -1));
    }

    @Test
    public void fitMatrixScalesDownToFitAndCentres() {
        RectF r = new RectF(0, 0, 1080, 1920);
        MatrixUtils.fitMatrixInRect(1080, 1920, 400, 800, null).mapRect(r);
        assertBox(r, 0, 44, 400, 44 + 1920 * 400f / 1080);
    }
}
