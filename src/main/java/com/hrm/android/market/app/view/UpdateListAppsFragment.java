/*
 * Shows the apps that have pending updates, with the ignored apps as a footer list below them, and
 * switches one button between "update all" and "stop". bindApps is the central entry point. It
 * starts LoadCompletedPackagesTask to drop finished installs, then either asks
 * GetUpdateAppsListService for a fresh list or runs LoadUpdateAppsTask to read the stored lists.
 * When the service broadcasts UPDATE_APPS with the update-done extra, UpdateReceiver reloads the
 * list. LoadUpdateAppsTask fills apps and ignoredApps off the UI thread, then picks which views to
 * show and calls initView to build or refill the adapters. The static isUpdating flag decides the
 * button label, and the static instance lets other code reach the live fragment.
 */
package com.hrm.android.market.app.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.adapters.IgnoredAppListAdapter;
import com.hrm.android.market.app.adapters.UpdateAppListAdapter;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.AsyncTask;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateListAppsFragment extends Fragment implements Selectable {
    /**
     * Preference key holding a JSON array of package ids whose update download completed;
     * LoadCompletedPackagesTask and removeInstalledUpdate read it and rewrite it as installs are
     * confirmed.
     */
    public static final String LAST_COMPLETED_PACKAGEID_KEY = "last-completed-packageId-key";
    /**
     * Minimum age of the last shown time, one hour in milliseconds, before bindApps asks the
     * service for a fresh list instead of reading the stored one.
     */
    public static final long SHOW_UPDATE_NOTIFICATION_TIME = AlarmManager.INTERVAL_HOUR;
    /**
     * Set in onCreateView while no list has been shown yet, and cleared in onDestroy, so
     * getInstanse returns null outside that window.
     */
    static UpdateListAppsFragment instance;
    /**
     * Static, so it outlives fragment instances and can be set from outside through setIsUpdating;
     * checkDownloadAllButton turns it into the stop or update-all label.
     */
    private static boolean isUpdating = false;
    /**
     * Refreshed from settings in bindApps, onSelect and the load task; showLoadResult shows the
     * update list only when it is true.
     */
    private static boolean updateNotificationEnabled = false;
    RelativeLayout relativeLayout;
    /**
     * Replaced as a whole by LoadUpdateAppsTask on a background thread and nulled in
     * onDestroyView. The copy-on-write list lets loops over it run while entries are removed.
     */
    private CopyOnWriteArrayList<App> apps;
    private ManagerActivity activity;
    private View rootView;
    private UpdateAppListAdapter updateAdapter;
    private IgnoredAppListAdapter ignoredAdapter;
    private ListView updateListView;
    private ListView ignoredListView;
    private Button updateAllButton;
    private TextView notFoundText;
    private TextView downloadingText;
    private BroadcastReceiver receiver;
    /**
     * Holder of the row last inspected by stopLoader or updateItem; only meaningful during those
     * scans.
     */
    private UpdateAppListAdapter.ViewHolder currentHolder;
    private LoadUpdateAppsTask loadTask;
    private LoadCompletedPackagesTask completedPackagesTask;
    private CopyOnWriteArrayList<App> ignoredApps;
    private LinearLayout loadingLayout;
    /**
     * Becomes true once showLoadResult has filled the list; after that onCreateView no longer sets
     * instance and onResume no longer shows the loading layout.
     */
    private boolean listShown = false;
    /**
     * Footer currently attached to updateListView, kept so initView can detach it before adding a
     * freshly inflated one.
     */
    private View ignoreFooter;

    /**
     * Attached to the button by setActionButton while isUpdating is true, so the button stops all
     * downloads.
     */
    View.OnClickListener cancelAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cancelAllUpdates();
        }
    };


    /**
     * Attached to the button by setActionButton while isUpdating is false, so the button starts
     * every update.
     */
    View.OnClickListener installAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            installAllUpdates();
        }
    };


    @Override
    public void onDestroyView() {
        Log.d("ondestroyView", "UpdateListAppsFragment called");

        // Cancels pending tasks and clears adapters so no background callback touches views that
        // are being destroyed; the load task checks isCancelled before changing any view.
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }
        // Nulling the lists makes the next load read them again instead of reusing stale data.
        apps = null;
        ignoredApps = null;
        if (updateAdapter != null) {
            UpdateAppListAdapter.SaveToPreference task = updateAdapter.getSaveToPreference();
            if (task != null) {
                task.cancel(true);
            }

            updateAdapter.clear();
            updateAdapter = null;
        }
        if (completedPackagesTask != null) {
            completedPackagesTask.cancel(true);
            completedPackagesTask = null;
        }
        if (ignoredAdapter != null) {
            IgnoredAppListAdapter.DeleteFromPreference task = ignoredAdapter.getDeleteFromPreference();
            if (task != null) {
                task.cancel(true);
            }
            ignoredAdapter.clear();
            ignoredAdapter = null;
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // stopLoader checks activity for null before posting work, since it can be called after
        // this point.
        activity = null;
    }

    private void cancelAllUpdates() {
        // Only acts while the fragment is visible; apps is expected to be loaded by then.
        if (isVisible()) {
            Log.d("WorkerTest", "cancelAll() called");
            // Cleared before checkDownloadAllButton below so the button turns back into "update
            // all".
            isUpdating = false;
            DownloadUtils.cancelAllDownload(activity);
            // Marks each app as paused so the adapter draws its rows in the paused state after
            // notifyDataSetChanged.
            for (App app : apps) {
                app.setPaused(true);
            }
            updateAdapter.setUpdateAll(false);
            updateAdapter.notifyDataSetChanged();
            checkDownloadAllButton();
        }
    }

    private void installAllUpdates() {
        // Without a network connection nothing changes except a toast; isUpdating stays as it was.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            Log.d("WorkerTest", "installAll() called");
            // Set first so checkDownloadAllButton at the end shows the stop button.
            isUpdating = true;
            if (apps != null && apps.size() > 0) {
                // Unpauses every app before the adapter starts installs, undoing an earlier
                // cancelAllUpdates.
                for (App app : apps) {
                    app.setPaused(false);
                }
            }
            if (updateAdapter != null) {
                updateAdapter.installAllUpdates();
                updateAdapter.setUpdateAll(true);
                updateAdapter.notifyDataSetChanged();
            }

            Log.d("notifyDataSetChanged()", "installAll()");
            checkDownloadAllButton();
        } else {
            Utility.showToast(activity, getString(R.string.internet_error), Toast.LENGTH_SHORT);
        }
    }

    public List<App> getApps() {
        return apps;
    }

    public void setApps(final CopyOnWriteArrayList<App> apps) {
        this.apps = apps;
    }

    public static UpdateListAppsFragment getInstanse() {
        // Null before the first onCreateView and after onDestroy, so callers must check the
        // result.
        return instance;
    }


    @Override
    public void onPause() {
        Log.d("DownloadTest> UpdateListAppsFragment onPause", "called");
        // Refreshes the button label before the receiver is dropped, so it matches isUpdating
        // while the fragment is paused.
        checkDownloadAllButton();
        try {
            Log.d("UpdateListAppsFragment test", "unregisterReceiver called");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the failure is caught and logged instead of crashing the pause.
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DownloadTest> UpdateListAppsFragment onCreateView", "called");
        rootView = inflater.inflate(R.layout.fragment_update_apps, container, false);
        updateListView = (ListView) rootView.findViewById(R.id.listView_update_apps);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative);
        notFoundText = (TextView) rootView.findViewById(R.id.textViewNotFound);
        downloadingText = (TextView) rootView.findViewById(R.id.textViewDownloading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_loading);
        updateAllButton = (Button) rootView.findViewById(R.id.update_all);
        // activity is set in onAttach, which runs before onCreateView, so it is available for the
        // font lookup here.
        updateAllButton.setTypeface(Utility.getYekanFont(activity));


        if ("hamrahaval".equalsIgnoreCase("hamrahaval")) {
        }

        // Once a list has been shown, a recreated view does not replace the static instance.
        if (!listShown) {
            instance = this;
        }
        return rootView;
    }

    public IgnoredAppListAdapter getIgnoredAdapter() {
        return ignoredAdapter;
    }

    public UpdateAppListAdapter getAdapter() {
        return updateAdapter;
    }

    public static void setIsUpdating(boolean isUpdating) {
        Log.d("DownloadTest> UpdateListAppsFragment setIsUpdating", "called");
        UpdateListAppsFragment.isUpdating = isUpdating;
    }


    public void stopLoader(String downloadUrl) {
        if (isVisible()) {
            Log.d("DownloadTest> UpdateListAppsFragment stopLoader", "called");

            // Only rows currently on screen exist as child views. Child indexes start at zero for
            // the first visible position, so with first 5 and last 8 the loop reads children 0 to
            // 3.
            int first = updateListView.getFirstVisiblePosition();
            int last = updateListView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                View view = (View) updateListView.getChildAt(i - first);
                currentHolder = (UpdateAppListAdapter.ViewHolder) view.getTag();
                if (currentHolder != null) {
                    // Rows are matched by download url, ignoring case; the first match ends the
                    // scan.
                    if (currentHolder.url.equalsIgnoreCase(downloadUrl)) {
                        final UpdateAppListAdapter.ViewHolder holder = currentHolder;
                        if (isVisible() && activity != null) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // After a 1.5 second delay the row's progress layout is hidden
                                    // and its action layout shown again, the reverse of
                                    // updateItem.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The fragment or row may be gone by the time the
                                            // delayed task runs, hence the fresh checks.
                                            if (isAdded() && holder != null
                                                    && holder.RelativeLayoutExe != null
                                                    && holder.linearLayout != null) {
                                                holder.RelativeLayoutExe.setVisibility(View.VISIBLE);
                                                holder.linearLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 1500);
                                }
                            });
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * called when orientation is changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("DownloadTest> UpdateListAppsFragment onConfigurationChanged", "called");
        super.onConfigurationChanged(newConfig);
        // The button is shown again only when a list has already been loaded; bindApps then
        // reloads the data.
        if (apps != null) {
            updateAllButton.setVisibility(View.VISIBLE);
        }
        bindApps();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("DownloadTest> UpdateListAppsFragment onAttach", "called");
        this.activity = (ManagerActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DownloadTest> UpdateListAppsFragment onResume", "called");
        // The loading layout is shown only when no list has been shown yet and the service has not
        // reported a successful update.
        if (!listShown && !GetUpdateAppsListService.isSuccessUpdate()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        bindApps();
        Log.d("UpdateListAppsFragment test", "registerReceiver called");
        // A new receiver is made and registered on every resume, matching the unregister in
        // onPause.
        receiver = new UpdateReceiver();
        activity.registerReceiver(receiver, new IntentFilter("com.hrm.android.market.core.action.UPDATE_APPS"));
        // Clears a stale stop state when no download is running, so the button returns to "update
        // all".
        if (!DownloadService.isDownloading()) {
            isUpdating = false;
        }
        checkDownloadAllButton();
    }

    public void checkDownloadAllButton() {
        Log.d("DownloadTest> UpdateListAppsFragment checkDownloadAllButton", "called");
        if (isUpdating) {
            // while updating, show the stop button
            Log.d("UpdateListAppsFragment test", "checkDownloadAllButton() called, isUpdating = true");
            setActionButton(R.string.stop, cancelAllListener);
        } else {
            // restore the original install all button state
            Log.d("UpdateListAppsFragment test", "checkDownloadAllButton() called, isUpdating = false");
            setActionButton(R.string.updateall, installAllListener);
        }
    }

    private void setActionButton(final int stringResource, View.OnClickListener clickListener) {
        updateAllButton.setText(getResources().getString(stringResource));
        // Clears the old listener before setting the new one, so the button runs only the listener
        // that matches its label.
        updateAllButton.setOnClickListener(null);
        updateAllButton.setOnClickListener(clickListener);
    }


    public void bindApps() {
        Log.d("DownloadTest> UpdateListAppsFragment bindApps", "called");

        // check completed downloads and remove their update from list
        completedPackagesTask = new LoadCompletedPackagesTask();
        completedPackagesTask.execute();

        Log.d("UpdateListAppsFragment test", "bindApps called");
        updateNotificationEnabled = SharePrefUtility.getConfigBoolean(
                getResources().getString(R.string.settings_key_update_notification), false);

        // A missing stored time reads as 0, so the first call always fetches. Example: shown 30
        // minutes ago gives 1,800,000 ms, below the 3,600,000 ms limit, so the stored list loads;
        // shown 2 hours ago starts the service, and its broadcast later triggers loadUpdateList.
        long lastShownTime = SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastShownTime > SHOW_UPDATE_NOTIFICATION_TIME) {
            Log.d("UpdateListAppsFragment test", "request for test");
            GetUpdateAppsListService.startActionGetUpdateAppsList(activity, GetUpdateAppsListService.UpdateType.APPS);
        } else {
            loadUpdateList();
        }
    }

    private void loadUpdateList() {
        // Also reached from the receiver and adapter callbacks, so it does nothing when the
        // fragment is detached.
        if (isAdded()) {
            loadTask = new LoadUpdateAppsTask();
            loadTask.execute();
        }
    }

    /**
     * Runs on the worker thread of LoadCompletedPackagesTask. It edits the stored update list, not
     * the apps field, which holds its new contents only after the next load.
     */
    private void removeInstalledUpdate(final String removePackageId) {
        // get available update list
        CopyOnWriteArrayList<App> apps = Utility.getAvailableUpdateList();
        CopyOnWriteArrayList<String> completedPackageIds = new CopyOnWriteArrayList<>();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<CopyOnWriteArrayList<String>>() {
            }.getType();
            // Gson returns null for an empty stored value, which the null checks below handle.
            completedPackageIds = gson
                    .fromJson(SharePrefUtility.getConfig(LAST_COMPLETED_PACKAGEID_KEY, ""), type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // get this package info if it is installed
        PackageInfo packageinfo = null;
        try {
            if (activity != null) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // packageinfo then stays null, nothing is removed, and the id stays in the
                // completed list for a later pass.
                packageinfo = activity.getPackageManager().getPackageInfo(removePackageId, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // remove this app from update list if exists
        if (packageinfo != null && apps != null && apps.size() > 0) {
            for (App app : apps) {
                // An entry is dropped only when the installed version code equals the update's
                // version code. Example: update 42 with 41 installed stays listed; with 42
                // installed it is removed.
                if (app.getPackageId().equalsIgnoreCase(packageinfo.packageName) && app
                        .getVersionCode() == packageinfo.versionCode) {
                    // Removing inside the loop is allowed because a copy-on-write iterator walks a
                    // snapshot.
                    apps.remove(app);

                    // remove from completed ids and save that to preference
                    if (completedPackageIds != null && completedPackageIds.size() > 0) {
                        // Every matching id is removed, ignoring case, and the list is saved after
                        // each removal.
                        for (String deletingId : completedPackageIds) {
                            if (deletingId.equalsIgnoreCase(app.getPackageId())) {
                                completedPackageIds.remove(deletingId);
                                try {
                                    SharePrefUtility.SaveConfig(LAST_COMPLETED_PACKAGEID_KEY,
                                            new Gson().toJson(completedPackageIds));
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // save new list to cache
                    LocalCache.put("update-apps-list", apps);
                    // save new list to pref
                    Utility.saveUpdateListInPref(apps);
                    break;
                }
            }
        }
    }

    private void initView() {
        Log.d("DownloadTest> UpdateListAppsFragment initView", "called");
        Log.d("UpdateListAppsFragment test", "initView called");
        // A new footer view is inflated on every call, and the ignored list lives inside it.
        View ignoreView = activity.getLayoutInflater().inflate(R.layout.ignorelist_view, null, false);
        ignoredListView = (ListView) ignoreView.findViewById(R.id.listView_ignored_apps);
        // The first call creates the adapters and listeners; later calls only refill the existing
        // adapters.
        if (updateAdapter == null) {
            Log.d("UpdateListAppsFragment test", "initView, adapter is null");
            updateAdapter = new UpdateAppListAdapter(UpdateListAppsFragment.this, R.layout.fragment_update_apps,
                    new ArrayList<App>(apps));
            updateListView.setAdapter(updateAdapter);
            updateListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int first, int count, int totalItemCount) {
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (isAdded()) {
                        // Image loading resumes when scrolling stops or follows a finger, and
                        // pauses during a fling, the only other scroll state.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            Glide.with(UpdateListAppsFragment.this).resumeRequestsRecursive();
                            Log.d("onScrollStateChanged>", "stoping");
                        } else {
                            Glide.with(getParentFragment()).pauseRequestsRecursive();
                            Log.d("onScrollStateChanged>", "starting");
                        }
                    }
                }

            });
            // When the adapter reports a change, the whole list is rebuilt through bindApps, but
            // only while attached.
            updateAdapter.setOnChangeList(new UpdateAppListAdapter.OnChangeList() {

                @Override
                public void onChange() {
                    if (isAdded()) {
                        bindApps();
                    }
                }
            });

            if (ignoredAdapter == null) {
                ignoredAdapter = new IgnoredAppListAdapter(UpdateListAppsFragment.this, R.layout.fragment_update_apps,
                        new ArrayList<App>(ignoredApps));
                ignoredAdapter.setOnChangeList(new IgnoredAppListAdapter.OnChangeList() {

                    @Override
                    public void onChange() {
                        if (isAdded()) {
                            bindApps();
                        }
                    }
                });
                ignoredListView.setAdapter(ignoredAdapter);
            } else {
                ignoredAdapter.removeAllApps();
                ignoredAdapter.addAllApps(ignoredApps);
                ignoredListView.setAdapter(ignoredAdapter);
            }

            // Sizes the footer to the estimated full height of the ignored list so all its rows
            // show inside the outer list; an empty ignored list keeps the default size.
            if (ignoredAdapter.getCount() > 0) {
                int listHeightInpx = measureListHeight(ignoredListView);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        listHeightInpx);
                ignoreView.setLayoutParams(params);
            }
            // The ignored-apps view is added as a footer each time this runs, and addFooterView
            // comes before setAdapter. The footer added by an earlier run is removed first, so
            // only the newly sized footer is kept.
            if (ignoreFooter != null) {
                updateListView.removeFooterView(ignoreFooter);
            }
            ignoreFooter = ignoreView;
            updateListView.addFooterView(ignoreView);
            updateListView.setAdapter(updateAdapter);
            // If the list still holds more than one footer, the newly added one is removed.
            if (updateListView.getFooterViewsCount() > 1) {
                updateListView.removeFooterView(ignoreView);
            }
        } else {
            Log.d("UpdateListAppsFragment test", "initView, notifyDataSetChanged");
            // Reuses the adapter and swaps its contents for the freshly loaded apps.
            updateAdapter.removeAllApps();
            updateAdapter.addAllApps(apps);

            if (ignoredAdapter == null) {
                ignoredAdapter = new IgnoredAppListAdapter(UpdateListAppsFragment.this, R.layout.fragment_update_apps,
                        ignoredApps);
                ignoredAdapter.setOnChangeList(new IgnoredAppListAdapter.OnChangeList() {

                    @Override
                    public void onChange() {
                        if (isAdded()) {
                            bindApps();
                        }
                    }
                });
                ignoredListView.setAdapter(ignoredAdapter);
            } else {
                ignoredAdapter.removeAllApps();
                ignoredAdapter.addAllApps(ignoredApps);
                ignoredListView.setAdapter(ignoredAdapter);
            }

            if (ignoredAdapter.getCount() > 0) {
                int listHeightInpx = measureListHeight(ignoredListView);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        listHeightInpx);
                ignoreView.setLayoutParams(params);
            }
            // This branch uses the same footer rule as the first one: drop the earlier footer, add
            // the new one, then set the adapter.
            if (ignoreFooter != null) {
                updateListView.removeFooterView(ignoreFooter);
            }
            ignoreFooter = ignoreView;
            updateListView.addFooterView(ignoreView);
            updateListView.setAdapter(updateAdapter);
            if (updateListView.getFooterViewsCount() > 1) {
                updateListView.removeFooterView(ignoreView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the window in which getInstanse returns this fragment.
        instance = null;
    }

    @Override
    public void onSelect(Bundle arguments) {
        Log.d("DownloadTest> UpdateListAppsFragment onSelect", "called");
        Log.d("UpdateListAppsFragment test", "onSelect called");
        updateNotificationEnabled = SharePrefUtility.getConfigBoolean(
                getResources().getString(R.string.settings_key_update_notification), false);
        if (updateNotificationEnabled) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        bindApps();
    }

    /**
     * Estimates the full height of the list from its first item's height.
     */
    private int measureListHeight(final ListView listView) {
        Log.d("DownloadTest> UpdateListAppsFragment setListViewHeightBasedOnChildren", "called");

        // Assumes every row is as tall as row 0 and needs at least one item; the callers only
        // measure when the count is above zero. Example: 3 rows of 120 px with 2 px dividers give
        // 360 + 2 × 2 = 364 px.
        int listHeightInPx = 0;
        ListAdapter listAdapter = listView.getAdapter();
        // no adapter? trivial case
        if (listAdapter == null) {
            return listHeightInPx;
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.UNSPECIFIED;

        // Only row 0 is built and measured, with the width capped at the list's width and no
        // height limit.
        View listItem = listAdapter.getView(0, null, listView);
        listItem.measure(widthSpec, heightSpec);
        listHeightInPx = listItem.getMeasuredHeight() * listAdapter.getCount();

        int dividerHeightInPx = listView.getDividerHeight();
        // all items height + sum of divider heights between items
        listHeightInPx += (listAdapter.getCount() - 1) * dividerHeightInPx;

        return listHeightInPx;
    }

    public void updateItem(final String url) {
        Log.d("DownloadTest> UpdateListAppsFragment updateItem", "called");
        // Shows the progress layout right away for the visible row whose url matches, ignoring
        // case; rows scrolled off screen are skipped.
        if (isAdded()) {
            int first = updateListView.getFirstVisiblePosition();
            int last = updateListView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                // Children are indexed from the first visible position, as in stopLoader.
                View view = (View) updateListView.getChildAt(i - first);
                currentHolder = (UpdateAppListAdapter.ViewHolder) view.getTag();
                if (currentHolder != null) {
                    if (currentHolder.url.equalsIgnoreCase(url)) {
                        currentHolder.RelativeLayoutExe.setVisibility(View.GONE);
                        currentHolder.linearLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Registered in onResume for the same action it checks here, and unregistered in onPause.
     */
    class UpdateReceiver extends BroadcastReceiver {
        private UpdateReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdateListAppsFragment test", "BroadcastReceiver called");
            if (intent != null) {
                if (intent.getAction().equals("com.hrm.android.market.core.action.UPDATE_APPS")) {

                    // Only a broadcast with the update-done extra set reloads the stored list;
                    // others are ignored.
                    if (intent.getBooleanExtra("event_is_update-done", false)) {
                        loadUpdateList();
                    }
                }
            }
        }
    }

    /**
     * Loads the update and ignored lists off the UI thread, then decides which views to show.
     */
    class LoadUpdateAppsTask extends AsyncTask<Void, Void, Void> {

        public LoadUpdateAppsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading layout before the background read starts, unless already
            // cancelled.
            if (!isCancelled()) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadApps(params);
        }

        protected Void loadApps(Void... params) {
            // Fills the fields in the background, and only while attached and not cancelled,
            // because getResources needs an attached fragment.
            if (!isCancelled() && isAdded()) {
                updateNotificationEnabled = SharePrefUtility.getConfigBoolean(
                        getResources().getString(R.string.settings_key_update_notification), false);
                ignoredApps = Utility.getIgnoredAppList();
                apps = Utility.getAvailableUpdateList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showLoadResult(result);
        }

        protected void showLoadResult(Void result) {
            super.onPostExecute(result);
            if (!isCancelled() && isAdded()) {
                // With notifications off, the not-found text is shown and loading hidden. Only the
                // empty-list branch below can still run then.
                if (!updateNotificationEnabled) {
                    notFoundText.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
                // A non-empty list with notifications on shows the button, builds the adapters and
                // marks the list as shown.
                if (apps != null && apps.size() > 0 && updateNotificationEnabled) {
                    Log.d("UpdateListAppsFragment test", "apps .size = " + apps.size());
                    updateAllButton.setVisibility(View.VISIBLE);
                    notFoundText.setVisibility(View.GONE);
                    initView();
                    listShown = true;
                    loadingLayout.setVisibility(View.GONE);
                } else if (apps == null && GetUpdateAppsListService.isSuccessUpdate() && updateNotificationEnabled) {
                    notFoundText.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else if (apps != null && apps.size() == 0) {
                    if (updateAdapter != null) {
                        updateAdapter.removeAllApps();
                        updateAdapter.notifyDataSetChanged();
                    }
                    updateAllButton.setVisibility(View.GONE);
                    notFoundText.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Task for delete from deleting list after removing that package update
     */
    class LoadCompletedPackagesTask extends AsyncTask<Void, Void, Object> {


        @Override
        protected Object doInBackground(Void... params) {
            // Runs in the background and returns nothing, so pruned entries appear only on the
            // next list load.
            return processCompletedPackages(params);
        }

        protected Object processCompletedPackages(Void... params) {
            CopyOnWriteArrayList<String> completedPackageIds = new CopyOnWriteArrayList<>();
            // Each stored completed id is checked against the installed packages by
            // removeInstalledUpdate, which parses and saves its own copy of the id list.
            if (isAdded() && !isCancelled()) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CopyOnWriteArrayList<String>>() {
                    }.getType();
                    completedPackageIds = gson
                            .fromJson(SharePrefUtility.getConfig(LAST_COMPLETED_PACKAGEID_KEY, ""), type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (completedPackageIds != null && completedPackageIds.size() > 0) {
                    for (String packageId : completedPackageIds) {
                        removeInstalledUpdate(packageId);
                    }
                }
            }
            return null;
        }
    }
}
