package app.wallpaper;

import com.albelio.WallpaperDetailsActivity;

/**
 * A category's pages come in the same form as the feeds' pages.
 */
public class CategoryResponseHandler extends LatestResponseHandler {

    public CategoryResponseHandler(WallpaperDetailsActivity activity) {
        super(activity);
    }
}
