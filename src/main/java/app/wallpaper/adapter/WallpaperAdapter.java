/*
 * Binds a list of WallpaperItem rows to a RecyclerView, choosing one of four layouts by each
 * item's type and loading images with Glide. Only type 1 rows are filled in; loading, ad and
 * header rows keep their layout as inflated. Each holder keeps a reference to the adapter, so a
 * tap reaches whatever ItemListener is set at tap time.
 */
package app.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qhd.gradient.wallpapers.R;

import java.util.ArrayList;

import app.wallpaper.model.WallpaperCategory;
import app.wallpaper.model.WallpaperItem;

/**
 * The view type is the item type: 1 a wallpaper or category cell, 2 the loading row, 3 an ad
 * row, 4 the header row.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ItemHolder> {

    /**
     * Receives the adapter position of a tapped row of any type; the listener decides what that
     * row does.
     */
    public interface ItemListener {
        void onItemClick(int position);
    }

    public final Context context;
    /**
     * The caller's list is held as passed, so whoever adds or removes rows must notify the
     * adapter, as ListScrollHandler does.
     */
    public final ArrayList<WallpaperItem> items;
    /**
     * May stay null, in which case taps do nothing.
     */
    public ItemListener itemListener;

    public WallpaperAdapter(Context context, ArrayList<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A type outside 2 to 4 falls through to the wallpaper layout in onCreateViewHolder.
        return this.items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, type 3 gives list_item_ad, while type 1 or any unknown type gives
        // list_item_wallpaper.
        int layout = viewType == 2 ? R.layout.list_item_loading
                : viewType == 3 ? R.layout.list_item_ad
                : viewType == 4 ? R.layout.list_item_header
                : R.layout.list_item_wallpaper;
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new ItemHolder(LayoutInflater.from(this.context).inflate(layout, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        WallpaperItem item = this.items.get(position);
        // Rows of other types need no data, so their inflated layout is left unchanged.
        if (item.type != 1) {
            return;
        }
        // A category shows its own image and its name over it; a wallpaper only its image.
        if (item instanceof WallpaperCategory) {
            // Visibility is set on both branches because holders are recycled: a cell that showed
            // a category name may next show a wallpaper.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(((WallpaperCategory) item).name);
            Glide.with(this.context).load(((WallpaperCategory) item).image).into(holder.image);
        } else {
            holder.name.setVisibility(View.GONE);
            Glide.with(this.context).load(item.imageUrl).into(holder.image);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final WallpaperAdapter adapter;
        public final ImageView image;
        public final TextView name;

        public ItemHolder(View itemView, WallpaperAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.image = itemView.findViewById(R.id.imgWallpaper);
            this.name = itemView.findViewById(R.id.txtName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, since rows move as pages are added.
            if (this.adapter.itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                this.adapter.itemListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
