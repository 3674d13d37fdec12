/*
 * Hosts a three-page swipe screen: a CustomViewPager whose pages are an MCI apps list (0), a
 * competition page (1) and the home page (2), with a CustomTabLayout wired to it for the tab
 * titles. When the network is available, onCreateView builds a SectionsPagerAdapter and picks the
 * starting page from the KEY_TAB argument. Otherwise it asks MainActivity to show the connection
 * error screen. The adapter creates each page fragment lazily and caches it in a field of the
 * outer class, so the getters and onBringToFront see the same instances the pager shows.
 * onDestroyView tears the pager down and drops the adapter, and onDetach drops the activity
 * reference.
 */
package com.hrm.android.market.main.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.view.BestSellersAppsFragment;
import com.hrm.android.market.app.view.IranianAppsFragment;
import com.hrm.android.market.app.view.MciAppsFragment;
import com.hrm.android.market.app.view.NewAppsFragment;
import com.hrm.android.market.app.view.PopularAppsFragment;
import com.hrm.android.market.app.view.TopAppsFragment;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.component.CustomViewPager;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.home.view.HomeFragment;
import com.hrm.android.market.main.view.tabLayout.CustomTabLayout;
import com.hrm.android.market.preference.view.CompetitionFragment;

import java.lang.reflect.Field;
import java.util.Locale;

public class MainFragment extends ParentFragment {


    /**
     * Public string keys for cached lists, saved positions and preferences. Within this class only
     * KEY_TAB is read, from both the creation arguments and the onBringToFront bundle.
     */
    public static final String STATE_LAST_VISIBLE_TREND_APP = "last-visible-trend-app";
    public static final String STATE_LAST_VISIBLE_TOP_APP = "last-visible-top-app";
    public static final String STATE_LAST_VISIBLE_NEW_APP = "last-visible-new-app";
    public static final String STATE_LAST_VISIBLE_EDITOR_CHOICE_APP = "last-visible-editor_choice-app";
    public static final String STATE_LAST_VISIBLE_EDITOR_CHOICE_GAME = "last-visible-editor_choice-game";
    public static final String STATE_LAST_VISIBLE_BEST_SELLERS = "last-visible-best-sellers";
    public static final String STATE_LAST_VISIBLE_POPULAR_APP = "last-visible-popular-app";
    public static final String STATE_LAST_VISIBLE_IRANIAN_APP = "last-visible-iranian-app";
    public static final String STATE_LAST_VISIBLE_MCI_APP = "last-visible-mci-app";
    public static final String STATE_LAST_VISIBLE_RELATED_APPS = "last-visible-related-apps";
    public static final String CACHE_HOME_SLIDES = "home-slides";
    public static final String CACHE_CATEGORY_LIST = "category-list";
    public static final String CACHE_AUDIO_CATEGORY_LIST = "cache-audio-category-list";
    public static final String CACHE_HOME = "home";
    public static final String CACHE_APP_DETAILS = "app-detail";
    public static final String CACHE_AUDIO_DETAILS = "audio-detail";
    public static final String CACHE_RELATED_APPS_LIST = "related-apps-list";
    public static final String CACHE_SEARCH_APP_LIST = "search-app-list";
    public static final String CACHE_APP_LIST = "app-list";
    public static final String CACHE_NEW_APP_LIST = "new-app-list";
    public static final String CACHE_MCI_APP_LIST = "mci-app-list";
    public static final String CACHE_IRANIAN_APP_LIST = "iranian-app-list";
    public static final String CACHE_POPULAR_APP_LIST = "popular-app-list";
    public static final String CACHE_EDITOR_CHOICE_APP_LIST = "editor-app-list";
    public static final String CACHE_EDITOR_CHOICE_GAME_LIST = "editor-game-list";
    public static final String CACHE_TREND_APP_LIST = "trend-app-list";
    public static final String CACHE_TOP_APP_LIST = "top-app-list";
    public static final String CACHE_BEST_SELLERS_LIST = "best-seller-list";
    public static final String CACHE_COMMENT_LIST = "comment-list";
    public static final String CACHE_COMMENT_LIST_END = "comment-list-end";
    public static final String CACHE_TREND_APP_LIST_TYPE = "trend-app-list-key";
    public static final String CACHE_TOP_APP_LIST_TYPE = "top-app-list-key";
    public static final String CACHE_NEW_APP_LIST_TYPE = "new-app-list-key";
    public static final String CACHE_IRANIAN_APP_LIST_TYPE = "iranian-app-list-key";
    public static final String CACHE_POPULAR_APP_LIST_TYPE = "popular-app-list-key";
    public static final String CACHE_MCI_APP_LIST_TYPE = "mci-app-list-key";
    public static final String CACHE_SEARCHED_LIST_END = "search-list-end";
    public static final String CACHE_ADD_DOAWNLOAD_COUNT = "add-download-count";
    public static final String CACHE_KEY_CATEGORY_ID_NEW = "cache-key-category-id-new";
    public static final String CACHE_KEY_CATEGORY_ID_POPULAR = "cache-key-category-id-popular";
    public static final String CACHE_KEY_CATEGORY_ID_TOP = "cache-key-category-id-top";
    public static final String CACHE_KEY_CATEGORY_ID_TREND = "cache-key-category-id-trend";
    public static final String CACHE_DEVELOPER_APPS_LIST = "developer-apps-list";
    public static final String CACHE_CATEGORY_NEW_APP_LIST_TYPE = "category-new-app-list-key";
    public static final String CACHE_CATEGORY_TREND_APP_LIST_TYPE = "category-trend-app-list-key";
    public static final String CACHE_CATEGORY_TOP_APP_LIST_TYPE = "category-top-app-list-key";
    public static final String CACHE_CATEGORY_POPULAR_APP_LIST_TYPE = "category-popular-app-list-key";
    public static final String CACHE_ADD_DOAWNLOAD_COUNT_PREF = "add-download-count-pref";
    public static final String PREF_KEY_CATEGORY_ID_NEW = "pref-key-category-id-new";
    public static final String PREF_KEY_CATEGORY_ID_POPULAR = "pref-key-category-id-popular";
    public static final String PREF_KEY_CATEGORY_ID_TOP = "pref-key-category-id-top";
    public static final String PREF_KEY_CATEGORY_ID_TREND = "pref-key-category-id-trend";
    /**
     * Holds a page index from 0 to 2. Bundle.getInt returns 0 when the key is absent, so a bundle
     * without it selects the MCI page.
     */
    public static final String KEY_TAB = "key_tab";
    public static final String CACHE_DEVELOPER_OTHER_APPS_LIST = "developer-related-apps-list";

