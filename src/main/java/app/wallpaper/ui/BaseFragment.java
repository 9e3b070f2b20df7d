package app.wallpaper.ui;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * Called when the page comes back into view; a page that keeps state about how the user moved
     * through it clears that state here.
     */
    public void resetState() {
    }
}
