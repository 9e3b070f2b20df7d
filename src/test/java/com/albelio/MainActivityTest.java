/*
 * Drives MainActivity under Robolectric against a local API server started on a free port for each
 * test. The app's statics are reset first, so no cached response or setting from an earlier test
 * leaks in. The tab helper builds the activity on first use, switches pages and runs the main
 * looper so the chosen fragment exists. The wait helpers then poll until background responses
 * land. Lists are rendered as short row strings, so each assertion reads like the expected grid.
 */
package com.albelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qhd.gradient.wallpapers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import app.wallpaper.TestSupport;
import app.wallpaper.model.WallpaperCategory;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.util.ScaleModePrefs;
import app.wallpaper.util.WallpaperDownloader;
import app.wallpaper.util.WallpaperPrefs;
import stubserver.WallpaperApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private WallpaperApiServer server;
    /**
     * Created by the first tab call and reused after that, so later calls in the same test switch
     * pages of the same activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Statics are reset first, then the server starts, which also points baseUrl at its port.
        TestSupport.resetStatics();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WallpaperListFragment tab(int position) {
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        activity.pager.setCurrentItem(position);
        // Running the queued main-thread work lets the pager create the page and start its first
        // load before the fragment is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return (WallpaperListFragment) activity.pagerAdapter.getPage(position);
    }

    private static void waitLoaded(WallpaperListFragment list) throws InterruptedException {
        // All three conditions must hold: no page request in flight, the spinner stopped, and at
        // least one row. An empty list waits until the 20-second timeout.
        TestSupport.waitUntil(() -> !WallpaperListFragment.isLoading(list)
                && !WallpaperListFragment.getSwipeRefresh(list).isRefreshing()
                && !WallpaperListFragment.getItems(list).isEmpty());
    }

    // Wallpapers by id; H header, L loading and A ad rows.
    private static String rows(WallpaperListFragment list) {
        return rows(WallpaperListFragment.getItems(list));
    }

    private static String rows(List<WallpaperItem> items) {
        StringBuilder rows = new StringBuilder();
        for (WallpaperItem item : items) {
            // substring(type - 1, type) picks one letter of "?LAH", so type 2 gives L, 3 gives A
            // and 4 gives H, while type 1 writes the id instead.
            rows.append(rows.length() > 0 ? " " : "").append(item.type == 1 ? item.id : "?LAH".substring(item.type - 1, item.type));
        }
        return rows.toString();
    }

    private static WallpaperItem item(String id) {
        // Type 1, so the list code and rows treat it as a wallpaper.
        WallpaperItem item = new WallpaperItem(1);
        item.id = id;
        item.imageUrl = "http://localhost/images/w" + id + ".png";
        return item;
    }

    private static void pull(WallpaperListFragment list) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Calling it
        // through reflection runs the same callback a pull would, without a gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(WallpaperListFragment.getSwipeRefresh(list))).onRefresh();
    }

    @Test
    public void latestPagesToTheEndAndStops() throws Exception {
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        // The server pages 24 wallpapers 10 at a time, newest id first.
        assertEquals("24 23 22 21 20 19 18 17 16 15", rows(latest));
        assertEquals(3, WallpaperListFragment.getLayoutManager(latest).getSpanCount());

        RecyclerView list = WallpaperListFragment.getRecyclerView(latest);
        // 5000 px is well past ten rows, so the list reaches its end, and the loading row is
        // appended at once, before page 2 answers.
        list.scrollBy(0, 5000);
        assertTrue(rows(latest).endsWith("15 L"));
        waitLoaded(latest);
        assertEquals("24 23 22 21 20 19 18 17 16 15 14 13 12 11 10 9 8 7 6 5", rows(latest));
        list.scrollBy(0, 5000);
        waitLoaded(latest);
        assertTrue(rows(latest).endsWith("6 5 4 3 2 1"));
        list.scrollBy(0, 5000);
        // Page 3 held only the last 4 wallpapers, making 24 rows. Scrolling past the end then adds
        // no loading row and sends no request, so the size and the page counter stay put.
        assertEquals(24, WallpaperListFragment.getItems(latest).size());
        assertEquals(3, WallpaperListFragment.getCurrentPage(latest));
    }

    @Test
    public void mostViewedTakesTheCachedFirstPageOnceThenTheServer() throws Exception {
        // A prefilled response becomes the first page without a request and is cleared once read,
        // so only one load ever uses it.
        WallpaperListFragment.cachedResponse = "{\"count\":24,\"HD_WALLPAPER\":[{\"id\":\"99\",\"wallpaper_image\":\"x\"}]}";
        WallpaperListFragment mostViewed = tab(1);
        assertEquals("99", rows(mostViewed));
        assertNull(WallpaperListFragment.cachedResponse);

        pull(mostViewed);
        waitLoaded(mostViewed);
        // After a pull the rows come from the server, whose most-viewed order is not id order.
        assertEquals("18 5 12 10 3 21 14 7 17 1", rows(mostViewed));
    }

    @Test
    public void headerAndAdRowsFollowTheSettingsAcrossPages() throws Exception {
        new ScaleModePrefs(RuntimeEnvironment.getApplication()).setHeaderEnabled(true);
        BaseActivity.displayMode = 1;
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        // Header first, then an ad after every 6th wallpaper: after 19, which is the 6th
        // wallpaper, and on the next page after 13 and 7, the 12th and 18th.
        assertEquals("H 24 23 22 21 20 19 A 18 17 16 15", rows(latest));

        WallpaperListFragment.getRecyclerView(latest).scrollBy(0, 5000);
        GridLayoutManager.SpanSizeLookup spans = WallpaperListFragment.getLayoutManager(latest).getSpanSizeLookup();
        // Checked while page 2 loads: position 12 is the loading row (1 header, 10 wallpapers and
        // 1 ad come before it), and it spans all three columns.
        assertEquals(3, spans.getSpanSize(12));
        waitLoaded(latest);
        assertEquals("H 24 23 22 21 20 19 A 18 17 16 15 14 13 A 12 11 10 9 8 7 A 6 5", rows(latest));
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(3, spans.getSpanSize(7));
    }

    @Test
    public void pullAndRetryReloadFromPageOne() throws Exception {
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        WallpaperListFragment.getRecyclerView(latest).scrollBy(0, 5000);
        waitLoaded(latest);
        // Two pages with no header or ads give exactly 20 rows.
        assertEquals(20, WallpaperListFragment.getItems(latest).size());

        pull(latest);
        waitLoaded(latest);
        // A pull throws away page 2 and loads page 1 again.
        assertEquals("24 23 22 21 20 19 18 17 16 15", rows(latest));
        WallpaperListFragment.getRecyclerView(latest).scrollBy(0, 5000);
        waitLoaded(latest);
        // Retry after two pages also goes back to page 1 and leaves the grid visible.
        WallpaperListFragment.getRetryButton(latest).performClick();
        waitLoaded(latest);
        assertEquals("24 23 22 21 20 19 18 17 16 15", rows(latest));
        assertEquals(View.VISIBLE, WallpaperListFragment.getRecyclerView(latest).getVisibility());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        RecyclerView list = WallpaperListFragment.getRecyclerView(latest);
        // Sends the next request to a path the server does not serve. The failed page must leave
        // page 1 as it was, with no loading row left behind.
        MyApplication.baseUrl = server.baseUrl().replace("/api/", "/wrong/");
        list.scrollBy(0, 5000);
        TestSupport.waitUntil(() -> !WallpaperListFragment.isLoading(latest));
        assertEquals("24 23 22 21 20 19 18 17 16 15", rows(latest));

        MyApplication.baseUrl = server.baseUrl();
        // Scrolling up a little and then to the end again makes the list actually move, so the end
        // is reached anew and the page is asked for again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        waitLoaded(latest);
        assertEquals("24 23 22 21 20 19 18 17 16 15 14 13 12 11 10 9 8 7 6 5", rows(latest));
    }

    private static void waitForError(WallpaperListFragment list) throws InterruptedException {
        TestSupport.waitUntil(() -> WallpaperListFragment.getErrorLayout(list).getVisibility() == View.VISIBLE);
    }

    private static void assertError(WallpaperListFragment list, String message, int image) {
        assertEquals(View.VISIBLE, WallpaperListFragment.getErrorLayout(list).getVisibility());
        assertEquals(message, WallpaperListFragment.getMessageText(list).getText().toString());
        assertEquals(image, shadowOf(WallpaperListFragment.getErrorImage(list).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anEmptyListShowsWhyAndRetryRecovers() throws Exception {
        // The network is up and the server answers with an error, so the empty list shows the
        // server message and image.
        MyApplication.baseUrl = server.baseUrl().replace("/api/", "/wrong/");
        WallpaperListFragment latest = tab(0);
        waitForError(latest);
        assertError(latest, "Server not responding", R.drawable.ic_server);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the same retry reports no connectivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WallpaperListFragment.getRetryButton(latest).performClick();
        waitForError(latest);
        assertError(latest, "No internet connectivity", R.drawable.ic_no_wifi);

        // The network up and nothing answering: no status either.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Opening and closing a socket leaves a free port where nothing listens, so the connection
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MyApplication.baseUrl = "http://localhost:" + closed.getLocalPort() + "/api/";
        WallpaperListFragment.getRetryButton(latest).performClick();
        waitForError(latest);
        assertError(latest, "No internet connectivity", R.drawable.ic_no_wifi);

        MyApplication.baseUrl = server.baseUrl();
        WallpaperListFragment.getRetryButton(latest).performClick();
        waitLoaded(latest);
        assertEquals(View.GONE, WallpaperListFragment.getErrorLayout(latest).getVisibility());
        // Recovery hides the error layout and shows the 10 wallpapers of page 1.
        assertEquals(10, WallpaperListFragment.getItems(latest).size());
    }

    // A finger's drag through the window, a frame between moves: once the list takes the gesture,
    // the wallpaper under the finger must follow it, with the bars hidden (dy > 0) or shown throughout.
    private void drag(RecyclerView list, int dy) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // 160,250 are window coordinates; subtracting the list's position in the window gives the
        // list-local point of the row under the finger.
        int position = list.getChildAdapterPosition(list.findChildViewUnder(160 - at[0], 250 - at[1]));
        Integer dragStart = null;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 250, 0));
        for (int step = 1; step <= 8; step++) {
            // Eight equal steps, for example 20 px each for dy 160. Multiplying before dividing
            // makes the last step land exactly on dy.
            int moved = dy * step / 8;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, 160, 250 - moved, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // Early moves fall inside the touch slop, so the checks begin only once the list
            // reports that it is dragging.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                list.findViewHolderForAdapterPosition(position).itemView.getLocationInWindow(at);
                if (dragStart == null) {
                    // dragStart is where the row's top would be with no movement, so each later
                    // frame must show the row at dragStart - moved, tracking the finger pixel for
                    // pixel.
                    dragStart = at[1] + moved;
                } else {
                    assertEquals(dragStart - moved, at[1]);
                    assertEquals(dy > 0 ? View.GONE : View.VISIBLE, activity.toolbar.getVisibility());
                }
            }
        }
        // CANCEL ends the gesture without a fling, so the next drag starts from a still list.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_CANCEL, 160, 250 - dy, 0));
        // Fails when the list never took the gesture, so a drag that was too short cannot pass
        // unnoticed.
        assertTrue(dragStart != null);
    }

    @Test
    public void barsHideOnDraggingDownAndComeBack() throws Exception {
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        RecyclerView list = WallpaperListFragment.getRecyclerView(latest);
        // Dragging down 160 hides the bars, dragging up 80 brings them back, and a final drag down
        // of 100 leaves them hidden before the tab change.
        drag(list, 160);
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        drag(list, -80);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        drag(list, 100);

        tab(1);
        // Switching tabs shows both bars again.
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        // Back on the first tab its touch was forgotten, so a scroll without one keeps the bars.
        tab(0);
        list.scrollBy(0, 100);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
    }

    @Test
    public void categoriesListTheServersCategoriesAndOpenNothing() throws Exception {
        WallpaperListFragment categories = tab(2);
        TestSupport.waitUntil(() -> !WallpaperListFragment.getSwipeRefresh(categories).isRefreshing());
        // Category rows have type 1, so rows prints their ids; the row after the 6th category
        // comes out as A.
        assertEquals("1 2 3 4 5 6 A 7", rows(categories));
        assertEquals("Nature", ((WallpaperCategory) WallpaperListFragment.getItems(categories).get(0)).name);

        RecyclerView list = WallpaperListFragment.getRecyclerView(categories);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a category starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recentAndFavoritesShowTheStoredListsAndClearEmptiesThem() throws Exception {
        WallpaperPrefs prefs = new WallpaperPrefs(RuntimeEnvironment.getApplication());
        prefs.addRecent(item("3"));
        prefs.addRecent(item("7"));
        // Viewing 3 again moves it to the front instead of adding a second entry, hence "3 7".
        prefs.addRecent(item("3"));
        prefs.toggleFavorite(item("5"));

        WallpaperListFragment recent = tab(3);
        waitLoaded(recent);
        assertEquals("3 7", rows(recent));
        WallpaperListFragment favorites = tab(4);
        waitLoaded(favorites);
        assertEquals("5", rows(favorites));

        shadowOf(activity).clickMenuItem(R.id.menuClear);
        shadowOf(Looper.getMainLooper()).idle();
        // On the favorites tab, clear empties the shown rows and the stored list at once.
        assertEquals("", rows(favorites));
        assertTrue(prefs.getFavorites().isEmpty());
        tab(3);
        shadowOf(activity).clickMenuItem(R.id.menuClear);
        // On the recent tab the rows do not empty at once, so the test waits for them.
        TestSupport.waitUntil(() -> rows(recent).isEmpty());
        assertTrue(prefs.getRecents().isEmpty());
    }

    @Test
    public void downloadsListTheSavedFilesNewestFirst() throws Exception {
        File folder = WallpaperDownloader.getFolder();
        folder.mkdirs();
        // Times are in seconds and scaled to milliseconds below. Files 4, 5 and 6 get 3000, 1000
        // and 2000, so newest first is 4 6 5.
        long[] times = {3000, 1000, 2000};
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, (i + 4) + ".png");
            file.createNewFile();
            file.setLastModified(times[i] * 1000);
        }
        WallpaperListFragment downloads = tab(5);
        TestSupport.waitUntil(() -> !WallpaperListFragment.getItems(downloads).isEmpty());
        assertEquals("4 6 5", rows(downloads));
        // A downloaded row's imageUrl points at the saved file, not at a server address.
        assertTrue(WallpaperListFragment.getItems(downloads).get(0).imageUrl.endsWith("/4.png"));
    }

    @Test
    public void tappingAWallpaperOpensItsDetailsWithTheList() throws Exception {
        new ScaleModePrefs(RuntimeEnvironment.getApplication()).setHeaderEnabled(true);
        BaseActivity.displayMode = 1;
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        RecyclerView list = WallpaperListFragment.getRecyclerView(latest);
        // With header and ads, position 8 is wallpaper 18: the header is at 0, 24 to 19 are at 1
        // to 6, and the ad is at 7.
        list.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(8).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperDetailsActivity.class.getName(), started.getComponent().getClassName());
        // pos_list 6 counts wallpapers only (24 to 19 are 0 to 5). page_number is 2 with one page
        // loaded, and the total is the server's count of 24.
        assertEquals(6, started.getIntExtra("pos_list", -1));
        assertEquals(0, started.getIntExtra("from", -1));
        assertEquals(2, started.getIntExtra("page_number", -1));
        assertEquals(24, started.getIntExtra("total_video_in_list", -1));
        assertEquals("18", WallpaperDetailsActivity.visibleWallpapers.get(6).id);
        assertEquals(10, WallpaperDetailsActivity.visibleWallpapers.size());
        // Ten wallpapers are visible to the details screen, while allWallpapers holds 11 entries,
        // one more than the wallpapers.
        assertEquals(11, WallpaperDetailsActivity.allWallpapers.size());
    }

    @Test
    public void aTapWhileAPageLoadsGivesTheDetailsEveryWallpaperOnce() throws Exception {
        BaseActivity.showVideos = true;
        WallpaperListFragment latest = tab(0);
        waitLoaded(latest);
        RecyclerView list = WallpaperListFragment.getRecyclerView(latest);
        list.scrollBy(0, 5000);
        assertTrue(rows(latest).endsWith("15 L"));
        // Taps wallpaper 15 at position 9 while the grid's own request for page 2 is still in
        // flight.
        list.findViewHolderForAdapterPosition(9).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        WallpaperDetailsActivity details = Robolectric.buildActivity(WallpaperDetailsActivity.class, started).setup().get();
        // Each pass moves to the last page of the pager and waits for the details screen to append
        // more, until all 24 are present. The final string shows that no id arrived twice.
        for (int end = 10; end < 24; end = details.pagerAdapter.getCount()) {
            details.pager.setCurrentItem(end - 1, false);
            int shown = end;
            TestSupport.waitUntil(() -> details.pagerAdapter.getCount() > shown);
        }
        assertEquals("24 23 22 21 20 19 18 17 16 15 14 13 12 11 10 9 8 7 6 5 4 3 2 1", rows(WallpaperDetailsActivity.visibleWallpapers));
        details.pager.setCurrentItem(23, false);
        // At the 24th wallpaper nothing more is asked for, since the count is reached.
        assertFalse(WallpaperDetailsActivity.isLoading(details));
    }
}
