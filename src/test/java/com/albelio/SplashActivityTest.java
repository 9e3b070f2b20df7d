/*
 * Tests for SplashActivity, which fetches settings from the API at MyApplication.baseUrl and then
 * opens MainActivity once. A normal server reply overwrites the stored preferences and the static
 * display flags, and leaves the raw response cached in WallpaperListFragment. A silent server
 * makes the screen wait until a timeout of about three seconds, cancel the request from another
 * thread, and open MainActivity exactly once. Back cancels both the request and the timeout.
 */
package com.albelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;
import java.time.Duration;

import app.wallpaper.TestSupport;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.util.ScaleModePrefs;
import stubserver.WallpaperApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private WallpaperApiServer server;
    /**
     * Bound to port 0, so the system picks a free port. It never calls accept, so no request gets
     * an answer.
     */
    private ServerSocket silent;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        // Only some tests start the stub server or the silent socket, so each one is closed only
        // if it was created.
        if (server != null) {
            server.stop();
        }
        if (silent != null) {
            silent.close();
        }
    }

    // A server that accepts connections and never answers.
    private void pointAtSilentServer() throws Exception {
        silent = new ServerSocket(0);
        MyApplication.baseUrl = "http://localhost:" + silent.getLocalPort() + "/api/";
    }

    /**
     * Drains the queue of started activities and returns how many there were, so a duplicate start
     * would show up as 2.
     */
    private static int countStarted(ShadowActivity shadow) {
        int count = 0;
        while (shadow.getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void opensMainWithTheServersSettingsInForce() throws Exception {
        server = TestSupport.startServer();
        ScaleModePrefs prefs = new ScaleModePrefs(RuntimeEnvironment.getApplication());
        // These values are set so that the server's settings must overwrite them. The asserts
        // below expect them changed.
        prefs.setHeaderEnabled(true);
        prefs.setSortOrder(2);
        BaseActivity.displayMode = 1;
        BaseActivity.showVideos = true;

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The reply arrives off the main thread, so the test polls until the start is recorded.
        TestSupport.waitUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent started = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs.isHeaderEnabled());
        assertEquals(1, prefs.getSortOrder());
        assertEquals(0, BaseActivity.displayMode);
        assertFalse(BaseActivity.showVideos);
        assertTrue(WallpaperListFragment.cachedResponse.contains("\"HD_WALLPAPER\":[{\"id\":\"18\""));
        // The timeout finds the screen gone and opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void opensMainOnceAtTheTimeoutWhenTheServerIsSilent() throws Exception {
        pointAtSilentServer();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 seconds the timeout has not fired yet, so nothing has been opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The request is cancelled from another thread, so nothing of it may come after.
        TestSupport.waitUntil(() -> activity.settingsRequest.isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // One start in all: the timeout opened Main, and the cancelled request added nothing.
        // Nothing was cached either.
        assertEquals(1, countStarted(shadowOf(activity)));
        assertNull(WallpaperListFragment.cachedResponse);
    }

    @Test
    public void backLeavesAndCancelsBothWays() throws Exception {
        pointAtSilentServer();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before any reply or timeout. The 5-second idle then shows that the
        // timeout does not open Main afterwards.
        activity.onBackPressed();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        TestSupport.waitUntil(() -> activity.settingsRequest.isCancelled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
