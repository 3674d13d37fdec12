/*
 * Hosts a six-page swipeable view of the user's apps (installed, to update, uninstalled,
 * bookmarked, purchased and downloads) and keeps those pages in step with the download service.
 * onCreateView builds a tab strip over a ViewPager. The pager's adapter creates each page fragment
 * the first time it is asked for and stores it in a field of this class. A DownloadReceiver is
 * registered on the host activity in onResume and onBringToFront and unregistered in onPause and
 * onDetach; it turns download-service broadcasts into calls on whichever cached page fragments
 * exist. The last finished download is kept in a static field so a later onResume can drop it from
 * the update list.
 */
package com.hrm.android.market.main.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.market.R;
import com.hrm.android.market.app.view.BookmarkedAppsFragment;
import com.hrm.android.market.app.view.InstalledAppsListFragment;
import com.hrm.android.market.app.view.PurchasedAppsListFragment;
import com.hrm.android.market.app.view.UninstalledAppsListFragment;
import com.hrm.android.market.app.view.UpdateListAppsFragment;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;
import com.hrm.android.market.core.download_manager.view.DownloadingAppsFragment;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.tabLayout.CustomTabLayout;

import java.lang.reflect.Field;

public class MyAppsFragment extends ParentFragment {

    private CustomTabLayout tabLayout;
    private ViewPager viewPager;
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Index of the shown page, 0 to 5 in the order getItem uses. It is read from the arguments in
     * onCreateView and then updated by the page-change listener.
     */
    private int currentTab = 0;


    /**
     * The page fragment fields below are filled lazily by SectionsPagerAdapter.getItem and stay
     * null until the pager first asks for that page. The receiver and onBringToFront check them
     * for null for that reason.
     */
    private DownloadingAppsFragment downloadingAppsFragment;

    private InstalledAppsListFragment installedAppsListFragment;

