/*
 * Shows one app category as four swipeable tabs (new, trend, top, popular) with a ViewPager and a
 * CustomTabLayout. onCreateView reads the category id, title and type from the fragment arguments
 * and wires the pager to SectionsPagerAdapter. The adapter builds or reuses the child fragment for
 * each position and hands it that type and id. The four child-fragment fields are shared between
 * the adapter, which fills them, and onBringToFront, which restores a saved tab and notifies its
 * fragment. onDestroyView tears the pager down, so pager-based methods need a view made by
 * onCreateView.
 */
package com.hrm.android.market.main.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.market.R;
import com.hrm.android.market.app.view.CategoryNewAppsFragment;
import com.hrm.android.market.app.view.CategoryPopularAppsFragment;
import com.hrm.android.market.app.view.CategoryTopAppsFragment;
import com.hrm.android.market.app.view.CategoryTrendAppsFragment;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.Selectable;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.tabLayout.CustomTabLayout;

import java.lang.reflect.Field;
import java.util.Locale;

public class CategoryFragment extends ParentFragment {

    /**
     * Bundle key holding the selected tab index, read in onBringToFront.
     */
    public static final String KEY_TAB = "key-tab";
    public static final String CACHE_NEW_CATEGORY_APP_LIST = "new-apps-list";
    public static final String CACHE_TREND_CATEGORY_APP_LIST = "trend-apps-list";
    public static final String CACHE_TOP_CATEGORY_APP_LIST = "top-apps-list";
    public static final String CACHE_POPULAR_CATEGORY_APP_LIST = "popular-apps-list";
    public static final String CACHE_CATEGORY_LIST = "category-list";
    public static final String STATE_LAST_VISIBLE_NEW_CATEGORY_APP = "last-visible-new-apps";
    public static final String STATE_LAST_VISIBLE_TREND_CATEGORY_APP = "last-visible-trend-apps";
    public static final String STATE_LAST_VISIBLE_TOP_CATEGORY_APP = "last-visible-top-apps";
    public static final String STATE_LAST_VISIBLE_POPULAR_CATEGORY_APP = "last-visible-popular-apps";
    public static final String STATE_IS_ORIENTATION_CHANGED = "is-orientation-changed";
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CustomTabLayout tabLayout;
    /**
     * Child fragments cached by the adapter, each null until getItem first runs for its position.
     * onDestroyView does not clear them, so they are reused when the view is recreated.
     */
    private CategoryNewAppsFragment newAppsFragment;
    private CategoryTrendAppsFragment trendAppsFragment;
    private CategoryTopAppsFragment topAppsFragment;
    private CategoryPopularAppsFragment popularAppsFragment;
    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private ManagerActivity managerActivity;
    private Long categoryId;
    private String categoryTitle,categoryType;
    private View rootView;


