/*
 * Full-screen pager over wallpaper pages, backed by a static list that setWallpapers fills before
 * the activity starts. onCreate reads the position, source and paging extras from the intent. It
 * finishes when the list is empty, the source is missing or the position is out of range;
 * otherwise it builds DetailsPagerAdapter on visibleWallpapers and loads a native banner ad. The
 * load methods request further pages for the category, latest or most-viewed, or search source,
 * and each sets loading first. Static accessors read and write the per-activity paging state from
 * outside an instance. The ad refresh runs through handler and adRefreshRunnable, which onDestroy
 * cancels.
 */
package com.albelio;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.RequestManager;
import com.loopj.android.http.RequestParams;
import app.wallpaper.ui.WallpaperListFragment;
import app.wallpaper.ui.IndexedPageFragment;
import app.wallpaper.ui.WallpaperPageFragment;
import app.wallpaper.model.WallpaperItem;
import app.wallpaper.util.AppUtils;
import app.wallpaper.util.ScaleModePrefs;
import app.wallpaper.util.WallpaperApi;
import app.wallpaper.DetailsPagerReadyRunnable;
import app.wallpaper.DetailsPageChangeListener;
import app.wallpaper.OverlayTouchListener;
import app.wallpaper.LatestResponseHandler;
import app.wallpaper.CategoryResponseHandler;
import app.wallpaper.SearchResponseHandler;
import app.wallpaper.AdRefreshRunnable;
import app.wallpaper.DetailsNativeAdListener;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeBannerAd;
import com.qhd.gradient.wallpapers.R;
import com.albelio.utility.CustomViewPager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;

public class WallpaperDetailsActivity extends BaseActivity {

    public CustomViewPager pager;
    public FrameLayout adsContainer;
    public NativeBannerAd nativeBannerAd;
    public ViewGroup adContainer;
    public AdIconView adIcon;
    public TextView adTitle;
    public TextView adSocialContext;
    public Button callToActionButton;
    public RelativeLayout adChoicesContainer;
    public TextView sponsoredLabel;
    public DetailsPagerAdapter pagerAdapter;
    /**
     * These static lists outlive any activity. allWallpapers holds what setWallpapers received
     * minus the header item. visibleWallpapers holds the same items, further filtered by
     * filterVideosList, and is the list the adapter pages over.
     */
    public static final ArrayList<WallpaperItem> visibleWallpapers = new ArrayList<>();
    public static final ArrayList<WallpaperItem> allWallpapers = new ArrayList<>();

    /**
     * Index into visibleWallpapers; it defaults to 0 when the extra is missing.
     */
    public int listPosition;
    public WallpaperItem currentWallpaper;
    /**
     * Stays -1 when the "from" extra is missing, which closes the activity; the value 2 selects
     * most-viewed in loadLatestWallpapers.
     */
    public int fromSource;
    public int pageNumber;
    public String searchString = null;
    public String categoryId = null;
    public int totalWallpapers = 0;
    /**
     * Set true by each load method; nothing in this class resets it.
     */
    public boolean loading = false;
    public RequestManager requestManager;
    public boolean loadingMore = false;


    public Handler handler = new Handler();
    public Runnable adRefreshRunnable = new AdRefreshRunnable(this);

    public static int setTotalWallpapers(WallpaperDetailsActivity activity, int total) {
        activity.totalWallpapers = total;
        return total;
    }

    public static WallpaperItem setCurrentWallpaper(WallpaperDetailsActivity activity, WallpaperItem item) {
        activity.currentWallpaper = item;
        return item;
    }

    public static CustomViewPager getPager(WallpaperDetailsActivity activity) {
        return activity.pager;
    }

    public static void filterVideos(Activity activity) {
        filterVideosList(activity);
    }

    /**
     * Both lists are replaced with the contents of list, and the header is removed from each only
     * if present. Example: with showVideos false, [header, A type 1, B type 3] leaves
     * allWallpapers [A, B] and visibleWallpapers [A].
     */
    public static void setWallpapers(Activity activity, ArrayList<WallpaperItem> list) {
        visibleWallpapers.clear();
        visibleWallpapers.addAll(list);

        allWallpapers.clear();
        allWallpapers.addAll(list);


        if (list.contains(WallpaperListFragment.headerItem)) {
            allWallpapers.remove(WallpaperListFragment.headerItem);
            visibleWallpapers.remove(WallpaperListFragment.headerItem);
        }

        filterVideosList(activity);
    }

    public static boolean setLoading(WallpaperDetailsActivity activity, boolean loading) {
        activity.loading = loading;
        return loading;
    }

