/*
 * Robolectric tests for the SetAsWallpaper2 screen, driven against a local stub server that serves
 * the wallpaper image. The screen has three pager tabs: a scrollable crop view, a fixed device
 * preview, and a list of other apps. The tests check how each tab's mode buttons shape the
 * preview, what bitmap reaches the wallpaper call, and how the storage-permission flow branches.
 * The nested shadow stands in for WallpaperManager.setStream, which records the decoded bitmap or
 * throws on demand. Static state in the shadow and in TestSupport is reset before each test,
 * because it outlives a single test.
 */
package com.albelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.qhd.gradient.wallpapers.R;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;

import app.wallpaper.TestSupport;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.WallpaperDownloader;
import stubserver.WallpaperApiServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * NATIVE graphics mode gives real bitmap decoding and drawing, and the pixel and size checks on
 * the set wallpaper depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SetAsWallpaper2Test.Wallpapers.class)
public class SetAsWallpaper2Test {
    /**
     * Tests grant or withhold this permission to choose which branch of the set flow runs.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    WallpaperApiServer server;
    /**
     * The id and image URL are filled in setUp, once the server's port is known.
     */
    WallpaperItem item = new WallpaperItem(1);

    // Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and can't load on 35.
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The last bitmap decoded from the stream given to setStream, or null until a set
         * succeeds. It is static so that tests can read it through the class.
         */
        static Bitmap set;
        /**
         * When true, setStream throws IOException so that the activity's failure path runs.
         */
        static boolean refuse;

