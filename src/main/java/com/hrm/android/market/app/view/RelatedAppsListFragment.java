/*
 * Lists apps related to one package, named by the "packageId" argument, in a grid that loads more
 * pages as the user scrolls down. Results come from the "getRelatedAppsList" call in pages of
 * pageSize items. AppsCallback appends each page to apps and records the end-of-list flag and the
 * next page number in LocalCache, under keys built from packageId. It then starts PrepareAppsTask,
 * which updates each item, hands the batch to the adapter and starts CacheAppsTask. When the
 * fragment is reopened, loadInitialApps shows the cached list instead of calling the server.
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
import com.hrm.android.market.app.AppsListDto;
import com.hrm.android.market.audio.Audio;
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

public class RelatedAppsListFragment extends ParentFragment {

    /**
     * Holds only the most recent request from getApps; onDestroyView cancels it.
     */
    private Request request;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewAdapter adapter;
    private RelatedAppsListFragment.PrepareAppsTask prepareTask;
    private RelatedAppsListFragment.CacheAppsTask cacheTask;

    private ManagerActivity activity;

    private String packageId;
    private View rootView;
    /**
     * Page for the first getApps call from loadInitialApps; the scroll listener overwrites it with
     * the stored counter.
     */
    private int page = 1;
    /**
     * Set to 100 in onCreateView. It is both the item offset step and the size below which a page
     * counts as the last.
     */
    private int pageSize;
    private boolean canLoadMore = true;
    private TextView noAppsView;
    private View waitView;
    private RelativeLayout mainLayout;
    private LinearLayout loadMoreView;
    /**
     * Built as "related-apps-list" + packageId, the same key that loadInitialApps and the
     * empty-first-page case spell out directly.
     */
    private String cacheKey;

    /**
     * Every item received by AppsCallback, in arrival order; onConfigurationChanged replaces it
     * with a copy of the cache.
     */
    List<Object> apps = new ArrayList<Object>();
    ;
    /**
     * The batch last handed to the adapter, or the whole cached list after a configuration change.
     */
    List<Object> displayedApps = new ArrayList<Object>();


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);
            // The cast relies on setupLayoutManager, which installs an RtlGridLayoutManager.
            RtlGridLayoutManager mLayoutManager = (RtlGridLayoutManager) RelatedAppsListFragment.this.recyclerView.getLayoutManager();
            // Only downward scrolls can start a load.
            if (dy > 0) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager
                        .findFirstVisibleItemPosition();
                // Starts the next page when the user scrolls down within 25 items of the end, no
                // load is pending, and at least one full page (pageSize) is already shown.
                // canLoadMore is cleared here and set back after a full page arrives or the
                // request fails.
                if (canLoadMore && (visibleItemCount + firstVisibleItemPosition) >= (totalItemCount - 25) && firstVisibleItemPosition >= 0 && totalItemCount >= pageSize) {
                    loadMoreView.setVisibility(View.VISIBLE);
                    canLoadMore = false;
                    // The page number comes from the "otherAppsLastIndex" counter kept for this
                    // package, not from this fragment's own field, and starts at 1 when nothing is stored.
                    page = getLastIndex();
                    Log.v("lastIndex= ", "onScrolled " + page + "");
                    getApps(page);
                }
            }
        }

    };

    @Override
    public void onDestroyView() {

        Log.d("ondestroyView", "DeveloperApps called,mActivity=null");

        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        // The adapter is emptied before it is dropped and detached from the RecyclerView.
        if (adapter != null) {
            adapter.removeAll();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        // PrepareAppsTask.onPostExecute checks isCancelled, so cancelling here keeps it from
        // touching the adapter and views released above.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }

        if (request != null) {
            request.cancel();
            request = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_related_apps, container, false);
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.main);
        loadMoreView = (LinearLayout) rootView.findViewById(R.id.progressBar_loadmore);
        noAppsView = (TextView) rootView.findViewById(R.id.noApps);
        pageSize = 100;
        // packageId must be in the arguments; it picks the server query and every LocalCache key
        // this fragment uses.
        packageId = getArguments().getString("packageId");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.otherApps_recycler_view);
        recyclerView.addItemDecoration(new GridInsetDecoration(activity));
        recyclerView.addOnScrollListener(scrollListener);
        cacheKey = "related-apps-list" + packageId;
        // The layout manager is installed before loadInitialApps may attach an adapter from the
        // cache.
        setupLayoutManager();
        loadInitialApps();
        ((MainActivity) activity).setCurrentFragmentId(R.layout.fragment_related_apps);

        return rootView;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            setupLayoutManager();
            // Rebuilds the adapter from the cache after the column count changes, once the
            // cache and adapter exist.
            List<Object> cached = (List<Object>) LocalCache.get(cacheKey);
            if (adapter != null && cached != null) {
                // apps and displayedApps become the same copy of the cached list, which is loaded
                // whole into the emptied adapter.
                apps = new ArrayList<Object>(cached);
                displayedApps = apps;
                adapter.removeAll();
                adapter.addNewApps(displayedApps);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupLayoutManager() {

        // The column count is recomputed from Utility.calculateColumnCount on each call, so a
        // configuration change can change the grid width.
        layoutManager = new RtlGridLayoutManager(activity, Utility.calculateColumnCount(activity));

        recyclerView.setLayoutManager(layoutManager);

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

    }

    private void loadInitialApps() {
        //nothing cached yet: fetch from the server
        if (LocalCache.get("related-apps-list" + packageId) == null) {
            getApps(page);
        }
        //if there is data in cache show it
        else {
            List<Object> appsList = (List<Object>) LocalCache.get("related-apps-list" + packageId);
            // A cached empty list, as stored when the first page came back empty, is neither
            // fetched again nor shown.
            if (appsList != null && appsList.size() > 0){
            	showApps(appsList);
            }
        }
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

    public void getApps(int p) {
        // The end-of-list flag is stored per package, so once a related list reaches its end,
        // later fetches for that package are skipped until the flag is reset.
        if (!isEndOfList()) {
            Map<String, Object> inputMap = new HashMap<String, Object>();
            // The server gets an item offset, not a page number: for p = 3 and pageSize 100,
            // "page" is (3 - 1) * 100 = 200.
            inputMap.put("page", (p - 1) * pageSize);
            inputMap.put("pageSize", pageSize);
            inputMap.put("packageId", packageId);
            CallCommand command = new CallCommand("getRelatedAppsList", inputMap);
            // Each callback keeps its own page number, which tells the first page apart from later
            // ones.
            AppsCallback callback = new AppsCallback(p);
            request = AsyncRestCaller.getInstance().invoke(command, callback);
        }
    }

    public class AppsCallback extends AsyncCallback<Void, AppsListDto> {

        private int page;

        public AppsCallback(int page) {
            this.page = page;

        }

        public AppsCallback() {

        }

        @Override
        public void onPreCall() {

            // The wait view is added below R.id.linear1 only when page is 0, the value left by the
            // no-argument constructor; getApps passes its own p.
            if (page == 0) {
                RelativeLayout.LayoutParams waitParam;
                waitParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                waitParam.addRule(RelativeLayout.BELOW, R.id.linear1);
                LayoutInflater _inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so its layout params are set by hand before it is added
                // to mainLayout.
                waitView = _inflater.inflate(R.layout.wait_dialog, null);
                waitView.setLayoutParams(waitParam);
                mainLayout.addView(waitView);
            }

        }

        @Override
        public void onCallFailure(VolleyError error) {
            // activity is null after onDetach, so a failure arriving then changes nothing.
            // Otherwise loading is enabled again, the spinner is hidden, and MainActivity opens
            // the call-failed screen with this layout id, the package id and the "appName"
            // argument.
            if (activity != null) {
                canLoadMore = true;
                loadMoreView.setVisibility(View.GONE);
                String appName = RelatedAppsListFragment.this.getArguments().getString("appName");
                Bundle arg = new Bundle();
                arg.putInt(CallServerFailedFragment.PREVIOUS_FRAGMENT, R.layout.fragment_related_apps);
                arg.putString("appPackageID", RelatedAppsListFragment.this.packageId);
                arg.putString("appRelatedtitle", appName);
                ((MainActivity) activity).navigate(R.layout.fragment_call_server_failed, arg, "");

            }
        }

        @Override
        public void onCallSuccess(AppsListDto res) {
            // Results that arrive after the fragment is removed are ignored.
            if (RelatedAppsListFragment.this.isAdded()) {
                if (res != null && page == 1 && res.getApps().size() == 0) {
                    // Caches an empty first page here. Non-empty pages are appended to the cache
                    // by CacheAppsTask.
                    LocalCache.put("related-apps-list" + packageId, res.getApps());
                }
                if (res != null) {

                    // Only an empty first page shows noAppsView. An empty later page takes the
                    // else branch: it adds nothing, sets the end-of-list flag since 0 < pageSize,
                    // and runs PrepareAppsTask on an empty batch.
                    if (page == 1 && res.getApps().size() == 0) {
                        noAppsView.setVisibility(View.VISIBLE);
                        loadMoreView.setVisibility(View.GONE);
                    } else {

                        for (Object o : res.getApps()) {
                            apps.add(o);
                        }


                        // A short page, e.g. 40 items when pageSize is 100, marks the end. A full
                        // page moves this package's page counter forward by one and allows another
                        // load.
                        if (res.getApps().size() < pageSize) {
                            putEndOfList(true, "otherAppscahceEndOfList" + packageId);
                        } else {
                            putEndOfList(false, "otherAppscahceEndOfList" + packageId);
                            saveLastIndex(1);
                            canLoadMore = true;
                        }


                        // The batch is copied into a new list, but its items are the same objects
                        // as in apps, so PrepareAppsTask's changes show in both.
                        List<Object> appsTemp = new ArrayList<Object>();
                        appsTemp.addAll(res.getApps());
                        prepareTask = new PrepareAppsTask(appsTemp, (MainActivity) activity, recyclerView);
                        prepareTask.execute(new Void[0]);
                    }
                } else {
                    removeWaitView();
                }
                removeWaitView();
            }
        }

    }

    /**
     * Adds index to the stored counter, which reads as 1 when nothing is stored. The first full
     * page stores 1 + 1 = 2, so the next scroll load asks for offset (2 - 1) * 100 = 100.
     */
    private void saveLastIndex(int index) {
        int c = getLastIndex();
        LocalCache.put("otherAppsLastIndex" + packageId, c + index);
        Log.v("lastIndex= ", "setLastIndex=  " + (c + index));
    }

    private int getLastIndex() {
        int lastIndexOfPages = 1;
        if (LocalCache.get("otherAppsLastIndex" + packageId) != null) {
            // The stored value is read back as an Integer, the type saveLastIndex writes.
            lastIndexOfPages = (Integer) LocalCache.get("otherAppsLastIndex" + packageId);
            Log.v("lastIndex= ", "getLastIndex= acche is not null " + lastIndexOfPages);
        } else {
            Log.v("lastIndex= ", "getLastIndex= acche is null " + 1 + "");
        }
        return lastIndexOfPages;
    }

    private void putEndOfList(boolean i, String key) {

        Log.d("set end of list: ", i + " ");
        Log.d("put endOfList in key: ", key + " ");
        // The flag is stored only under a non-empty key; both true and false are written.
        if ((Boolean.TRUE.equals(i) || Boolean.FALSE.equals(i)) && !TextUtils.isEmpty(key))
            LocalCache.put(key, i);

    }

    private boolean isEndOfList() {
        // A package with no stored flag counts as not at its end.
        return LocalCache.get("otherAppscahceEndOfList" + packageId) != null ? (Boolean) LocalCache.get("otherAppscahceEndOfList" + packageId) : false;
    }

    private void removeWaitView() {
        mainLayout.removeView(waitView);
    }

    /**
     * The first call builds the adapter around the given list. Later calls empty the adapter and
     * refill it, so the list replaces what was shown.
     */
    private void showApps(List<Object> appsInCache) {
        if (adapter == null) {
            adapter = new RecyclerViewAdapter(appsInCache, activity);
            recyclerView.setAdapter(adapter);
            loadMoreView.setVisibility(View.GONE);
        } else {
            adapter.removeAll();
            adapter.addNewApps(appsInCache);
            adapter.notifyDataSetChanged();
            loadMoreView.setVisibility(View.GONE);
        }
    }

    //marks installed apps and sets local icon paths before showing them
    class PrepareAppsTask extends AsyncTask<Void, Void, Void> {

        private final List<Object> apps;
        private Activity activity;
        private RecyclerView recyclerView;

        public PrepareAppsTask(List<Object> apps, Activity activity, RecyclerView recyclerView) {
            this.apps = apps;
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Cancellation is checked once before the loop, so a cancel during the loop takes
            // effect only at onPostExecute.
            if (!isCancelled()) {
                for (Object o : apps) {
                    if (o instanceof App) {
                        App app = (App) o;
                        // A result of -1 from Utility.isAppInstalled leaves the flag as it was;
                        // any other value marks the app installed. The flag is never cleared here.
                        if (-1 != Utility.isAppInstalled(activity.getApplicationContext(), app.getPackageId())) {
                            app.setInstalled(true);
                        }
                        // Each App's image is set to its local small-icon download path from its
                        // package id, and each Audio's from its id.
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
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                loadMoreView.setVisibility(View.GONE);
                // displayedApps now holds only this batch, not everything loaded so far.
                displayedApps = this.apps;
                //put new apps in cache
                cacheTask = new RelatedAppsListFragment.CacheAppsTask(displayedApps);
                cacheTask.execute(new Void[0]);

                // The adapter is null when no cached list was shown, so the first batch creates
                // it; later batches are appended.
                if (adapter == null) {
                    adapter = new RecyclerViewAdapter(displayedApps, activity);
                    this.recyclerView.setAdapter(adapter);
                } else {
                    adapter.addNewApps(displayedApps);
                    adapter.notifyDataSetChanged();
                }
                removeWaitView();
            }
            super.onPostExecute(result);
        }

    }

    //appends new apps to the cached list
    class CacheAppsTask extends AsyncTask<Void, Void, Void> {

        List<Object> newApps;

        public CacheAppsTask(List<Object> appsInCache) {
            this.newApps = appsInCache;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!isCancelled()) {
                List<Object> list = new ArrayList<Object>();
                // A cached list is extended in place and stored back under the same key. With
                // nothing cached, the batch list itself becomes the cache, so later batches are
                // added to that same object.
                if (LocalCache.get(cacheKey) != null) {
                    list = (List<Object>) LocalCache.get(cacheKey);
                    for (Object o : newApps) {
                        list.add(o);
                    }
                } else {
                    list = newApps;
                }
                LocalCache.put(cacheKey, list);
            }

            return null;
        }
    }

    public class GridInsetDecoration extends RecyclerView.ItemDecoration {

        private int leftInset = 0;
        private int topInset = 0;

        public GridInsetDecoration(Context context) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Views with no adapter position (-1) get no offset.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int position = lp.getViewPosition();
            if (position == -1) {
                outRect.set(0, 0, 0, 0);
            } else {
                int column = lp.getSpanIndex();
                // Only items outside span 0 get leftInset, and only items whose span index differs
                // from their position get topInset. Both insets are 0, so every offset comes out
                // as 0.
                outRect.left = column == 0 ? 0 : leftInset;
                outRect.top = column == position ? 0 : topInset;
                outRect.right = 0;
                outRect.bottom = 0;

            }
        }
    }

}
