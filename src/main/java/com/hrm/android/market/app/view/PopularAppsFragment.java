/*
 * Shows a paged grid of popular apps for one of three price tabs (all, free, nonefree). The list
 * and paging state are kept in LocalCache, so a tab or a recreated view can redraw from cache
 * without a network call. Choosing a tab goes through switchAppType, which resets the page and the
 * end-of-list flag; loadApps then either shows the cached list or starts requestApps. AppsCallback
 * receives the REST reply, appends it to appList, updates the per-type last index and end-of-list
 * flag, and starts IconLoadTask. IconLoadTask marks installed apps and icon paths, appends the
 * page to the adapter and launches CacheMergeTask to add it to the cached list, while the scroll
 * listener asks for more pages near the end.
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

/**
 *
 * Fragment which hosts a RecyclerView listing popular applications,
 * filtered by all, free and non-free apps, with paged loading on scroll.
 */
public class PopularAppsFragment extends Fragment implements View.OnClickListener, Selectable {

    /**
     * Page number sent with the next request; switchAppType resets it to 0 and the scroll listener
     * replaces it with the stored last index for the type.
     */
    private int page = 1;
    /**
     * Items per request, set to 30 in onCreateView; a reply with fewer items marks the end of the
     * list, and scroll loading waits until at least this many items exist.
     */
    private int pageSize;
    private TextView noneFreeButton;
    private TextView freeButton;
    private TextView allButton;
    private RelativeLayout mainLayout;
    private View waitDialogView;
    private boolean canLoadMore = true;
    private View rootView;

