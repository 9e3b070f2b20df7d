/*
 * Opens the main screen from the splash when run, the same call SplashResponseHandler makes once
 * its request finishes.
 */
package app.wallpaper;

import com.albelio.SplashActivity;

public class SplashTimeoutRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashTimeoutRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashActivity.startMain(this.activity);
    }
}
