package app.wallpaper.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.wallpaper.model.WallpaperItem;

public final class WallpaperListBuilder {

    /**
     * Appends one wallpaper item per JSON object. In display mode 1 an ad row follows every 6th
     * wallpaper, counted over the whole feed: offset is the number of wallpapers before this page,
     * so a page that starts at 10 puts its first ad after its 2nd wallpaper.
     */
    public static void addWallpapers(Context context, JSONArray array, List<WallpaperItem> items,
                                     int offset, int displayMode) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            WallpaperItem item = new WallpaperItem(1);
            item.id = object.getString("id");
            item.imageUrl = object.getString("wallpaper_image");
            items.add(item);
            if (displayMode == 1 && (offset + i + 1) % 6 == 0) {
                items.add(new WallpaperItem(3));
            }
        }
    }

    /**
     * The number of wallpapers in a list, leaving out ad, loading and header rows, which is what
     * the server's count counts.
     */
    public static int countWallpapers(List<WallpaperItem> items) {
        int count = 0;
        for (WallpaperItem item : items) {
            if (item.type == 1) {
                count++;
            }
        }
        return count;
    }
}