    /**
     * Created only on the online path of onCreateView. It is null when offline and again after
     * onDestroyView.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;
    private View rootView;
    /**
     * Page fragments are stored here by SectionsPagerAdapter.getItem, so the pager gets the same
     * instance back each time it asks for that position.
     */
    private HomeFragment homeFragment;
    private PopularAppsFragment popularAppsFragment;
    private TopAppsFragment topAppsFragment;
    private NewAppsFragment newAppsFragment;
    private BestSellersAppsFragment bestSellersAppsFragment;
    private CustomViewPager viewPager;
    private IranianAppsFragment iranianAppsFragment;
    private MciAppsFragment mciAppsFragment;
    private CompetitionFragment competitionFragment;
    private CustomTabLayout tabLayout;
    /**
     * Set in onAttach and cleared in onDetach. onCreateView also casts it to MainActivity, so the
     * host must be a MainActivity.
     */
    private ManagerActivity managerActivity;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("MML > MainFragment", "onAttach");

        // The cast throws ClassCastException if the host activity is not a ManagerActivity.
        managerActivity = (ManagerActivity) activity;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MML > MainFragment", "onDestroyView");


        // rootView is null if onCreateView never ran, so the release is guarded.
        if (rootView != null) {
            ViewUtils.releaseResourse(rootView);
        }

        // Empties the pager's child views and drops its listeners before the reference is released
        // below.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        viewPager.destroyDrawingCache();
        viewPager.clearOnPageChangeListeners();
        // The adapter is detached only while the activity is not finishing. During a finish it
        // stays attached.
        if (managerActivity != null && !managerActivity.isFinishing()) {

            viewPager.setAdapter(null);
        }

