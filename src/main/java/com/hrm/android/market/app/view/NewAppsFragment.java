/*
 * Shows newly added market items in a scrolling grid, filtered by one of three tabs (all, free and
 * the "nonefree" category), fetching pages of 30 from the "getApps" REST command. Each tab's pages
 * are kept in LocalCache under "new-app-list" plus the tab, so switching tabs or rotating rebinds
 * from the cache before any network call. A successful page goes through AppsCallback, then
 * IconLoadTask, which marks installed apps and sets icon paths, and then CacheMergeTask, which
 * appends it to the tab's cached list. The scroll listener asks for the next page using a per-tab
 * page counter, an end-of-list flag and the canLoadMore latch, all shared through LocalCache and
 * fields.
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.TrackerName;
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

public class NewAppsFragment extends Fragment implements View.OnClickListener, Selectable {

    /**
     * Every page returned since the view was created is appended here; a configuration change
     * replaces it with a copy of the cached list.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * Holds the most recent page handed to the adapter, not the whole list.
     */
    List<Object> displayedItems = new ArrayList<Object>();
    private RelativeLayout mainLayout;
    private View waitDialog;
    private TextView buttonNoneFree;
    private TextView buttonFree;
    private TextView buttonAll;
    /**
     * Kept only so onDestroyView can cancel an in-flight call.
     */
    private Request request;
    private RecyclerViewAdapter adapter;
    private View rootView;
    private ManagerActivity activity;
    /**
     * Used both as the requested page size and as the threshold that decides whether the server
     * has more pages.
     */
    private int pageSize;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private String appType;
    private String appListKey;
    private String cacheKey;
    private LinearLayout loadMoreProgress;
    /**
     * Page passed to getApps: switchCategory sets it to 0 for the first request, and the scroll
     * listener overwrites it with the counter stored per tab.
     */
    private int lastIndex = 1;
    /**
     * Latch that allows one load-more request at a time. It is cleared when a request starts and
     * set again when a full page comes back, a request fails or the tab is switched, so a short
     * page stops further scroll-triggered loads in its tab.
     */
    private boolean canLoadMore = true;
    private CacheMergeTask cacheTask;
    private IconLoadTask iconTask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before switchCategory runs, because it restyles the three buttons
        // and reads the host activity's resources.
        rootView = inflater.inflate(R.layout.fragment_new_apps, container, false);
        Log.d("tabsLifeCycle", "onCreateView PopularAppsFragment");
        buttonAll = (TextView) rootView.findViewById(R.id.new_buttonAll);
        buttonNoneFree = (TextView) rootView.findViewById(R.id.new_buttonNoneFree);
        buttonFree = (TextView) rootView.findViewById(R.id.new_buttonFree);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        buttonAll.setOnClickListener(this);
        buttonNoneFree.setOnClickListener(this);
        buttonFree.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.new_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        setupLayoutManager();
        // Set before loadApps, since requestApps sends it as pageSize.
        pageSize = 30;
        // Restores the tab last chosen, defaulting to "all", and switchCategory then resets paging
        // for that tab.
        String appType = resolveCategory();
        setUserVisibleHint(true);
        switchCategory(appType);
        Log.d("appCount= ", "onCreateView  bindData()");
        loadApps();
        trackScreen();
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_new_apps);
        return rootView;
    }

    /**
     * Sends a screen-view hit for this screen through the application's analytics tracker.
     */
    private void trackScreen() {
        Tracker t = ((AvvalMarketApp) getActivity().getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("NewAppsFragment");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RtlGridLayoutManager llm = (RtlGridLayoutManager) NewAppsFragment.this.recyclerView.getLayoutManager();
            // Re-reads the stored tab on each scroll so the next page is requested for the tab
            // currently shown.
            appType = resolveCategory();
            if (dy > 0) // check for scroll down
            {
                int totalCount = llm.getChildCount();
                int itemCount = llm.getItemCount();
                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                // Example: with 30 items, 6 attached children and the first visible at 0, 6 + 0 >=
                // 30 - 25 holds, so the next page loads early. Fewer than pageSize items means
                // only one short page exists, so no load starts.
                if (canLoadMore && (totalCount + firstVisibleItemPosition) >= (itemCount - 25) && firstVisibleItemPosition >= 0 && itemCount >= pageSize) {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    // Cleared before the call so further scroll events do not start duplicate
                    // requests; the callback reopens it.
                    canLoadMore = false;
                    lastIndex = getLastIndex(appType);
                    Log.v("lastIndex= ", "onScrolled " + lastIndex);
                    getApps(lastIndex, appType);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recalculate the number of columns upon orientation changes
        if (isAdded()) {
            // Recomputes the column count for the new width and installs a new grid layout
            // manager.
            setupLayoutManager();
            // Rebinds from a copy of the cache because a new column count needs a fresh layout
            // manager. If nothing is cached under cacheKey, displayedItems becomes an empty list.
            List<Object> cached = (List<Object>) LocalCache.get(cacheKey);
            items = cached != null ? new ArrayList<Object>(cached) : new ArrayList<Object>();
            displayedItems = items;
            if (adapter != null) {
                adapter.removeAll();
                adapter.addNewApps(displayedItems);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void setupLayoutManager() {
        // Column count comes from the current activity, so this needs onAttach to have run.
        layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("tabsLifeCycle", "onAttach newAppsFragment");
        // Kept as a field because callbacks and tasks need it after onCreateView; onDetach clears
        // it, and onCallFailure checks it for null.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tabsLifeCycle", "onDetach newAppsFragment");
        activity = null;
    }

    /**
     * Cancels the request and both tasks so that their callbacks, which test isAdded or
     * isCancelled, do not touch released views.
     */
    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView newAppsFragment");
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
        if (request != null) {
            request.cancel();
            request = null;
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
        }
        // Super is called last so cleanup runs while the fields still refer to the old view.
        super.onDestroyView();
    }


    /**
     * A cached list for the current tab is shown directly; only when none exists is the first page
     * fetched. An empty cached list shows nothing and fetches nothing.
     */
    private void loadApps() {
        if (LocalCache.get(cacheKey) == null) {
            getApps(lastIndex, appType);
        } else {
            List<Object> resultItems = (List<Object>) LocalCache.get(cacheKey);
            if (resultItems != null && resultItems.size() > 0) {
                showApps(resultItems);
            }
        }
    }

    /**
     * Creates the adapter on first use, otherwise replaces its contents with the given list.
     */
    private void showApps(List<Object> resultItems) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(resultItems, activity);
            recyclerView.setAdapter(adapter);
            loadMoreProgress.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(resultItems);
            adapter.notifyDataSetChanged();
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the tab's end-of-list flag is set. A non-empty appType sends the tab
     * stored in LocalCache, which switchCategory keeps equal to the current tab.
     */
    public void getApps(int index, String appType) {
        String filter = "all";
        if (!isEndOfList(appType)) {
            if (TextUtils.isEmpty(appType)) {
                filter = "all";
            } else {
                filter = (String) LocalCache.get(appListKey);
            }
            requestApps(index, filter);
        }
    }

    private void requestApps(int index, String appType) {
        Log.d("getHomeDto INDEX", "" + index);
        Log.d("getHomeDto APP_COUNT", "" + pageSize);
        // The tab is sent as "appType" and the list kind is fixed to "new"; index goes out as
        // "page".
        Map<String, Object> params = new HashMap<>();
        Log.e("lastIndex= ", "getApps " + index);
        params.put("page", index);
        params.put("pageSize", pageSize);
        params.put("appType", appType);
        params.put("filter", "new");
        CallCommand command = new CallCommand("getApps", params);
        // The callback keeps the page index and tab so it can tell a first page from a later one
        // and update that tab's counters.
        AsyncCallback<Void, List<Object>> callBack = new AppsCallback(index, appType);
        request = AsyncRestCaller.getInstance().invoke(command, callBack);
    }

    @Override
    public void onSelect(Bundle bundle) {
        Log.d("appCount= ", "onSelect  bindData()");
        loadApps();
    }

    /**
     * Handles one request's lifecycle: disables the other tab buttons while it runs, shows the
     * full overlay for page 0, then appends results, updates paging state and hands the page to
     * IconLoadTask.
     */
    public class AppsCallback extends AsyncCallback<Void, List<Object>> {

        private int index;
        private String appType;

        public AppsCallback(int index, String appType) {
            this.index = index;
            this.appType = appType;
        }

        /**
         * Leaves index at 0 and appType null.
         */
        public AppsCallback() {
            super();
        }

        @Override
        public void onCallFailure(VolleyError cause) {
            // Reopens the latch and re-enables every tab button so the user can retry by scrolling
            // or switching tabs.
            if (activity != null) {
                Log.d("onCallFailure monitor", "cause: " + cause);
                canLoadMore = true;
                removeWaitDialog();
                loadMoreProgress.setVisibility(View.GONE);
                buttonNoneFree.setEnabled(true);
                buttonFree.setEnabled(true);
                buttonAll.setEnabled(true);
                Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_new_apps);
            }
        }

        @Override
        public void onPreCall() {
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
            // Only the first page covers the list with the wait layout, placed below R.id.linear1;
            // later pages rely on the small progress bar the scroll listener shows.
            if (index == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater li = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitDialog = li.inflate(R.layout.wait_dialog, null);
                waitDialog.setLayoutParams(layoutParams);
                mainLayout.addView(waitDialog);
            }
        }

        @Override
        public void onCallSuccess(List<Object> result) {
            // Skipped when the fragment is no longer added, since the buttons and list belong to a
            // view that may be gone.
            if (isAdded()) {
                buttonNoneFree.setEnabled(true);
                buttonFree.setEnabled(true);
                buttonAll.setEnabled(true);
                if (result != null && items != null) {
                    for (Object object : result) {
                        items.add(object);
                    }
                    // Example with pageSize 30: a page of 12 marks the tab finished and leaves
                    // canLoadMore false, while a page of 30 advances the stored page counter by
                    // one and reopens loading.
                    if (result.size() < pageSize) {
                        // Last index reached
                        setEndOfList(true, "newAppscahceEndOfList" + appType);
                    } else {
                        setEndOfList(false, "newAppscahceEndOfList" + appType);
                        setLastIndex(1, appType);
                        canLoadMore = true;
                    }
                    // Only the new page goes to the icon task, which also appends it to the cache
                    // and the adapter.
                    iconTask = new IconLoadTask(result, (MainActivity) activity, recyclerView);
                    iconTask.execute();
                } else {
                    removeWaitDialog();
                }
                // Runs on both branches, so the overlay goes whether or not a result came back.
                removeWaitDialog();
            }
        }

    }

    /**
     * Adds pageNumber to the tab's stored page counter, for example 2 + 1 stores 3; with nothing
     * stored the base is 1, so the first call stores 2.
     */
    private void setLastIndex(int pageNumber, String appType2) {
        int lastIndex = getLastIndex(appType2);
        int temp = lastIndex + pageNumber;
        LocalCache.put("newAppsLastIndex" + appType2, lastIndex + pageNumber);
        Log.v("lastIndex= ", "setLastIndex=  " + temp);
    }

    private int getLastIndex(String appType2) {
        // Defaults to page 1 when nothing is stored: switchCategory starts the first request at
        // page 0, which GetListByParamsRestCommand sends as page 1, so page 2 comes next.
        int temp = 1;
        if (LocalCache.get("newAppsLastIndex" + appType2) != null) {
            temp = (Integer) LocalCache.get("newAppsLastIndex" + appType2);
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + temp);
        } else {
            int ii = 1;
            Log.v("lastIndex= ", "getLastIndex= acche is null " + ii + "");
        }
        return temp;

    }

    /**
     * Stores the end-of-list flag for the given key unless the key is empty.
     */
    private void setEndOfList(boolean index, String key) {
        Log.d("set end of list: ", index + " ");
        Log.d("put endOfList in key: ", key + " ");
        if (Boolean.TRUE.equals(index) || Boolean.FALSE.equals(index)) {
            if (!TextUtils.isEmpty(key)) {
                LocalCache.put(key, index);
            }
        }
    }

    /**
     * A tab with no stored flag counts as having more pages.
     */
    private boolean isEndOfList(String appType) {
        if (LocalCache.get("newAppscahceEndOfList" + appType) != null) {
            return (Boolean) LocalCache.get("newAppscahceEndOfList" + appType);
        } else {
            return false;
        }
    }

    /**
     * Called from several paths, including pages that never added the overlay.
     */
    private void removeWaitDialog() {
        mainLayout.removeView(waitDialog);
    }

    @Override
    public void onClick(View v) {
        // Each tab button resets paging for its tab, clears the grid, then shows that tab's cached
        // list or fetches its first page.
        switch (v.getId()) {
            case R.id.new_buttonNoneFree:
                switchCategory("nonefree");
                Log.d("appCount= ", "buttonNoneFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.new_buttonFree:
                switchCategory("free");
                Log.d("appCount= ", "buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.new_buttonAll:
                switchCategory("all");
                Log.d("appCount= ", "buttonAll  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
        }
    }

    /**
     * Also fixes appListKey, which getApps and switchCategory use. cacheKey is set here only when
     * falling back to "all"; otherwise it keeps its value from switchCategory.
     */
    private String resolveCategory() {
        appListKey = "new-app-list-key";
        String key = (String) LocalCache.get(appListKey);
        if (key == null || "".equals(key)) {
            key = "all";
            cacheKey = "new-app-list" + "all";
        }
        return key;
    }

    /**
     * Persists the tab, points cacheKey at its list and clears its end-of-list flag so a new page
     * can be requested. The per-tab stored page counter is left as is.
     */
    private void switchCategory(String category) {
        this.appType = category;
        LocalCache.put(appListKey, category);
        cacheKey = "new-app-list" + category;
        lastIndex = 0;
        canLoadMore = true;
        setEndOfList(false, "newAppscahceEndOfList" + category);
        updateButtonStyles(category);
    }

    /**
     * Any other value leaves the button styles unchanged.
     */
    private void updateButtonStyles(String category) {
        if (category.equals("nonefree")) {
            highlightNoneFreeButton();
        } else if (category.equals("free")) {
            highlightFreeButton();
        } else if (category.equals("all")) {
            highlightAllButton();
        }
    }

    /**
     * The selected button gets the light background and colour y; the other two get dark
     * backgrounds and colour z. The two other highlight methods follow the same pattern.
     */
    private void highlightFreeButton() {
        buttonFree.setTextColor(activity.getResources().getColor(R.color.y));
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_light_middle);
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void highlightNoneFreeButton() {
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.y));
        buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_light_left);
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        buttonAll.setTextColor(activity.getResources().getColor(R.color.z));
        buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void highlightAllButton() {
        buttonAll.setTextColor(activity.getResources().getColor(R.color.y));
        buttonAll.setBackgroundResource(R.drawable.app_list_bg_light_right);
        buttonNoneFree.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        buttonFree.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        buttonNoneFree.setTextColor(activity.getResources().getColor(R.color.z));
        buttonFree.setTextColor(activity.getResources().getColor(R.color.z));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tab lifecycle", "onDestroy newAppsFragment called");
    }

    /**
     * Runs after the icon task to append a finished page to the tab's list in LocalCache;
     * showResult sets its key to the one the page was requested under.
     */
    class CacheMergeTask extends AsyncTask<Void, Void, Void> {

        List<Object> items;
        /**
         * Initial value taken from cacheKey at construction; showResult overwrites it.
         */
        String key = cacheKey;

        public CacheMergeTask(List<Object> items) {
            this.items = items;
        }

        /**
         * Stores a copy of the cached list for the page's tab with the new page appended, or caches
         * the page itself when nothing is stored. The key is taken when the page's icon task is
         * created, so a later tab switch does not change where the page is stored.
         */
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                List<Object> mergedItems = new ArrayList<Object>();
                if (LocalCache.get(key) != null) {
                    mergedItems = new ArrayList<Object>((List<Object>) LocalCache.get(key));
                    for (Object item : items) {
                        mergedItems.add(item);
                    }
                } else {
                    mergedItems = items;
                }
                LocalCache.put(key, mergedItems);
            }
            return null;
        }
    }

    class IconLoadTask extends AsyncTask<Void, Void, Void> {

        private final List<Object> items;
        private Activity activity;
        private RecyclerView recyclerView;
        /**
         * Captured when the task is created in onCallSuccess, and compared with cacheKey after
         * loading to detect a tab switch.
         */
        private final String key = cacheKey;

        public IconLoadTask(List<Object> items, Activity activity, RecyclerView recyclerView) {
            this.items = items;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                // Mutates the page's own objects, so the flags and icon paths are seen by both the
                // adapter and the cache.
                for (Object item : items) {
                    if (item instanceof App) {
                        App app = (App) item;
                        // Any result other than -1 marks the app installed.
                        if (-1 != Utility.isAppInstalled(activity.getApplicationContext(),
                                app.getPackageId())) {
                            app.setInstalled(true);
                        }
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if (item instanceof Audio) {
                        Audio audio = (Audio) item;
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected void showResult(Void result) {
            if (!isCancelled()) {
                loadMoreProgress.setVisibility(View.GONE);
                // Only this page is appended to the adapter below, because earlier pages are
                // already bound.
                displayedItems = this.items;
                // The page is cached even when it is not shown, so returning to its tab still
                // includes it.
                cacheTask = new CacheMergeTask(displayedItems);
                cacheTask.key = key;
                cacheTask.execute();
                if (!key.equals(cacheKey)) {
                    // The tab was switched while this page was prepared: cached, not shown.
                } else if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedItems, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(displayedItems);
                    adapter.notifyDataSetChanged();
                }
                removeWaitDialog();
            }
            super.onPostExecute(result);
        }
    }

    public class GridInsetDecoration extends RecyclerView.ItemDecoration {

        /**
         * Both spacings stay at 0 unless changed, so the offsets computed below are 0 as the class
         * stands.
         */
        private int columnSpacing = 0;
        private int rowSpacing = 0;
        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State s) {
            GridLayoutManager.LayoutParams lp =
                    (GridLayoutManager.LayoutParams) v.getLayoutParams();
            // Items without a position, such as those being removed, get no offsets.
            int itemPosition = lp.getViewPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            int spanIndex = lp.getSpanIndex();
            // The first column gets no left gap, and every other column is spaced from its left
            // neighbour.
            outRect.left = spanIndex == 0 ? 0 : columnSpacing;

            // spanIndex equals the position only in the first row when each item takes one span,
            // so only the top row has no top gap.
            outRect.top = spanIndex == itemPosition ? 0 : rowSpacing;

            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
