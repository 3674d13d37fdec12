/*
 * Shows a category's most popular apps or audio items in a grid with three filter tabs (all, free,
 * nonefree) and scroll-driven paging. onCreateView restores the category id and last filter, then
 * loadApps either shows the merged list cached for that category and filter or calls requestApps.
 * A response passes through AppsCallback to AppInfoLoader, which marks installed apps and icon
 * paths off the main thread and then hands the page to the adapter and to CachedAppsMerger, which
 * appends it to the cached list. The filter, page counter, end-of-list flags and lists live in
 * LocalCache under keys built from categoryId and the filter, so they outlive the view. The scroll
 * listener requests later pages, gated by canLoadMore.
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
import com.hrm.android.market.core.utility.SharePrefUtility;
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
 * The host must be a ManagerActivity, because onAttach casts it, and a MainActivity when a
 * response arrives, because onCallSuccess casts it for AppInfoLoader.
 */
public class CategoryPopularAppsFragment extends Fragment implements View.OnClickListener, Selectable {
    /**
     * Set in onAttach and cleared in onDetach; onCallFailure checks it for null before touching
     * any view.
     */
    private ManagerActivity activity;
    private String categoryType;
    /**
     * Part of every cache key; it is 0 when neither LocalCache nor the preferences hold an id.
     */
    private Long categoryId;
    private String filter;
    /**
     * Built as "category-popular-app-list-key" plus categoryId by resolveFilter, so resolveFilter
     * must run before selectFilter writes the filter under it.
     */
    private String filterCacheKey;
    private TextView allButton, freeButton, noneFreeButton;
    private RelativeLayout container;
    private LinearLayout loadMoreView;
    private View waitView,rootView;
    /**
     * pageSize is fixed at 30 in onCreateView, and a shorter page marks the end of the list;
     * pageIndex is 0 after selectFilter and is later read from getLastIndex.
     */
    private int pageSize,pageIndex=1;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Key of the merged list for the current category and filter; AppInfoLoader compares its own
     * captured copy against this to tell whether a page belongs to the visible tab.
     */
    private String listCacheKey;
    private TextView emptyView;
    /**
     * request, mergeTask and loadTask are kept only so that onDestroyView can cancel them.
     */
    private Request request;
    private CachedAppsMerger mergeTask;
    private AppInfoLoader loadTask;
   private boolean canLoadMore = true;

