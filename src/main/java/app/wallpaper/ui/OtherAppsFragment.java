/*
 * Lists the other apps that can take an image through ACTION_ATTACH_DATA, and sends a file to
 * whichever app the user picks. onCreateView finds the holder, and loadShareTargets builds the
 * intent, queries the package manager and adds one clickable row per app. A tap on a row stores
 * that app in selectedApp and hands control to the host activity. shareFile later reuses the
 * stored intent, sets its component to the stored app, and starts a chooser.
 */
package app.wallpaper.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qhd.gradient.wallpapers.R;

import java.io.File;
import java.util.List;

public class OtherAppsFragment extends BaseFragment {
    public Intent shareIntent;
    public LinearLayout holder;
    /**
     * Stays null until a row is tapped, and shareFile checks it.
     */
    public ResolveInfo selectedApp;

    public static ResolveInfo setSelectedApp(OtherAppsFragment fragment, ResolveInfo selectedApp) {
        fragment.selectedApp = selectedApp;
        return selectedApp;
    }

    public final FrameLayout createAppView(ResolveInfo packageResolveInfo) {
        // The row is inflated with no parent, so layout_ attributes on the root of list_item_other
        // are not applied.
        FrameLayout itemLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.list_item_other, null);
        TextView textView = itemLayout.findViewById(R.id.txtOther);
        ((ImageView) itemLayout.findViewById(R.id.imgOther)).setImageDrawable(packageResolveInfo.activityInfo.loadIcon(getActivity().getPackageManager()));
        textView.setText(packageResolveInfo.loadLabel(getActivity().getPackageManager()));
        return itemLayout;
    }

    /**
     * Does nothing until an app has been picked, and needs shareIntent from loadShareTargets.
     * setDataAndType replaces the type that buildShareIntent set.
     */
    public void shareFile(File file) {
        if (this.selectedApp != null) {
            this.shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser wraps an intent that is already aimed at one activity, using the package
            // and class names from the picked app's ResolveInfo.
            this.shareIntent.setComponent(new ComponentName(this.selectedApp.activityInfo.packageName, this.selectedApp.activityInfo.name));
            this.shareIntent.setDataAndType(Uri.fromFile(file), "image/*");
            startActivity(Intent.createChooser(this.shareIntent, "Set as:"));
        }
    }

    public final Intent buildShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType("image/*");
        shareIntent.putExtra("mimeType", "image/*");
        return shareIntent;
    }

    /**
     * Must run after holder is set, because every matching app is added to it as a row.
     */
    public final void loadShareTargets() {
        this.shareIntent = buildShareIntent();
        // With flags 0, the package manager returns every activity that matches the intent.
        List<ResolveInfo> shareTargets = getActivity().getPackageManager().queryIntentActivities(this.shareIntent, 0);
        for (ResolveInfo target : shareTargets) {
            // This app's own package is skipped, so it never appears among the targets.
            if (!getActivity().getPackageName().equals(target.activityInfo.packageName)) {
                FrameLayout targetLayout = createAppView(target);
                targetLayout.setTag(target);
                targetLayout.setOnClickListener(new OtherAppClickListener(this));
                this.holder.addView(targetLayout);
            }
        }
        // The list is cleared only after the loop, when each row already holds its own ResolveInfo
        // in its tag.
        shareTargets.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_others, container, false);
        this.holder = view.findViewById(R.id.layoutOtherHolder);
        // holder is looked up first because loadShareTargets adds its rows to it.
        loadShareTargets();
        return view;
    }
}
