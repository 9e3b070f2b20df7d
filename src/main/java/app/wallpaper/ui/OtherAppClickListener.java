/*
 * Click handler for one app row in OtherAppsFragment. It stores the row's app as the selected one
 * and then asks the SetAsWallpaper2 host to apply the current crop.
 */
package app.wallpaper.ui;

import android.content.pm.ResolveInfo;
import android.view.View;

import com.albelio.SetAsWallpaper2;

public class OtherAppClickListener implements View.OnClickListener {
    public final OtherAppsFragment fragment;

    public OtherAppClickListener(OtherAppsFragment otherAppsFragment) {
        this.fragment = otherAppsFragment;
    }

    @Override
    public void onClick(View view) {
        // loadShareTargets sets each row's tag to its ResolveInfo, which is what makes this cast
        // hold.
        OtherAppsFragment.setSelectedApp(this.fragment, (ResolveInfo) view.getTag());
        ((SetAsWallpaper2) this.fragment.getActivity()).applyCurrentCrop();
    }
}