    public static int setPageNumber(WallpaperDetailsActivity activity, int page) {
        activity.pageNumber = page;
        return page;
    }

    public static DetailsPagerAdapter getPagerAdapter(WallpaperDetailsActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * When showVideos is false, this removes every visible item whose type isn't 1; when it is
     * true, the list is left untouched. The ListIterator's own remove allows deleting while
     * iterating.
     */
    public static void filterVideosList(Activity activity) {
        if (!BaseActivity.showVideos) {
            ListIterator<WallpaperItem> iter = visibleWallpapers.listIterator();
            while (iter.hasNext()) {
                if (iter.next().type != 1) {
                    iter.remove();
                }
            }
        }
    }

    public static boolean setLoadingMore(WallpaperDetailsActivity activity, boolean loadingMore) {
        activity.loadingMore = loadingMore;
        return loadingMore;
    }

    public static void invokeLoadCategoryWallpapers(WallpaperDetailsActivity activity) {
        activity.loadCategoryWallpapers();
    }

    public static String getSearchString(WallpaperDetailsActivity activity) {
        return activity.searchString;
    }

    public static void invokeLoadSearchResults(WallpaperDetailsActivity activity) {
        activity.loadSearchResults();
    }

    public static int getTotalWallpapers(WallpaperDetailsActivity activity) {
        return activity.totalWallpapers;
    }

    public static void invokeRenderNativeAd(WallpaperDetailsActivity activity) {
        activity.renderNativeAd();
    }

    public static WallpaperItem getCurrentWallpaper(WallpaperDetailsActivity activity) {
        return activity.currentWallpaper;
    }

    public static void invokeScheduleAdRefresh(WallpaperDetailsActivity activity) {
        activity.scheduleAdRefresh();
    }

    public static int getFromSource(WallpaperDetailsActivity activity) {
        return activity.fromSource;
    }

    public static boolean isLoading(WallpaperDetailsActivity activity) {
        return activity.loading;
    }

    public static boolean isLoadingMore(WallpaperDetailsActivity activity) {
        return activity.loadingMore;
    }

    public static int getPageNumber(WallpaperDetailsActivity activity) {
        return activity.pageNumber;
    }

    public static void invokeLoadLatestWallpapers(WallpaperDetailsActivity activity) {
        activity.loadLatestWallpapers();
    }

    public static String getCategoryId(WallpaperDetailsActivity activity) {
        return activity.categoryId;
    }

    public static ArrayList<WallpaperItem> getAllWallpapers() {
        return allWallpapers;
    }

    public View overlayView;
    public View preventClickView;

    /**
     * Removing first keeps exactly one pending refresh, due 3 seconds after the latest call.
     */
    public final void scheduleAdRefresh() {
        handler.removeCallbacks(adRefreshRunnable);
        handler.postDelayed(adRefreshRunnable, 3000);
    }

    public final void renderNativeAd() {

        // Detaches the previous registration so that the same views can be registered again for a
        // refreshed ad, and the AdChoices container is emptied so that icons don't pile up.
        nativeBannerAd.unregisterView();

        adContainer.setVisibility(View.VISIBLE);
        adChoicesContainer.removeAllViews();

        // Create native UI using the ad metadata.
        adTitle.setText(nativeBannerAd.getAdvertiserName());
        adSocialContext.setText(nativeBannerAd.getAdSocialContext());
        callToActionButton.setText(nativeBannerAd.getAdCallToAction());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Add adChoices icon
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the title, CTA button and container to listen for clicks.
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitle);
        clickableViews.add(callToActionButton);
        clickableViews.add(adContainer);
        // adContainer is the ad view and adIcon its icon; the title, CTA button and container all
        // receive clicks.
        nativeBannerAd.registerViewForInteraction(adContainer, adIcon, clickableViews);

        adsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        // While the overlay is visible a download is running, so back is refused with a toast
        // instead of leaving.
        if (overlayView.getVisibility() == View.VISIBLE) {
            AppUtils.showToast(getActivity(), "Wait until download complete");
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static list is empty whenever setWallpapers hasn't filled it in this process, so
        // there is nothing to page over.
        if (visibleWallpapers.isEmpty()) {
            finish();
            return;
        }
        listPosition = getIntent().getIntExtra("pos_list", 0);
        fromSource = getIntent().getIntExtra("from", -1);
        pageNumber = getIntent().getIntExtra("page_number", 1);
        searchString = getIntent().getStringExtra("search_string");
        categoryId = getIntent().getStringExtra("category_id");
        totalWallpapers = getIntent().getIntExtra("total_video_in_list", 0);

        if (fromSource < 0) {
            finish();
            return;
        }

        try {
            // get throws for a position outside visibleWallpapers; the catch finishes the activity
            // instead of crashing.
            currentWallpaper = visibleWallpapers.get(listPosition);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        requestManager = Glide.with(this);

        // setStatusBarColor requires Lollipop, so the status-bar tinting runs only from that level
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        setContentView(R.layout.activity_wallpaper_details);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initToolbar();
        prefs = new ScaleModePrefs(this);
        pager = findViewById(R.id.pager);

        overlayView = findView(R.id.overlayView);
        preventClickView = findView(R.id.viewPreventClickActionbar);

        pager.setParallax(R.id.imgWallpaperDetails, 0.3f);

        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // setCurrentItem runs after setAdapter so that listPosition is checked against a pager
        // that has a count.
        pager.setCurrentItem(listPosition);

        Log.d("myModel", currentWallpaper.toString());

        setupNativeAd();

        // post queues the runnable to run on the main thread after onCreate returns, once the
        // pager is attached.
        pager.post(new DetailsPagerReadyRunnable(this));

        pager.addOnPageChangeListener(new DetailsPageChangeListener(this));
        overlayView.setOnTouchListener(new OverlayTouchListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuReport) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the fragment the adapter holds at the current position; the cast
        // expects that page to be a WallpaperPageFragment.
        WallpaperPageFragment page = (WallpaperPageFragment) pagerAdapter.instantiateItem(pager, pager.getCurrentItem());
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            // Changes to the static list made while away take effect here. Because getItemPosition
            // keeps its default, existing fragments stay and only the page count follows the list
            // size.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
        // A pending refresh would render into this closed screen, and the ad would keep it.
        handler.removeCallbacks(adRefreshRunnable);
        // The ad is still null when onCreate finished early, before setupNativeAd ran.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    public final void loadCategoryWallpapers() {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("cat_id", categoryId);
        params.put("page", pageNumber);
        // A sort order of 1 sends "id"; any other value sends "downloads".
        params.put("order_by", prefs.getSortOrder() == 1 ? "id" : "downloads");
        WallpaperApi.request("", params, new CategoryResponseHandler(this));
    }

    public final void loadLatestWallpapers() {
        loading = true;
        RequestParams params = new RequestParams();
        // Source 2 sends the most-viewed key and any other source sends "latest", each with an
        // empty value.
        params.put(fromSource == 2 ? "get_wallpaper_most_viewed" : "latest", "");
        params.put("page", pageNumber);
        WallpaperApi.request("", params, new LatestResponseHandler(this));
    }

    public final void loadSearchResults() {
        loading = true;
        RequestParams params = new RequestParams();
        params.put("search_text", searchString);
        params.put("page", pageNumber);
        WallpaperApi.request("", params, new SearchResponseHandler(this));
    }

    public class DetailsPagerAdapter extends FragmentStatePagerAdapter {

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the static list, so items appended there plus notifyDataSetChanged
            // extend the pager.
            return visibleWallpapers.size();
        }

        @Override
        public Fragment getItem(int position) {

            // A null slot, or a type other than 1 or 3, gets a blank Fragment so that page
            // positions stay aligned with list indexes. Type 3 gets only its position, and type 1
            // gets its model and source in a bundle.
            if (visibleWallpapers.get(position) == null) {
                return new Fragment();
            }

            if (visibleWallpapers.get(position).type == 3) {
                return IndexedPageFragment.newInstance(position);
            } else if (visibleWallpapers.get(position).type == 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("extra_model", visibleWallpapers.get(position));
                bundle.putInt("from", fromSource);

                return WallpaperPageFragment.newInstance(bundle);
            } else {
                return new Fragment();
            }
        }
    }

    public void setupNativeAd() {
        adsContainer = findViewById(R.id.layoutAdsContainer);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with adsContainer only for layout parameters and not attached; the whole layout
        // goes to DetailsNativeAdListener.
        View nativeAdLayout = inflater.inflate(R.layout.facebook_native_banner_downloads, adsContainer, false);
        adContainer = nativeAdLayout.findViewById(R.id.layoutFbNativeContainer);

        adIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
        adTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
        adSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
        callToActionButton = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
        adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);

        // Create a NativeBannerAd instance
        nativeBannerAd = new NativeBannerAd(this, getString(R.string.facebook_ad_native_banner_details));


        nativeBannerAd.setAdListener(new DetailsNativeAdListener(this, nativeAdLayout));

        // load the ad
        nativeBannerAd.loadAd();
    }
}
