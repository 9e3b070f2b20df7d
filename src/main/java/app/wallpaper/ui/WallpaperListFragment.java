/*
 * Shows a three-column grid of wallpapers or categories, fetched page by page from WallpaperApi or
 * loaded from local lists. onCreateView reads "from", creates the prefs, finds the views and calls
 * setupRecycler, which attaches the adapter and requests the first page. For paged sources,
 * PageResponseCallback and the parseResponse path append items. For categories,
 * WallpaperResponseHandler does this instead, and refresh starts RefreshWallpapersTask. Listener
 * and task classes change the fragment's state through the static accessors, and items is the same
 * list the adapter draws, so every change to it is followed by a notify call.
 */
package app.wallpaper.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qhd.gradient.wallpapers.R;
import com.albelio.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.RequestParams;

import app.wallpaper.adapter.WallpaperAdapter;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.AppUtils;
import app.wallpaper.util.DebugLog;
import app.wallpaper.util.ScaleModePrefs;
import app.wallpaper.util.WallpaperApi;
import app.wallpaper.util.WallpaperListBuilder;
import app.wallpaper.util.WallpaperPrefs;

/**
 * Paged grid of wallpapers whose source comes from the "from" argument: 2 is most viewed, 3, 4 and
 * 5 are local lists, 6 is the category list, and any other value requests the latest feed.
 */
public class WallpaperListFragment extends BaseFragment {

    /**
     * Reset to 0 by setupRecycler and refresh, together with the jump back to the top.
     */
    public int scrollOffset;
    /**
     * This and totalItemCount are written and read by other classes through the static accessors.
     */
    public int visibleItemCount;
    public int totalItemCount;
    /**
     * Static, so every list fragment shares this one placeholder row. parseResponse takes it out
     * before it appends a page.
     */
    public static final WallpaperItem loadingItem = new WallpaperItem(2);
    /**
     * Also a shared static instance. addHeaderIfNeeded keeps it at index 0 when headers are
     * enabled.
     */
    public static final WallpaperItem headerItem = new WallpaperItem(4);
    /**
     * WallpaperAdapter receives this same list, so any add or remove has to be followed by an
     * adapter notify call.
     */
    public ArrayList<WallpaperItem> items = new ArrayList<>();
    public WallpaperAdapter adapter;
    /**
     * Running total of wallpapers parsed so far. It is passed to WallpaperListBuilder as the
     * starting offset for the next page.
     */
    public int loadedCount;
    /**
     * Taken from the response's optional "count" field. When a response has no such field, the
     * last value is kept.
     */
    public int totalCount;
    public int itemLimit = 6;
    public int from;
    public WallpaperPrefs prefs;
    /**
     * Starts at 1 and is sent as the "page" parameter. The accessors let callbacks move it
     * forward.
     */
    public int currentPage;
    public ScaleModePrefs modePrefs;

    /**
     * Set to true when a network request starts and back to false in showEmptyState.
     */
    public boolean loading;
    /**
     * A value of -1 means no error has been recorded. A failed request stores its HTTP status
     * here, and 0 is read as no connectivity.
     */
    public int errorCode;
    public boolean barsHidden = false;
    public boolean barsShown = false;
    public boolean userTouched = false;
    public GridLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public TextView messageText;
    public Button retryButton;
    public View errorLayout;
    public ImageView errorImage;
    /**
     * Static, so a response cached here can be used by any instance. requestPage uses it once, for
     * page 1 of the most-viewed list, and then sets it to null.
     */
    public static String cachedResponse;
    /** The ad row that WallpaperResponseHandler puts between categories. */
    public final WallpaperItem adItem = new WallpaperItem(3);


    /**
     * The adapter's item count taken before a new page is appended. It is where the ranged update
     * starts.
     */
    public int adapterCount = 0;


    public static WallpaperItem getLoadingItem() {
       return loadingItem;
    }

    // Static accessors used by the fragment's listener and task classes.
    public static int setVisibleItemCount(WallpaperListFragment fragment, int count) {
        fragment.visibleItemCount = count;
        return count;
    }

