/*
 * Shows a grid of editor-choice games that are fetched page by page from the "getApps" REST call
 * and kept in LocalCache, so a later view of the screen can start from the cached list.
 * onCreateView either shows the cached list or asks for the first page. The scroll listener asks
 * for the next page when the user nears the end. Each response goes through AppsCallback, then
 * AppDataTask marks installed apps and sets icon paths in the background, then CacheAppsTask
 * appends the batch to the cached list. Paging state lives in LocalCache as a next-page index and
 * an end-of-list flag, and in canLoadMore, which blocks overlapping requests.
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

public class EditorChoiceGamesFragment extends ParentFragment {

    private RecyclerView recyclerView;
    private LinearLayout loadMoreView;
    private RelativeLayout mainLayout;
    /**
     * Set to 100 in onCreateView. A response shorter than this marks the end of the list, and
     * scroll paging needs at least this many items loaded.
     */
    private int pageSize;
    /**
     * LocalCache key of the merged list. loadInitialApps reads the same key as a literal.
     */
    private String cacheKey;
    private View rootView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewAdapter adapter;
    private ManagerActivity activity;
    /**
     * Starts at 1 for the first request. After that, the scroll listener takes it from the stored
     * last index.
     */
    private int page = 1;
    /**
     * Cleared while a page request is in flight, so scrolling cannot send a second one.
     */
    private boolean canLoadMore = true;
    private View waitView;
    /**
     * Kept so onDestroyView can cancel the pending call.
     */
    private Request request;
    private AppDataTask appDataTask;
    private CacheAppsTask cacheTask;
    /**
     * Each batch received while this fragment lives is appended here. After rotation it is
     * replaced by a copy of the cached list.
     */
    List<Object> loadedApps = new ArrayList<Object>();
    /**
     * Holds the latest batch handed to the adapter, or the whole reloaded list after rotation.
     */
    List<Object> currentApps = new ArrayList<Object>();


    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "EditorChoiceGamesFragment called,mActivity=null");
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

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (appDataTask != null) {
            appDataTask.cancel(true);
            appDataTask = null;
        }

        if (request != null) {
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
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The cast fails if the host is not a ManagerActivity. onCreateView further casts it to
        // MainActivity.
        this.activity = (ManagerActivity) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();



        // Cleared on detach, so activity is usable only between onAttach and onDetach.
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_choice_games, container, false);

        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreView = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);

        // This fixed size is both the request's pageSize and the threshold for a short, final
        // page.
        pageSize = 100;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.editor_games_recycler_view);

        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);

        cacheKey = "editor-game-list";

        // Must run before loadInitialApps. The cached path sets the adapter on this RecyclerView,
        // and the scroll listener casts its layout manager to RtlGridLayoutManager.
        setupLayoutManager();

        loadInitialApps();
        trackScreen();

        ((MainActivity)activity).setCurrentFragmentId(R.layout.fragment_editor_choice_games);
        return rootView;
    }

    /**
     * Sends one screen-view hit named "editorChoiceGames" to the app tracker each time the view is
     * created. It goes through getActivity(), so the fragment must be attached.
     */
    private void trackScreen(){

        Tracker mTracker;

        // Obtain the shared Tracker instance.
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        mTracker = application.getTracker(TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("editorChoiceGames");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * After rotation the column count may change, so a new layout manager is installed. The
     * adapter is then refilled from a copy of the cached list (an empty list when nothing is
     * cached), which replaces loadedApps.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isAdded()) {

            // Installs a new RtlGridLayoutManager with the column count for the new configuration.
            setupLayoutManager();


            // A copy is taken so that later appends to loadedApps in onCallSuccess do not change
            // the list object stored in the cache.
            loadedApps = LocalCache.get(cacheKey) != null ? new ArrayList<Object>((List<Object>) LocalCache.get(cacheKey)) : new ArrayList<Object>();
            currentApps = loadedApps;
            if (adapter != null) {
                adapter.removeAll();

                adapter.addNewApps(currentApps);

                adapter.notifyDataSetChanged();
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

            // Reads the fragment's RecyclerView field, not the parameter. The cast holds because
            // setupLayoutManager always installs an RtlGridLayoutManager.
            RtlGridLayoutManager currentLayoutManager = (RtlGridLayoutManager) EditorChoiceGamesFragment.this.recyclerView.getLayoutManager();

            // Only downward scrolls can trigger paging.
            if (dy > 0) //check for scroll down
            {
                int visibleItemCount = currentLayoutManager.getChildCount();
                int totalItemCount = currentLayoutManager.getItemCount();
                int pastVisiblesItems = currentLayoutManager.findFirstVisibleItemPosition();

                // The totalItemCount >= pageSize check stops paging when the first page was
                // already short. canLoadMore is cleared right away so further scroll events don't
                // send the same request again; only a full page in onCallSuccess or a failed
                // request sets it back.
                if (canLoadMore && !isEndOfList() && ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 25)
                        && pastVisiblesItems >= 0 && totalItemCount >= pageSize) {
                    // Example: with 10 children shown, the first visible at 70 and 100 items
                    // loaded, 10 + 70 = 80 is at least 100 - 25 = 75, so the next page is
                    // requested.
                    loadMoreView.setVisibility(View.VISIBLE);
                    canLoadMore = false;
                    // The page comes from the index written by saveLastIndex: 1 when nothing is
                    // stored, 2 after the first full page, and so on.
                    page = getLastIndex();
                    Log.v("lastIndex= ", "onScrolled " + page);
                    getApps(page);

                }
            }
        }
    };

    private void setupLayoutManager() {

        // The column count comes from Utility.calculateColumnCount for the current activity.
        layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));
        recyclerView.setLayoutManager(layoutManager);

        final GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();


    }

    /**
     * With no cached list, the first page is requested. With a cached but empty list, nothing is
     * requested or shown.
     */
    private void loadInitialApps() {

        if ((List<Object>) LocalCache.get("editor-game-list") == null) {

            getApps(page);
        } else {
            List<Object> apps = (List<Object>) LocalCache.get("editor-game-list");
            if (apps != null && apps.size() > 0)
                showApps(apps);
        }
    }

    public void getApps(int page) {
        // Skipped once the end-of-list flag is stored. Each call builds its own AppsCallback
        // carrying the page number, and the returned request replaces the previous one in the
        // request field.
        if (!isEndOfList()) {
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("page", page);
            parameters.put("pageSize", pageSize);
            parameters.put("appType", "all");
            parameters.put("filter", "editor-choice-games");
            CallCommand command = new CallCommand("getApps", parameters);
            AppsCallback callback = new AppsCallback(page);
            request = AsyncRestCaller.getInstance().invoke(command, callback);
        }
    }

    /**
     * Adds the argument to the stored index. onCallSuccess passes 1, so with nothing stored yet
     * (read as 1) the stored value becomes 2.
     */
    private void saveLastIndex(int pageSize) {
        int last = getLastIndex();
        LocalCache.put("editorGameLastIndex", last + pageSize);
        Log.v("lastIndex= ", "setLastIndex=  " + (last + pageSize));
    }

    /**
     * Returns 1 when no index has been stored.
     */
    private int getLastIndex() {
        int index = 1;
        if (LocalCache.get("editorGameLastIndex") != null) {
            index = (int) LocalCache.get("editorGameLastIndex");
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + index);


        } else
            Log.v("lastIndex= ", "getLastIndex= acche is null " + index + "");
        return index;
    }


    /**
     * Writes the flag under the given key only when the key is non-empty.
     */
    private void saveEndOfList(boolean isEnd, String point) {
        Log.d("set end of list: ", isEnd + " ");
        Log.d("put endOfList in key: ", point + " ");
        if ((Boolean.TRUE.equals(isEnd) || Boolean.FALSE.equals(isEnd)) && !TextUtils.isEmpty(point))
            LocalCache.put(point, isEnd);
    }

    /**
     * A missing flag counts as "more pages to load".
     */
    private boolean isEndOfList() {
        return LocalCache.get("editorGamecahceEndOfList") != null ? (boolean) LocalCache.get("editorGamecahceEndOfList") : false;
    }


    /**
     * Takes out the wait view that onPreCall adds to mainLayout.
     */
    private void removeWaitView() {
        mainLayout.removeView(waitView);
    }

    /**
     * Replaces the adapter contents, creating the adapter on first use. The load-more indicator is
     * hidden in both branches.
     */
    private void showApps(List<Object> objects) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(objects, activity);

            recyclerView.setAdapter(adapter);

            loadMoreView.setVisibility(View.GONE);
        } else {

            adapter.removeAll();
            adapter.addNewApps(objects);

            adapter.notifyDataSetChanged();

            loadMoreView.setVisibility(View.GONE);

        }


    }


    /**
     * Carries the page number the request was sent for. onPreCall uses it to decide whether to
     * show the wait view.
     */
    public class AppsCallback extends AsyncCallback<Void, List<App>> {

        private int page;

        public AppsCallback(int page) {
            this.page = page;
        }

        public AppsCallback() {


        }

        @Override
        public void onCallFailure(final VolleyError error) {

            // Set back before the lifecycle check, so paging can retry even when the failure
            // arrives after the fragment is gone.
            canLoadMore = true;
            // The failure dialog appears only while the fragment is added and its activity is not
            // finishing.
            if (EditorChoiceGamesFragment.this.getActivity() != null && isAdded() && !getActivity().isFinishing()) {

                loadMoreView.setVisibility(View.GONE);

                Utility.showCallFailedDialogForFragment(activity, R.layout.fragment_editor_choice_games);

            } else
                Log.d("EditorChoiceGamesFragment", "fragment lifecycle is ended");
        }

        @Override
        public void onPreCall() {

            // The wait view is shown only for page 0, placed below R.id.linear1 and filling
            // mainLayout.
            if (page == 0) {

                RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                layParam.addRule(RelativeLayout.BELOW, R.id.linear1);

                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                waitView = mInflater.inflate(R.layout.wait_dialog, null);
                waitView.setLayoutParams(layParam);
                mainLayout.addView(waitView);
            }

        }


        @Override
        public void onCallSuccess(List<App> result) {

            // Responses that arrive after the fragment is removed are dropped.
            if (isAdded()) {

                // CacheAppsTask later appends this batch to whatever list is cached under the list
                // key at that moment.
                if (result != null && loadedApps != null) {
                    for (Object app : result) {

                        loadedApps.add(app);

                    }

                    // A short page (for example 40 of 100) stores the end-of-list flag, which
                    // stops both scroll paging and getApps. A full page advances the stored index
                    // by one and reopens paging.
                    if (result.size() < pageSize)
                        saveEndOfList(true, "editorGamecahceEndOfList");
                    else {
                        saveEndOfList(false, "editorGamecahceEndOfList");
                        saveLastIndex(1);
                        canLoadMore = true;
                    }
                    // The batch goes to AppDataTask in a new list. Its items are the same objects
                    // held in loadedApps, so the task's changes show there too.
                    List<Object> apps = new ArrayList<>();
                    apps.addAll(result);
                    appDataTask = new AppDataTask(apps, (MainActivity) activity, recyclerView);
                    appDataTask.execute(new Void[0]);
                } else {

                    removeWaitView();

                }

                // Runs in both branches, so the wait view is removed before AppDataTask finishes.
                removeWaitView();
            }
        }
    }

    /**
     * The background part updates fields on each item. The main-thread part hands the batch to the
     * cache task and the adapter. Both parts skip their work once the task is cancelled.
     */
    class AppDataTask extends com.hrm.android.market.core.component.AsyncTask {

        private final List<Object> apps;
        private RecyclerView recyclerView;
        private Activity activity;

        public AppDataTask(List<Object> apps, Activity activity, RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;

        }


        @Override
        protected Object doInBackground(Object[] params) {
            return loadAppInfo((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object aVoid) {

            showLoadedApps((Void) aVoid);
        }

        protected Void loadAppInfo(Void... voids) {
            if (!isCancelled()) {

                for (Object obj : apps) {
                    if (obj instanceof App) {
                        App app = (App) obj;
                        // Any result other than -1 from Utility.isAppInstalled counts as
                        // installed.
                        if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
                            app.setInstalled(true);
                        }
                        // The icon path is derived from the package id. Audio items get theirs
                        // from their id below.
                        app.setImage(DownloadUtils.getDownloadSmallIconPath(app.getPackageId()));
                    } else if (obj instanceof Audio) {
                        Audio audio = (Audio) obj;
                        audio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(audio.getId()));

                    }
                }


            }
            return null;
        }

        protected void showLoadedApps(Void aVoid) {
            if (!isCancelled()) {


                loadMoreView.setVisibility(View.GONE);
                // currentApps is set to this batch alone, so CacheAppsTask receives only the new
                // items to append.
                currentApps = apps;
                cacheTask = new CacheAppsTask(currentApps);
                cacheTask.execute(new Void[0]);

                if (adapter == null) {
                    adapter = new RecyclerViewAdapter(currentApps, activity);

                    recyclerView.setAdapter(adapter);


                } else {

                    // With an existing adapter, the batch is appended after the current items,
                    // unlike showApps, which replaces them.
                    adapter.addNewApps(currentApps);

                    adapter.notifyDataSetChanged();

                }

                removeWaitView();




            }
            // Called even when the task was cancelled.
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Appends the batch to the list already stored under cacheKey, changing that list object in
     * place. When nothing is cached, the batch list itself becomes the cached list and is shared
     * with currentApps.
     */
    class CacheAppsTask extends com.hrm.android.market.core.component.AsyncTask {

        List<Object> items;

        public CacheAppsTask(List<Object> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return mergeIntoCache((Void[]) params);
        }


        protected Void mergeIntoCache(Void... voids) {
            if (!isCancelled()) {

                List<Object> newLst = new ArrayList<Object>();
                if (LocalCache.get(cacheKey) != null) {
                    newLst = (List<Object>) LocalCache.get(cacheKey);
                    for (Object item : items) {
                        newLst.add(item);
                    }
                } else {
                    newLst = items;
                }
                LocalCache.put(cacheKey, newLst);
            }
            return null;
        }
    }

    /**
     * Gives a left inset to items not in span 0 and a top inset to items whose span index differs
     * from their position. With both insets set to 0 in the constructor, every offset comes out
     * zero.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        private int leftInset, topInset;

        public GridInsetDecoration(Context context) {
            leftInset = 0;
            topInset = 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();

            int childPosition = lp.getViewPosition();
            // Items without an adapter position, such as ones being removed, get no offset.
            if (childPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            final int spanCount = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            final int spanIndex = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();

            outRect.left = spanCount == 0 ? 0 : leftInset;
            outRect.top = spanIndex == childPosition ? 0 : topInset;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

}
