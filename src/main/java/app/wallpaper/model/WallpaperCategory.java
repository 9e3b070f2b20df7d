package app.wallpaper.model;

/**
 * A category row of the category list: its image and name instead of a wallpaper's.
 */
public class WallpaperCategory extends WallpaperItem {
    public String image;
    public String name;

    public WallpaperCategory(int type) {
        super(type);
    }
}
