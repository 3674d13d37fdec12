/*
 * Shows a paged grid of apps filtered by an "all", "free" or "nonefree" tab, with each type's list
 * kept in LocalCache under its own key. View creation and tab taps go through applyAppType, which
 * stores the type, derives cacheKey and resets paging. loadApps then either shows the cached list
 * or calls getApps for page 0. Each response reaches AppsCallback, which appends it to cachedApps,
 * updates the per-type end-of-list flag and page counter, and hands the page to IconLoaderTask;
 * that task fills in install state and icon paths, shows the page and has CachedAppsTask append it
 * to the cache. Scrolling near the end asks for the next page, gated by loadMoreEnabled.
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
 * Implements OnClickListener for the three tab buttons and Selectable so the host can call
 * onSelect. The host must be a ManagerActivity that is also a MainActivity, because onCreateView
 * and AppsCallback cast it to both types.
 */
public class IranianAppsFragment extends Fragment implements View.OnClickListener, Selectable {
    private ManagerActivity managerActivity;
    private TextView allButton, freeButton, noneFreeButton;
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The Volley request now in flight. onDestroyView cancels it so that no callback runs against
     * a torn-down view.
     */
    private Request request;

    private LinearLayout progressBar;

    /**
     * lastIndex is the page number sent by getApps: applyAppType sets it to 0, and onScrolled
     * replaces it with the per-type counter from LocalCache. appCount is the page size, set to 180
     * in onCreateView.
     */
    private int lastIndex = 1, appCount;
    /**
     * Gate for scroll paging. onScrolled clears it when a request starts; applyAppType, a full
     * page or a failed call sets it again.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Items received while this fragment is shown, appended in onCallSuccess.
     * onConfigurationChanged replaces it with a copy of the cached list.
     */
    List<Object> cachedApps = new ArrayList<>();
    /**
     * The list last handed to the adapter: the newest page after IconLoaderTask, or the whole
     * cached list after a configuration change.
     */
    List<Object> visibleApps = new ArrayList<>();
    private CachedAppsTask cachedAppsTask;
    private View rootView;
    /**
     * appType is the current tab value and appTypeKey the LocalCache key that stores it. cacheKey
     * is the LocalCache key of that type's item list, "iranian-app-list" plus the type.
     */
    private String appType, appTypeKey, cacheKey;

    private IconLoaderTask iconLoaderTask;