    private RecyclerViewAdapter adapter;
    /**
     * Every item received by AppsCallback during this fragment's life is appended here; when it is
     * null the callback appends nothing and only removes the wait dialog.
     */
    List<Object> appList = new ArrayList<Object>();
    /**
     * Holds only the most recently received page, which IconLoadTask appends to the adapter and to
     * the cache; onConfigurationChanged sets it to the whole cached list instead.
     */
    List<Object> displayedApps = new ArrayList<Object>();
    private String appType;
    /**
     * LocalCache key of the accumulated list for the current type, built as popular-app-list plus
     * the type, for example popular-app-listfree.
     */
    private String cacheKey;
    /**
     * LocalCache key under which the selected type itself is stored, so the chosen tab survives
     * view recreation.
     */
    private String listKey;
    private LinearLayout progressBar;
    private ManagerActivity activity;
    /**
     * Pending Volley request, kept so onDestroyView can cancel it.
     */
    private Request request;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IconLoadTask iconLoadTask;
    private CacheMergeTask cacheMergeTask;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The cast holds because setupLayoutManager always installs an RtlGridLayoutManager.
            RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) PopularAppsFragment.this.recyclerView.getLayoutManager();
            // Reads the stored type on every scroll so the next page is requested for the tab last
            // chosen.
            appType = resolveAppType();
            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // canLoadMore is cleared before a request and set back by a callback that
                // received a full page, by a failed request or by choosing a tab, so repeated
                // scroll events cannot start duplicate requests for the same page, and a short
                // page stops further loading.
                if (canLoadMore) {
                    // Loads when the last visible position is within 25 of the end: with 30 items,
                    // first visible 0 and 8 visible, 8 >= 5 triggers a load.
                    if (visibleItemCount + firstVisibleItem >= totalItemCount - 25 && firstVisibleItem >= 0) {
                        // With fewer than one full page shown the list is already complete, so no
                        // further request is made.
                        if (totalItemCount >= pageSize) {
                            progressBar.setVisibility(View.VISIBLE);
                            canLoadMore = false;
                            // The next page comes from the per-type last index, which starts at 1
                            // and grows by one per full page received.
                            page = getLastIndex(appType);
                            Log.v("lastIndex= ", "onScrolled " + page);
                            getApps(page, appType);

                        }
                    }
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popularity, container, false);
        Log.d("tabsLifeCycle", "onCreateView PopularAppsFragment");
        allButton = (TextView) rootView.findViewById(R.id.popularity_buttonAll);
        noneFreeButton = (TextView) rootView.findViewById(R.id.popularity_buttonNoneFree);
        freeButton = (TextView) rootView.findViewById(R.id.popularity_buttonFree);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        progressBar = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        allButton.setOnClickListener(this);
        noneFreeButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.popular_recycler_view);

        // Uses activity, which onAttach has already set because attach comes before view creation.
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        setupLayoutManager();

        // Must be set before switchAppType and loadApps, since requests and the end-of-list test
        // read it.
        pageSize = 30;
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_popularity);
        // Restores the last chosen tab from LocalCache, defaulting to all.
        String appTypeString = resolveAppType();
        setUserVisibleHint(true);
        // Resets paging for that type and styles the tabs before loadApps reads cacheKey and page.
        switchAppType(appTypeString);
        Log.d("appCount= ", "onCreateView  bindData()");
        // Shows the cached list if one exists, otherwise requests page 0.
        loadApps();
        trackScreen();
        return rootView;
    }


    /**
     * Reports a screen view named popularAppsFragment to the application's analytics tracker, with
     * advertising id collection enabled.
     */
    private void trackScreen() {
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("popularAppsFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips the rebuild when the fragment is not attached, since the layout manager and
        // adapter need the activity.
        if (this.isAdded()) {
            // Rebuilds the grid so the column count fits the new screen size or orientation.
            setupLayoutManager();
            List<Object> cachedApps = (List<Object>) LocalCache.get(cacheKey);
            // A copy, so later additions to appList do not change the cached list; with nothing
            // cached appList becomes null, which makes AppsCallback skip appending.
            appList = cachedApps != null ? new ArrayList<Object>(cachedApps) : null;
            displayedApps = appList;
            if (adapter != null) {
                adapter.removeAll();
                adapter.addNewApps(displayedApps);
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Column count comes from Utility.calculateColumnCount for the current activity; runs on view
     * creation and on every configuration change.
     */
    private void setupLayoutManager() {
        int columnCount = Utility.calculateColumnCount(activity);
        layoutManager = new RtlGridLayoutManager(activity, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        Log.d("tabsLifeCycle", "onAttach PopularAppsFragment");
        // Kept for resources, inflation and adapter creation; the cast requires a ManagerActivity
        // host, and onCreateView and AppsCallback further cast it to MainActivity.
        this.activity = (ManagerActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("tabsLifeCycle", "onDetach PopularAppsFragment");
        // Cleared so a late AppsCallback failure returns early instead of using a detached
        // activity.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView PopularAppsFragment");
        // Tears down so no pending work reaches the released views: the adapter and RecyclerView
        // are dropped, the network request is cancelled, and both tasks are cancelled so their
        // results are not applied.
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
            // A cancelled Volley request does not deliver its response, so AppsCallback will not
            // run for it.
            request.cancel();
            request = null;
        }
        if (cacheMergeTask != null) {
            cacheMergeTask.cancel(true);
            cacheMergeTask = null;
        }
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
            iconLoadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Only a missing cache entry causes a request; a cached but empty list shows nothing and makes
     * no request.
     */
    private void loadApps() {
        if (LocalCache.get(cacheKey) == null) {
            getApps(page, appType);
        } else {
            List<Object> homeDto = (List<Object>) LocalCache.get(cacheKey);
            if (homeDto != null && homeDto.size() > 0) {
                showApps(homeDto);
            }
        }
    }

    /**
     * Replaces whatever the adapter holds with the given list, creating and attaching the adapter
     * on first use, and hides the load-more progress bar.
     */
    private void showApps(List<Object> appList) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(appList, activity);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(appList);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing once the end-of-list flag for the given type is set.
     */
    public void getApps(int page, String appType) {

        if (!isEndOfList(appType)) {
            // An empty type falls back to all; any other value is replaced by the type stored
            // under listKey, so the request follows the selected tab.
            if (TextUtils.isEmpty(appType)) {
                appType = "all";
            } else {
                appType = (String) LocalCache.get(listKey);
            }

            requestApps(page, appType);
        }
    }


    /**
     * Sends a getApps call filtered by popularity with page, pageSize and type as criteria; the
     * callback captures page and type so onPreCall and onCallSuccess act on the request they
     * belong to.
     */
    private void requestApps(int page, String appType) {
        Log.d("getHomeDto INDEX", page + "");
        Log.d("getHomeDto APP_COUNT", pageSize + "");
        Map<String, Object> criteria = new HashMap<>();
        Log.e("lastIndex= ", "getApps " + page);
        criteria.put("page", page);
        criteria.put("pageSize", pageSize);
        criteria.put("appType", appType);
        criteria.put("filter", "popularity");
        CallCommand callCommand = new CallCommand("getApps", criteria);

        AppsCallback callback = new AppsCallback(page, appType);
        request = AsyncRestCaller.getInstance().invoke(callCommand, callback);
    }

    @Override
    public void onSelect(Bundle extras) {
        Log.d("appCount= ", "onSelect  bindData()");
        loadApps();
    }


    /**
     * Adds size to the stored last index for the type: with no stored value the index reads as 1,
     * so saveLastIndex(1, type) stores 2.
     */
    private void saveLastIndex(int size, String type) {
        int lastIndex = getLastIndex(type);
        lastIndex = lastIndex + size;
        LocalCache.put("popularAppsLastIndex" + type, lastIndex);
        Log.v("lastIndex= ", "setLastIndex=  " + lastIndex);
    }

    /**
     * Reads the per-type last index, keyed as popularAppsLastIndex plus the type, and returns 1
     * when nothing is stored.
     */
    private int getLastIndex(String type) {
        int lastIndex;
        if (LocalCache.get("popularAppsLastIndex" + type) != null) {
            lastIndex = (int) LocalCache.get("popularAppsLastIndex" + type);
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
            return lastIndex;
        } else {
            lastIndex = 1;
            Log.v("lastIndex= ", "getLastIndex= acche is null " + lastIndex + "");
            return lastIndex;
        }
    }


    /**
     * Stores the end-of-list flag under the given key, and stores nothing when the key is empty.
     */
    private void saveEndOfList(boolean isLastPage, String cacheKey) {

        Log.d("set end of list: ", isLastPage + " ");
        Log.d("put endOfList in key: ", cacheKey + " ");

        if (!(Boolean.TRUE.equals(isLastPage) || Boolean.FALSE.equals(isLastPage)) || TextUtils.isEmpty(cacheKey)
                ) {
            return;

        }

        LocalCache.put(cacheKey, isLastPage);

    }

    /**
     * True only if a flag stored for the type is true; with no stored value more pages are
     * assumed.
     */
    private boolean isEndOfList(String type) {
        if (LocalCache.get("popularAppscahceEndOfList" + type) != null) {
            return (boolean) LocalCache.get("popularAppscahceEndOfList" + type);
        }
        return false;
    }

    private void removeWaitDialog() {
        // Removing a view that is not a child of mainLayout has no effect, so the repeated calls
        // from the callbacks and IconLoadTask are harmless.
        mainLayout.removeView(waitDialogView);
    }

    @Override
    public void onClick(View v) {
        // Each tab resets paging for its type and empties the visible grid, then shows that type's
        // cached list or requests its first page.
        switch (v.getId()) {
            case R.id.popularity_buttonNoneFree:
                switchAppType("nonefree");
                Log.d("appCount= ", "buttonNoneFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();

                break;
            case R.id.popularity_buttonFree:
                switchAppType("free");
                Log.d("appCount= ", "buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.popularity_buttonAll:
                switchAppType("all");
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

    private String resolveAppType() {
        // Also sets listKey, which switchAppType and getApps rely on; cacheKey is set here only
        // when falling back to all.
        listKey = "popular-app-list-key";
        String appTypeString = (String) LocalCache.get(listKey);
        if (appTypeString == null || "".equals(appTypeString)) {
            appTypeString = "all";
            cacheKey = "popular-app-list" + "all";
        }
        return appTypeString;
    }

    private void switchAppType(String appTypeString) {
        this.appType = appTypeString;

        LocalCache.put(listKey, appTypeString);
        cacheKey = "popular-app-list" + appTypeString;
        // Page 0 makes onPreCall show the full-screen wait dialog for the first request.
        page = 0;
        canLoadMore = true;
        // Clears the end-of-list flag so getApps will request again for this type; the per-type
        // last index is left as it is.
        saveEndOfList(false, "popularAppscahceEndOfList" + appType);
        updateTabStyles(appTypeString);

    }


    /**
     * Any value other than the three types leaves the tab styles unchanged.
     */
    private void updateTabStyles(String appTypeString) {
        if (appTypeString.equals("nonefree")) {
            styleNoneFreeTab();
        } else if (appTypeString.equals("free")) {
            styleFreeTab();
        } else if (appTypeString.equals("all")) {
            styleAllTab();
        }
    }

    /**
     * Highlights the chosen tab with color y and a light background and gives the other two color
     * z and dark backgrounds; styleNoneFreeTab and styleAllTab follow the same pattern.
     */
    private void styleFreeTab() {
        freeButton.setTextColor(activity.getResources().getColor(R.color.y));
        freeButton.setBackgroundResource(R.drawable.app_list_bg_light_middle);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        allButton.setTextColor(activity.getResources().getColor(R.color.z));
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void styleNoneFreeTab() {
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.y));
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_light_left);
        allButton.setBackgroundResource(R.drawable.app_list_bg_dark_right);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        allButton.setTextColor(activity.getResources().getColor(R.color.z));
        freeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    private void styleAllTab() {
        allButton.setTextColor(activity.getResources().getColor(R.color.y));
        allButton.setBackgroundResource(R.drawable.app_list_bg_light_right);
        noneFreeButton.setBackgroundResource(R.drawable.app_list_bg_dark_left);
        freeButton.setBackgroundResource(R.drawable.app_list_bg_dark_middle);
        noneFreeButton.setTextColor(activity.getResources().getColor(R.color.z));
        freeButton.setTextColor(activity.getResources().getColor(R.color.z));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tab lifecycle", "onDestroy PopularAppsFragment called");
    }


    /**
     * This class works as callback of the apps Rest service call. It fills the app list
     * and the paging state in the cache from the data received from the call.
     *
     */

    public class AppsCallback extends AsyncCallback<Void, List<Object>> {
        /**
         * Page and type this request was made for, fixed at creation so later changes to the
         * fragment's fields do not affect it.
         */
        private int page;
        private String appType;

        public AppsCallback(int index, String appType) {
            this.page = index;
            this.appType = appType;
        }

        /**
         * Leaves page at 0 and type null, so onPreCall disables no tabs but shows the wait dialog.
         */
        public AppsCallback() {

        }

        @Override
        public void onCallFailure(VolleyError error) {
            // Returns early once the fragment has been detached.
            if (activity == null) return;
            Log.d("onCallFailure monitor", "cause: " + error);
            // Re-arms scroll loading so the same page can be asked for again.
            canLoadMore = true;
            progressBar.setVisibility(View.GONE);
            removeWaitDialog();
            noneFreeButton.setEnabled(true);
            freeButton.setEnabled(true);
            allButton.setEnabled(true);
            Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_popularity);
        }

        @Override
        public void onCallSuccess(List<Object> result) {
            // Results arriving after the fragment was removed are dropped.
            if (PopularAppsFragment.this.isAdded()) {
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);

                if (result == null || appList == null) {

                    removeWaitDialog();
                } else {

                    for (Object app : result) {
                        appList.add(app);
                    }
                    // A short page, for example 12 items against pageSize 30, marks the type as
                    // finished and leaves canLoadMore as it is; a full page advances the last
                    // index by one and re-arms scroll loading.
                    if (result.size() < pageSize) {
                        saveEndOfList(true, "popularAppscahceEndOfList" + appType);
                    } else {
                        saveEndOfList(false, "popularAppscahceEndOfList" + appType);
                        saveLastIndex(1, appType);
                        canLoadMore = true;
                    }
                    // Install state and icon paths are filled off the UI thread before the page is
                    // shown.
                    iconLoadTask = new IconLoadTask(result, (MainActivity) activity, recyclerView);
                    iconLoadTask.execute();
                }
                removeWaitDialog();
            }
        }

        @Override
        public void onPreCall() {

            // Disables the two tabs other than the one being loaded; onCallSuccess and
            // onCallFailure enable all three again.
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


            // Only a first-page request shows the wait dialog, placed below R.id.linear1 and
            // filling the rest of mainLayout; later pages rely on the load-more progress bar.
            if (page == 0) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rp.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater layoutInflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitDialogView = layoutInflater.inflate(R.layout.wait_dialog, null);
                waitDialogView.setLayoutParams(rp);
                mainLayout.addView(waitDialogView);
            }

        }

    }

    /**
     * Marks each App installed when Utility.isAppInstalled returns anything but -1, sets small
     * icon paths for App and Audio items, then appends the page to the grid and the cache.
     */
    class IconLoadTask extends AsyncTask<Void, Void, Void> {
        private final List<Object> result;
        private Activity activity;
        private RecyclerView recyclerView;

        public IconLoadTask(List<Object> result, Activity activity, RecyclerView recyclerView) {
            this.result = result;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts skips the loop.
            if (isCancelled()) return null;
            for (Object obj : result) {
                if (obj instanceof App) {
                    App app = (App) obj;
                    if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
                        app.setInstalled(true);
                    }
                    app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                } else if (obj instanceof Audio) {
                    Audio audio = (Audio) obj;
                    audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        /**
         * Skips every view update if the task was cancelled, for example by onDestroyView.
         */
        protected void showResult(Void aVoid) {
            if (!isCancelled()) {
                progressBar.setVisibility(View.GONE);
                // Only this page is handed to the adapter, which appends it, and to
                // CacheMergeTask, which appends it to the cached list for cacheKey.
                displayedApps = result;
                cacheMergeTask = new CacheMergeTask(displayedApps);
                cacheMergeTask.execute();
                if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(displayedApps);
                    adapter.notifyDataSetChanged();
                }
                removeWaitDialog();
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Appends a page to the list cached under cacheKey, reading cacheKey when it runs rather than
     * when it was created.
     */
    class CacheMergeTask extends AsyncTask<Void, Void, Void> {

        List<Object> items;

        public CacheMergeTask(List<Object> displayedApps) {
            this.items = displayedApps;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return mergeIntoCache(voids);
        }

        protected Void mergeIntoCache(Void... voids) {
            if (isCancelled()) return null;
            List<Object> cacheList = new ArrayList<>();
            if (LocalCache.get(cacheKey) != null) {
                // The cached list is appended in place and then put back under the same key.
                cacheList = (List<Object>) LocalCache.get(cacheKey);
                for (Object appItem : items) {
                    cacheList.add(appItem);
                }
            } else {
                // With nothing cached, the page list itself becomes the cached entry.
                cacheList = items;
            }

            LocalCache.put(cacheKey, cacheList);
            return null;
        }

    }

    /**
     * Gives each cell a left inset except in span 0 and a top inset except where span index equals
     * position; with 3 columns, position 1 in span 1 gets no top inset and position 4 in span 1
     * gets verticalSpacing, and with both spacings 0 every offset is 0.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        private int verticalSpacing = 0;
        private int horizontalSpacing = 0;

        public GridInsetDecoration(Context context) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final GridLayoutManager.LayoutParams lp
                    = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            int viewPosition = lp.getViewPosition();
            // Views without an adapter position get no offset.
            if (viewPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                final int viewColumn = lp.getSpanIndex();

                outRect.left = viewColumn == 0 ? 0 : horizontalSpacing;
                outRect.top = viewColumn == viewPosition ? 0 : verticalSpacing;

                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }
}