    /**
     * Cancels the pending request and both tasks so that none of their callbacks later works on
     * the views dropped here; the cached lists are left in LocalCache, so a new view can show them
     * without a request.
     */
    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView Category_popularAppsFragment");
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
        if (mergeTask != null) {
            mergeTask.cancel(true);
            mergeTask = null;
        }
        if(loadTask!=null) {
            loadTask.cancel(true); loadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Writes to both stores that onCreateView reads: the memory cache first, with the preferences
     * as a fallback when the memory entry is gone.
     */
    public void setCategoryID(Long id) {
        categoryId = id;
        LocalCache.put("cache-key-category-id-popular", categoryId);
        SharePrefUtility.SaveConfigLong("pref-key-category-id-popular", categoryId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Order matters: categoryId must be known before resolveFilter builds filterCacheKey from it,
     * and selectFilter must set listCacheKey before loadApps looks it up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle ContainerState) {
        rootView = inflater.inflate(R.layout.fragment_category_popular, container, false);
        categoryType = getArguments().getString("categoryType");

        allButton = (TextView) rootView.findViewById(R.id.category_popularity_buttonAll);
        noneFreeButton = (TextView) rootView.findViewById(R.id.category_popularity_buttonNoneFree);
        freeButton = (TextView) rootView.findViewById(R.id.category_popularity_buttonFree);
        this.container = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreView = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);

        allButton.setOnClickListener(this);
        noneFreeButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);

        emptyView = (TextView) rootView.findViewById(R.id.noApps);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.category_popular_recycler_view);
        // Both spacings of this decoration are 0, so every offset it sets is currently zero.
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        initLayoutManager();
        pageSize = 30;
        categoryId = (Long) LocalCache.get("cache-key-category-id-popular");
        if (categoryId == null) {
            categoryId = SharePrefUtility.getConfigLong("pref-key-category-id-popular", 0l);
        }
        selectFilter(resolveFilter());
        loadApps();
        return rootView;
    }

    /**
     * Rebuilds the layout manager, since Utility.calculateColumnCount may give another column
     * count after the change, then refills the adapter from the cached merged list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isAdded()) {
            initLayoutManager();
            List<Object> cached = (List)LocalCache.get(listCacheKey);
            if (cached != null) {
                apps = new ArrayList<Object>(cached);
                loadedApps = apps;
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.addNewApps(loadedApps);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The span count comes from the current activity, so this must run again whenever the screen
     * width changes.
     */
    private void initLayoutManager() {
        layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
    }


    /**
     * With nothing cached this requests page pageIndex, which is 0 right after selectFilter, so
     * the first request shows the wait view.
     */
    private void loadApps(){
        // If the merged list for this category and filter is already cached, it is shown without a
        // network call; a cached empty list shows the empty view.
        if(LocalCache.get(listCacheKey)==null){
            getApps(pageIndex, filter);
        }
        else{
            List<Object> list = (List)LocalCache.get(listCacheKey);
            if(list!=null&&list.size()>0) showApps(list);
            else emptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates the adapter on first use; afterwards it replaces the adapter's whole content with
     * the given list.
     */
    private void showApps(List<Object> items){
        emptyView.setVisibility(View.GONE);
        if(adapter == null){
            adapter= new RecyclerViewAdapter(items,activity);
            recyclerView.setAdapter(adapter);
            loadMoreView.setVisibility(View.GONE);
        }
        else{
            adapter.removeAll();
            adapter.addNewApps(items);
            adapter.notifyDataSetChanged();
            loadMoreView.setVisibility(View.GONE);
        }
    }
    /**
     * For a non-empty filter, appType is read back from filterCacheKey rather than taken from the
     * parameter. When the end-of-list flag is set, no request and no callback run, so a
     * canLoadMore cleared by the scroll listener stays false until selectFilter resets it.
     */
    public void getApps(int index,String filter ) {
        if (!isEndOfList(filter)) {
            String appType = TextUtils.isEmpty(filter) ? "all" : (String) LocalCache.get(filterCacheKey);
            requestApps(index, appType);
        }
    }
    /**
     * The tab choice travels in appType, while the "filter" parameter is always popularity; the
     * returned request replaces the earlier reference.
     */
    private void requestApps(int index,final String appType){
        Log.d("getHomeDto INDEX", "" + index);
        Log.d("getHomeDto APP_COUNT", "" + pageSize);
        Map<String, Object> params = new HashMap<>();
        params.put("page", index);
        params.put("pageSize", pageSize);
        params.put("appType", appType);
        params.put("category", categoryId);
        params.put("filter", "popularity");
        // For example, categoryType "TYPE-AUDIO" also selects "getAudios", since the comparison
        // ignores case.
        String command = "type-audio".equalsIgnoreCase(categoryType) ? "getAudios" : "getApps";
        CallCommand callCommand = new CallCommand(command, params);
        AppsCallback callback = new AppsCallback(index, appType);
        request = AsyncRestCaller.getInstance().invoke(callCommand, callback);
    }

    /**
     * Shows the cached list for the current key again, or requests it when nothing is cached.
     */
    @Override
    public void onSelect(Bundle bundle) {
        loadApps();
    }

    /**
     * Trace: after the first full page of "all", getLastIndex finds nothing and returns 1, so 1 +
     * 1 = 2 is stored; the next scroll requests page 2, and a full page 2 stores 3.
     */
    private void saveLastIndex(int index,String appType){
        int lastIndex = getLastIndex(appType);
       // The stored value is the previous counter plus the given step, kept per category and app
       // type, so each tab pages on its own.
       LocalCache.put("categorypopularAppsLastIndex"+categoryId+appType, lastIndex + index);
        Log.v("lastIndex= ", "setLastIndex=  "+(lastIndex + index));
    }

    /**
     * With no stored counter this returns 1.
     */
    private int getLastIndex(String appType) {
        int lastIndex;
        if (LocalCache.get("categorypopularAppsLastIndex"+categoryId+appType) != null){
            lastIndex = (Integer) (LocalCache.get("categorypopularAppsLastIndex"+categoryId+appType));
            Log.v("lastIndex= ", "getLastIndex= acche is not null "+lastIndex);
        }
        else {
            lastIndex = 1;
            Log.v("lastIndex= ", "getLastIndex= acche is null "+lastIndex+"");
        }
        return lastIndex;
    }

    /**
     * Sets endofList in which key of memory chache.
     */
    private void setEndOfList(boolean endOfLis_Status, String appType){
        Log.d("set end of list: ", endOfLis_Status + " ");
        Log.d("put endOfList in key: ", appType + " ");
        // Callers pass the whole cache key, the end-of-list prefix plus the app type, as appType;
        // an empty key writes nothing.
        if((Boolean.TRUE.equals(endOfLis_Status)||Boolean.FALSE.equals(endOfLis_Status)) && !TextUtils.isEmpty(appType))
            LocalCache.put(appType, endOfLis_Status);
    }

    /**
     * A filter with no stored flag reads as false, so paging is allowed; selectFilter writes false
     * for the chosen filter.
     */
    private boolean isEndOfList(String filter){
        boolean END_OF_LIST = false;
        if(LocalCache.get("categoryPopularAppscahceEndOfList"+filter)!=null){
            END_OF_LIST = (Boolean)LocalCache.get("categoryPopularAppscahceEndOfList"+filter);
        }
        return END_OF_LIST;
    }

    /**
     * waitView is only added by a request with index 0; this runs on both the success and the
     * failure path.
     */
    private void removeWaitView() {
        container.removeView(waitView);
    }

    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        private int spacingLeft = 0;
        private int spacingTop = 0;

        public GridInsetDecoration(Context context) {
        }

        /**
         * When each item spans one column, the span index equals the position only in the first
         * row: position 2 in column 2 gets top 0, while position 5 in column 1 gets spacingTop.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = lp.getViewPosition();
            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                int column = lp.getSpanIndex();
                outRect.left = (column == 0 ? 0 : spacingLeft);
                outRect.top = (column == position ? 0 : spacingTop);
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }
    /**
     * Every page from every callback is appended to apps; onConfigurationChanged replaces both
     * lists with a copy of the cached list, and loadedApps otherwise holds the last page shown.
     */
    List<Object> apps=new ArrayList<Object>();
    List<Object> loadedApps=new ArrayList<Object>();

    /**
     * Carries the page index and app type of its own request, so a result stays tied to that
     * request even if the filter changes meanwhile.
     */
    public class AppsCallback extends AsyncCallback<Void, List<Object>> {

        private int index;
        private String appType;

        public AppsCallback(int index, String appType) {
            this.index = index;
            this.appType = appType;
        }

        /**
         * Leaves index at 0 and appType at null.
         */
        public AppsCallback() {
        }

        /**
         * Re-enables the tabs and resets canLoadMore so that scrolling can retry; the stored page
         * counter was not advanced, so the same page is asked for again.
         */
        @Override
        public void onCallFailure(VolleyError cause) {
            Log.d("onCallFailure monitor", "cause: " + cause);

            if (activity != null) {
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);
                loadMoreView.setVisibility(View.GONE);
                removeWaitView();
                canLoadMore = true;
                Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_category_popular);
            }
        }

        /**
         * Disables the two other filter buttons while the request runs, so the tab cannot be
         * switched in between; onCallSuccess and onCallFailure enable all three again.
         */
        @Override
        public void onPreCall() {
            if (appType == "all") {
                noneFreeButton.setEnabled(false);
                freeButton.setEnabled(false);
            }
            if (appType == "free") {
                noneFreeButton.setEnabled(false);
                allButton.setEnabled(false);
            }
            if (appType == "nonefree") {
                freeButton.setEnabled(false);
                allButton.setEnabled(false);
            }

            // Only the first page gets the full-area wait view, placed below R.id.linear1; later
            // pages show loadMoreView, which the scroll listener makes visible.
            if (index == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitView = layoutInflater.inflate(R.layout.wait_dialog, null);
                waitView.setLayoutParams(params);
                container.addView(waitView);
            }
        }

        /**
         * The isAdded check makes a response that arrives after the fragment was removed do
         * nothing.
         */
        @Override
        public void onCallSuccess(final List<Object> response) {
            if (!isAdded()) return;

            noneFreeButton.setEnabled(true);
            freeButton.setEnabled(true);
            allButton.setEnabled(true);

            if (response != null && (CategoryPopularAppsFragment.this.apps != null)) {
                if (index == 0) {
                    if (response.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                }
                for (Object app : response) {
                    CategoryPopularAppsFragment.this.apps.add(app);
                }
                // With pageSize 30, a page of 30 clears the end flag, advances the counter and
                // reopens scrolling; a page of 12 sets the flag, so getApps sends no further
                // request for this app type.
                if (response.size() < pageSize) {
                    setEndOfList(true, "categoryPopularAppscahceEndOfList" + appType);
                } else {
                    setEndOfList(false, "categoryPopularAppscahceEndOfList" + appType);
                    saveLastIndex(1, appType);
                    canLoadMore = true;
                }

                // AppInfoLoader prepares the page in the background and only then adds it to the
                // adapter and the cache.
                loadTask = new AppInfoLoader(response,(MainActivity) activity,recyclerView);
                loadTask.execute();
            } else {
                removeWaitView();
            }
            removeWaitView();
        }

    }

    /**
     * Resets paging for the chosen filter and sets listCacheKey, which loadApps needs. The stored
     * page counter is not reset, so paging after a return to a tab continues from its earlier
     * counter.
     */
    private void selectFilter(String filter) {
        this.filter = filter;
        LocalCache.put(filterCacheKey, filter);
        listCacheKey = "popular-apps-list" + categoryId + filter;
        pageIndex = 0;
        canLoadMore = true;
        setEndOfList(false, "categoryPopularAppscahceEndOfList" + filter);
        highlightFilter(filter);
    }

    /**
     * Any other string leaves the buttons as they are.
     */
    private void highlightFilter(String filter) {
        if (filter.equals("nonefree")) {
            highlightNoneFreeTab();
        } else if (filter.equals("free")) {
            highlightFreeTab();
        } else if (filter.equals("all")) {
            highlightAllTab();
        }
    }

    /**
     * The adapter is cleared before loadApps, so the old tab's items do not stay on screen while
     * the new list is fetched; a cached list replaces them through showApps.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.category_popularity_buttonAll:
                selectFilter("all");
                Log.d("appCount= ","buttonAll  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.category_popularity_buttonFree:
                selectFilter("free");
                Log.d("appCount= ","buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.category_popularity_buttonNoneFree:
                selectFilter("nonefree");
                Log.d("appCount= ","buttonNoneFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
        }
    }

    /**
     * Sets filterCacheKey as a side effect, and sets listCacheKey only in the fallback case;
     * otherwise selectFilter sets it. onScrolled calls this on each event, so the filter field
     * follows the cached value.
     */
    private String resolveFilter() {
        filterCacheKey = "category-popular-app-list-key" + categoryId;
        String filter = (String) LocalCache.get(filterCacheKey);

        if (filter == null || "".equals(filter)) {
            filter = "all";
            listCacheKey = "popular-apps-list" + categoryId + "all";
        }

        return filter;
    }

    /**
     * The selected button gets color y and a light background, the other two get color z and dark
     * ones; each button keeps its fixed left, middle or right shape.
     */
    private void highlightFreeTab() {
        freeButton.setTextColor(activity.getResources().getColor(R.color.y));
        freeButton.setBackgroundResource(R.drawable.app_list_bg_light_middle);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        allButton.setTextColor(activity.getResources().getColor(R.color.z));
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void highlightNoneFreeTab() {
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.y));
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_light_left);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        allButton.setTextColor(activity.getResources().getColor(R.color.z));
        freeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void highlightAllTab() {
        allButton.setTextColor(activity.getResources().getColor(R.color.y));
        allButton.setBackgroundResource(R.drawable.app_list_bg_light_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.z));
        freeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    /**
     * Loads the next page when a downward scroll nears the end of the grid.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RtlGridLayoutManager layoutManager = ((RtlGridLayoutManager) CategoryPopularAppsFragment.this.recyclerView.getLayoutManager());
            filter = resolveFilter();

            if (dy > 0) { //check for scroll down
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Example: 60 items, first visible 28, 8 visible gives 36 >= 35, so a page is
                // requested; with fewer than 30 items shown, the second check stops any load.
                if (canLoadMore && ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 25))) {
                    if (((pastVisiblesItems) >= 0) && totalItemCount >= pageSize) {
                        loadMoreView.setVisibility(View.VISIBLE);
                        // canLoadMore stays false until a full page comes back in onCallSuccess
                        // or the request fails, so further scroll events cannot start a second
                        // request for the same page.
                        canLoadMore = false;
                        // The counter that saveLastIndex advances after each full page of this
                        // filter.
                        pageIndex = getLastIndex(filter);
                        Log.v("lastIndex= ", "onScrolled " + pageIndex);
                        getApps(pageIndex, filter);
                    }
                }
            }
        }
    };



    /**
     * Appends a page to the cached list under the key of the page's filter, or stores the page
     * itself when nothing is cached yet, so the tab can be shown again without another request.
     */
    class CachedAppsMerger extends AsyncTask<Void, Void, Void> {

        /**
         * The key defaults to listCacheKey at construction, and showLoadedApps overwrites it with
         * the loader's captured key.
         */
        List<Object> items;
        String key = listCacheKey;

        public CachedAppsMerger(List<Object> apps) {
            items = apps;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {

                List<Object> allApps = new ArrayList<>();

                // When a list is cached, the new items are appended to that same list object and
                // it is put back under the key.
                if (LocalCache.get(key) != null) {
                    allApps = (List<Object>) LocalCache.get(key);
                    for (Object item : this.items) {
                        allApps.add(item);
                    }
                } else {
                    allApps = this.items;
                }

                LocalCache.put(key, allApps);
            }
            return null;
        }
    }



    /**
     * ASync LoadTask for AppInfo
     */
    class AppInfoLoader extends AsyncTask<Void, Void, Void> {
        /**
         * The key is captured when the loader is built in onCallSuccess and decides both where the
         * page is cached and whether it is shown.
         */
        private  final List<Object> apps;
        private final String key = listCacheKey;
        private Activity activity;
        private RecyclerView recyclerView;

        public AppInfoLoader(List<Object> apps, Activity activity, RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return prepareApps(voids);
        }


        @Override
        protected void onPostExecute(Void result) {
            showLoadedApps(result);
        }

        /**
         * Runs on the background thread and changes the response objects in place: apps for which
         * isAppInstalled gives anything but -1 are marked installed, and each item's image points
         * to the local small-icon path for its package id or audio id.
         */
        protected Void prepareApps(Void... voids) {
            if (!isCancelled()) {
                for (Object item : this.apps) {

                    if(item instanceof App) {
                        App app = (App) item;
                        if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
                            app.setInstalled(true);
                        }
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if(item instanceof  Audio) {
                        Audio audio = (Audio) item;
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after prepareApps; the page is merged into the cache even when
         * the tab has changed meanwhile.
         */
        protected void showLoadedApps(Void result) {
            if (!isCancelled()) {
                loadMoreView.setVisibility(View.GONE);

                loadedApps = this.apps;
                // Each page replaces the mergeTask reference, so onDestroyView can cancel only the
                // latest merge.
                mergeTask = new CachedAppsMerger(CategoryPopularAppsFragment.this.loadedApps);
                mergeTask.key = key;
                mergeTask.execute();

                if (!key.equals(listCacheKey)) {
                    // The filter was switched while this page was prepared: cached, not shown.
                } else if (adapter == null) {
                    adapter = new RecyclerViewAdapter(CategoryPopularAppsFragment.this.loadedApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(CategoryPopularAppsFragment.this.loadedApps);
                    adapter.notifyDataSetChanged();

                }

                // Removes the wait view whether or not the page was shown.
                removeWaitView();
            }

            super.onPostExecute(result);
        }
    }
}
