package app.wallpaper;

import com.albelio.WallpaperDetailsActivity;

/**
 * Search results come in the same form as the feeds' pages.
 */
public class SearchResponseHandler extends LatestResponseHandler {

    public SearchResponseHandler(WallpaperDetailsActivity activity) {
        super(activity);
    }
}
