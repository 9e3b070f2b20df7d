/*
 * Builds the details pager's ad page: newInstance stores the position in the fragment's arguments,
 * and the view is inflated from fragment_ad_page.
 */
package app.wallpaper.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qhd.gradient.wallpapers.R;

/**
 * The details pager's page for an ad item (type 3), which knows only its position.
 */
public class IndexedPageFragment extends BaseFragment {

    /**
     * Arguments, unlike constructor fields, are restored when the system recreates the fragment,
     * so the position survives.
     */
    public static IndexedPageFragment newInstance(int position) {
        IndexedPageFragment fragment = new IndexedPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the page view itself.
        return inflater.inflate(R.layout.fragment_ad_page, container, false);
    }
}
