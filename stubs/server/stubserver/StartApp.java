// The start command (not a test): starts the API server stand-in, runs SplashActivity in
// Robolectric, which stands in for the Android device, until MainActivity shows its first list,
// prints that list and saves a picture of the screen to target/screenshot.png.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelio.MainActivity;
import com.albelio.MyApplication;
import com.albelio.SplashActivity;
import com.qhd.gradient.wallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.wallpaper.TestSupport;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.ui.WallpaperListFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        WallpaperApiServer server = WallpaperApiServer.start(0);
        MyApplication.baseUrl = server.baseUrl();
        System.out.println("API server stand-in at " + server.baseUrl());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        WallpaperListFragment list = (WallpaperListFragment) main.pagerAdapter.getPage(0);
        TestSupport.waitUntil(() -> !WallpaperListFragment.isLoading(list));
        StringBuilder ids = new StringBuilder();
        for (WallpaperItem item : WallpaperListFragment.getItems(list)) {
            ids.append(' ').append(item.type == 1 ? item.id : "row" + item.type);
        }
        System.out.println(main.pagerAdapter.getPageTitle(0) + ": " + WallpaperListFragment.getItems(list).size()
                + " of " + WallpaperListFragment.getTotalCount(list) + " wallpapers:" + ids);

        // The shown cells get their images from the server before the picture is taken.
        RecyclerView recycler = WallpaperListFragment.getRecyclerView(list);
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((android.widget.ImageView) recycler.getChildAt(i).findViewById(R.id.imgWallpaper)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screenshot.png");
        server.stop();
    }
}
