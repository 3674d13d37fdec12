/*
 * Shows the editor-choice apps in a grid, requesting them page by page from the remote "getApps"
 * call and keeping what arrived in LocalCache so a later view can show the list without a request.
 * onCreateView builds the grid and loadInitialApps either shows the cached list or requests the
 * first page. AppsCallback records in LocalCache whether the end of the list was reached and which
 * page comes next, then hands a copy of the page to AppLoadTask, which marks installed apps and
 * sets icon paths off the main thread. AppLoadTask then appends the page to the adapter and starts
 * AppCacheTask to add it to the cached list. The scroll listener requests further pages, and
 * canLoadMore keeps only one page request running at a time.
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
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorChoiceAppsFragment extends ParentFragment {
    private View rootView;
    private ManagerActivity activity;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewAdapter adapter;
    private AppLoadTask appsLoadTask;
    private AppCacheTask cacheTask;
    private String cacheKey;
    private LinearLayout loadMoreProgress;
    /**
     * Number of apps asked for per page; a reply shorter than this marks the end of the list. Set
     * to 100 in onCreateView.
     */
    private int pageSize;
    /**
     * Page number of the first request; later pages take their number from the cached last index
     * instead.
     */
    private int currentPage = 1;
    /**
     * Latest remote request, kept so onDestroyView can cancel it before its callback touches
     * released views.
     */
    private Request request;
    private View waitDialogView;
    private RelativeLayout container;
    /**
     * Cleared when a page request starts and set again after a full page or a failure, so it gates
     * the scroll listener.
     */
    private boolean canLoadMore = true;
    /**
     * Every app received by this view so far, in arrival order; onConfigurationChanged replaces it
     * with a copy of the cached list when one exists.
     */
    List<Object> appList = new ArrayList<>();
    List<Object> displayedList = new ArrayList<>();
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) EditorChoiceAppsFragment.this.recyclerView.getLayoutManager();
            if (dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Load the next page only while scrolling down and once the last visible item is
                // within 25 of the end. canLoadMore stays false until a full page arrives or the
                // request fails, so repeated scroll events cannot start duplicate requests.
                if (canLoadMore && !isEndOfListCached() && visibleItemCount + firstVisibleItemPosition >= totalItemCount - 25 && firstVisibleItemPosition >= 0) {
                    // Paging starts only once the adapter holds at least one full page: with 100
                    // per page, 60 items means the list already ended and nothing is requested.
                    if (totalItemCount >= pageSize) {
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        canLoadMore = false;
                        // The next page is read from the cache: after the first full page,
                        // saveLastIndex stores 1 + 1 = 2, so page 2 is requested here.
                        currentPage = getLastIndex();
                        Log.v("lastIndex= ", "onScrolled " + currentPage);
                        getApps(currentPage);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "EditorChoiceAppsFragment called,mActivity=null");
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        if (null != adapter) {
            adapter.removeAll();
            adapter = null;
        }

        if (null != recyclerView) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }


        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (appsLoadTask != null) {
            appsLoadTask.cancel(true);
            appsLoadTask = null;
        }

        if (null != request) {
            request.cancel();
            request = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is a ManagerActivity; any other activity throws
        // ClassCastException here.
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();


        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_choice_apps, container, false);
        this.container = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreProgress = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        // The page size must be set before loadInitialApps, because getApps sends it and
        // onCallSuccess compares reply sizes against it.
        pageSize = 100;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.editor_apps_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        // Must match the literal key read in loadInitialApps and written by AppCacheTask.
        cacheKey = "editor-app-list";
        // Needs the recycler view and activity set above; the first page request follows, so the
        // grid is ready when results arrive.
        setupLayoutManager();
        loadInitialApps();
        trackScreenView();
        ((MainActivity)activity).setCurrentFragmentId(R.layout.fragment_editor_choice_apps);
        return rootView;
    }

    private void trackScreenView() {
        // Sends one screen-view hit through the app's analytics tracker, with advertising-ID
        // collection turned on.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker t = application.getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("editorChioceApps");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid for the new column count and refills the adapter from the whole cached
        // list, so pages loaded earlier stay visible.
        if (isAdded()) {
            setupLayoutManager();
            // A copy of the cached list; when nothing is cached yet, appList keeps the pages
            // received so far.
            if (LocalCache.get(cacheKey) != null) {
                appList = new ArrayList<Object>((List<Object>) LocalCache.get(cacheKey));
            }
            // displayedList now refers to the same list object as appList rather than to a copy.
            displayedList = appList;

            if (adapter != null) {
                adapter.removeAll();
                adapter.addNewApps(displayedList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupLayoutManager() {
        // The column count comes from Utility.calculateColumnCount for the current activity, so a
        // new manager is made on each configuration change.
        layoutManager = new RtlGridLayoutManager(activity,
                Utility.calculateColumnCount(activity));
        recyclerView.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager =
                (GridLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * With no cached list the first page is requested; a cached but empty list shows nothing and
     * sends no request.
     */
    private void loadInitialApps() {
        List<Object> list;
        list = (List<Object>) LocalCache.get("editor-app-list");
        if (list == null) {
            getApps(currentPage);
        }
        else {
            list = (List<Object>) LocalCache.get("editor-app-list");
            if (null != list && list.size() > 0) {
                showApps(list);
            }
        }
    }

    public void getApps(int page) {
        // Once a short page has set the end-of-list flag, no more requests are made for as long as
        // that flag stays cached.
        if (!isEndOfListCached()) {
            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("appType", "all");
            params.put("filter", "editor-choice-apps");
            CallCommand callCommand = new CallCommand("getApps", params);
            // Each callback carries its page number, which onPreCall uses to decide whether to
            // show the wait view.
            AsyncCallback<Void, List<App>> callback = new AppsCallback(page);
            request = AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }
    }

    private void saveLastIndex(int until) {
        // Advances the stored page index by the given step, starting from 1 when nothing is
        // stored: the first call with step 1 stores 2.
        int lastIndex = getLastIndex();
        LocalCache.put("editorAppsLastIndex", lastIndex + until);
        Log.v("lastIndex= ", "setLastIndex=  " + (lastIndex + until));
    }

    private int getLastIndex() {
        // Defaults to 1 when no index is cached, which matches the first page number.
        int lastIndex = 1;
        if (null != LocalCache.get("editorAppsLastIndex")) {
            lastIndex = ((Integer) LocalCache.get("editorAppsLastIndex"));
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndex);
        } else {
            Log.v("lastIndex= ", "getLastIndex= acche is null " + lastIndex + "");
        }
        return lastIndex;
    }

    private void saveEndOfList(boolean endOfListState, String cacheKey) {
        Log.d("set end of list: ", endOfListState + " ");
        Log.d("put endOfList in key: ", cacheKey + " ");
        if (Boolean.TRUE.equals(endOfListState) || Boolean.FALSE.equals(endOfListState)) {
            // The flag is stored only when a non-empty key is given.
            if (!TextUtils.isEmpty(cacheKey))
                LocalCache.put(cacheKey, endOfListState);
        }
    }

    private boolean isEndOfListCached() {
        boolean result = false;
        // A missing flag counts as "not at the end", so a fresh cache always allows requests.
        if (LocalCache.get("editorAppscahceEndOfList") == null)
            result = false;
        else {
            result = (Boolean) LocalCache.get("editorAppscahceEndOfList");
        }
        return result;
    }

    private void removeWaitView() {
        container.removeView(waitDialogView);
    }

    /**
     * Replaces whatever the adapter shows with the given list, creating the adapter on first use,
     * and hides the load-more spinner.
     */
    private void showApps(List<Object> list) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(list, activity);
            recyclerView.setAdapter(adapter);
            loadMoreProgress.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(list);
            adapter.notifyDataSetChanged();
            loadMoreProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a page to the list cached under cacheKey on a background thread. When a list is
     * already cached it is extended in place; otherwise the given list object itself is stored.
     */
    class AppCacheTask extends AsyncTask<Void, Void, Void> {
        List<Object> list;

        public AppCacheTask(List<Object> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                List<Object> cachedApps = new ArrayList<Object>();
                if (LocalCache.get(cacheKey) != null) {
                    cachedApps = (List<Object>) LocalCache.get(cacheKey);
                    for (Object app : list) {
                        cachedApps.add(app);
                    }
                } else {
                    cachedApps = list;
                }
                LocalCache.put(cacheKey, cachedApps);
            }

            return null;
        }
    }

    /**
     * Prepares a page of items off the main thread, then shows them and caches them on the main
     * thread.
     */
    class AppLoadTask extends AsyncTask<Void, Void, Void> {
        private final List<Object> items;
        private Activity activity;
        private RecyclerView recyclerView;

        public AppLoadTask(List<Object> items, Activity activity, RecyclerView recyclerView) {
            this.items = items;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                for (Object item : items) {
                    if (item instanceof App) {
                        App app = (App) item;
                        // A result of -1 means the package is not installed; any other value marks
                        // the app as installed.
                        int installedVersionCodeAndState = Utility.isAppInstalled(activity.getApplicationContext(), ((App) item).getPackageId());
                        if (-1 != installedVersionCodeAndState) {
                            app.setInstalled(true);
                        }
                        // Icons point at the local small-icon download path, keyed by package ID
                        // for apps and by ID for audio items.
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if (item instanceof Audio) {
                        Audio audio = ((Audio) item);
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                loadMoreProgress.setVisibility(View.GONE);
                // displayedList now holds only this page; the adapter receives it as the first
                // page or as an append.
                displayedList = items;
                // Caching starts only after the page has been prepared, so the cached entries
                // already carry installed state and icon paths.
                cacheTask = new AppCacheTask(displayedList);
                cacheTask.execute();
                if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedList, activity);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(displayedList);
                    adapter.notifyDataSetChanged();
                }
                // Any wait view shown for this request is removed once the items are on screen.
                removeWaitView();
            }
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Receives the result of one page request and drives the end-of-list flag, the page index and
     * canLoadMore.
     */
    public class AppsCallback extends AsyncCallback<Void, List<App>> {
        private int page;

        /**
         * Leaves page at 0, which makes onPreCall show the full-screen wait view.
         */
        public AppsCallback() {

        }

        public AppsCallback(int page) {
            this.page = page;
        }

        @Override
        public void onCallFailure(VolleyError error) {
            // Paging is re-enabled even when the view is gone, so a later scroll can retry the
            // failed page.
            canLoadMore = true;
            if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                loadMoreProgress.setVisibility(View.GONE);
                Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_editor_choice_apps);
            } else {
                Log.d("EditorChoiceGamesFragment", "fragment lifecycle is ended");
            }
        }

        @Override
        public void onPreCall() {
            // Only page 0 shows the wait view, placed below R.id.linear1 and filling the
            // container.
            if (page == 0) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                waitDialogView = layoutInflater.inflate(R.layout.wait_dialog, null);
                waitDialogView.setLayoutParams(params);
                container.addView(waitDialogView);
            }
        }

        @Override
        public void onCallSuccess(List<App> result) {
            // Ignores results that arrive after the fragment has left its activity.
            if (isAdded()) {
                List<?> apps = result;
                if (result != null && appList != null) {
                    for (Object app : apps) {
                        appList.add(app);
                    }

                    // A short page ends the list; for example 40 of 100 sets the end flag and
                    // leaves canLoadMore false, so scrolling stops requesting pages.
                    if (result.size() < pageSize) {
                        saveEndOfList(true, "editorAppscahceEndOfList");
                    } else {
                        saveEndOfList(false, "editorAppscahceEndOfList");
                        // A full page advances the stored index by one and re-opens paging for the
                        // scroll listener.
                        saveLastIndex(1);
                        canLoadMore = true;
                    }

                    // AppLoadTask gets its own copy of the page, so its changes to the list do not
                    // alter the callback's result list.
                    List<Object> items = new ArrayList<Object>();
                    items.addAll(apps);
                    appsLoadTask = new AppLoadTask(items, (MainActivity) activity, recyclerView);
                    appsLoadTask.execute();

                } else {
                    removeWaitView();
                }
                removeWaitView();
            }
        }

    }

    /**
     * Insets grid cells by column: the first column gets no left gap and later columns get
     * spacing. With both fields at 0, every offset is 0.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;
        private int topSpacing = 0;

        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            int viewPosition = lp.getViewPosition();
            // Views without a layout position, such as ones being removed, get no inset.
            if (viewPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            int column = lp.getSpanIndex();

            outRect.left = column == 0 ? 0 : spacing;
            // A zero top inset goes where the span index equals the position, the first row when
            // each earlier item takes one span. With three columns, position 1 in span 1 gets 0,
            // while position 4 in span 1 gets topSpacing.
            outRect.top = column == viewPosition ? 0 : topSpacing;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
