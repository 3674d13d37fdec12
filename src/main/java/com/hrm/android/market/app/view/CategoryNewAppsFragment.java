/*
 * Shows a category's newest apps or audio items in a grid, with three price filter tabs ("all",
 * "free", "nonefree") and paging on scroll. onCreateView restores the category id, applies the
 * stored filter and calls loadApps, which binds a cached list or starts a request. AppsCallback
 * handles each page, AppIconTask fills in install state and icon paths off the main thread, and
 * CacheAppsTask appends the page to LocalCache. All of them share state through LocalCache keys
 * built from the category id and filter: the list, the end-of-list flag, the last page index and
 * the chosen filter.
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

public class CategoryNewAppsFragment extends Fragment implements View.OnClickListener, Selectable {

    /**
     * Gathers the items of every page that arrives in onCallSuccess; after a configuration change
     * it is replaced by a copy of the cached list.
     */
    List<Object> apps = new ArrayList<Object>();
    /**
     * Holds the items last handed to the adapter and cache: one page after AppIconTask, or the
     * whole cached list after a configuration change.
     */
    List<Object> pendingApps = new ArrayList<Object>();

    private Long categoryId;

    private ManagerActivity managerActivity;

    private RecyclerView recyclerView;

    private RelativeLayout rootLayout;
    private RecyclerView.LayoutManager layoutManager;
    private View waitView;
    private TextView allButton;
    private TextView noneFreeButton;
    private TextView freeButton;
    private View rootView;
    /**
     * Set to 30 in onCreateView; a reply shorter than this marks the end of the list.
     */
    private int pageSize;
    private RecyclerViewAdapter adapter;

    private Request appsRequest;
    private TextView noAppsView;

    private String categoryType;
    private String currentFilter;
    /**
     * LocalCache key of the list for the current category and filter, for example "new-apps-list"
     * + 5 + "free" for category 5; requests capture it when they are made.
     */
    private String listCacheKey;
    /**
     * LocalCache key under which the chosen filter for this category is stored; it is set by
     * resolveCategoryKey, which has to run before applyFilter writes to it.
     */
    private String categoryKey;
    private AppIconTask iconTask;
    private CacheAppsTask cacheTask;

    @Override
    public void onDestroyView() {

        Log.d("tabsLifeCycle", "onDestroyView Category_newAppsFragment");
        // Request and tasks are cancelled below so a late reply or showApps, which checks
        // isCancelled, does not bind items to a view that is gone.
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        if (adapter != null) {
            adapter.removeAll();
            adapter = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (appsRequest != null) {
            appsRequest.cancel();
            appsRequest = null;
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
        }
        super.onDestroyView();
    }

    /**
     * The id goes to both the memory cache and preferences, so onCreateView can still restore it
     * after the memory cache has lost it.
     */
    public void setCategoryID(Long categoryIDNew) {
        this.categoryId = categoryIDNew;
        LocalCache.put("cache-key-category-id-new", categoryIDNew);
        SharePrefUtility.SaveConfigLong("pref-key-category-id-new", categoryIDNew);

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host must be a ManagerActivity, or this cast throws; AppIconTask later casts the
        // same reference to MainActivity.
        managerActivity = (ManagerActivity) activity;

    }

    /**
     * The activity reference is dropped on detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        managerActivity = null;
    }

    private LinearLayout loadMoreView;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_new, container, false);
        // Decides, in requestApps, whether audio items or apps are requested.
        categoryType = getArguments().getString("categoryType");
        allButton = (TextView) rootView
                .findViewById(R.id.category_new_buttonAll);

        noneFreeButton = (TextView) rootView
                .findViewById(R.id.category_new_buttonNoneFree);

        freeButton = (TextView) rootView
                .findViewById(R.id.category_new_buttonFree);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreView = (LinearLayout) rootView
                .findViewById(R.id.progressBar_loadmore);

        allButton.setOnClickListener(this);
        noneFreeButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);

        noAppsView = (TextView) rootView.findViewById(R.id.noApps);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.category_new_recycler_view);

        // The decoration and scroll listener are added once per view; setupLayoutManager can
        // replace the layout manager later without touching them.
        recyclerView.addItemDecoration(new GridInsetDecoration(managerActivity));
        recyclerView.addOnScrollListener(scrollListener);

        setupLayoutManager();

        pageSize = 30;

        // The memory cache is checked first; preferences are read, with 0 as the default, only
        // when it holds no id.
        categoryId = (Long) LocalCache.get("cache-key-category-id-new");
        if (categoryId == null){
            categoryId = 0L;
            categoryId = SharePrefUtility.getConfigLong("pref-key-category-id-new",categoryId);
        }

        // Needs categoryId restored above, since both the filter key and the list key contain it;
        // this also resets paging to page 0 and clears the end-of-list flag.
        applyFilter(resolveCategoryKey());

        // pageSize is assigned before this, because a request started here sends it.
        loadApps();

        return rootView;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only while attached, because the column count and the adapter both need the
        // activity.
        if (this.isAdded()) {
            setupLayoutManager();

            List<Object> cached = (List<Object>) LocalCache.get(listCacheKey);
            if (cached != null) {
                // Copies the cached list, so later appends by CacheAppsTask do not change what the
                // adapter holds.
                apps = new ArrayList<Object>(cached);
                pendingApps = apps;

                if (adapter != null) {
                    adapter.removeAll();
                    adapter.addNewApps(pendingApps);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setupLayoutManager() {
        // The column count is recalculated from the activity each time, which is why configuration
        // changes call this again.
        layoutManager = new RtlGridLayoutManager(managerActivity,
                Utility.calculateColumnCount(managerActivity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager layoutManger = (GridLayoutManager) recyclerView
                .getLayoutManager();
    }

    /**
     * A cached list is shown directly without a network call; a request is made only when nothing
     * is cached under the current list key. A cached but empty list shows the no-apps text.
     */
    private void loadApps() {
        if (LocalCache.get(listCacheKey) == null) {
            getApps(pageIndex, currentFilter);
        } else {
            List<Object> list = (List<Object>) LocalCache.get(listCacheKey);
            if (list != null && list.size() > 0) {
                bindAdapter(list);
            } else {
                noAppsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates the adapter the first time; later calls replace its contents, so the grid shows
     * exactly the given list.
     */
    private void bindAdapter(List<Object> list) {
        noAppsView.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(list, managerActivity);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.removeAll();
            adapter.addNewApps(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The passed filter only selects the end-of-list flag; the type actually sent is the filter
     * stored under categoryKey, or "all" when the passed filter is empty.
     */
    public void getApps(int pageIndex, String filter) {

        if (!isEndOfList(filter)) {
            String appType = TextUtils.isEmpty(filter) ? "all"
                    : (String) LocalCache.get(categoryKey);
            requestApps(pageIndex, appType);
        }
    }

    /**
     * The reply goes to an AppsCallback that records this page and type along with the list key
     * current now.
     */
    private void requestApps(int pageIndex, String appType) {

        Log.d("getHomeDto INDEX", "" + pageIndex);
        Log.d("getHomeDto APP_COUNT", "" + pageSize);

        Map<String, Object> props = new HashMap<String, Object>();
        props.put("page", pageIndex);
        props.put("pageSize", pageSize);
        props.put("appType", appType);
        props.put("category", categoryId);
        props.put("filter", "new");

        // "type-audio", in any case, selects the audio command; every other category type requests
        // apps.
        CallCommand command = new CallCommand(
                "type-audio".equalsIgnoreCase(categoryType) ? "getAudios"
                        : "getApps", props);

        AppsCallback callback = new AppsCallback(pageIndex, appType);
        // The request is kept so onDestroyView can cancel it.
        appsRequest = AsyncRestCaller.getInstance().invoke(command,
                callback);
    }

    /**
     * Reselecting the tab rebinds from the cache when a list is stored, so no network call is
     * made.
     */
    @Override
    public void onSelect(Bundle extraData) {
        loadApps();
    }

    /**
     * Starts at 1, is set to 0 by applyFilter for the first request, and the scroll listener
     * replaces it with the stored last index.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a scroll starts a request; set again by a full page, a failure or a filter
     * change.
     */
    private boolean canLoadMore = true;

    public class AppsCallback extends AsyncCallback<Void, List<Object>> {

        private int page;
        private String filter;
        /**
         * Field initializers run in the constructor, so this keeps the list key as it was when the
         * request was made, even if the filter changes before the reply.
         */
        private final String cacheKey = listCacheKey;

        public AppsCallback(int page, String filter) {
            this.page = page;
            this.filter = filter;
        }

        public AppsCallback() {
        }

        @Override
        public void onCallFailure(VolleyError cause) {
            Log.d("onCallFailure monitor", "cause: " + cause);
            // Views are touched only while an activity is attached; the buttons and canLoadMore
            // are restored so the user can retry.
            if (managerActivity != null) {
                removeWaitView();
                loadMoreView.setVisibility(View.GONE);
                canLoadMore = true;
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);
                Utility.showCallFailedDialogForFragment(managerActivity,
                        R.layout.fragment_category_new);
            }
        }

        @Override
        public void onPreCall() {
            // Only the chosen tab stays enabled while the request runs; onCallSuccess and
            // onCallFailure enable all three again.
            if (filter == "all") {
                noneFreeButton.setEnabled(false);
                freeButton.setEnabled(false);
            }
            if (filter == "free") {
                noneFreeButton.setEnabled(false);
                allButton.setEnabled(false);
            }
            if (filter == "nonefree") {
                freeButton.setEnabled(false);
                allButton.setEnabled(false);
            }
            // The full-area wait view is shown only for page 0, the first page after a filter
            // change; later pages use loadMoreView instead.
            if (page == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater layoutInflater = (LayoutInflater) managerActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitView = layoutInflater.inflate(R.layout.wait_dialog, null);
                waitView.setLayoutParams(params);
                rootLayout.addView(waitView);
            }
        }

        @Override
        public void onCallSuccess(List<Object> items) {
            if (CategoryNewAppsFragment.this.isAdded()) {
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);

                if (items != null && apps != null) {
                    // Only the first page decides whether the no-apps text shows, so an empty
                    // later page keeps the items already shown.
                    if (page == 0) {
                        if (items.size() == 0) {
                            noAppsView.setVisibility(View.VISIBLE);
                        } else {
                            noAppsView.setVisibility(View.GONE);
                        }
                    }
                    for (Object item : items) {
                        apps.add(item);

                    }

                    // A short page ends paging: with pageSize 30, a reply of 12 items sets the
                    // flag, while 30 items clear it, add 1 to the stored index and allow another
                    // scroll load.
                    if (items.size() < pageSize) {
                        saveEndOfList(true, "categorynewAppscahceEndOfList" + filter);
                    } else {
                        saveEndOfList(false, "categorynewAppscahceEndOfList" + filter);
                        saveLastIndex(1, filter);
                        canLoadMore = true;
                    }

                    // Only this page is processed and then appended to the adapter; the wait view
                    // is removed here at once, while the adapter is updated later in showApps.
                    iconTask = new AppIconTask(items,
                            (MainActivity) managerActivity, recyclerView);

                    iconTask.cacheKey = cacheKey;
                    iconTask.execute();

                } else {
                    removeWaitView();
                }
                removeWaitView();

            }
        }
    }

    /**
     * Runs on a background thread to mark installed apps and set local icon paths, then on the
     * main thread caches the page and appends it to the grid.
     */
    class AppIconTask extends AsyncTask<Void, Void, Void> {
        private final List<Object> apps;
        /**
         * Replaced by AppsCallback with the key captured at request time, so that showApps can
         * tell a stale page.
         */
        String cacheKey = listCacheKey;
        private RecyclerView recyclerView;
        private Activity activity;

        public AppIconTask(List<Object> apps, Activity activity,
                RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled())
                return null;

            // Items that are neither App nor Audio are left as they are.
            for (Object obj : apps) {
                if (obj instanceof App) {
                    App app = (App) obj;
                    String packageName = app.getPackageId();
                    long status = Utility.isAppInstalled(activity.getApplicationContext(),
                            packageName);
                    // Any status other than -1 counts as installed.
                    if (status != -1) {
                        app.setInstalled(true);
                    }
                    app.setImage(DownloadUtils
                            .getDownloadSmallIconPath(app.getPackageId()));

                } else if (obj instanceof Audio) {

                    Audio audio = (Audio) obj;
                    audio.setImage(DownloadUtils
                            .getDownloadSmallIconPathAudio(audio.getId()));
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            showApps(v);
        }

        protected void showApps(Void voids) {
            if (!isCancelled()) {
                loadMoreView.setVisibility(View.GONE);

                // The page is cached even when it is not shown, so a later visit to its filter
                // finds it in the list.
                CategoryNewAppsFragment.this.pendingApps = apps;
                cacheTask = new CacheAppsTask(pendingApps);
                cacheTask.cacheKey = cacheKey;
                cacheTask.execute();

                if (!cacheKey.equals(listCacheKey)) {
                    // The filter was switched while this page was prepared: cached, not shown.
                } else if (adapter == null) {
                    adapter = new RecyclerViewAdapter(pendingApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(pendingApps);
                    adapter.notifyDataSetChanged();
                }

                removeWaitView();
            }
            super.onPostExecute(voids);
        }
    }

    /**
     * Appends a fetched page to the list cached under the current list key, or stores it as the
     * list when none exists yet. It uses the list key captured when the page was requested, so a
     * filter switch in between leaves the page under its own key.
     */
    class CacheAppsTask extends AsyncTask<Void, Void, Void> {
        List<Object> apps;
        String cacheKey = listCacheKey;

        public CacheAppsTask(List<Object> apps) {
            this.apps = apps;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return cacheApps(voids);
        }

        protected Void cacheApps(Void... voids) {

            if (isCancelled())
                return null;

            // When nothing is cached under the key, the page list itself becomes the stored list.
            List<Object> resultList = new ArrayList<Object>();
            if (LocalCache.get(cacheKey) != null) {
                resultList = (List<Object>) LocalCache.get(cacheKey);
                for (Object obj : apps) {
                    resultList.add(obj);
                }

            } else {
                resultList = apps;
            }
            LocalCache.put(cacheKey, resultList);
            return null;
        }

    }

    /**
     * Gives every item after the first column a left gap of spacing, and every item not in the
     * first row a top gap of topSpacing; both are 0 here.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;
        private int topSpacing = 0;

        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                RecyclerView parent, RecyclerView.State state) {

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view
                    .getLayoutParams();
            int itemPosition = params.getViewPosition();
            // Views without an adapter position, such as ones being removed, get no offsets.
            if (itemPosition == -1) {
                outRect.set(0, 0, 0, 0);
                return;
            } else {
                int column = params.getSpanIndex();

                outRect.left = column == 0 ? 0 : spacing;
                // With one span per item, the span index equals the position only in the first
                // row: with 3 columns item 1 (column 1) gets top 0, but item 4 (column 1) gets
                // topSpacing.
                outRect.top = column == itemPosition ? 0 : topSpacing;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

    /**
     * An absent flag counts as not at the end, so a filter with nothing stored can always request.
     */
    private boolean isEndOfList(String currentFilter) {
        return LocalCache.get("categorynewAppscahceEndOfList" + currentFilter) != null ? (boolean) LocalCache
                .get("categorynewAppscahceEndOfList" + currentFilter) : false;
    }

    /**
     * Adds pageIndex to the stored index; with nothing stored the base is 1, so the first full
     * page stores 2: the first request asks page 0, which GetListByParamsRestCommand sends as
     * page 1, so page 2 comes next.
     */
    private void saveLastIndex(int pageIndex, String filter) {

        int lastIndex = getLastIndex(filter);
        LocalCache.put("categorynewAppsLastIndex" + categoryId + filter, lastIndex + pageIndex);
        Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + pageIndex));
    }

    /**
     * Falls back to 1 when nothing is stored for this category and filter, so the first scroll
     * load asks page 1 after page 0 was requested on open.
     */
    private int getLastIndex(String filter) {
        int lastIndex = 1;
        if (LocalCache.get("categorynewAppsLastIndex" + categoryId + filter) != null) {
            lastIndex = (int) LocalCache.get("categorynewAppsLastIndex" + categoryId + filter);
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
        } else {
            Log.v("lastIndex= ", "getLastIndex= acche is null " + 1 + "");
        }
        return lastIndex;
    }

    private void saveEndOfList(boolean endOfList, String currentFilter) {
        Log.d("set end of list: ", endOfList + " ");
        Log.d("put endOfList in key: ", currentFilter + " ");
        // A call with an empty key stores nothing.
        if (!(Boolean.TRUE.equals(endOfList) || Boolean.FALSE.equals(endOfList)) || TextUtils.isEmpty(currentFilter))
            return;
        LocalCache.put(currentFilter, endOfList);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) CategoryNewAppsFragment.this.recyclerView
                    .getLayoutManager();
            // The filter is read again from the stored value on every scroll, and a missing value
            // also resets listCacheKey to the "all" list.
            currentFilter = resolveCategoryKey();


            // Only downward scrolls can trigger a load.
            if (dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager
                        .findFirstVisibleItemPosition();
                // Loads early, when the last visible item is within 25 of the end, and only when
                // at least one full page is shown. canLoadMore is cleared here and set again after
                // a full page arrives or the request fails, so one scroll burst issues one request.
                if (canLoadMore
                        && (visibleItemCount + pastVisibleItems) >= (totalItemCount - 25)
                        && pastVisibleItems >= 0 && totalItemCount >= pageSize) {

                    // Example: with 30 items loaded, 10 visible and the first visible at 0, 10 >=
                    // 30 - 25 holds, so the next page loads almost as soon as the user scrolls.
                    loadMoreView.setVisibility(View.VISIBLE);
                    canLoadMore = false;
                    pageIndex = getLastIndex(currentFilter);
                    Log.v("lastIndex= ", "onScrolled " + pageIndex);
                    getApps(pageIndex, currentFilter);

                }
            }
        }
    };

    private void removeWaitView() {
        // Also runs when the wait view was never added or was already removed.
        rootLayout.removeView(waitView);
    }

    @Override
    public void onClick(View view) {
        // Each tab switches the filter, empties the grid at once, then shows that filter's cached
        // list or requests its page 0.
        switch (view.getId()) {
            case R.id.category_new_buttonNoneFree:
                applyFilter("nonefree");
                Log.d("appCount= ", "buttonNoneFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.category_new_buttonFree:
                applyFilter("free");
                Log.d("appCount= ", "buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.category_new_buttonAll:
                applyFilter("all");
                Log.d("appCount= ", "buttonAll  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;

            default:
                break;
        }

    }

    /**
     * Returns the filter stored for this category, or "all" when it is absent or empty; only in
     * that case does it also point listCacheKey at the "all" list.
     */
    private String resolveCategoryKey() {
        String fl;
        categoryKey = "category-new-app-list-key" + categoryId;
        fl = (String) LocalCache.get(categoryKey);
        if (fl == null || "".equals(fl)) {
            fl = "all";
            this.listCacheKey = "new-apps-list" + categoryId + "all";
        }
        return fl;
    }

    /**
     * Besides switching the list key, it resets paging to page 0, allows loading again and clears
     * the end-of-list flag, so the filter is fetched from its start when no list is cached.
     */
    private void applyFilter(String newFilter) {
        this.currentFilter = newFilter;
        LocalCache.put(categoryKey, newFilter);
        this.listCacheKey = "new-apps-list" + categoryId + newFilter;
        pageIndex = 0;
        canLoadMore = true;
        saveEndOfList(false, "categorynewAppscahceEndOfList" + newFilter);
        updateFilterButtons(newFilter);
    }

    /**
     * A value other than the three filter names leaves the tabs as they were.
     */
    private void updateFilterButtons(String filter) {
        if (filter.equals("nonefree")) {
            highlightNoneFreeTab();
        } else if (filter.equals("free")) {
            highlightFreeTab();
        } else if (filter.equals("all")) {
            highlightAllTab();
        }
    }

    /**
     * The chosen tab gets color y and a light background, the others color z and dark backgrounds;
     * each background drawable matches the tab's position (left, middle or right).
     */
    private void highlightFreeTab() {
        freeButton.setTextColor(managerActivity.getResources().getColor(R.color.y));
        freeButton.setBackgroundResource(R.drawable.app_list_bg_light_middle);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        allButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
        noneFreeButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
    }

    private void highlightNoneFreeTab() {
        noneFreeButton.setTextColor(managerActivity.getResources().getColor(R.color.y));
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_light_left);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        allButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
        freeButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
    }

    private void highlightAllTab() {
        allButton.setTextColor(managerActivity.getResources().getColor(R.color.y));
        allButton.setBackgroundResource(R.drawable.app_list_bg_light_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        noneFreeButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
        freeButton.setTextColor(managerActivity.getResources().getColor(R.color.z));
    }

}