    /**
     * Wait view added below the tab bar for page 0 requests; removeLoadingView takes it out of
     * mainLayout.
     */
    private View waitDialog;
    private RelativeLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iranian, container, false);
        Log.d("tabsLifeCycle", "onCreateView iranianAppsFragment");
        allButton = (TextView) rootView.findViewById(R.id.iranian_buttonAll);
        noneFreeButton = (TextView) rootView.findViewById(R.id.iranian_buttonNoneFree);
        freeButton = (TextView) rootView.findViewById(R.id.iranian_buttonFree);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);

        progressBar = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);

        allButton.setOnClickListener(this);
        noneFreeButton.setOnClickListener(this);
        freeButton.setOnClickListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.iranian_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(managerActivity));

        recyclerView.addOnScrollListener(scrollListener);

        // The grid needs its layout manager before loadApps can attach an adapter and before
        // onScrolled casts the manager.
        setupLayoutManager();
        // Set before any request, because requestApps sends it as pageSize and onCallSuccess
        // compares each result against it.
        appCount = 180;
        // Restores the type stored in LocalCache, or "all" if none is stored, so a rebuilt view
        // reopens on the last tab.
        appType = resolveAppType();

        setUserVisibleHint(true);
        // Stores the type again, resets paging to page 0, clears that type's end flag and
        // highlights its tab before loadApps chooses between the cache and the network.
        applyAppType(appType);
        Log.d("appCount= ", "onCreateView  bindData()");
        loadApps();
        trackScreen();

        // set current fragment id
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_iranian);
        return rootView;
    }

    /**
     * Sends one Analytics screen-view hit on each onCreateView, through the application's
     * APP_TRACKER with advertising id collection turned on.
     */
    private void trackScreen() {
        final AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName("IranianAppsFragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skips the rebuild when the fragment is not attached, since the rebuild reads
        // managerActivity and the views.
        if (isAdded()) {
            setupLayoutManager();
            // A new ArrayList copies the cached list, so later appends to cachedApps do not touch
            // the list stored in LocalCache. When nothing is cached under cacheKey, both lists
            // become empty.
            cachedApps = LocalCache.get(cacheKey) != null ? new ArrayList<Object>((List<Object>) LocalCache.get(cacheKey)) : new ArrayList<Object>();
            visibleApps = cachedApps;
            if (adapter != null) {
                // The adapter's contents are replaced rather than added to, so the grid shows
                // exactly the cached list again.
                adapter.removeAll();
                adapter.addNewApps(visibleApps);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void setupLayoutManager() {
        // The column count comes from Utility.calculateColumnCount, so after a rotation the new
        // manager can have a different width in columns.
        layoutManager = new RtlGridLayoutManager(managerActivity, Utility.calculateColumnCount(managerActivity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("tabsLifeCycle", "onAttach iranianAppsFragment");
        // Cleared in onDetach; the callbacks test it for null to learn whether the fragment is
        // still attached.
        managerActivity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tabsLifeCycle", "onDetach IranianAppsFragment");
        managerActivity = null;
    }

    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView iranianAppsFragment");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        // The adapter is emptied and dropped here so the next onCreateView builds a new one in
        // showApps or IconLoaderTask.
        if (adapter != null) {
            adapter.removeAll();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        // The request and both tasks are cancelled before the view goes away. The tasks check
        // isCancelled before touching views or the cache.
        if (request != null) {
            request.cancel();
            request = null;
        }

        if (cachedAppsTask != null) {
            cachedAppsTask.cancel(true);
            cachedAppsTask = null;
        }

        if (iconLoaderTask != null) {
            iconLoaderTask.cancel(true);
            iconLoaderTask = null;
        }
        super.onDestroyView();

    }

    /**
     * Built with the field initializers, so it already exists when onCreateView registers it.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Reads the fragment's own recycler, whose manager setupLayoutManager always sets to
            // an RtlGridLayoutManager.
            RtlGridLayoutManager mLayoutManager = (RtlGridLayoutManager) IranianAppsFragment.this.recyclerView.getLayoutManager();
            // The type is read again from LocalCache on each scroll, so the page request follows
            // whatever tab was stored last.
            appType = resolveAppType();
            if (dy > 0) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                // Load-more fires only on downward scroll, once the visible window comes within
                // 160 items of the end, and only when at least one full page (appCount items) is
                // already listed. pastVisiblesItems is -1 when nothing is laid out, so that check
                // keeps an empty grid from paging. loadMoreEnabled is cleared at once so that
                // repeated scroll events send one request, and only a full page in onCallSuccess
                // or a failed request turns it back on.
                if (loadMoreEnabled && visibleItemCount + pastVisiblesItems >= totalItemCount - 160 && pastVisiblesItems >= 0 && totalItemCount >= appCount) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreEnabled = false;
                    // Example: with nothing stored for the type, getLastIndex returns 1; once a
                    // full page has raised the stored counter to 2, this scroll requests page 2.
                    lastIndex = getLastIndex(appType);
                    Log.v("lastIndex= ", "onScrolled " + lastIndex);
                    getApps(lastIndex, appType);

                }
            }
        }
    };

    /**
     * A missing list for cacheKey triggers a network request for page lastIndex, which is 0 right
     * after applyAppType. A cached but empty list shows nothing and sends no request.
     */
    private void loadApps() {
        if (LocalCache.get(cacheKey) == null) {
            getApps(lastIndex, appType);
        } else {
            List<Object> items = (List<Object>) LocalCache.get(cacheKey);
            if (items != null && items.size() > 0)
                showApps(items);
        }
    }

    /**
     * The first call creates the adapter over the given list. Later calls clear the existing
     * adapter and refill it, so the grid never shows two lists at once.
     */
    private void showApps(List<Object> items) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(items, managerActivity);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(items);
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the end flag for appType is set. An empty or null appType sends "all";
     * otherwise the type stored under appTypeKey is sent, not the argument.
     */
    public void getApps(int index, final String appType) {
        if (!isEndOfList(appType)) {
            String value = TextUtils.isEmpty(appType) ? "all" : (String) LocalCache.get(appTypeKey);
            requestApps(index, value);
        }
    }

    /**
     * Example: page 0, pageSize 180, appType "free" and the fixed filter go out as the "getApps"
     * command. The callback keeps the page and type so it knows what it is handling.
     */
    private void requestApps(int index, String value) {
        Log.d("getHomeDto INDEX", index + "");
        Log.d("getHomeDto APP_COUNT", appCount + "");
        Map<String, Object> params = new HashMap<>();

        Log.e("lastIndex= ", "getApps " + index);
        params.put("page", index);
        params.put("pageSize", appCount);
        params.put("appType", value);
        params.put("filter", "avvalmarket_originated");

        CallCommand cmd = new CallCommand("getApps", params);
        AppsCallback callback = new AppsCallback(index, value);

        request = AsyncRestCaller.getInstance().invoke(cmd, callback);
    }

    /**
     * One instance per request. The no-argument constructor leaves page at 0 and appType null.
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
        public void onCallFailure(VolleyError error) {
            Log.d("onCallFailure monitor", "cause: " + error);
            // A null managerActivity means the fragment has been detached, so the views are left
            // alone and no dialog is shown.
            if (managerActivity != null) {
                removeLoadingView();
                progressBar.setVisibility(View.GONE);
                // Re-enabling the gate lets the next scroll retry the page that failed.
                loadMoreEnabled = true;
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);
                Utility.showCallFailedDialogForFragment(managerActivity, R.layout.fragment_iranian);
            }
        }

        @Override
        public void onPreCall() {
            // Each branch disables the two tab buttons other than the requested type so the list
            // cannot be switched mid-request; both outcome handlers enable all three again.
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
            // Only a first-page request covers the grid with the wait view; scroll pages rely on
            // the small progressBar.
            if (page == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater inflater = (LayoutInflater) managerActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Any earlier wait view is removed first, so repeated page-0 requests never stack
                // two overlays.
                removeLoadingView();
                waitDialog = inflater.inflate(R.layout.wait_dialog, null);
                waitDialog.setLayoutParams(params);
                mainLayout.addView(waitDialog);

            }
        }

        @Override
        public void onCallSuccess(List<Object> result) {
            // A response that arrives after the fragment is removed is dropped without touching
            // views or cachedApps.
            if (isAdded()) {
                noneFreeButton.setEnabled(true);
                freeButton.setEnabled(true);
                allButton.setEnabled(true);
                if (result != null && cachedApps != null) {
                    // add new arrived apps to cached list
                    for (Object item : result) {
                        cachedApps.add(item);
                    }

                    // Example with appCount 180: 95 items set this type's end flag, so getApps
                    // stops; exactly 180 items clear it, advance the stored page counter and
                    // reopen paging.
                    if (result.size() < appCount) {
                        setEndOfList(true, "iranianAppscahceEndOfList" + appType);
                    } else {
                        setEndOfList(false, "iranianAppscahceEndOfList" + appType);
                        // Adds one to the stored page counter for this type: with nothing stored
                        // it reads 1 and stores 2.
                        setLastIndex(1, appType);
                        loadMoreEnabled = true;
                    }

                    // Only the new page goes to the task, which prepares and shows it and then
                    // appends it to the cache.
                    iconLoaderTask = new IconLoaderTask(result, (MainActivity) (managerActivity), recyclerView);
                    iconLoaderTask.execute(new Void[0]);
                } else {
                    removeLoadingView();
                }

                removeLoadingView();
            }
        }
    }

    @Override
    public void onSelect(Bundle savedInstanceState) {
        Log.d("appCount= ", "onSelect  bindData()");
        loadApps();
    }

    /**
     * Marks which apps in one page are installed and points each item at its icon path, then shows
     * the page and starts the caching task.
     */
    class IconLoaderTask extends AsyncTask {
        private final List<Object> apps;
        /**
         * Initialized at construction, so it holds the list key of the tab that was active when
         * this page arrived.
         */
        private final String key = cacheKey;
        private Activity activity;
        private RecyclerView recyclerView;

        public IconLoaderTask(List<Object> apps, Activity activity, RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // Runs loadIcons as the task's doInBackground step; onPostExecute then passes its null
            // result on to showLoadedApps.
            return loadIcons((Void[]) params);
        }

        protected Void loadIcons(Void... params) {
            if (!isCancelled()) {
                // set small icon
                for (Object app : apps) {
                    if (app instanceof App) {
                        App temp = ((App) app);
                        // An App counts as installed whenever Utility.isAppInstalled returns
                        // anything other than -1 for its package id.
                        if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), temp.getPackageId())) {
                            temp.setInstalled(true);
                        }
                        // Only the path of the small icon is set here; the adapter uses it when it
                        // binds the item.
                        temp.setImage(DownloadUtils.getDownloadSmallIconPath(temp.getPackageId()));
                    } else if (app instanceof Audio) {
                        Audio audio = ((Audio) app);
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoadedApps((Void) result);
        }

        /**
         * Skips everything when cancelled, which onDestroyView does so that no cache write or
         * adapter change follows a destroyed view.
         */
        protected void showLoadedApps(Void result) {
            if (!isCancelled()) {
                progressBar.setVisibility(View.GONE);
                visibleApps = apps;

                //save result to caches.
                cachedAppsTask = new CachedAppsTask(visibleApps);
                // Uses the key of the tab this page belongs to, so the page is cached under that
                // type even if the tab changed since.
                cachedAppsTask.key = key;
                cachedAppsTask.execute(new Void[0]);
                //show apps
                if (!key.equals(cacheKey)) {
                    // The type was switched while this page was prepared: cached, not shown.
                } else if (adapter == null) {

                    adapter = new RecyclerViewAdapter(visibleApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Only the new page is added, because the adapter already holds the earlier
                    // pages of this type.
                    adapter.addNewApps(visibleApps);
                    adapter.notifyDataSetChanged();
                }
                removeLoadingView();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Appends one page to the list stored under key in LocalCache, or stores the page itself as
     * the list when none exists yet.
     */
    class CachedAppsTask extends AsyncTask {
        List<Object> items;
        /**
         * Defaults to the current cacheKey; IconLoaderTask overwrites it with its own key before
         * executing.
         */
        String key = cacheKey;

        public CachedAppsTask(List<Object> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return cacheApps((Void[]) params);
        }

        protected Void cacheApps(Void... params) {
            if (!isCancelled()) {
                List<Object> tempItems = new ArrayList<>();
                // The stored list is extended in place, so every reference already taken from
                // LocalCache sees the added items too.
                if (LocalCache.get(key) != null) {
                    tempItems = (List<Object>) LocalCache.get(key);
                    for (Object item : items) {
                        tempItems.add(item);
                    }
                } else {
                    tempItems = items;
                }
                // Put is called even when the list was extended in place, so a new key ends up
                // with the page list itself.
                LocalCache.put(key, tempItems);
            }
            return null;
        }
    }


    /**
     * Reads the current counter, which is 1 when absent, and stores it plus newData under
     * "iranianAppsLastIndex" plus the type.
     */
    private void setLastIndex(int newData, String appType) {
        int lastIndex = getLastIndex(appType);
        LocalCache.put("iranianAppsLastIndex" + appType, lastIndex + newData);
        Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + newData));

    }

    /**
     * Returns the stored page counter for the type, or 1 when none has been stored yet.
     */
    private int getLastIndex(String appType) {
        int lastIndex = 1;
        if (LocalCache.get("iranianAppsLastIndex" + appType) != null) {
            lastIndex = (Integer) LocalCache.get("iranianAppsLastIndex" + appType);
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
        } else Log.v("lastIndex= ", "getLastIndex= acche is null " + 1 + "");

        return lastIndex;
    }

    /**
     * The flag is written only for a non-empty key, so an empty key never overwrites a stored
     * flag.
     */
    private void setEndOfList(boolean isEndOfList, String cacheKey) {
        Log.d("set end of list: ", isEndOfList + " ");
        Log.d("put endOfList in key: ", cacheKey + " ");
        if ((Boolean.TRUE.equals(isEndOfList) || Boolean.FALSE.equals(isEndOfList)) && !TextUtils.isEmpty(cacheKey)) {
            LocalCache.put(cacheKey, isEndOfList);
        }
    }

    /**
     * A type with no stored flag is never at its end, so its first request always goes out.
     */
    private boolean isEndOfList(String appType) {
        boolean isEndOfList = false;

        if (LocalCache.get("iranianAppscahceEndOfList" + appType) != null) {
            isEndOfList = (Boolean) LocalCache.get("iranianAppscahceEndOfList" + appType);
        }
        return isEndOfList;
    }

    private void removeLoadingView() {
        mainLayout.removeView(waitDialog);
    }

    /**
     * Each tab applies its type and resets paging, empties the grid, then loadApps shows that
     * type's cached list or requests page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iranian_buttonNoneFree:
                applyAppType("nonefree");
                Log.d("appCount= ", "buttonNoneFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.iranian_buttonFree:
                applyAppType("free");
                Log.d("appCount= ", "buttonFree  bindData()");
                if (adapter != null) {
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                }
                loadApps();
                break;
            case R.id.iranian_buttonAll:
                applyAppType("all");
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
     * Falls back to "all" when nothing or an empty string is stored. Only that fallback also sets
     * cacheKey; otherwise cacheKey keeps its value until applyAppType sets it.
     */
    private String resolveAppType() {
        String temp;
        appTypeKey = "iranian-app-list-key";
        temp = (String) LocalCache.get(appTypeKey);
        if (temp == null || "".equals(temp)) {
            temp = "all";
            cacheKey = "iranian-app-list" + temp;
        }
        return temp;
    }

    /**
     * Order matters: cacheKey must name the new type before loadApps runs. lastIndex 0 makes the
     * first request a page-0 call with the wait view, and the cleared end flag lets getApps send
     * it.
     */
    private void applyAppType(String type) {
        appType = type;
        LocalCache.put(appTypeKey, type);
        cacheKey = "iranian-app-list" + type;
        lastIndex = 0;
        loadMoreEnabled = true;
        setEndOfList(false, "iranianAppscahceEndOfList" + type);
        updateTabs(type);
    }

    /**
     * An unknown type leaves the tab highlighting as it was.
     */
    private void updateTabs(String type) {
        if (type.equals("nonefree"))
            highlightNoneFreeTab();
        else if (type.equals("free"))
            highlightFreeTab();
        else if (type.equals("all"))
            highlightAllTab();
    }

    /**
     * The selected tab gets color y and a light background; the other two get color z and dark
     * backgrounds, with right, middle and left shapes by position.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tab lifecycle", "onDestroy iranianAppsFragment called");

    }

    /**
     * Gives items a left inset unless in column 0 and a top inset unless in the first row. Both
     * insets are 0 as set here, so every offset comes out 0.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {

        private int inset = 0, topInset = 0;

        public GridInsetDecoration(Context context) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            GridLayoutManager.LayoutParams layoutParams =
                    (GridLayoutManager.LayoutParams) view.getLayoutParams();

            // A view with no adapter position, for example one being removed, gets no offsets.
            int position = layoutParams.getViewPosition();

            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                int column = layoutParams.getSpanIndex();
                outRect.left = column == 0 ? 0 : inset;
                // The span index equals the position only in the first row when each item takes
                // one column: position 2 in column 2 gets no top inset, position 5 in column 1
                // gets topInset.
                outRect.top = column == position ? 0 : topInset;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

}
