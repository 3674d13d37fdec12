/*
 * Lists app search results page by page. onCreateView reads the search words from the arguments,
 * and setupScrollListener either shows apps already loaded or requests the first page. Scrolling
 * to the bottom then requests the next page, starting at apps.size(). SearchCallback appends each
 * page to apps, updates endReached and loadingMore, and clears request. Those three fields
 * together decide whether another load may start. showApps copies apps into the list adapter. Any
 * pending request is cancelled in onDestroyView, and activity is cleared on detach, so UI updates
 * check it first.
 */
package com.hrm.android.market.search.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.hrm.android.market.app.adapters.SearchedAppAdapter;
import com.hrm.android.market.app.view.CallServerFailedFragment;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.search.rest.GetAppsBySearchWordRestCommand;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchedAppsFragment extends ParentFragment {

    /**
     * Items asked for per request. A page shorter than this marks the end of the results.
     */
    public final static int PAGE_SIZE = 30;
    private ListView listView;
    private List<App> apps;
    private SearchedAppAdapter adapter;
    private ManagerActivity activity;
    private LinearLayout loadingLayout;
    private String searchWords;
    private TextView notFoundText;
    private View rootView;
    /**
     * The pending search call, or null when none is running. onScroll resets loadingMore only
     * while this is null.
     */
    private Request request;
    /**
     * True once a short or empty page arrives, after which scrolling requests nothing more.
     */
    private boolean endReached = false;
    /**
     * True while a scroll-triggered page load is in progress.
     */
    private boolean loadingMore = false;

    public SearchedAppsFragment() {
    }

    /*
     **************************************************
     * Activity Fragment override Methods
     **************************************************
     */
    //for resources release
    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView searchFragment called");

        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        if (request != null) {
            // Cancelling the pending Volley request keeps its callback from touching views that
            // are being released.
            request.cancel();
            request = null;
        }

        super.onDestroyView();
    }

    //for resetting activity as soon as possible
    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("tab lifecycle", "onDetach searchFragment called,mActivity=null");
        this.activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("tab lifecycle", "onCreateView searchFragment called");
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If searchWords is absent from the arguments, the field keeps its earlier value.
            if (arguments.getString("searchWords") != null)
                setSearchWords(arguments.getString("searchWords"));
            if (arguments.getBoolean("newSearch")) {
                clearCache();
            }
        } else {
            setSearchWords("");
        }
        listView = (ListView) rootView.findViewById(R.id.listView_search_apps);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        notFoundText = (TextView) rootView.findViewById(R.id.textViewNotFound);
        // endReached is reset on every view creation, while an already filled apps list is kept,
        // so returning to the fragment shows the loaded results again.
        endReached = false;
        if (apps == null) {
            apps = new ArrayList<>();
        }
        setupScrollListener();
        trackScreenView();
        (    (MainActivity)this.activity).setCurrentFragmentId(R.layout.fragment_search);
        return rootView;
    }

    private void trackScreenView() {

        Tracker t = ((AvvalMarketApp) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("SearchFragment");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    private void setupScrollListener() {
        // With apps already filled, getApps only shows them. With an empty list it requests the
        // first page from index 0.
        getApps(listView, apps.size(), PAGE_SIZE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // load the next page once the last item becomes visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore && totalItemCount > 0 && !endReached) {
                    loadingMore = true;
                    getApps(listView, apps.size(), PAGE_SIZE);
                } else if (firstVisibleItem + visibleItemCount < totalItemCount && request == null) {
                    loadingMore = false;
                }
            }
        });
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("tab lifecycle", "onAttach searchFragment called");
        this.activity = (ManagerActivity) activity;
    }

    /*
    **************************************************
    * Public Methods
    **************************************************
    */

    public void clearCache() {
        LocalCache.remove("search-app-list");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current search words under the same key that onCreateView reads from the
        // arguments.
        outState.putString("searchWords", this.searchWords);
        super.onSaveInstanceState(outState);
    }

    public void setSearchWords(String searchWords) {
        this.searchWords = searchWords;
    }

    public void getApps(ListView listView, int startIndex, int noToReturn) {

        // Existing results are shown without a network call when the list is non-empty or the end
        // is reached, unless a scroll load is pending before the end. For example, 30 apps with
        // loadingMore true and endReached false takes the request branch.
        if (apps != null && (apps.size() != 0 || endReached) && (!loadingMore || endReached)) {

            showApps();

        } else {
            Map<String, Object> params = new HashMap<>();
            params.put(GetAppsBySearchWordRestCommand.START_INDEX, startIndex);
            params.put(GetAppsBySearchWordRestCommand.PAGE_SIZE, noToReturn);
            params.put(GetAppsBySearchWordRestCommand.PARAM_SEARCH_WORDS, searchWords);
            CallCommand callCommand = new CallCommand(GetAppsBySearchWordRestCommand.REST_COMMAND_NAME, params);
            // The callback keeps the start index so it can tell the first page, shown with the
            // loading layout, from later pages, shown with a snack bar.
            SearchCallback searchCallback = new SearchCallback(listView, startIndex);
            request = AsyncRestCaller.getInstance().invoke(callCommand, searchCallback);
        }

        hideSoftKeyboard();
    }

    private void showApps() {
        if (activity == null || !isAdded()) {
            return;
        }
        // The first time, an adapter is built from apps. Later calls clear the existing adapter
        // and add all of apps again.
        if (listView.getAdapter() == null) {
            adapter = new SearchedAppAdapter(activity, R.layout.search_list_item, apps);

            if (listView != null) {
                listView.setAdapter(adapter);
            }
        } else {
            adapter = (SearchedAppAdapter) listView.getAdapter();
            adapter.removeAllApps();
            adapter.addAllApps(apps);
        }
        adapter.notifyDataSetChanged();

        notFoundText.setVisibility(View.GONE);
    }

    public void hideSoftKeyboard() {

        Log.d("tab lifecycle", "hideSoftKeyboard searchFragment called");
        Handler handler = new Handler();
        // The 100 ms delay means the fragment may detach before this runs, so attachment and focus
        // are checked again inside run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && activity != null && activity.getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getApplicationContext().getSystemService(activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.
                            getCurrentFocus().getWindowToken(), 0);
                }
            }

        }, 100);
    }

    @Override
    public void onBringToFront(Bundle bundle) {
        // Re-running setupScrollListener re-registers the scroll listener and either shows cached
        // apps or requests the first page again.
        setupScrollListener();
        showApps();
    }

     /*
     **************************************************
     * Inner Classes
     **************************************************
     */

    public class SearchCallback extends AsyncCallback<Void, List<App>> {
        ListView listView;
        private int startIndex;

        public SearchCallback(ListView listView, int startIndex) {
            this.listView = listView;
            this.startIndex = startIndex;
        }

        @Override
        public void onCallFailure(VolleyError exception) {
            // Clearing request lets onScroll reset loadingMore later.
            request = null;
            try {
                if (activity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(CallServerFailedFragment.PREVIOUS_FRAGMENT, R.layout.fragment_search);
                    // The search words go to the error page along with this fragment's layout id,
                    // so the same search can be returned to.
                    bundle.putString("AppSearchWords", searchWords);
                    //calling failed error page
                    ((MainActivity) activity).navigate(R.layout.fragment_call_server_failed, bundle, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreCall() {
            // Later pages only show a loading snack bar, while the first page shows the full
            // loading layout.
            if (startIndex > 0 && activity != null && isAdded() && rootView != null) {
                Utility.showSnackBar(rootView, activity, activity.getResources().getString(R.string.loading));
            }
            if (startIndex == 0 && isAdded()) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCallSuccess(List<App> result) {
            // An empty or null page ends paging, and shows the not-found text only when nothing
            // is listed.
            request = null;
            if (result != null && result.size() > 0) {
                if (apps == null) {
                    apps = result;
                } else {
                    apps.addAll(result);
                }
                if (startIndex == 0) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // A full page of 30 leaves paging open. A page of 12 sets endReached, so no
                // further page is requested.
                if(result.size()<PAGE_SIZE ) endReached=true;

                loadingMore = false;
                // The end flag is also stored in LocalCache under "search-list-end" after each
                // non-empty page.
                LocalCache.put("search-list-end", endReached);
                showApps();
            } else {
                if (startIndex == 0) {
                    loadingLayout.setVisibility(View.GONE);
                }
                endReached = true;
                loadingMore = false;
                // If earlier pages exist, an empty follow-up page leaves them visible and only
                // stops paging.
                if (apps == null || apps.isEmpty()) {
                    notFoundText.setVisibility(View.VISIBLE);
                }
            }
            //set the keyboard to hide

            hideSoftKeyboard();
        }
    }
}