        // After this, getSectionsPagerAdapter and getViewPager return null until the next
        // onCreateView.
        sectionsPagerAdapter = null;
        viewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MML > MainFragment", "onDestroy");
    }

    public MciAppsFragment getMciAppsFragment() {
        return mciAppsFragment;
    }

    public IranianAppsFragment getIranianAppsFragment() {
        return iranianAppsFragment;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("MML > MainFragment", "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_main_swipe, container, false);

        tabLayout = (CustomTabLayout) rootView.findViewById(R.id.tabs);
        // fixed tab mode
        tabLayout.setTabMode(1);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        // With only three pages, a limit of 3 keeps every page's fragment created whichever page
        // is shown.
        viewPager.setOffscreenPageLimit(3);


        tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));

        // Offline, no adapter is set, so the pager stays empty and the connection error layout is
        // requested instead.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

            // Set up the ViewPager with the sections adapter.


            viewPager.setAdapter(sectionsPagerAdapter);
            // Builds one tab per adapter page, using getPageTitle for the labels.
            tabLayout.setupWithViewPager(viewPager);
            if (getArguments() != null) {
                // A value of -1 skips setCurrentItem, leaving the pager on the page chosen when
                // the adapter was set. Any other value, including the default 0 for a missing key,
                // selects that page.
                int tab = getArguments().getInt(KEY_TAB);
                if (tab != -1) {
                    viewPager.setCurrentItem(tab);
                }
            } else {
                // Without arguments the last page is chosen: getCount() is 3, so 3 - 1 = 2 opens
                // the home page.
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
            }

            tabLayout.setSmoothScrollingEnabled(true);

        } else {


            ((MainActivity) managerActivity).navigate(R.layout.fragment_connection_error, null, null);

        }

        // Runs on both the online and offline paths, so a screen view is recorded even when the
        // error screen is shown.
        trackScreen();
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_main_swipe);
        // MainActivity is told this layout id is current before the view is returned.
        return rootView;
    }

    /**
     * Requires the application object to be an AvvalMarketApp. Advertising ID collection is
     * enabled before the screen name is set and the view hit is sent.
     */
    private void trackScreen() {
        AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
        Tracker tracker = application.getTracker(
                TrackerName.APP_TRACKER);
        tracker.enableAdvertisingIdCollection(true);

        tracker.setScreenName("MainFragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public void onResume() {

        super.onResume();
        // Only on the online path, which is where the tabs were connected to the pager.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            tabLayout.setFocusable(false);
        }

        // A static flag on MainActivity, cleared here so a settings change is handled on only one
        // resume.
        if (MainActivity.isSettingChanghed) {
            MainActivity.isSettingChanghed = false;

            new Runnable() {
                @Override
                public void run() {
                }
            };
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("MML > MainFragment", "onDetach");



        // Releases the activity so the fragment does not keep it after detaching.
        managerActivity = null;
    }

    public SectionsPagerAdapter getSectionsPagerAdapter() {
        return sectionsPagerAdapter;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public PopularAppsFragment getPopularAppsFragment() {
        return popularAppsFragment;
    }


    public ViewPager getViewPager() {
        return viewPager;
    }


    public TopAppsFragment getTopAppsFragment() {
        return topAppsFragment;
    }

    public BestSellersAppsFragment getBestSellers() {
        return bestSellersAppsFragment;
    }

    public NewAppsFragment getNewAppsFragment() {
        return newAppsFragment;
    }


    @Override
    public String getTitle() {
        // The title is the app name, not the name of the selected tab.
        return getResources().getString(R.string.app_name);
    }


    @Override
    public void onBringToFront(Bundle args) {


        if (args != null) {

            // A missing key reads as 0, so a bundle without KEY_TAB moves to the MCI page.
            int tab = args.getInt(KEY_TAB);
            viewPager.setCurrentItem(tab);
            Fragment currentFragment = null;
            // Maps the index to the cached page fragment. Indexes outside 0 to 2, or pages not yet
            // created, leave currentFragment null.
            switch (tab) {
                case 0:
                    currentFragment = mciAppsFragment;
                    break;
                case 1:
                    currentFragment = competitionFragment;
                    break;
                case 2:
                    currentFragment = homeFragment;
                    break;
            }

            if (currentFragment != null && currentFragment instanceof Selectable) {

            }
        }
    }

    /**
     * Adapter Class for creating the main three fragments.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Constructor.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            // Uses the pager's fragment manager, which onCreateView supplies as the child fragment
            // manager.
            super(fm);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Delegates unchanged, so the state adapter still removes the page fragment. Its
            // cached field keeps the instance for reuse.
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions 0, 1 and 2 map to MCI, competition and home. Any other position returns
            // null.
            Fragment fragment = null;
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 2:
                    // A page is constructed only the first time its position is requested. Later
                    // calls return the stored instance.
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;

                    break;
                case 1:
                    if (competitionFragment == null) {
                        competitionFragment = new CompetitionFragment();
                    }
                    fragment = competitionFragment;
                    break;
                case 0:
                    if (mciAppsFragment == null) {
                        mciAppsFragment = new MciAppsFragment();
                    }
                    fragment = mciAppsFragment;

                    break;
            }


            return fragment;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no page states or fragment references are written into the
            // pager's saved state.
            return null;
        }

        /**
         * Returns number of all fragments
         */
        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle. onCreateView also derives
            // its default page as this count minus one.
            return 3;
        }

        /**
         * Returns tab's title based on given position
         */
        @Override
        public CharSequence getPageTitle(int position) {

            // Titles use the same position order as getItem. Any other position yields a null
            // title.
            String tabTitle = null;
            Locale l = Locale.getDefault();
            switch (position) {
                case 2:
                    tabTitle = getString(R.string.tab_home);
                    break;
                case 0:
                    tabTitle = getString(R.string.tab_mci);
                    break;
                case 1:
                    tabTitle = getString(R.string.competition);
                    break;
            }
            return tabTitle;
        }

    }


}