    /**
     * Sends a screen view named "CategoryFragment" to the app tracker, with advertising-id
     * collection enabled; it runs once per onCreateView.
     */
    private void trackScreenView() {
        Tracker t = ((AvvalMarketApp) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("CategoryFragment");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onDestroyView() {
        Log.d("tab lifecycle", "onDestroyView categoryFragment called,mActivity=null");
        if (rootView != null)
            ViewUtils.releaseResourse(rootView);
        // The pager is emptied, stripped of its listeners and its adapter before the references
        // are nulled, so the old adapter and its fragments are not held by the view.
        viewPager.removeAllViewsInLayout();
        viewPager.destroyDrawingCache();
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(null);
        pagerAdapter = null;
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        managerActivity = (ManagerActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_category_swipe, container, false);
        // getArguments must be non-null here. getLong yields 0 and getString yields null when a
        // key is absent.
        categoryId = getArguments().getLong("categoryId");
        categoryTitle = getArguments().getString("categoryTitle");
        categoryType=getArguments().getString("categoryType");

        tabLayout = (CustomTabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout.setTabMode(CustomTabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(CustomTabLayout.GRAVITY_CENTER);
        tabLayout.setSelectedTabIndicatorColor(getActivity().getResources().getColor(R.color.white));
        // Any touch on the tab strip collapses the search view, which needs the host to be a
        // MainActivity; returning false still lets the tabs handle the touch.
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((MainActivity) getActivity()).collapseSearchView();
                return false;
            }
        });
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.setSmoothScrollingEnabled(true);
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not destroy
        // and recreate the child fragments.
        viewPager.setOffscreenPageLimit(4);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // onPageSelected is overridden to do nothing, so this listener never selects tabs itself;
        // that selection comes from the listener installed by setupWithViewPager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
            }
        });
        // The count is 4, so the pager opens on index 3, the popular tab.
        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        trackScreenView();
        ((MainActivity) managerActivity).setCurrentFragmentId(R.layout.fragment_category_swipe);

        return rootView;
    }

    /**
     * Landscape uses fixed tabs; portrait goes back to scrollable, centred tabs, the same as
     * onCreateView sets.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setTabMode(CustomTabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(CustomTabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(CustomTabLayout.GRAVITY_CENTER);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        managerActivity = null;
    }


    public CategoryPopularAppsFragment getCategoryPopularAppsFragment() {
        return this.popularAppsFragment;
    }

    @Override
    public String getTitle() {
        // Joins the category tab string and the category title with a single space.
        return getResources().getString(R.string.tab_category) + " " + categoryTitle;
    }

    @Override
    public void onBringToFront(Bundle savedInstanceState) {

        // With a bundle, the KEY_TAB index is selected (getInt gives 0 if absent). The matching
        // cached fragment is notified only if it has been created and implements Selectable;
        // indexes outside 0–3 notify nothing.
        if (savedInstanceState != null) {
            int selectedTab = savedInstanceState.getInt(KEY_TAB);
            viewPager.setCurrentItem(selectedTab);
            Fragment fragment = null;
            switch (selectedTab) {
                case 0:
                    fragment = newAppsFragment;
                    break;
                case 1:
                    fragment = trendAppsFragment;
                    break;
                case 2:
                    fragment = topAppsFragment;
                    break;
                case 3:
                    fragment = popularAppsFragment;
                    break;
                default:
                    break;
            }

            if (fragment != null && (fragment instanceof Selectable))
                ((Selectable) fragment).onSelect(savedInstanceState);

        } else {
            // With no bundle, a pager on the last page (index 3, since count is 4) is moved back
            // to index 2.
            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2);
        }
    }

    /**
     * Maps positions 0–3 to the new, trend, top and popular fragments. Each call builds a fresh
     * bundle with categoryType and sets the category id on the cached or newly made fragment.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("categoryType",categoryType);
            int tab = position;
            switch (tab) {
                case 0:

                    if (newAppsFragment == null)
                        newAppsFragment = new CategoryNewAppsFragment();
                    newAppsFragment.setArguments(bundle);
                    newAppsFragment.setCategoryID(categoryId);
                    fragment = newAppsFragment;
                    break;
                case 1:

                    if (trendAppsFragment == null)
                        trendAppsFragment = new CategoryTrendAppsFragment();
                    trendAppsFragment.setArguments(bundle);
                    trendAppsFragment.setCategoryID(categoryId);
                    fragment = trendAppsFragment;
                    break;
                case 2:

                    if (topAppsFragment == null)
                        topAppsFragment = new CategoryTopAppsFragment();
                    topAppsFragment.setArguments(bundle);
                    topAppsFragment.setCategoryID(categoryId);
                    fragment = topAppsFragment;
                    break;
                case 3:

                    if (popularAppsFragment == null)
                        popularAppsFragment = new CategoryPopularAppsFragment();
                    popularAppsFragment.setArguments(bundle);
                    popularAppsFragment.setCategoryID(categoryId);
                    fragment = popularAppsFragment;
                    break;
            }
            // Positions outside 0–3 return null; getCount keeps the pager within that range.
            return fragment;
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no saved page-fragment state for the pager to restore.
            return null;
        }

        @Override
        public int getCount() {
            // Fixed at four tabs; the indexes match getItem, getPageTitle and the switch in
            // onBringToFront.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Any other position has no title and returns null.
            switch (position) {
                case 0:
                    return getString(R.string.tab_new);
                case 1:
                    return getString(R.string.tab_trend);
                case 2:
                    return getString(R.string.tab_top);
                case 3:
                    return getString(R.string.tab_popularity);
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }


}
