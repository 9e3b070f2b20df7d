/*
 * Shows three image buttons for the scrollable scale mode and highlights the one whose value is
 * stored in ScaleModePrefs. onCreateView creates the prefs, finds the buttons, draws them once and
 * attaches the Scrollable*ClickListener handlers. Each handler writes mode 1, 2 or 3 through
 * getModePrefs and redraws through refreshSelection, so the highlighted button always reflects the
 * stored mode.
 */
package app.wallpaper.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qhd.gradient.wallpapers.R;

import app.wallpaper.util.AppUtils;
import app.wallpaper.util.ScaleModePrefs;
import androidx.core.content.ContextCompat;

public class ScrollableWallpaperFragment extends BaseFragment {

    /**
     * Set in onCreateView, so updateModeViews and getModePrefs depend on the view having been
     * created.
     */
    public ScaleModePrefs modePrefs;
    public ImageView standardButton;
    public ImageView entireButton;
    public ImageView freeButton;

    public static ScaleModePrefs getModePrefs(ScrollableWallpaperFragment fragment) {
        return fragment.modePrefs;
    }

    /**
     * Lets the click listeners redraw the buttons after they change the stored mode.
     */
    public static void refreshSelection(ScrollableWallpaperFragment fragment) {
        fragment.updateModeViews();
    }

    /**
     * First gives all three buttons no background and a colorPrimary tint, then gives the selected
     * one the bg_mode_scrollable background and a white tint. The reset is what removes the
     * highlight from a button that was selected before.
     */
    public final void updateModeViews() {
        standardButton.setBackground(null);
        entireButton.setBackground(null);
        freeButton.setBackground(null);

        standardButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        entireButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        freeButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        if (modePrefs.getScrollableMode() == 1) {
            standardButton.setBackgroundResource(R.drawable.bg_mode_scrollable);
            standardButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (modePrefs.getScrollableMode() == 2) {
            entireButton.setBackgroundResource(R.drawable.bg_mode_scrollable);
            entireButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            freeButton.setBackgroundResource(R.drawable.bg_mode_scrollable);
            freeButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // The padding is set again after the backgrounds change, because setBackgroundResource can
        // replace it with the drawable's own padding.
        int dpValue = AppUtils.dpToPx(8, getContext());

        standardButton.setPadding(dpValue, dpValue, dpValue, dpValue);
        entireButton.setPadding(dpValue, dpValue, dpValue, dpValue);
        freeButton.setPadding(dpValue, dpValue, dpValue, dpValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scrollable_wallpaper, container, false);
        modePrefs = new ScaleModePrefs(getActivity());
        standardButton = view.findViewById(R.id.imgModeStandardScrollable);
        entireButton = view.findViewById(R.id.imgModeEntireScrollable);
        freeButton = view.findViewById(R.id.modeFreeScrollable);
        // The buttons are drawn from the stored mode before the listeners exist, so the saved
        // choice shows up straight away.
        updateModeViews();
        standardButton.setOnClickListener(new ScrollableStandardClickListener(this));
        entireButton.setOnClickListener(new ScrollableEntireClickListener(this));
        freeButton.setOnClickListener(new ScrollableFreeClickListener(this));
        return view;
    }
}
