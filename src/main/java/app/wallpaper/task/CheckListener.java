/*
 * Handles a button shown after a wallpaper is set by launching the home screen through the task's
 * activity.
 */
package app.wallpaper.task;

import android.content.Intent;
import android.view.View;

public class CheckListener implements View.OnClickListener {
    public final SetWallpaperTask task;

    public CheckListener(SetWallpaperTask task) {
        this.task = task;
    }

    // The home screen is where the new wallpaper shows.
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home app come up in its own task rather than on top of this app's
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.task.activity.startActivity(intent);
    }
}
