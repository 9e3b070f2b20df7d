/*
 * Robolectric tests for WallpaperDetailsActivity, a pager over a static wallpaper list that
 * fetches more pages from the stub server. The list comes from setWallpapers, and the intent
 * extras give the position, the list's source, the page number and the total. Near the end of the
 * list it appends the next page from the same source, honouring sort order, category and search
 * extras, and it skips requests while one is running or once the total is reached. Other tests
 * cover ad entries, the native banner, favorites and recents, the set-as hand-off, and the
 * download overlay with its storage-permission flow.
 */
package com.albelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdChoicesView;
import com.qhd.gradient.wallpapers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.wallpaper.TestSupport;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.ui.IndexedPageFragment;
import app.wallpaper.ui.WallpaperPageFragment;
import app.wallpaper.util.ScaleModePrefs;
import app.wallpaper.util.WallpaperApi;
import app.wallpaper.util.WallpaperDownloader;
import app.wallpaper.util.WallpaperPrefs;
import stubserver.WallpaperApiServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailsActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private WallpaperApiServer server;
    private Application app;
    /**
     * Held so that open() can tear down the previous screen before starting the next one.
     */
    private ActivityController<WallpaperDetailsActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WallpaperItem item(int id) {
        WallpaperItem item = new WallpaperItem(1);
        item.id = String.valueOf(id);
        item.imageUrl = MyApplication.baseUrl.replace("api/", "images/w" + id + ".png");
        return item;
    }

    private static ArrayList<WallpaperItem> items(int... ids) {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        for (int id : ids) {
            list.add(item(id));
        }
        return list;
    }

    /**
     * Counts down and includes both ends: range(24, 15) gives ten items, 24 first. It returns an
     * empty list when from is less than to.
     */
    private static ArrayList<WallpaperItem> range(int from, int to) {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        for (int id = from; id >= to; id--) {
            list.add(item(id));
        }
        return list;
    }

    private static String ids(List<WallpaperItem> list) {
        StringBuilder sb = new StringBuilder();
        for (WallpaperItem item : list) {
            // Items of type 3 are written as "ad", so a list might read "24,23,ad,22".
            sb.append(sb.length() == 0 ? "" : ",").append(item.type == 3 ? "ad" : item.id);
        }
        return sb.toString();
    }

    private static String shown() {
        return ids(WallpaperDetailsActivity.visibleWallpapers);
    }

    private static String seq(int from, int to) {
        return ids(range(from, to));
    }

    // One details screen at a time, as in the app: the lists it pages through are static.
    private WallpaperDetailsActivity open(ArrayList<WallpaperItem> list, int pos, int from, int page, int total,
                                          String key, String value) {
        // Destroys the screen that open() started last, so that only one screen uses the static
        // lists.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The list is installed before the activity is built, because the screen reads it while it
        // starts.
        WallpaperDetailsActivity.setWallpapers(null, list);
        Intent intent = new Intent().putExtra("pos_list", pos).putExtra("from", from)
                .putExtra("page_number", page).putExtra("total_video_in_list", total);
        if (key != null) {
            intent.putExtra(key, value);
        }
        controller = Robolectric.buildActivity(WallpaperDetailsActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Starts a screen without installing a list and without tracking it in controller.
     */
    private static WallpaperDetailsActivity launch(Intent intent) {
        return Robolectric.buildActivity(WallpaperDetailsActivity.class, intent).setup().get();
    }

    private static Fragment page(WallpaperDetailsActivity a) {
        // Asks the adapter for the fragment at the current position, which the test uses as the
        // page on screen.
        return (Fragment) a.pagerAdapter.instantiateItem(a.pager, a.pager.getCurrentItem());
    }

    private static void click(WallpaperDetailsActivity a, int id) {
        page(a).getView().findViewById(id).performClick();
    }

    // Lets any request that was started answer, so that "nothing was appended" is final.
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) WallpaperApi.client.getThreadPool();
        // Runs at least ten rounds of about 30 ms each, and keeps going while any client thread is
        // still busy. The last idle delivers callbacks posted by the final response.
        for (int i = 0; i < 10 || pool.getActiveCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtTheTappedWallpaper() {
        WallpaperDetailsActivity a = open(range(24, 15), 4, 0, 2, 24, null, null);
        assertFalse(a.isFinishing());
        // Position 4 of range(24, 15) is id 20: 24, 23, 22, 21, 20.
        assertEquals(4, a.pager.getCurrentItem());
        assertEquals("20", ((WallpaperPageFragment) page(a)).model.id);
    }

    @Test
    public void finishesWithoutListSourceOrValidPosition() {
        // The first launch has no position, the second has no "from", and the third has a negative
        // position.
        assertTrue(launch(new Intent().putExtra("from", 0)).isFinishing());
        WallpaperDetailsActivity.setWallpapers(null, range(24, 15));
        assertTrue(launch(new Intent().putExtra("pos_list", 1)).isFinishing());
        assertTrue(launch(new Intent().putExtra("pos_list", -1).putExtra("from", 0)).isFinishing());
    }

    @Test
    public void swipingNearTheEndAppendsTheNextLatestPage() throws Exception {
        WallpaperDetailsActivity a = open(range(24, 15), 0, 0, 2, 24, null, null);
        // Reaching position 7 of 10 triggers a load of page 2. That brings the count to 20, ending
        // at id 5 in position 19.
        a.pager.setCurrentItem(7, false);
        TestSupport.waitUntil(() -> a.pagerAdapter.getCount() == 20);
        assertEquals(seq(24, 5), shown());
        a.pager.setCurrentItem(19, false);
        assertEquals("5", ((WallpaperPageFragment) page(a)).model.id);
    }

    @Test
    public void loadsTheNextPageFromTheListsOwnSource() throws Exception {
        String viewed = "18,5,12,10,3,21,14,7,17,1";
        // Source 2 returns wallpapers in its own order. The ten ids seen here are followed by the
        // next ten that it returns.
        open(items(18, 5, 12, 10, 3, 21, 14, 7, 17, 1), 9, 2, 2, 24, null, null);
        TestSupport.waitUntil(() -> WallpaperDetailsActivity.visibleWallpapers.size() == 20);
        assertEquals(viewed + ",22,8,16,23,11,2,19,13,4,24", shown());
        new ScaleModePrefs(app).setSortOrder(1);
        open(items(12), 0, 6, 1, 4, "category_id", "1");
        TestSupport.waitUntil(() -> WallpaperDetailsActivity.visibleWallpapers.size() == 5);
        // The appended category page starts with 12 again, so 12 appears twice. Sort orders 1 and
        // 2 swap the places of 11 and 7.
        assertEquals("12,12,11,7,2", shown());
        new ScaleModePrefs(app).setSortOrder(2);
        open(items(12), 0, 6, 1, 4, "category_id", "1");
        TestSupport.waitUntil(() -> WallpaperDetailsActivity.visibleWallpapers.size() == 5);
        assertEquals("12,12,7,11,2", shown());
        open(items(23), 0, 0, 1, 4, "search_string", "sun");
        TestSupport.waitUntil(() -> WallpaperDetailsActivity.visibleWallpapers.size() == 5);
        assertEquals("23,23,12,6,1", shown());
        // With source 3 on page 2 of 24, nothing is appended, even after settling.
        open(items(1, 2), 1, 3, 2, 24, null, null);
        settle();
        assertEquals("1,2", shown());
    }

    @Test
    public void requestsNoPageWhileOneRunsOrOnceAllAreThere() throws Exception {
        WallpaperDetailsActivity a = open(range(24, 15), 0, 0, 2, 24, null, null);
        for (int i = 7; i < 10; i++) {
            // Three moves in a row while the first request may still be running should still
            // append only one page.
            a.pager.setCurrentItem(i, false);
        }
        TestSupport.waitUntil(() -> a.pagerAdapter.getCount() >= 20);
        settle();
        assertEquals(seq(24, 5), shown());
        // A request here would append page 1 again.
        open(range(24, 15), 9, 0, 1, 10, null, null);
        settle();
        assertEquals(seq(24, 15), shown());
    }

    @Test
    public void adItemsArePagesOnlyWithShowVideosOn() throws Exception {
        // With showVideos off, the ad item placed at index 6 is dropped, and the list reads 24 to
        // 5 without it.
        BaseActivity.displayMode = 1;
        ArrayList<WallpaperItem> list = range(24, 19);
        list.add(new WallpaperItem(3));
        list.addAll(range(18, 15));
        WallpaperDetailsActivity a = open(list, 7, 0, 2, 24, null, null);
        TestSupport.waitUntil(() -> a.pagerAdapter.getCount() == 20);
        assertEquals(seq(24, 5), shown());
        BaseActivity.showVideos = true;
        WallpaperDetailsActivity b = open(list, 8, 0, 2, 24, null, null);
        TestSupport.waitUntil(() -> b.pagerAdapter.getCount() == 23);
        // With showVideos on, an ad follows every six wallpapers: 6+1+6+1+6+1+2 = 23 entries.
        assertEquals(seq(24, 19) + ",ad," + seq(18, 13) + ",ad," + seq(12, 7) + ",ad,6,5", shown());
        // Position 13 is the second ad (0 to 5, ad, 7 to 12, ad), and it renders as an
        // IndexedPageFragment.
        b.pager.setCurrentItem(13, false);
        assertTrue(page(b) instanceof IndexedPageFragment);
    }

    @Test
    public void rendersTheNativeBannerIntoTheAdsContainerAfterEachLoad() {
        WallpaperDetailsActivity a = open(range(24, 15), 0, 0, 2, 24, null, null);
        for (int load = 0; load < 2; load++) {
            if (load == 1) {
                // Reloading must replace the rendered banner, so the container still holds exactly
                // one child after the second load.
                a.nativeBannerAd.loadAd();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(1, a.adsContainer.getChildCount());
            View ad = a.adsContainer.getChildAt(0);
            assertTrue(ad.isShown());
            assertEquals(a.nativeBannerAd.getAdvertiserName(), text(ad, R.id.native_ad_title));
            assertEquals(a.nativeBannerAd.getAdSocialContext(), text(ad, R.id.native_ad_social_context));
            assertEquals(a.nativeBannerAd.getAdCallToAction(), text(ad, R.id.native_ad_call_to_action));
            assertEquals(a.nativeBannerAd.getSponsoredTranslation(), text(ad, R.id.native_ad_sponsored_label));
            ViewGroup choices = ad.findViewById(R.id.ad_choices_container);
            assertEquals(1, choices.getChildCount());
            assertTrue(choices.getChildAt(0) instanceof AdChoicesView);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsItsWallpaperImage() throws Exception {
        WallpaperDetailsActivity a = open(range(24, 15), 2, 0, 2, 24, null, null);
        ImageView image = page(a).getView().findViewById(R.id.imgWallpaperDetails);
        TestSupport.waitUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void favoriteButtonAddsAndRemovesTheWallpaper() {
        WallpaperDetailsActivity a = open(range(24, 15), 2, 0, 2, 24, null, null);
        // Position 2 is id 22. Each tap toggles it in the stored favorites and flips the button
        // label.
        click(a, R.id.btnFavorite);
        assertEquals("22", ids(new WallpaperPrefs(a).getFavorites()));
        assertEquals("Unfavorite", text(page(a).getView(), R.id.btnFavorite));
        click(a, R.id.btnFavorite);
        assertEquals("", ids(new WallpaperPrefs(a).getFavorites()));
        assertEquals("Favorite", text(page(a).getView(), R.id.btnFavorite));
    }

    @Test
    public void eachWallpaperShownBecomesTheLatestRecent() {
        WallpaperDetailsActivity a = open(range(24, 15), 2, 0, 2, 24, null, null);
        assertEquals("22", ids(new WallpaperPrefs(a).getRecents()));
        a.pager.setCurrentItem(3, false);
        // The wallpaper shown last is listed first.
        assertEquals("21,22", ids(new WallpaperPrefs(a).getRecents()));
    }

    @Test
    public void setAsOpensSetAsWallpaperWithTheItem() {
        WallpaperDetailsActivity a = open(range(24, 15), 2, 0, 2, 24, null, null);
        click(a, R.id.btnSetAs);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SetAsWallpaper2.class.getName(), next.getComponent().getClassName());
        // The item goes to SetAsWallpaper2 as the serializable "model" extra.
        assertEquals("22", ((WallpaperItem) next.getSerializableExtra("model")).id);
    }

    @Test
    public void downloadSavesTheImageWhileTheOverlayHoldsTouchesAndBack() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        WallpaperDetailsActivity a = open(range(24, 15), 2, 0, 2, 24, null, null);
        File file = WallpaperDownloader.getSavedFile(item(22));
        click(a, R.id.btnDownload);
        assertEquals(View.VISIBLE, a.overlayView.getVisibility());
        // The overlay consumes touches while the download runs, and back only shows a toast
        // without finishing.
        assertTrue(a.overlayView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        a.onBackPressed();
        assertEquals("Wait until download complete", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        TestSupport.waitUntil(() -> a.overlayView.getVisibility() == View.GONE);
        assertTrue(file.length() > 0);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadAsksForStorageAndGoesOnWhenTheForwardedAnswerGrantsIt() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        WallpaperDetailsActivity a = open(range(24, 15), 3, 0, 2, 24, null, null);
        File file = WallpaperDownloader.getSavedFile(item(21));
        click(a, R.id.btnDownload);
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Without the permission the download does not start, and a denied answer leaves the
        // overlay hidden.
        assertEquals(View.GONE, a.overlayView.getVisibility());
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, a.overlayView.getVisibility());
        shadowOf(app).grantPermissions(STORAGE);
        // Only a granted answer delivered to the activity starts the download, so the overlay
        // appears and then hides when the file is written.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, a.overlayView.getVisibility());
        TestSupport.waitUntil(() -> a.overlayView.getVisibility() == View.GONE);
        assertTrue(file.length() > 0);
    }
}
