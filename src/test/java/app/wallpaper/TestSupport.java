package app.wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albelio.BaseActivity;
import com.albelio.MyApplication;
import com.albelio.WallpaperDetailsActivity;

import java.util.function.BooleanSupplier;

import app.wallpaper.ui.WallpaperListFragment;
import stubserver.WallpaperApiServer;

/**
 * Shared by the tests: the server stand-in on a free port, the app's statics back to a fresh
 * start, and a wait that runs the main looper while background work answers.
 */
public final class TestSupport {

    public static WallpaperApiServer startServer() throws Exception {
        WallpaperApiServer server = WallpaperApiServer.start(0);
        MyApplication.baseUrl = server.baseUrl();
        return server;
    }

    // The statics outlive a test in Robolectric's sandbox.
    public static void resetStatics() {
        WallpaperListFragment.cachedResponse = null;
        BaseActivity.displayMode = 0;
        BaseActivity.showVideos = false;
        WallpaperDetailsActivity.visibleWallpapers.clear();
        WallpaperDetailsActivity.allWallpapers.clear();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