        @Implementation
        protected int setStream(InputStream data, Rect hint, boolean backup, int which) throws IOException {
            if (refuse) throw new IOException("refused");
            set = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Both shadow fields are static, so values from an earlier test would leak in without this
        // reset.
        Wallpapers.set = null;
        Wallpapers.refuse = false;
        server = TestSupport.startServer();
        item.id = "6";
        // Points every download in these tests at the stub server's w6.png.
        item.imageUrl = "http://localhost:" + server.port() + "/images/w6.png";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the activity with the item as its "model" extra and waits until both image views hold
     * content, which loads off the main thread. It then draws the crop view once, so that any
     * state the view computes while drawing exists before tests read imageRect or cropRect.
     */
    SetAsWallpaper2 launch() throws Exception {
        Intent intent = new Intent().putExtra("model", item);
        SetAsWallpaper2 a = Robolectric.buildActivity(SetAsWallpaper2.class, intent).setup().get();
        TestSupport.waitUntil(() -> a.imageView.getDrawable() != null && a.cropView.getImageViewPublic() != null);
        draw(a.cropView);
        return a;
    }

    /**
     * Draws the view into an offscreen bitmap of its own size. The view must already be laid out,
     * because createBitmap rejects a zero width or height.
     */
    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Copies the served image to the path WallpaperDownloader reports for the item and grants
     * storage, so that the set flow finds the file already on disk and skips the download.
     */
    File saveFile() throws Exception {
        File f = WallpaperDownloader.getSavedFile(item);
        f.getParentFile().mkdirs();
        try (InputStream in = new URL(item.imageUrl).openStream()) {
            Files.copy(in, f.toPath());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the switch lets the page-change callbacks run before the caller asserts on
     * visibility.
     */
    static void page(SetAsWallpaper2 a, int i) {
        a.pager.setCurrentItem(i);
        idle();
    }

    static void set(SetAsWallpaper2 a) {
        shadowOf(a).clickMenuItem(R.id.set_as_wallpaper);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly, or
     * null. The loop condition rechecks instanceof, so a leaf view ends the search without a cast.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /**
     * Only the most recent dialog is inspected. It counts only while it is showing and holds the
     * text somewhere in its window.
     */
    static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /**
     * The text doubles as the assertion message. The cast fails if the latest dialog is not an
     * androidx AlertDialog.
     */
    static AlertDialog dialog(String text) {
        assertTrue(text, showing(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the storage-permission rationale dialog, then idles so that its click
     * handler finishes.
     */
    static void press(int button) {
        dialog("Need Storage Permission").getButton(button).performClick();
        idle();
    }

    /**
     * The confirmation text is searched in the activity's own window, not in a dialog. The bitmap
     * comes from the shadow's captured set.
     */
    static Bitmap wallpaper(SetAsWallpaper2 a) throws Exception {
        TestSupport.waitUntil(() -> find(a.getWindow().getDecorView(), "Wallpaper has been set") != null);
        return Wallpapers.set;
    }

    @Test
    public void scrollableModesShapeTheCropBoxAndAreKept() throws Exception {
        SetAsWallpaper2 a = launch();
        RectF image = a.cropView.imageRect;
        a.findViewById(R.id.imgModeEntireScrollable).performClick();
        // Entire mode makes the crop box take the image's aspect ratio. The highlighted background
        // marks the selected mode button.
        assertEquals(image.width() / image.height(), a.cropView.cropRect.width() / a.cropView.cropRect.height(), 0.01f);
        assertNotNull(a.findViewById(R.id.imgModeEntireScrollable).getBackground());
        assertNull(a.findViewById(R.id.imgModeStandardScrollable).getBackground());
        a.findViewById(R.id.imgModeStandardScrollable).performClick();
        // Standard mode gives a box of twice 320 by 470, which is a ratio of about 1.36.
        assertEquals(2f * 320 / 470, a.cropView.cropRect.width() / a.cropView.cropRect.height(), 0.01f);
        a.findViewById(R.id.modeFreeScrollable).performClick();
        assertTrue(a.cropView.freeMode);
        assertEquals(image.width(), a.cropView.cropRect.width(), 0.01f);

        // A second launch starts with free mode selected, so the choice was stored and restored.
        SetAsWallpaper2 b = launch();
        assertNotNull(b.findViewById(R.id.modeFreeScrollable).getBackground());
        assertNull(b.findViewById(R.id.imgModeStandardScrollable).getBackground());
        assertTrue(b.cropView.freeMode);
    }

    @Test
    public void fixedModesSetTheDevicePreview() throws Exception {
        SetAsWallpaper2 a = launch();
        page(a, 1);
        assertEquals(View.GONE, a.cropView.getVisibility());
        assertEquals(View.VISIBLE, a.deviceView.getVisibility());
        a.findViewById(R.id.imgModeEntireFixed).performClick();
        // Each fixed-mode button maps to a preview scale type. Only free mode makes the preview
        // zoomable.
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, a.deviceView.scaleType);
        a.findViewById(R.id.modeFreeFixed).performClick();
        assertEquals(ImageView.ScaleType.MATRIX, a.deviceView.scaleType);
        assertTrue(a.deviceView.zoomable);
        a.findViewById(R.id.imgModeStandardFixed).performClick();
        assertEquals(ImageView.ScaleType.CENTER_CROP, a.deviceView.scaleType);
        assertFalse(a.deviceView.zoomable);
        assertNotNull(a.findViewById(R.id.imgModeStandardFixed).getBackground());
    }

    @Test
    public void othersTabHidesTheOverlaysAndSet() throws Exception {
        SetAsWallpaper2 a = launch();
        // The menu item is fetched before the page change, so the same object is checked when it
        // is hidden and when it is shown again.
        MenuItem setItem = a.toolbar.getMenu().findItem(R.id.set_as_wallpaper);
        page(a, 2);
        assertEquals(View.GONE, a.cropView.getVisibility());
        assertEquals(View.GONE, a.deviceView.getVisibility());
        assertFalse(setItem.isVisible());
        page(a, 0);
        assertEquals(View.VISIBLE, a.cropView.getVisibility());
        assertTrue(setItem.isVisible());
    }

    @Test
    public void setOnScrollableSetsTheCropAndCheckOpensHome() throws Exception {
        saveFile();
        SetAsWallpaper2 a = launch();
        set(a);
        Dialog progress = dialog("Processing...");
        Bitmap wallpaper = wallpaper(a);
        // No mode was picked, and the set bitmap has the standard scrollable ratio.
        assertEquals(2f * 320 / 470, (float) wallpaper.getWidth() / wallpaper.getHeight(), 0.01f);
        // The "Processing..." dialog must be closed once the confirmation appears.
        assertFalse(progress.isShowing());
        find(a.getWindow().getDecorView(), "CHECK").performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setOnFixedSetsThePreviewAtScreenSize() throws Exception {
        saveFile();
        SetAsWallpaper2 a = launch();
        page(a, 1);
        // The device preview becomes visible only on tab 1, so it is drawn here after the switch.
        draw(a.deviceView);
        set(a);
        Bitmap wallpaper = wallpaper(a);
        assertEquals(new Point(320, 470), new Point(wallpaper.getWidth(), wallpaper.getHeight()));
        // Samples points two pixels in from each corner of the 320 by 470 output. The shift and
        // mask take the red channel from the ARGB int.
        for (int[] p : new int[][] {{2, 2}, {317, 2}, {2, 467}, {317, 467}}) {
            assertTrue(((wallpaper.getPixel(p[0], p[1]) >> 16) & 0xff) > 0xf0);
        }
    }

    @Test
    public void setFailuresAreReportedOnBothTabs() throws Exception {
        saveFile();
        Wallpapers.refuse = true;
        SetAsWallpaper2 a = launch();
        for (int i = 0; i < 2; i++) {
            page(a, i);
            draw(i == 0 ? a.cropView : a.deviceView);
            set(a);
            TestSupport.waitUntil(() -> showing("Failed to set Wallpaper"));
            // Dismissing matters because showing() reads only the latest dialog. Otherwise the
            // next iteration could pass on the old dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void othersListsOtherAppsAndHandsThemTheFile() throws Exception {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        // The app's own package is registered as the third resolver. The holder below lists two
        // entries, so it is left out.
        for (String pkg : new String[] {"org.example.gallery", "org.example.frames", "com.qhd.gradient.wallpapers"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".SetAs";
            info.nonLocalizedLabel = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(attach, info);
        }
        File f = saveFile();
        SetAsWallpaper2 a = launch();
        page(a, 2);
        ViewGroup holder = a.findViewById(R.id.layoutOtherHolder);
        assertEquals(2, holder.getChildCount());
        assertNotNull(find(holder, "org.example.gallery"));
        // Each entry keeps its label under its icon, and the next entry starts after it.
        View first = holder.getChildAt(0);
        View label = first.findViewById(R.id.txtOther);
        assertTrue(label.getWidth() > 0 && label.getTop() >= first.findViewById(R.id.imgOther).getBottom());
        assertTrue(label.getBottom() <= first.getHeight() && holder.getChildAt(1).getLeft() >= first.getRight());
        holder.getChildAt(0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Tapping an entry wraps an ATTACH_DATA intent in a chooser. That intent is aimed at the
        // entry's component and carries the saved file's Uri.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.gallery.SetAs", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(f), sent.getData());
    }

    @Test
    public void setWithoutFileDownloadsItFirst() throws Exception {
        // Permission is granted but no file was saved, so set has to fetch the image before
        // applying it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SetAsWallpaper2 a = launch();
        set(a);
        assertNotNull(wallpaper(a));
        assertTrue(WallpaperDownloader.getSavedFile(item).length() > 0);
    }

    @Test
    public void firstAskGoesToTheSystemAndAGrantDownloads() throws Exception {
        SetAsWallpaper2 a = launch();
        set(a);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // The shadow only records the permission request, so the test grants the permission and
        // delivers the result itself.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(wallpaper(a));
    }

    @Test
    public void rationaleDialogAsksAgainOrCancels() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, true);
        SetAsWallpaper2 a = launch();
        set(a);
        // With rationale on, set shows the dialog first. Cancel closes it and requests nothing.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getLastRequestedPermission());
        set(a);
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog goes on to the system request with request code 1.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedWithoutRationaleOpensTheAppSettings() throws Exception {
        SetAsWallpaper2 a = launch();
        set(a);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // Discards any activity started so far, so the next read returns the settings intent.
        shadowOf(a).getNextStartedActivity();
        set(a);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }
}