    public static void handleResponse(WallpaperListFragment fragment, String response) {
        fragment.parseResponse(response);
    }

    public static boolean isLocal(WallpaperListFragment fragment) {
        return fragment.isLocalSource();
    }

    public static boolean setUserTouched(WallpaperListFragment fragment, boolean touched) {
        fragment.userTouched = touched;
        return touched;
    }

    public static int setTotalItemCount(WallpaperListFragment fragment, int count) {
        fragment.totalItemCount = count;
        return count;
    }

    public static SwipeRefreshLayout getSwipeRefresh(WallpaperListFragment fragment) {
        return fragment.swipeRefresh;
    }

    public static boolean setLoading(WallpaperListFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static int setErrorCode(WallpaperListFragment fragment, int code) {
        fragment.errorCode = code;
        return code;
    }

    public static boolean isUserTouched(WallpaperListFragment fragment) {
        return fragment.userTouched;
    }

    public static boolean setBarsHidden(WallpaperListFragment fragment, boolean hidden) {
        fragment.barsHidden = hidden;
        return hidden;
    }

    public static int getVisibleItemCount(WallpaperListFragment fragment) {
        return fragment.visibleItemCount;
    }

    public static int setLoadedCount(WallpaperListFragment fragment, int count) {
        fragment.loadedCount = count;
        return count;
    }

    public static boolean setBarsShown(WallpaperListFragment fragment, boolean shown) {
        fragment.barsShown = shown;
        return shown;
    }

    public static int getFrom(WallpaperListFragment fragment) {
        return fragment.from;
    }

    public static int setCurrentPage(WallpaperListFragment fragment, int page) {
        fragment.currentPage = page;
        return page;
    }

    public static int getTotalItemCount(WallpaperListFragment fragment) {
        return fragment.totalItemCount;
    }

    public static boolean isLoading(WallpaperListFragment fragment) {
        return fragment.loading;
    }

    public static int getItemLimit(WallpaperListFragment fragment) {
        return fragment.itemLimit;
    }

    public static int getTotalCount(WallpaperListFragment fragment) {
        return fragment.totalCount;
    }

    public static int getErrorCode(WallpaperListFragment fragment) {
        return fragment.errorCode;
    }

    public static WallpaperPrefs getPrefs(WallpaperListFragment fragment) {
        return fragment.prefs;
    }

    public static void reload(WallpaperListFragment fragment) {
        fragment.refresh();
    }

    public static ArrayList<WallpaperItem> getItems(WallpaperListFragment fragment) {
        return fragment.items;
    }

    public static void finishLoading(WallpaperListFragment fragment) {
        fragment.showEmptyState();
    }

    public static TextView getMessageText(WallpaperListFragment fragment) {
        return fragment.messageText;
    }

    public static View getErrorLayout(WallpaperListFragment fragment) {
        return fragment.errorLayout;
    }

    public static ImageView getErrorImage(WallpaperListFragment fragment) {
        return fragment.errorImage;
    }

    public static Button getRetryButton(WallpaperListFragment fragment) {
        return fragment.retryButton;
    }

    public static RecyclerView getRecyclerView(WallpaperListFragment fragment) {
        return fragment.recyclerView;
    }

    public static int getLoadedCount(WallpaperListFragment fragment) {
        return fragment.loadedCount;
    }

    public static WallpaperAdapter getAdapter(WallpaperListFragment fragment) {
        return fragment.adapter;
    }

    public static int getCurrentPage(WallpaperListFragment fragment) {
        return fragment.currentPage;
    }

    public static void loadNextPage(WallpaperListFragment fragment) {
        fragment.requestPage();
    }

    public static GridLayoutManager getLayoutManager(WallpaperListFragment fragment) {
        return fragment.layoutManager;
    }

    public static boolean isBarsHidden(WallpaperListFragment fragment) {
        return fragment.barsHidden;
    }

    public static boolean isBarsShown(WallpaperListFragment fragment) {
        return fragment.barsShown;
    }

    /**
     * Marks rows as changed starting at resumePosition, using items.size() as the count.
     */
    public final void notifyItemAdded(int resumePosition) {
        adapter.notifyItemRangeChanged(resumePosition, items.size());
    }


    public WallpaperListFragment() {
        this.totalCount = 0;
        this.loadedCount = 0;
        this.currentPage = 1;
        // -1 makes sure a stale 0 cannot show the no-connectivity message before any request has
        // run.
        this.errorCode = -1;
    }

    public final void parseResponse(String response) {
        DebugLog.log("myRes", response);
        // The placeholder is expected at the end of the list, so after it is removed items.size()
        // is its old index. For example, 13 rows with the placeholder at index 12 give
        // notifyItemRemoved(12).
        if (items.contains(loadingItem)) {
            items.remove(loadingItem);
            adapter.notifyItemRemoved(items.size());
        }

        // Taken after the placeholder is removed and before anything is added, so it marks where
        // the new rows begin.
        adapterCount = adapter.getItemCount();
        try {
            // The response is trimmed because JSONObject rejects leading whitespace before "{".
            JSONObject responseObject = new JSONObject(response.trim());
            if (responseObject.has("count")) {
                totalCount = responseObject.getInt("count");
            }
            // The header is placed before this page's wallpapers are added, so it ends up first.
            addHeaderIfNeeded();

            // If HD_WALLPAPER is missing, this throws. The catch block below then skips the count
            // update and the adapter notify.
            JSONArray resultsArray = responseObject.getJSONArray("HD_WALLPAPER");
            WallpaperListBuilder.addWallpapers(getActivity(),
                    resultsArray, items, loadedCount, BaseActivity.displayMode);

            // For example, a first page with 20 results takes loadedCount from 0 to 20, and that
            // is the offset used for the next page.
            loadedCount += resultsArray.length();


            // If the adapter was empty before this page, or the list is still empty, this takes
            // the full notify path instead of a ranged update.
            if (adapterCount <= 0 || items.size() <= 0) {
                adapter.notifyDataSetChanged();
            } else {
                notifyItemAdded(adapterCount);
            }

        } catch (Exception e) {
            // Any parse failure is only printed. Items that were added before the exception stay
            // in the list without an adapter notify.
            e.printStackTrace();
        }
    }


    @Override
    public void resetState() {
        super.resetState();
        userTouched = false;
        barsHidden = false;
        barsShown = false;
    }

    /**
     * When headers are enabled, the header is taken out and put back at index 0, so it stays on
     * top even if rows were inserted in front of it. When headers are disabled, it is removed.
     */
    public final void addHeaderIfNeeded() {

        if (items.contains(headerItem)) {
            items.remove(headerItem);
        }
        if (AppUtils.isHeaderEnabled(modePrefs) && !items.contains(headerItem)) {
            items.add(0, headerItem);
        }

    }

    @SuppressLint("StaticFieldLeak")
    public final void fetchWallpapers() {
        // Only retry calls this, when "from" is 5.
        new LatestWallpapersTask(this).execute();
    }

    /**
     * Ends a load: it clears loading, stops the spinner, and shows the error layout only when
     * nothing was loaded.
     */
    public final void showEmptyState() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        if (items.isEmpty()) {
            errorLayout.setVisibility(View.VISIBLE);

            // A network that is up with errorCode -1 also counts as a server problem. For example,
            // if there is a connection and no request has failed, this shows "Server not
            // responding".
            if (AppUtils.isNetworkAvailable(getActivity()) && errorCode != 0) {
                messageText.setText("Server not responding");
                errorImage.setImageResource(R.drawable.ic_server);
            } else {
                messageText.setText("No internet connectivity");
                errorImage.setImageResource(R.drawable.ic_no_wifi);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void refresh() {

        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        items.clear();
        adapter.notifyDataSetChanged();
        scrollOffset = 0;

        new RefreshWallpapersTask(this).execute();
    }

    public final void requestPage() {
        errorLayout.setVisibility(View.GONE);
        // Local lists never call the API. This returns before loading and errorCode are touched.
        if (isLocalSource()) {
            return;
        }
        loading = true;
        errorCode = -1;

        if (from == 6) {
            // Categories come in one unpaged answer, which WallpaperResponseHandler lists.
            WallpaperApi.request("", new RequestParams("category_list", ""), new WallpaperResponseHandler(this));
            return;
        }

        RequestParams requestParams = new RequestParams();
        // from == 2 sends the "get_wallpaper_most_viewed" key, and every other paged source sends
        // "latest", each with an empty value.
        requestParams.put(from == 2 ? "get_wallpaper_most_viewed" : "latest", "");
        requestParams.put("page", currentPage);


        Log.d("myPage", currentPage + "");
        // The cache is used only for page 1 of the most-viewed list when it is non-empty. It is
        // parsed right away, the spinner is stopped, and the cache is cleared so that later pages
        // and refreshes go to the network.
        if (currentPage == 1 && from == 2 && !TextUtils.isEmpty(cachedResponse)) {
            parseResponse(cachedResponse);
            showEmptyState();
            cachedResponse = null;
            return;
        }
        WallpaperApi.request("", requestParams, new PageResponseCallback(this));
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public final void setupRecycler() {
        adapter = new WallpaperAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // Three columns. SpanSizeListener decides how many columns each row takes.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new SpanSizeListener(this));


        // The refresh spinner stops as far below the bars that lie over the list as it would below the top.
        swipeRefresh.setProgressViewEndTarget(false, getResources().getDimensionPixelSize(R.dimen.bars_height) + swipeRefresh.getProgressViewEndOffset());
        // The spinner is turned on before the first request, and showEmptyState or the response
        // handlers turn it off.
        swipeRefresh.setRefreshing(true);
        requestPage();
        scrollOffset = 0;
        // ListTouchListener sets userTouched. Until that happens, the scroll handling leaves the
        // bars alone.
        this.recyclerView.setOnTouchListener(new ListTouchListener(this));
        this.recyclerView.addOnScrollListener(new ListScrollHandler(this));
        adapter.setItemListener(new AdapterItemListener(this));
    }

    /**
     * Sources 3, 4 and 5 come from local storage. requestPage skips the network for them, and
     * onResume reloads them.
     */
    public final boolean isLocalSource() {
        return from == 5 || from == 4
                || from == 3;
    }

    /**
     * For 4, the favorites are cleared, and for 3, the recents, and then the list is emptied and
     * refreshed. For 5, LatestWallpapersTask runs instead. Any other source does nothing.
     */
    public void retry() {
        if (from == 4) {
            prefs.clearFavorites();
        } else if (from == 3) {
            prefs.clearRecents();
        } else if (from == 5) {
            fetchWallpapers();
            return;
        } else {
            return;
        }
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallpaper_list, container, false);
        // getArguments() must not be null. A missing "from" reads as 0, which is handled as the
        // latest feed.
        from = getArguments().getInt("from");
        prefs = new WallpaperPrefs(getActivity());
        // Both prefs are created before setupRecycler, because its first request can parse a
        // cached response right away, and that reads modePrefs.
        modePrefs = new ScaleModePrefs(getActivity());
        recyclerView = view.findViewById(R.id.recyclerViewList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        errorLayout = view.findViewById(R.id.layoutError);
        messageText = view.findViewById(R.id.txtMessage);
        errorImage = view.findViewById(R.id.imgError);
        retryButton = view.findViewById(R.id.btnErrorRetry);
        // Every view lookup above has to come first, because setupRecycler uses the recycler, the
        // refresh layout and the error views.
        setupRecycler();

        swipeRefresh.setOnRefreshListener(new ListRefreshListener(this));
        retryButton.setOnClickListener(new ListRetryClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLocalSource()) {
            // Local lists are rebuilt on each resume, so changes made to favorites or recents
            // while the fragment was in the background show up.
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