    private PurchasedAppsListFragment purchasedAppsFragment;
    private UpdateListAppsFragment updateListAppsFragment;
    private BookmarkedAppsFragment bookmarkedAppsFragment;
    /**
     * Created once by registerReceiver and then reused, so the unregister calls in onPause and
     * onDetach target the same object that was registered.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Set in onAttach and cleared in onDetach. Receiver registration and unregistration go through
     * this activity, so they rely on the fragment being attached.
     */
    private ManagerActivity managerActivity;
    private UninstalledAppsListFragment uninstalledAppsListFragment;
    static MyAppsFragment instance;
    private View rootView;
    /**
     * Static, so it outlives any one instance of this fragment. The receiver writes it when a
     * broadcast of type 1 arrives, and refreshLastCompletedDownload reads it on resume.
     */
    private static Download lastCompletedDownload;
    public SectionsPagerAdapter getSectionsPagerAdapter() {
        return sectionsPagerAdapter;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PurchasedAppsListFragment getPurchasedAppsFragment() {
        return purchasedAppsFragment;
    }

    /**
     * Sends one screen-view hit named "MyAppsFragment" through the application's app tracker, with
     * advertising-ID collection turned on first. It needs an attached activity whose application
     * is AvvalMarketApp.
     */
    private void trackScreen() {
        Tracker mTracker = ((AvvalMarketApp) getActivity().getApplication()).getTracker(
                TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("MyAppsFragment");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Releases the inflated view tree, then detaches the adapter and nulls viewPager and
     * sectionsPagerAdapter. Code that runs after this, such as onBringToFront and the delayed
     * START runnable, must null-check them; getFragmentTag needs a live viewPager.
     */
    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView myAppsFragment called,mActivity=null");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        viewPager.destroyDrawingCache();
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(null);
        sectionsPagerAdapter = null;
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d("MyAppsFragment MyAppsFragment> myapps onPause", "Called");
        super.onPause();
        // The receiver may already be unregistered, for example by onDetach or by an earlier
        // pause. unregisterReceiver throws in that case, and the exception is deliberately
        // swallowed.
        try {
            Log.d("sendStopBroadCast", "myapps onPause unregisterReceiver");
            Log.d("DownloadTest MyAppsFragment> myapps unRegister Reciever", "unregistered");
            if (downloadReceiver != null)
                managerActivity.unregisterReceiver(downloadReceiver);

        } catch (Exception e) {
        }

    }


    /**
     * Registers downloadReceiver on the host activity for the download-service action. Resume and
     * onBringToFront both call this, so it first removes any earlier registration. That keeps the
     * receiver registered at most once and stops each broadcast from being handled twice.
     */
    public void registerReceiver() {

        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
        }
        IntentFilter mNotificationReceiverIntentFilter = new IntentFilter();
        mNotificationReceiverIntentFilter
                .addAction("com.hrm.android.market.core.download_manager.services.IDownloadService");

        try {
            // Throws when the receiver is not registered yet, which is the normal case on first
            // use, so the exception is ignored.
            managerActivity.unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
        try {
            managerActivity.registerReceiver(downloadReceiver,
                    mNotificationReceiverIntentFilter);
            Log.e("MyAppsFragment MyAppsFragment>", "MyAppsFragment registerReceiver registered");
        } catch (Exception e) {
            Log.e("MyAppsFragment MyAppsFragment>", "MyAppsFragment registerReceiver failed to register");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("OnConfigurationChangedTest", "MyAppsFragment onCreateView");
        rootView = inflater.inflate(R.layout.fragment_my_apps_swipe, container, false);
        tabLayout = (CustomTabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        ((ManagerActivity) getActivity()).getSupportActionBar().setTitle(getTitle());

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // The arguments choose the starting page. With no arguments this is 5, the downloads page;
        // see getCurrentTabFromBundle.
        currentTab = MyAppsFragment.getCurrentTabFromBundle(getArguments());

        if ("sampleclient".equalsIgnoreCase("sampleclient")) {

            getResources().getColor(R.color.mci_orange_indicator);
            tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));
        } else {
            getResources().getColor(R.color.green);
        }
        // Any touch on the tab strip collapses the activity's search view. Returning false leaves
        // the event unconsumed, so the tabs still get the touch and switch pages.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity) getActivity()).collapseSearchView();
                return false;
            }
        });
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.setSmoothScrollingEnabled(true);
        // Uses the child fragment manager, so the page fragments belong to this fragment and are
        // torn down with it.
        sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(sectionsPagerAdapter);
        // With six pages and a limit of 6, every page stays within the limit of any selected page.
        // The pager therefore creates all six, which fills every cached fragment field that the
        // receiver updates.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setCurrentItem(currentTab);
        int dps = 150;
        float scale = getResources().getDisplayMetrics().density;
        double paddingDp = (int) (dps * scale + 0.5f);
        double screenWidthPixel = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // setupWithViewPager adds the tabs from getPageTitle and installs its own listener that
        // keeps the strip in sync. The listener added next only records the selected position in
        // currentTab.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tabLayout) {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }
        });

        trackScreen();
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_my_apps_swipe);
        return rootView;
    }

    public UpdateListAppsFragment getUpdateListAppsFragment() {
        return updateListAppsFragment;
    }

    public DownloadingAppsFragment getDownloadingAppsFragment() {
        return downloadingAppsFragment;
    }

    public UninstalledAppsListFragment getUninstalledAppsListFragment() {
        return uninstalledAppsListFragment;
    }

    public InstalledAppsListFragment getInstalledAppsListFragment() {
        return installedAppsListFragment;
    }

    public BookmarkedAppsFragment getBookmarkedAppsFragment() {
        return bookmarkedAppsFragment;
    }

    public static MyAppsFragment getInstanse() {
        return instance;
    }


    /**
     * Maps pager positions to the cached page fragments and their titles. Positions must line up
     * across getItem, getPageTitle, getCurrentTabFromBundle and onBringToFront: 0 installed, 1
     * update, 2 uninstalled, 3 bookmarked, 4 purchased, 5 downloads.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * notifyDataSetChanged, called by the START broadcast handling, rebuilds only the
         * downloads page. POSITION_NONE makes the pager drop that page and ask getItem again,
         * which returns the same cached instance. POSITION_UNCHANGED leaves every other page in
         * place.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof DownloadingAppsFragment) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        /**
         * Returns no saved adapter state, so nothing from this adapter is handed back for
         * restoring after recreation. Pages are rebuilt through getItem instead.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * An IllegalStateException from the fragment transaction that removes a page is printed
         * and swallowed, so tearing down a page cannot crash the fragment.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                super.destroyItem(container, position, object);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * Lazily creates the fragment for a position and caches it in the matching field, so the
         * pager, the getters and the receiver all share one instance per page. getCount limits
         * positions to 0 to 5; any other position would fall through and return null.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {

                case 0:
                    if (installedAppsListFragment == null) {
                        installedAppsListFragment = new InstalledAppsListFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = installedAppsListFragment;
                    break;

                case 1:
                    if (updateListAppsFragment == null) {
                        updateListAppsFragment = new UpdateListAppsFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = updateListAppsFragment;
                    break;

                case 2:
                    if (uninstalledAppsListFragment == null) {
                        uninstalledAppsListFragment = new UninstalledAppsListFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = uninstalledAppsListFragment;
                    break;

                case 3:
                    if (bookmarkedAppsFragment == null) {
                        bookmarkedAppsFragment = new BookmarkedAppsFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = bookmarkedAppsFragment;
                    break;

                case 4:
                    if (purchasedAppsFragment == null) {
                        purchasedAppsFragment = new PurchasedAppsListFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = purchasedAppsFragment;
                    break;

                case 5:
                    if (downloadingAppsFragment == null) {
                        downloadingAppsFragment = new DownloadingAppsFragment();
                    }
                    Log.d("my apps fragment_test:", "SectionsPagerAdapter > getItem, tab_id= " + currentTab +
                            " ,position=" + position);
                    fragment = downloadingAppsFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show total 6 pages.
            return 6;
        }

        /**
         * Tab titles in the same position order as getItem; any other position yields a null
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.tab_my_apps_installed);
                    break;

                case 1:
                    title = getString(R.string.tab_my_apps_to_update);
                    break;

                case 2:
                    title = getString(R.string.tab_my_apps_uninstalled);
                    break;

                case 3:
                    title = getString(R.string.tab_my_apps_bookmarked);
                    break;

                case 4:
                    title = getString(R.string.tab_my_apps_purchased);
                    break;

                case 5:
                    title = getString(R.string.download);
                    break;
            }
            return title;
        }

    }

    /**
     * Called when this fragment is brought back to the front, possibly with arguments naming a
     * tab. If it is attached, it re-registers the receiver and switches to the requested tab.
     * Otherwise it asks Utility to relaunch the main fragment.
     */
    @Override
    public void onBringToFront(Bundle args) {
        Log.d("MyAppsFragment> myapps onBringToFront", "Called");

        if (isAdded()) {
            registerReceiver();
            Log.d("sendStopBroadCast", "myapps onBringToFront registerReceiver");
            if (args != null) {
                int newCurrentTab = getCurrentTabFromBundle(args);
                // Only positive indexes switch pages, so arguments that resolve to the installed
                // page (0) leave the current page as it is. Example: "param-tab-update-my-apps"
                // gives 1, the pager moves to page 1, and updateListAppsFragment receives
                // onSelect(args).
                if (newCurrentTab > 0) {
                    // After onDestroyView the pager is gone, so the activity is asked to navigate
                    // to this screen again with the same arguments instead.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(newCurrentTab);
                    } else {
                        ((MainActivity) managerActivity).navigate(R.layout.fragment_my_apps_swipe, args,
                                "");
                    }
                    // Only the update, bookmarks and downloads pages (1, 3, 5) are forwarded the
                    // arguments, and only when the fragment exists and implements Selectable. The
                    // purchased page (4) gets no onSelect.
                    Fragment selectableFragment = null;
                    switch (newCurrentTab) {
                        case 0:
                            selectableFragment = installedAppsListFragment;
                            break;
                        case 1:
                            selectableFragment = updateListAppsFragment;
                            break;
                        case 3:
                            selectableFragment = bookmarkedAppsFragment;
                            break;
                        case 5:
                            selectableFragment = downloadingAppsFragment;
                            break;
                    }
                    if (selectableFragment != null && selectableFragment instanceof Selectable) {
                        ((Selectable) selectableFragment).onSelect(args);
                    }
                }
                ((ManagerActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.my_apps));
            }
        } else {
            if ((ManagerActivity) getActivity() != null)
                Utility.relaunchMainFragment((ManagerActivity) getActivity(), 6);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MyAppsFragment> MyApps Fragment onResume", "called");
        // Registered here as well as in onBringToFront, because onPause unregisters and a plain
        // resume does not go through onBringToFront.
        registerReceiver();
        Log.d("sendStopBroadCast", "myapps onResume registerReceiver");
        getCurrentTabFromBundle(getArguments());
        // Runs after registration so an app that finished updating while this screen was paused is
        // removed from the update list.
        refreshLastCompletedDownload();


    }

    /**
     * When the package of the last completed download is now installed at that download's version,
     * removes it from the update tab's adapter. Nothing happens when no download has completed
     * yet, or while the update tab or its adapter does not exist.
     */
    private void refreshLastCompletedDownload() {

        if (lastCompletedDownload != null) {
            String packageId = lastCompletedDownload.getId();
            Log.d("DownloadTest MyAppsFragment", "lastCompletedDownload packageId = " + packageId);

            boolean isAppUpdated = Utility.isAppUpdated(managerActivity, packageId, lastCompletedDownload.getVersion());
            if (isAppUpdated && updateListAppsFragment != null && updateListAppsFragment.getAdapter() != null) {
                // The update list is changed only once the update tab and its adapter exist.
                updateListAppsFragment.getAdapter().remove(packageId);
            }

        } else {
            Log.d("DownloadTest MyAppsFragment", "lastCompletedDownload is null");
        }
    }

    /**
     * Turns the "param-my-apps-default" argument into a page index. Example:
     * "param-tab-bookmarks-my-apps" gives 3 and "param-tab-purchased-my-apps" gives 4. No key maps
     * to 2, the uninstalled page.
     */
    public static int getCurrentTabFromBundle(Bundle params) {
        // The fallback is the downloads page. It is used for a null bundle and for any string that
        // matches none of the keys below.
        int retTab = 5;
        if (params != null) {
            String strId = params.getString("param-my-apps-default");
            if (strId.equals("param-tab-bookmarks-my-apps")) {
                retTab = 3;
            } else if (strId.equals("param-tab-installed-my-apps")) {
                retTab = 0;
            } else if (strId.equals("param-tab-update-my-apps")) {
                retTab = 1;
            } else if (strId.equals("param-tab-download-my-apps")) {
                retTab = 5;
            } else if (strId.equals("param-tab-purchased-my-apps")) {
                retTab = 4;
            }
        }
        return retTab;
    }

    /**
     * Builds a tag of the form "android:switcher:<pager id>:<position>"; for example, a pager id
     * of 42 and position 3 give "android:switcher:42:3".
     */
    public String getFragmentTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + position;
    }


    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_activity_my_apps_swipe);
    }

    /**
     * Keeps the host as a ManagerActivity, because the receiver is registered on it and it is
     * later cast to MainActivity for navigation. A host of another type fails this cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        managerActivity = (ManagerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onPause usually unregistered the receiver already, so the second unregister throws and
        // is ignored. The activity reference is cleared only after this step, since the unregister
        // call needs it.
        try {
            Log.d("DownloadTest MyAppsFragment> myapps unRegister Reciever", "unregistered");
            Log.d("sendStopBroadCast", "myapps onDetach unregisterReceiver");
            if (downloadReceiver != null)
                managerActivity.unregisterReceiver(downloadReceiver);

        } catch (Exception e) {
        }
        managerActivity = null;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    // Receives download service progress and state broadcasts and updates the tab fragments
    class DownloadReceiver extends BroadcastReceiver {
        /**
         * Holds the url of the most recent broadcast. onReceive overwrites it on every broadcast,
         * including with null when the extra is missing.
         */
        String url = "";

        private DownloadReceiver() {
        }

        /**
         * Dispatches on the integer "type" extra, whose meanings appear in the log messages (0
         * PROCESS, 17 and 1 COMPLETE, 10 ERROR, 8 STOP, 4 DELETE, 2 START, 3 PAUSE). Each branch
         * updates only those cached page fragments that exist, most of them also requiring the
         * fragment to be added.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.hrm.android.market.core.download_manager.services.IDownloadService")) {
                int type = intent.getIntExtra("type", -1);
                String downloadType = intent.getStringExtra("download-type");
                url = intent.getStringExtra("url");
                // The download service's current item is read from the shared LocalCache, not from
                // the intent. Branches that need the item's id skip that work when it is null.
                Download currentDownloadItemInfo = (Download) LocalCache.get("current-download-item-info");

                if (type == 0) {
                    // Progress tick: refreshes the row for this url in the update list. It also
                    // makes the downloads page show its stop control in place of the clear-history
                    // control, then updates that page's row with progress code 0.
                    if (updateListAppsFragment != null) {
                        Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.PROCESS, updateListAppsFragment isAdded");
                        updateListAppsFragment.updateItem(url);
                    }
                    if (downloadingAppsFragment != null) {
                        if (downloadingAppsFragment.getStop().getVisibility() != View.VISIBLE) {
                            downloadingAppsFragment.getStop().setVisibility(View.VISIBLE);
                            downloadingAppsFragment.getClearHistory().setVisibility(View.GONE);
                        }
                        Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.PROCESS, downloadingAppsFragment isAdded");
                        if (url != null && currentDownloadItemInfo != null)
                            downloadingAppsFragment.updateItem(url, currentDownloadItemInfo, 0);
                    }
                } else if (type == 17) {
                    // Second completion code: only the downloads page row is updated, with code
                    // 17, and only when both the url and the cached current item exist.
                    Log.d("DownloadTest > ShowDetailHeaderApp broadcastreceiver", "Types.COMPLETE");

                    if (downloadingAppsFragment != null && url != null && currentDownloadItemInfo != null) {
                        downloadingAppsFragment.updateItem(url, currentDownloadItemInfo, 17);
                    }

                } else if (type == 1) {
                    // Remembered statically so refreshLastCompletedDownload can later confirm the
                    // update was installed. It may be null when the url is not in the download
                    // list.
                    lastCompletedDownload = DownloadUtils.getDownload(url);
                    if (lastCompletedDownload != null) {
                        Log.e("DownloadTest MyAppsFragment fragment", "lastCompletedDownload title: " + lastCompletedDownload.getTitle());
                    } else {
                        Log.e("DownloadTest MyAppsFragment fragment", "lastCompletedDownload is null , hte url = " + url + " not exists in list!");
                    }
                    // completed=true is passed through to the update adapter's pause call for app
                    // downloads; the ERROR, DELETE and PAUSE branches pass false.
                    updateAdaptersForUrl(downloadType, url, true);

                    // Book downloads are recognised by the storage url prefix followed by
                    // "/api/books/". For those, the installed list reloads its apps so the new
                    // item shows up.
                    if (url.startsWith(Utility.getStorageUrl() + "/api/books/")) {
                        if (installedAppsListFragment != null && installedAppsListFragment.isAdded()) {
                            installedAppsListFragment.getApps();
                        }
                    }

                    // Moves the current item from the static downloading list to the static
                    // completed list, adding it first and then removing it.
                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        Log.d("DownloadTest MyAppsFragment > myapps fragment broadcastreceiver", "Types.COMPLETE");
                        if (currentDownloadItemInfo != null) {
                            DownloadingAppsFragment.addToCompletedList(currentDownloadItemInfo);
                            DownloadingAppsFragment
                                    .removeFromDownloadingList(currentDownloadItemInfo);
                        }
                    }

                } else if (type == 10) {
                    // Error: clears the url from the list adapters, stops the update row's loader
                    // and marks the item paused. The downloads page's adapter also pauses it,
                    // provided a non-empty item id is available.
                    Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.ERROR");
                    updateAdaptersForUrl(downloadType, url, false);
                    if (updateListAppsFragment != null && updateListAppsFragment.isAdded()) {
                        updateListAppsFragment.stopLoader(url);
                        if (currentDownloadItemInfo != null) {
                            String appId = currentDownloadItemInfo.getId();
                            if (updateListAppsFragment.getAdapter() != null && !TextUtils.isEmpty(appId)) {
                                updateListAppsFragment.getAdapter().pause(appId, true, false);
                            }
                        }
                    }
                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        if (currentDownloadItemInfo != null && !TextUtils.isEmpty(currentDownloadItemInfo.getId())) {
                            if (downloadingAppsFragment.getDownLoadingAdapter() != null) {
                                downloadingAppsFragment.getDownLoadingAdapter().pause(currentDownloadItemInfo.getId());
                            }
                        }
                    }
                } else if (type == 8) {
                    // Stop: ends the update-all run by clearing the updating flag, refreshing the
                    // download-all button, pausing every row and turning update-all off. The
                    // downloads page switches back to showing clear-history instead of stop.
                    Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.STOP");
                    Log.d("sendStopBroadCast", "myapps");
                    if (updateListAppsFragment != null && updateListAppsFragment.isAdded()) {
                        UpdateListAppsFragment.setIsUpdating(false);
                        updateListAppsFragment.checkDownloadAllButton();
                        updateListAppsFragment.stopLoader(url);
                        if (updateListAppsFragment.getAdapter() != null) {
                            updateListAppsFragment.getAdapter().pauseAll();
                            updateListAppsFragment.getAdapter().setUpdateAll(false);
                        }
                    }
                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        downloadingAppsFragment.getStop().setVisibility(View.GONE);
                        downloadingAppsFragment.getClearHistory().setVisibility(View.VISIBLE);
                        if (currentDownloadItemInfo != null && !TextUtils.isEmpty(currentDownloadItemInfo.getId())) {
                            if (downloadingAppsFragment.getDownLoadingAdapter() != null) {
                                downloadingAppsFragment.getDownLoadingAdapter().pause(currentDownloadItemInfo.getId());
                            }
                        }
                    }
                } else if (type == 4) {
                    // Delete: the same adapter cleanup as for an error. The downloads page then
                    // shows the row for this url as paused, using the cached current item.
                    Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.DELETE");
                    updateAdaptersForUrl(downloadType, url, false);
                    if (updateListAppsFragment != null && updateListAppsFragment.isAdded()) {
                        updateListAppsFragment.stopLoader(url);
                        if (currentDownloadItemInfo != null) {
                            String appId = currentDownloadItemInfo.getId();
                            if (updateListAppsFragment.getAdapter() != null) {
                                updateListAppsFragment.getAdapter().pause(appId, true, false);
                            }
                        }
                    }
                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        Log.d("DownloadTest MyAppsFragment> myapps fragment broadcastreceiver", "Types.DELETE");
                        if (url != null && currentDownloadItemInfo != null)
                            downloadingAppsFragment.updatePauseItem(url, currentDownloadItemInfo);
                    }
                } else if (type == 2) {
                    // Start: after a 2000 ms delay the downloads page shows its stop control and
                    // the adapter is notified. Through getItemPosition, that notification rebuilds
                    // only the downloads page.
                    Log.d("DownloadTest> MyAppsFragment broadcastreceiver Types.START", "Types.START");

                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        Log.d("DownloadTest MyAppsFragment> myapps fragment broadcastreceiver Types.START", "Types.START");
                        // The Handler is bound to the thread running onReceive, the main thread
                        // for a receiver registered this way. The isAdded check guards against the
                        // fragment having left in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    downloadingAppsFragment.getStop().setVisibility(View.VISIBLE);
                                    downloadingAppsFragment.getClearHistory().setVisibility(View.GONE);
                                    if (sectionsPagerAdapter != null)
                                        sectionsPagerAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 2000);
                    }
                } else if (type == 3) {
                    // Pause: when the downloads page is added, clears the url from the adapters
                    // and refreshes the update row. While the update page is visible, its loader
                    // is stopped and the current item is marked paused.
                    Log.d("DownloadTest> MyAppsFragment broadcastreceiver", "Types.PAUSE");

                    if (downloadingAppsFragment != null
                            && downloadingAppsFragment.isAdded()) {
                        Log.d("DownloadTest MyAppsFragment> myapps fragment broadcastreceiver", "Types.pause");
                        updateAdaptersForUrl(downloadType, url, false);
                        updateListAppsFragment.updateItem(url);
                    }
                    if (updateListAppsFragment != null && updateListAppsFragment.isVisible()) {
                        updateListAppsFragment.stopLoader(url);
                        if (currentDownloadItemInfo != null) {
                            String appId = currentDownloadItemInfo.getId();
                            updateListAppsFragment.getAdapter().pause(appId, true, false);
                        }
                    }
                }
            }
        }

        /**
         * Despite its name, appId receives the download url. The url is removed from the
         * installed, uninstalled and bookmarked adapters, with the last two requiring their
         * url-view maps to exist. The update adapter instead pauses the matching package and
         * recounts its paused and stopped apps.
         */
        private void updateAdaptersForUrl(String sourceType, String appId, boolean completed) {
            if (installedAppsListFragment != null
                    && installedAppsListFragment.getAdapter() != null) {
                Log.d("DownloadTest MyAppsFragment> myapps fragment updateIcon", "Types.COMPLETE or STOP or ERROR");
                installedAppsListFragment.getAdapter().removeUrl(appId);
            }
            if (updateListAppsFragment != null && updateListAppsFragment.getAdapter() != null) {
                Log.d("DownloadTest MyAppsFragment fragment updateIcon", "Types.COMPLETE or STOP or ERROR");
                // Only app downloads map back to a package: the package id is derived from the url
                // and passed to pause together with the completed flag. Other download types only
                // trigger the recount.
                if ("type-app".equalsIgnoreCase(sourceType)
                        && !com.hrm.android.market.core.download_manager.utils.TextUtils.isEmpty(appId)) {
                    String packageId = NetworkUtils.getPackageIdFromUrl(appId);
                    updateListAppsFragment.getAdapter().pause(packageId, true, completed);
                }
                updateListAppsFragment.getAdapter().addTotalPausingAndStopingApps();
            }
            if (uninstalledAppsListFragment != null
                    && uninstalledAppsListFragment.getAdapter() != null && uninstalledAppsListFragment.getAdapter().getUrlViewMap() != null) {
                Log.d("DownloadTest MyAppsFragment> myapps fragment updateIcon", "Types.COMPLETE or STOP or ERROR");
                uninstalledAppsListFragment.getAdapter().removeUrl(appId);
            }
            if (bookmarkedAppsFragment != null
                    && bookmarkedAppsFragment.getAdapter() != null && bookmarkedAppsFragment.getAdapter().getUrlViewMap() != null) {
                Log.d("DownloadTest MyAppsFragment> myapps fragment updateIcon", "Types.COMPLETE or STOP or ERROR");
                bookmarkedAppsFragment.getAdapter().removeUrl(appId);
            }
        }

    }
}
