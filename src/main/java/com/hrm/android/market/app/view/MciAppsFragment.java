/*
 * Shows a paged grid of apps filtered as mci, with three tabs (all, free, nonefree) that choose
 * the app type sent to the server. The selected type, each type's item list, its end-of-list flag
 * and its next page index live in LocalCache under keys built here, so a tab shows cached items at
 * once and requests the server only when its list is absent. Each returned page goes to
 * LoadAppIconsTask, which sets install state and icon paths in the background, appends the page to
 * the grid and passes it to CacheAppsTask to merge into the cache. Scrolling near the end requests
 * the next page while canLoadMore is set.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.component.RecyclerViewAdapter;
import com.hrm.android.market.core.component.RtlGridLayoutManager;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements Selectable so the host can call onSelect, which rebinds from the cache or the server
 * when this tab is shown.
 */
public class MciAppsFragment extends Fragment implements View.OnClickListener, Selectable {

    private ManagerActivity activity;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RelativeLayout mainLayout;
    private RecyclerViewAdapter adapter;
    private View waitDialogView;
    /**
     * Type of the selected tab; selectAppType sets it and the scroll listener re-reads it from
     * LocalCache before each next-page request.
     */
    private String appType;
    /**
     * Collects the items of every successful response in arrival order; onConfigurationChanged
     * replaces it with a copy of the cached list.
     */
    List<Object> apps = new ArrayList<>();
    List<Object> displayedApps = new ArrayList<>();
    private boolean canLoadMore = true;
    /**
     * LocalCache key of the current tab's list, "mci-app-list" plus the type, e.g.
     * "mci-app-listfree"; the background tasks capture it so a page is cached under the tab it was
     * requested for.
     */
    private String cacheKey;
    /**
     * Set by resolveAppType; it must be set before selectAppType writes the type under it.
     */
    private String appTypeKey;
    private TextView buttonAll;
    private TextView buttonNoneFree;
    private TextView buttonFree;
    private TextView noAppsText;
    private LinearLayout loadMoreProgressBar;
    private LoadAppIconsTask loadIconsTask;
    private CacheAppsTask cacheAppsTask;
    /**
     * 0 for the first request after a tab is selected; later pages come from the stored last
     * index, which starts at 1.
     */
    private int page = 1;
    private View rootView;
    /**
     * Set to 180 in onCreateView, the same size sent with each request; a response shorter than
     * this marks the end of the list.
     */
    private int pageSize;
    /**
     * Latest request, kept so onDestroyView can cancel it.
     */
    private Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mci, container, false);
        Log.d("tabsLifeCycle", "onCreateView mciAppsFragment");
        buttonAll = (TextView) rootView.findViewById(R.id.mci_buttonAll);
        buttonNoneFree = (TextView) rootView.findViewById(R.id.mci_buttonNoneFree);
        buttonFree = (TextView) rootView.findViewById(R.id.mci_buttonFree);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        noAppsText = (TextView) rootView.findViewById(R.id.noApps);
        loadMoreProgressBar = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        buttonAll.setOnClickListener(this);
        buttonNoneFree.setOnClickListener(this);
        buttonFree.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mci_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        // Needs recyclerView and activity, so it runs after both are set.
        setupLayoutManager();
        pageSize = 180;
        // Sets appTypeKey, which selectAppType needs, and restores the tab chosen earlier,
        // defaulting to all.
        String resolvedAppType = resolveAppType();
        this.setUserVisibleHint(true);
        // Resets paging and the end-of-list flag for this type, so bindData2 below may request
        // page 0 when nothing is cached.
        selectAppType(resolvedAppType);
        Log.d("appCount= ", "onCreateView  bindData()");
        bindData2();
        return rootView;
    }

    /**
     * Rebuilds the grid for the new column count and refills the adapter from a copy of the
     * current tab's cached list, or from an empty list when none is cached; apps and displayedApps
     * then refer to that same copy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(isAdded()){
            setupLayoutManager();
            List<Object> cachedApps = (List<Object>) LocalCache.get(cacheKey);
            apps = cachedApps != null ? new ArrayList<>(cachedApps) : new ArrayList<Object>();
            displayedApps = apps;
            if(adapter != null) {
                adapter.removeAll();
                adapter.addNewApps(displayedApps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh RtlGridLayoutManager with as many columns as Utility.calculateColumnCount
     * gives for the activity.
     */
    private void setupLayoutManager(){
        int columnsCount = Utility.calculateColumnCount(activity);
        layoutManager = new RtlGridLayoutManager(activity, columnsCount);
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("tabsLifeCycle", "onAttach mciAppsFragment");
        // Every later use of activity relies on this cast; onDetach clears it again.
        this.activity = (ManagerActivity) activity;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 180 items loaded, 12 children laid out and the first visible at 145,
            // 12 + 145 = 157 ≥ 180 − 25 = 155, so the next page is requested.
            final int visibleThreshold = 25;
            RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) MciAppsFragment.this.recyclerView.getLayoutManager();
            // Re-reads the selected type from LocalCache; this also sets appTypeKey.
            appType = resolveAppType();
            if (dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // pastVisibleItems is −1 when nothing is laid out; totalItemCount ≥ pageSize keeps
                // a list shorter than one full page from paging.
                if (canLoadMore
                        && visibleItemCount + pastVisibleItems >= totalItemCount - visibleThreshold
                        && pastVisibleItems >= 0
                        && totalItemCount >= pageSize) {
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    // canLoadMore is set back to true only when a page comes back full (see
                    // onCallSuccess) or the request fails, so one scroll gesture cannot start
                    // several requests.
                    canLoadMore = false;
                    // The stored index starts at 1 and grows by one per full page, so after page 0
                    // this yields 1, then 2.
                    page = getLastIndex(appType);
                    Log.v("lastIndex= ", "onScrolled " + page);
                    getApps(page, appType);
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tabsLifeCycle", "onDetach mciAppsFragment");
        activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView mciAppsFragment");
        // Releases the views, detaches the adapter and cancels the request and both tasks;
        // LoadAppIconsTask checks isCancelled before it touches any view.
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        if (adapter != null) {
            adapter.removeAll();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (cacheAppsTask != null) {
            cacheAppsTask.cancel(true);
            cacheAppsTask = null;
        }
        if (loadIconsTask != null) {
            loadIconsTask.cancel(true);
            loadIconsTask = null;
        }
        super.onDestroyView();
    }

    /**
     * An absent cache entry means this tab was never fetched, so the current page is requested (0
     * after selectAppType). A present but empty list means the server returned nothing, so the
     * empty-state text shows instead.
     */
    private void bindData2() {
        Object cache = LocalCache.get(cacheKey);
        if (cache == null) {
            getApps(page, appType);
        } else {
            List<Object> cachedData = (List<Object>) LocalCache.get(cacheKey);
            if (cachedData != null && cachedData.size() > 0) {
                showApps(cachedData);
            } else {
                noAppsText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows appList as the whole grid: it creates and attaches the adapter the first time,
     * otherwise replaces the adapter's contents; both branches hide the load-more bar.
     */
    private void showApps(List<Object> appList) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(appList, activity);
            recyclerView.setAdapter(adapter);
            loadMoreProgressBar.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(appList);
            adapter.notifyDataSetChanged();
            loadMoreProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the stored end-of-list flag for appType is true. A non-empty appType is
     * replaced by the type stored under appTypeKey, so the request uses the selected tab; an empty
     * one becomes all.
     */
    public void getApps(final int page, String appType) {
        if (!isEndOfList(appType)) {
            if (TextUtils.isEmpty(appType))
                appType = "all";
            else
                appType = (String) LocalCache.get(appTypeKey);
            requestApps(page, appType);
        }
    }

    /**
     * Sends one getApps call with the page, a fixed page size of 180, the type and the mci filter;
     * the callback keeps its own page and type, since the fields may change before the response
     * arrives.
     */
    private void requestApps(final int page, String appType) {
        final String str = appType;
        Log.d("getHomeDto INDEX", "" + page);
        Log.d("getHomeDto APP_COUNT", "" + pageSize);
        Map<String, Object> param = new HashMap<String, Object>();
        Log.e("lastIndex= ", "getApps " + page);
        param.put("page", page);
        param.put("pageSize", 180);
        param.put("appType", appType);
        param.put("filter", "mci");
        CallCommand call = new CallCommand("getApps", param);
        AppsCallback callback = new AppsCallback(page, str);
        request = AsyncRestCaller.getInstance().invoke(call, callback);
    }

    /**
     * Handles one request's lifecycle for the page and type it was built with; the no-argument
     * constructor leaves page 0 and appType null.
     */
    public class AppsCallback extends AsyncCallback<Void, List<Object>> {
        private int page;
        private String appType;

        public AppsCallback(int page, String appType) {
            this.page = page;
            this.appType = appType;
        }

        public AppsCallback() {
            super();
        }

        @Override
        public void onCallSuccess(List<Object> items) {
            // isAdded guards every view access, so a response that arrives after the fragment is
            // removed is dropped.
            if (isAdded()) {
                buttonNoneFree.setEnabled(true);
                buttonFree.setEnabled(true);
                buttonAll.setEnabled(true);

                if (items != null && apps != null) {
                    // Only the first page decides whether the empty-state text shows.
                    if (page == 0) {
                        if (items.size() == 0)
                            noAppsText.setVisibility(View.VISIBLE);
                        else
                            noAppsText.setVisibility(View.GONE);
                    }
                    for (Object item : items) {
                        if (apps != null)
                            apps.add(item);
                    }
                    // Example: 180 items equals pageSize, so more may follow; the index is
                    // advanced by one and paging is enabled again. 120 items is short, so the type
                    // is marked finished and canLoadMore stays false.
                    if (items.size() < pageSize) {
                        setEndOfList(true, "mciAppscahceEndOfList" + appType);
                    } else {
                        setEndOfList(false, "mciAppscahceEndOfList" + appType);
                        saveLastIndex(1, appType);
                        canLoadMore = true;
                    }
                    // Only this page's items go to the icon task, which appends them to the grid
                    // and caches them; the cast requires the host to be a MainActivity.
                    loadIconsTask = new LoadAppIconsTask(items, (MainActivity) activity, recyclerView) ;
                    loadIconsTask.execute();
                } else {
                    removeWaitDialog();
                }
                removeWaitDialog();
            }
        }

        @Override
        public void onPreCall() {
            // Disables the two tabs other than appType's while the request runs; onCallSuccess and
            // onCallFailure enable all three again.
            if (appType == "all") {
                buttonNoneFree.setEnabled(false);
                buttonFree.setEnabled(false);
            }
            if (appType == "free") {
                buttonNoneFree.setEnabled(false);
                buttonAll.setEnabled(false);
            }
            if (appType == "nonefree") {
                buttonFree.setEnabled(false);
                buttonAll.setEnabled(false);
            }
            // A first page replaces any earlier wait view with a new one that fills the space
            // below linear1.
            if (page == 0) {
                removeWaitDialog();
                RelativeLayout.LayoutParams layoutRules = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutRules.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitDialogView = vi.inflate(R.layout.wait_dialog, null);
                waitDialogView.setLayoutParams(layoutRules);
                mainLayout.addView(waitDialogView);
            }
        }

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("onCallFailure monitor","cause: "+error);
            buttonNoneFree.setEnabled(true);
            buttonFree.setEnabled(true);
            buttonAll.setEnabled(true);
            removeWaitDialog();
            loadMoreProgressBar.setVisibility(View.GONE);
            canLoadMore = true;
            Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_mci);
        }
    }

    @Override
    public void onSelect(Bundle bundle) {
        Log.d("appCount= ", "onSelect  bindData()");
        bindData2();
    }

    /**
     * Adds size to the index stored under "mciAppsLastIndex" plus the type, the key getLastIndex
     * reads.
     */
    private void saveLastIndex(int size, String appType) {
        int lastIndex = getLastIndex(appType);
        LocalCache.put("mciAppsLastIndex" + appType,
                (Integer) (lastIndex + size));
        Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + size));
    }

    /**
     * Returns 1 when no index is stored for the type.
     */
    private int getLastIndex(String appType) {
        int lastIndex = 1;
        if (LocalCache.get("mciAppsLastIndex" + appType) != null) {
            lastIndex = (Integer) LocalCache.get("mciAppsLastIndex" + appType);
            Log.v("lastIndex= ", "getLastIndex= acche is not null "
                    + lastIndex);
        } else {
            Log.v("lastIndex= ", "getLastIndex= acche is null " + lastIndex
                    + "");
        }

        return lastIndex;
    }

    /**
     * value is a primitive, so the first test always holds and only an empty key skips the write;
     * callers build keys with the "mciAppscahceEndOfList" prefix that isEndOfList reads.
     */
    private void setEndOfList(boolean value, String key) {
        Log.d("set end of list: ", value + " ");
        Log.d("put endOfList in key: ", key + " ");
        if ((Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value))
                && !TextUtils.isEmpty(key)) {
            LocalCache.put(key, value);
        }
    }

    /**
     * A type that was never flagged counts as not finished.
     */
    private boolean isEndOfList(String appType) {
        if (LocalCache.get("mciAppscahceEndOfList" + appType) != null) {
            return (Boolean) LocalCache.get("mciAppscahceEndOfList" + appType);
        } else {
            return false;
        }
    }

    private void removeWaitDialog() {
        // Removes the wait view last added by onPreCall.
        mainLayout.removeView(waitDialogView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mci_buttonAll:
                selectAppType("all");
                Log.d("appCount= ", "buttonAll  bindData()");
                noAppsText.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                bindData2();
                break;
            case R.id.mci_buttonNoneFree:
                selectAppType("nonefree");
                Log.d("appCount= ", "buttonNoneFree  bindData()");
                noAppsText.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                bindData2();
                break;
            case R.id.mci_buttonFree:
                selectAppType("free");
                noAppsText.setVisibility(View.GONE);
                Log.d("appCount= ", "buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                bindData2();
                break;
        }
    }

    /**
     * cacheKey is set here only when no type is stored; otherwise it keeps the value selectAppType
     * gave it.
     */
    private String resolveAppType() {
        appTypeKey = "mci-app-list-key";
        String resolvedAppType = (String) LocalCache.get(appTypeKey);
        if (resolvedAppType == null || "".equals(resolvedAppType)) {
            resolvedAppType = "all";
            cacheKey = "mci-app-list" + resolvedAppType;
        }
        return resolvedAppType;
    }

    /**
     * Must run after resolveAppType has set appTypeKey. It clears the type's end-of-list flag so
     * the tab can request again; the stored last index is not reset.
     */
    private void selectAppType(String type) {
        String key;
        this.appType = type;
        LocalCache.put(appTypeKey, type);
        key = "mci-app-list";
        cacheKey = key + type;
        page = 0;
        canLoadMore = true;
        setEndOfList(false, "mciAppscahceEndOfList" + type);
        highlightTab(type);
    }

    /**
     * An unknown type leaves the tab styling as it was.
     */
    private void highlightTab(String type) {

        if (type.equals("nonefree")) {
            highlightNoneFreeTab();
        } else if (type.equals("free")) {
            highlightFreeTab();
        } else if (type.equals("all")) {
            highlightAllTab();
        }
    }

    /**
     * The selected tab gets a light background and R.color.y text, the other two get dark
     * backgrounds and R.color.z; the left, middle and right drawables follow each button's place
     * in the row.
     */
    private void highlightFreeTab() {
        buttonFree.setTextColor(activity.getResources().getColor(R.color.y));
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_light_middle);
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
    }

    /**
     * Same pattern with nonefree, the left tab, as the selected one.
     */
    private void highlightNoneFreeTab() {
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.y));
        buttonNoneFree
                .setBackgroundResource(R.drawable.app_list_bg_light_left);
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
        buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
    }

    /**
     * Same pattern with all, the right tab, as the selected one.
     */
    private void highlightAllTab() {
        buttonAll.setTextColor(activity.getResources().getColor(R.color.y));
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_light_right);
        buttonNoneFree
                .setBackgroundResource(R.drawable.app_list_bg_dark_left);
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
        buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tab lifecycle", "onDestroy mciAppsFragment called");
    }

    /**
     * Both insets are 0 and the constructor ignores its context, so every offset computed here is
     * zero.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {

        private int leftInset = 0;

        private int topInset = 0;

        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            GridLayoutManager.LayoutParams layoutParams
                    = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            int position = layoutParams.getViewPosition();
            // A view without a position gets no offset.
            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                // With nonzero insets and one-span items, items outside the first column get
                // leftInset and items past the first row get topInset: in 3 columns, position 1
                // has span index 1 and no top inset, while position 4 has span index 1 and gets
                // both.
                int column = layoutParams.getSpanIndex();

                outRect.left = column == 0 ? 0 : leftInset;
                outRect.top = column == position ? 0 : topInset;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

    /**
     * Prepares one page in the background, then shows and caches it in updateUi.
     */
    class LoadAppIconsTask extends AsyncTask<Void, Void, Void> {

        private final List<Object> apps;
        /**
         * Captured when the task is created, right after the page arrived, so updateUi can tell
         * whether the tab changed during the work.
         */
        private final String listKey = cacheKey;
        private Activity activity;
        private RecyclerView recyclerView;

        public LoadAppIconsTask(List<Object> apps,
                                Activity activity,
                                RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                for (Object o : apps) {
                    if (o instanceof App) {
                        App app = (App) o;
                        // Any result other than −1 from isAppInstalled marks the app as installed.
                        if (-1 != Utility.isAppInstalled(
                                activity.getApplicationContext(),
                                app.getPackageId())) {
                            app.setInstalled(true);
                        }
                        // Icon paths come from the package id for apps and from the id for audio;
                        // items of other types are left unchanged.
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if (o instanceof Audio) {
                        Audio audio = (Audio) o;
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            updateUi(unused);
        }

        /**
         * Caches the page even when the tab has changed, under the key it was requested for.
         */
        protected void updateUi(Void unused) {
            if (!isCancelled()) {
                loadMoreProgressBar.setVisibility(View.GONE);
                // displayedApps then holds only this latest page, not the whole list.
                displayedApps = apps;
                cacheAppsTask = new CacheAppsTask(displayedApps);
                cacheAppsTask.key = listKey;
                cacheAppsTask.execute();
                if (!listKey.equals(cacheKey)) {
                    // The tab was switched while this page was prepared: cached, not shown.
                } else if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Appends to what is already shown, so pages accumulate in the grid.
                    adapter.addNewApps(displayedApps);
                    adapter.notifyDataSetChanged();
                }
                removeWaitDialog();
            }
            super.onPostExecute(unused);
        }


    }

    /**
     * The cache key is the one current when the icon task for this page was created.
     */
    class CacheAppsTask extends AsyncTask<Void, Void, Void> {

        List<Object> items;
        /**
         * Defaults to cacheKey at construction; updateUi overwrites it with the icon task's key
         * before execute.
         */
        String key = cacheKey;

        public CacheAppsTask(List<Object> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Appends the items in place to the list already cached under key and puts that list
            // back; with nothing cached, the items list itself becomes the cached list, so later
            // pages are appended into it.
            if (!isCancelled()) {
                List<Object> mergedList = new ArrayList<>();
                if (LocalCache.get(key) != null) {
                    List<Object> cachedList = (List<Object>) LocalCache.get(key);
                    for (Object item : items) {
                        cachedList.add(item);
                    }
                   mergedList = cachedList;
                } else {
                    mergedList = items;
                }
                LocalCache.put(key, mergedList);
            }
            return null;
        }
    }
}
