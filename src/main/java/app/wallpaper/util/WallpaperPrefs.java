package app.wallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.wallpaper.model.WallpaperItem;

/**
 * The favorite and recently viewed wallpapers, each list stored as a JSON array of items, newest
 * first, one entry per wallpaper id.
 */
public class WallpaperPrefs {
    public final SharedPreferences prefs;

    public WallpaperPrefs(Context context) {
        this.prefs = context.getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE);
    }

    public ArrayList<WallpaperItem> getRecents() {
        return read("recents");
    }

    public ArrayList<WallpaperItem> getFavorites() {
        return read("favorites");
    }

    /**
     * Moves the wallpaper to the front, so the list stays in the order they were last viewed.
     */
    public void addRecent(WallpaperItem item) {
        ArrayList<WallpaperItem> recents = getRecents();
        remove(recents, item);
        recents.add(0, item);
        write("recents", recents);
    }

    public boolean isFavorite(WallpaperItem item) {
        return remove(getFavorites(), item);
    }

    /**
     * Returns whether the wallpaper is a favorite afterwards.
     */
    public boolean toggleFavorite(WallpaperItem item) {
        ArrayList<WallpaperItem> favorites = getFavorites();
        boolean wasFavorite = remove(favorites, item);
        if (!wasFavorite) {
            favorites.add(0, item);
        }
        write("favorites", favorites);
        return !wasFavorite;
    }

    public void clearFavorites() {
        this.prefs.edit().remove("favorites").apply();
    }

    public void clearRecents() {
        this.prefs.edit().remove("recents").apply();
    }

    // Entries are matched by id, because the same wallpaper arrives as a new object in each list.
    public final boolean remove(ArrayList<WallpaperItem> items, WallpaperItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(item.id)) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }

    public final ArrayList<WallpaperItem> read(String key) {
        ArrayList<WallpaperItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(this.prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                WallpaperItem item = new WallpaperItem(1);
                item.id = object.getString("id");
                item.imageUrl = object.getString("image");
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public final void write(String key, ArrayList<WallpaperItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (WallpaperItem item : items) {
                array.put(new JSONObject().put("id", item.id).put("image", item.imageUrl));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prefs.edit().putString(key, array.toString()).apply();
    }
}
