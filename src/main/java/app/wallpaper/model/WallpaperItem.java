package app.wallpaper.model;

import java.io.Serializable;

/**
 * One row of a list or one page of the details pager. The type says what it is: 1 a wallpaper,
 * 2 the loading row, 3 an ad row, 4 the header row. Serializable, so it travels in intents and
 * fragment arguments.
 */
public class WallpaperItem implements Serializable {
    public int type;
    public String id;
    public String imageUrl;

    public WallpaperItem(int type) {
        this.type = type;
    }
}
