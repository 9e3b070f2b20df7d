package app.wallpaper;

import android.graphics.drawable.Drawable;

import com.albelio.SetAsWallpaper2;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The crop and device views measure the image, so they are bound to it only once it is there.
 */
public class SetAsImageLoadListener implements RequestListener<Drawable> {
    public final SetAsWallpaper2 activity;

    public SetAsImageLoadListener(SetAsWallpaper2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        SetAsWallpaper2.getCropView(this.activity).setImageView(SetAsWallpaper2.getImageView(this.activity));
        SetAsWallpaper2.getDeviceView(this.activity).setImageView(SetAsWallpaper2.getImageView(this.activity));
        this.activity.updateViewsForPage();
        // False lets Glide put the image into the view as usual.
        return false;
    }
}
