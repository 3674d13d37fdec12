/*
 * Shows best-selling apps in a paged grid and loads further pages as the user scrolls. On view
 * creation it shows the list stored in LocalCache under "best-seller-list", or requests the
 * current page through AsyncRestCaller. AppsCallback appends each page to apps and records the
 * end-of-list flag and next page index in LocalCache, under "bestAppscahceEndOfList" and
 * "bestAppsLastIndex". It then starts IconLoadTask, which marks installed apps and sets icon paths
 * before appending the page to the adapter and starting CacheAppsTask to add it to the cached
 * list. Because paging state lives in LocalCache, it carries over to later instances of this
 * fragment.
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

public class BestSellersAppsFragment extends Fragment implements
        View.OnClickListener {


    private RecyclerView recyclerView;
    private LinearLayout loadMoreProgress;
    private Request request;
    private CacheAppsTask cacheAppsTask;
    private IconLoadTask iconLoadTask;
    private View waitDialog;
    private RelativeLayout container;
    private String cacheKey;
    /**
     * Page number for the next request; starts at 1, and a scroll-triggered load replaces it with
     * getLastIndex() first.
     */
    private int currentPage = 1;
    /**
     * Cleared when a scroll-triggered request starts and set true again only when a full page
     * arrives, so scrolling starts at most one page request at a time.
     */
    private boolean canLoadMore = true;
    /**
     * Accumulates every page received by this instance; onConfigurationChanged replaces it with a
     * copy of the cached list when one exists.
     */
    List<Object> apps = new ArrayList();
    /**
     * Holds the latest page after IconLoadTask finishes, or the whole list after a configuration
     * change.
     */
    List<Object> displayedApps = new ArrayList();
    private RecyclerViewAdapter adapter;
    /**
     * Page size sent as pageSize; a page with fewer items than this marks the end of the list.
     */
    private int appCount;
    private View rootView;
    private ManagerActivity activity;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Gives no left inset to the first column and leftOffset to the others, and no top inset where
     * the span index equals the adapter position. With one span per item this holds only in the
     * first row: in a 3-column grid, position 2 sits in column 2 and gets top 0, while position 4
     * sits in column 1 and gets topOffset.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {

        private int leftOffset = 0;
        private int topOffset = 0;

        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int viewPosition = lp.getViewPosition();
            // A view being removed or not yet bound has no adapter position, so it gets no insets.
            if (viewPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
            } else {
                int column = lp.getSpanIndex();
                outRect.left = column == 0 ? 0 : leftOffset;
                outRect.top = column == viewPosition ? 0 : topOffset;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast holds because setupLayoutManager always installs an RtlGridLayoutManager.
            RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) BestSellersAppsFragment.this.recyclerView.getLayoutManager();

            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {
                    // Loads more when the last visible position is within 25 of the item count and
                    // at least one full page is shown. Example: 100 items, first visible 70, 6
                    // visible: 76 >= 75, so a request starts.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 25
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= appCount) {
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        canLoadMore = false;
                        // The page comes from the index stored in LocalCache, which saveLastIndex
                        // advances after each full page, not from the currentPage field.
                        currentPage = getLastIndex();
                        Log.v("lastIndex= ", "onScrolled " + currentPage);
                        getApps(currentPage);
                    }
                }
            }
        }
    };
    /**
     * The layout manager must be set before loadApps, and appCount and cacheKey too, because
     * loadApps uses the key and fetchApps sends appCount as the page size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_best_seller_apps, container, false);
        Log.d("tabsLifeCycle", "onCreateView bestSellerAppsFragment");
        this.container = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.best_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        setupLayoutManager();
        appCount = 100;
        this.setUserVisibleHint(true);
        Log.d("appCount= ", "onCreateView  bindData()");
        cacheKey = "best-seller-list";
        loadApps();
        trackScreenView();
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_best_seller_apps);
        return rootView;
    }

    /**
     * Sends one screen-view hit named "bestSellerFragment" to the application's app tracker, with
     * advertising ID collection turned on.
     */
    private void trackScreenView() {
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
// Set screen name.
        mTracker.setScreenName("bestSellerFragment");
// Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            setupLayoutManager();
            // The grid is rebuilt with a column count for the new configuration, and the adapter
            // is refilled from the cached list. If the cache is empty, apps keeps the pages
            // received so far.
            if (LocalCache.get(cacheKey) != null) {
                apps = new ArrayList<Object>((List) LocalCache.get(cacheKey));
            }
            displayedApps = apps;
            if (adapter != null) {
                adapter.removeAll();
                adapter.addNewApps(displayedApps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called on creation and on every configuration change, so the column count follows
     * Utility.calculateColumnCount for the current screen.
     */
    private void setupLayoutManager() {
        layoutManager = new RtlGridLayoutManager(activity,Utility.calculateColumnCount(activity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("tabsLifeCycle", "onAttach bestsellerAppsFragment");
        // The host must be a ManagerActivity, or this cast throws.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tabsLifeCycle", "onDetach bestsellerAppsFragment");
        // Callbacks that arrive after detach must not rely on activity.
        activity = null;
    }


    /**
     * Cancels the pending request and both tasks; IconLoadTask checks isCancelled before it
     * touches the views that are released here.
     */
    @Override
    public void onDestroyView() {
        Log.d("tabsLifeCycle", "onDestroyView bestsellerAppsFragment");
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
        if (cacheAppsTask != null) {
            cacheAppsTask.cancel(true);
            cacheAppsTask = null;
        }
        if (iconLoadTask != null) {
            iconLoadTask.cancel(true);
            iconLoadTask = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * show cached apps if there are any, else request them
     */
    private void loadApps() {
        // if there is request result then show , else request for result
        if (LocalCache.get(cacheKey) == null) {
            // No cached list: request currentPage, which is 1 in a new instance. A cached but
            // empty list neither shows anything nor starts a request.
            getApps(currentPage);
        } else {
            List apps = (List) LocalCache.get(cacheKey);
            if (apps != null && apps.size() > 0) {
                showApps(apps);
            }
        }
    }

    /**
     * bind data to adapter in recycler view
     */
    private void showApps(List apps) {
        // The first call creates and attaches the adapter; later calls replace its contents with
        // the given list.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(apps,activity);
            recyclerView.setAdapter(adapter);
            loadMoreProgress.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(apps);
            adapter.notifyDataSetChanged();
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * request the given page unless the end of the list was reached
     *
     * @param page
     */
    public void getApps(int page) {
        // if user did not reach end of cached result while scrolling , do request
        if (isEndOfList() == false) {
            // The end flag is kept in LocalCache, so after a short page no instance requests more
            // until that entry changes.
            fetchApps(page);
        }
    }


    /**
     * do request for getting apps
     *
     * @param page
     */
    private void fetchApps(int page) {
        Log.d("getHomeDto INDEX", "" + page);
        Log.d("getHomeDto APP_COUNT", "" + appCount);
        // The request sends the page number, pageSize = appCount, appType "all" and filter
        // "BEST_SELLERS" to the "getApps" command.
        Map<String, Object> params = new HashMap<>();
        Log.e("lastIndex= ", "getApps " + page);
        params.put("page", page);
        params.put("pageSize", appCount);
        params.put("appType", "all");
        params.put("filter", "BEST_SELLERS");
        CallCommand command = new CallCommand("getApps", params);
        // The callback keeps the page number so that onPreCall can decide whether to show the wait
        // dialog.
        AsyncCallback<Void, List<Object>> asyncCallbackListener = new AppsCallback(page);
        // Kept so onDestroyView can cancel it.
        request = AsyncRestCaller.getInstance().invoke(command, asyncCallbackListener);
    }

    /**
     * save index for apps request
     */
    private void saveLastIndex(int index) {
        // Adds index to the stored value. With nothing stored, getLastIndex returns 1, so the
        // first full page stores 2, the next 3, and so on.
        int lastIndex = getLastIndex();
        LocalCache.put("bestAppsLastIndex", lastIndex + index);
        Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + index));
    }

    /**
     * get last index for paging apps
     *
     * @return
     */

    private int getLastIndex() {
        // Defaults to 1 when no index has been stored.
        int lastIndex = 1;
        if (LocalCache.get("bestAppsLastIndex") != null) {
            lastIndex = (int) LocalCache.get("bestAppsLastIndex");
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
        } else {
            Log.v("lastIndex= ", "getLastIndex= acche is null " + lastIndex + "");

        }
        return lastIndex;
    }

    /**
     * set if user reaches list end of cached result, or not
     */

    private void setEndOfList(boolean status, String cahceKey) {
        Log.d("set end of list: ", status + " ");
        Log.d("put endOfList in key: ", cahceKey + " ");
        // status is a primitive boolean, so it always equals TRUE or FALSE once boxed; only a
        // non-empty key decides whether the value is written.
        if ((Boolean.TRUE.equals(status) || Boolean.FALSE.equals(status)) && !TextUtils.isEmpty(cahceKey)) {
            LocalCache.put(cahceKey, status);
        }

    }

    /**
     * get user reaching list end of cached result
     */
    private boolean isEndOfList() {
        // A missing entry counts as not at the end, so a fresh cache allows requests.
        if (LocalCache.get("bestAppscahceEndOfList") != null) {
            return (boolean) LocalCache.get("bestAppscahceEndOfList");
        }
        return false;
    }

    /**
     * remove wait dialog
     */
    private void removeWaitDialog() {
        // Called after every successful response, whether or not onPreCall added the dialog.
        container.removeView(waitDialog);
    }


    /**
     * The Class AppsCallback.
     */
    public class AppsCallback extends AsyncCallback<Void, List<Object>> {

        /**
         * The page.
         */
        private int page;


        /**
         * Instantiates a new apps callback.
         *
         * @param page the page
         */
        public AppsCallback(int page) {
            this.page = page;
        }

        /**
         * Leaves page at 0, which makes onPreCall show the wait dialog.
         */
        public AppsCallback() {
        }


        @Override
        public void onCallFailure(VolleyError cause) {
            Log.d("onCallFailure monitor", "cause: " + cause);
            // canLoadMore is not reset here, so after a failed scroll-triggered request scrolling
            // loads no more pages.
            Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_best_seller_apps);
        }

        @Override
        public void onPreCall() {
            // Only page 0 shows the wait dialog, inflated to fill the container below
            // R.id.linear1.
            if (page == 0) {
                RelativeLayout.LayoutParams rltParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                rltParam.addRule(RelativeLayout.BELOW,
                        R.id.linear1);

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitDialog = inflater.inflate(R.layout.wait_dialog, null);
                waitDialog.setLayoutParams(rltParam);
                container.addView(waitDialog);

            }
        }

        @Override
        public void onCallSuccess(List<Object> result) {
            // Responses that arrive after the fragment has left its activity are ignored.
            if (isAdded()) {
                if (result == null || apps == null) {
                    removeWaitDialog();
                } else {
                    for (Object app : result) {
                        apps.add(app);
                    }
                    // A full page (size == appCount) means more may follow, so the end flag is
                    // cleared, the stored index advances and scroll loading resumes. Example: with
                    // appCount 100, 100 results advance the index, while 40 set the end flag and
                    // leave canLoadMore false.
                    if (result.size() < appCount) {
                        //there is not more search results, end of result list
                        setEndOfList(true, "bestAppscahceEndOfList");
                    } else {
                        //its not end of result list
                        setEndOfList(false, "bestAppscahceEndOfList");
                        saveLastIndex(1);
                        canLoadMore = true;

                    }
                    // Only the new page goes to IconLoadTask, which appends it to the adapter;
                    // apps keeps the whole list.
                    iconLoadTask = new IconLoadTask(result, (MainActivity) activity, recyclerView);
                    iconLoadTask.execute();
                }
                removeWaitDialog();
            }
        }
    }


    /**
     * Prepares one page of results for display: marks installed apps and sets local icon paths,
     * then appends the page to the grid and starts caching it.
     */
    class IconLoadTask extends AsyncTask<Void, Void, Void> {
        private final List<Object> apps;
        private Activity activity;
        private RecyclerView recyclerView;

        public IconLoadTask(List<Object> apps, Activity activity, RecyclerView lStv) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = lStv;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadIcons(params);
        }

        protected Void loadIcons(Void... params) {
            // Cancellation is checked once, before the loop; a cancel during the loop does not
            // stop it.
            if (!isCancelled()) {

                for (Object o : apps) {
                    if (o instanceof App) {
                        App app = (App) o;
                        int reslt = Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId());
                        // Any result other than -1 from Utility.isAppInstalled marks the app as
                        // installed.
                        if (-1 != reslt) {
                            app.setInstalled(true);
                        }
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if (o instanceof Audio) {
                        Audio app = (Audio) o;
                        app.setImage(DownloadUtils.getDownloadSmallIconPathAudio(app.getId()));
                    }

                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            showLoadedApps(result);
        }

        protected void showLoadedApps(Void result) {

            // Skipped once cancelled, so a destroyed view is not touched. Otherwise the first page
            // creates the adapter and later pages are appended to it.
            if (!isCancelled()) {
                //set end of list adapter
                loadMoreProgress.setVisibility(View.GONE);
                displayedApps = apps;
                cacheAppsTask = new CacheAppsTask(displayedApps);
                cacheAppsTask.execute();
                if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedApps, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(displayedApps);
                    adapter.notifyDataSetChanged();
                }
                removeWaitDialog();
            }
            super.onPostExecute(result);
        }
    }

    class CacheAppsTask extends AsyncTask<Void, Void, Void> {
        List apps;

        public CacheAppsTask(List apps) {
            this.apps = apps;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return cacheApps(params);
        }

        /**
         * If a cached list exists, the page is appended to that list object and put back;
         * otherwise the page list itself is stored. Example: 100 cached items plus a page of 100
         * gives 200.
         */
        protected Void cacheApps(Void... params) {
            List result;
            if (!isCancelled()) {
                if (LocalCache.get(cacheKey) != null) {
                    result = (List) LocalCache.get(cacheKey);
                    for (Object app : apps) {
                        result.add(app);
                    }
                } else {
                    result = apps;
                }
                LocalCache.put(cacheKey, result);
            }
            // It is important not to modify UI in doInBackGround function
            // return null for Void methods
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tab lifecycle", "onDestroy PopularAppsFragment called");

    }
}
