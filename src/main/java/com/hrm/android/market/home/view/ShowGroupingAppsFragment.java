/*
 * Shows one list of apps and audio items in a right-to-left grid whose column count follows the
 * screen. The list is not fetched here: it is read from LocalCache under the key passed in the
 * fragment arguments under KEY_LIST_TYPE, and is read again when the configuration changes. Before
 * display, each app is marked installed if the device has its package, and each item's image is
 * pointed at a local icon path. The host activity, kept from onAttach until onDetach, is the
 * context for layout, install checks and the adapter. Each creation of the view also sends an
 * analytics screen-view hit.
 */
package com.hrm.android.market.home.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import java.util.List;

public class ShowGroupingAppsFragment extends ParentFragment {
    public static final String KEY_LIST_TYPE = "key-list-type";

    /**
     * Inflated in onCreateView and freed in onDestroyView.
     */
    private View rootView;
    private ManagerActivity mActivity;
    private RecyclerView grouping_recycler_view;
    private RecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The cached list last read for currentType, handed to the adapter as is.
     */
    private List<Object> apps;
    /**
     * Cache key from the arguments; onConfigurationChanged reuses it to reload the list.
     */
    private String currentType;

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView AppsCategoryFragment called,mActivity=null");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);

        // Clearing and dropping the adapter, then detaching it from the RecyclerView, lets the old
        // views be freed; a new adapter is made on the next onCreateView.
        if (mAdapter != null) {
            mAdapter.removeAll();
            mAdapter = null;
        }

        if (grouping_recycler_view != null) {
            grouping_recycler_view.setAdapter(null);
            grouping_recycler_view = null;
        }
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.grouping_apps_fragment, container, false);
        grouping_recycler_view = (RecyclerView) rootView.findViewById(R.id.grouping_recycler_view);
        grouping_recycler_view.addItemDecoration(new ShowGroupingAppsFragment.GridInsetDecoration(mActivity));
        sendScreenView();
        // The arguments must hold KEY_LIST_TYPE, or the cache lookup uses a null key.
        currentType = getArguments().getString(KEY_LIST_TYPE);
        apps = (List<Object>) LocalCache.get(currentType);
        // With a missing or empty list, neither layout manager nor adapter is set, so the grid
        // stays empty.
        if (apps != null && apps.size() > 0) {
            initView(apps);
        }
        ((MainActivity) mActivity).setCurrentFragmentId(R.layout.grouping_apps_fragment);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped while detached, when mActivity is null.
        if (isAdded()) {
            layoutManager = new RtlGridLayoutManager(mActivity, Utility.calculateColumnCount(mActivity));
            grouping_recycler_view.setLayoutManager(layoutManager);
            apps = (List<Object>) LocalCache.get(currentType);
            // When no adapter exists (the list was empty at creation), the new layout manager is
            // set but no items are shown.
            if (mAdapter != null) {
                mAdapter.removeAll();
                mAdapter.addNewApps(apps);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(List<Object> mListItems) {
        layoutManager = new RtlGridLayoutManager(mActivity, Utility.calculateColumnCount(mActivity));
        grouping_recycler_view.setLayoutManager(layoutManager);
        for (Object item : mListItems) {
            if (item instanceof App) {
                App mApp = (App) item;
                // Any result other than -1 counts as installed; a not-installed result leaves the
                // flag untouched.
                if (-1 != Utility.isAppInstalled(mActivity.getApplicationContext(), ((App) item).getPackageId())) {
                    ((App) item).setInstalled(true);
                }
                mApp.setImage(DownloadUtils.getDownloadSmallIconPath(mApp.getPackageId()));
            } else if (item instanceof Audio) {
                Audio mAudio = (Audio) item;
                mAudio.setImage(DownloadUtils.getDownloadSmallIconPathAudio(mAudio.getId()));
            }


        }
        // An existing adapter is refilled instead of replaced, so the RecyclerView keeps the same
        // adapter.
        if (mAdapter == null) {
            mAdapter = new RecyclerViewAdapter(mListItems, mActivity);
            grouping_recycler_view.setAdapter(mAdapter);
        } else {
            mAdapter.removeAll();
            mAdapter.addNewApps(mListItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sendScreenView() {
        // Requires the application to be an AvvalMarketApp.
        AvvalMarketApp mAvvalMarketApp = (AvvalMarketApp) getActivity().getApplication();
        Tracker mTracker = mAvvalMarketApp.getTracker(TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ShowGroupingAppsFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sets per-item spacing in the grid.
     */
    public class GridInsetDecoration extends RecyclerView.ItemDecoration {
        /**
         * Both insets start at 0 and no shown code changes them, so every offset set here comes
         * out as 0.
         */
        private int insetHorizontal = 0;
        private int insetVertical = 0;

        public GridInsetDecoration(Context context) {

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int viewPosition = params.getViewPosition();
            if (viewPosition == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // The same layout params read again; the span index gives the item's column.
            GridLayoutManager.LayoutParams gridLayoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int SpanIndex = gridLayoutParams.getSpanIndex();

            /**
             * No left inset for the first column and no top inset for the first row
             */
            outRect.left = SpanIndex == 0 ? 0 : insetHorizontal;
            // In a grid where each item takes one span, the span index equals the position only in
            // the first row: with 3 columns, position 2 has span index 2 and gets 0, while
            // position 4 has span index 1 and gets insetVertical.
            outRect.top = SpanIndex == viewPosition ? 0 : insetVertical;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ManagerActivity; this reference is the context used throughout the
        // fragment.
        mActivity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mActivity = null;
    }
}
