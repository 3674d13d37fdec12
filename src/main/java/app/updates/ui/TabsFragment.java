/*
 * Hosts two child pages in a ViewPager linked to a TabLayout: page 0 is VideosFragment, page 1 is
 * PurchasedAppsFragment, and the pager opens on page 1. The pager adapter uses the child fragment
 * manager, so the pages belong to this fragment rather than to the activity.
 */
package app.updates.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hrm.android.market.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabs_fragment, container, false);

        setupTabs(rootView);

        return rootView;


    }

    private void setupTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        ViewPager viewPager = view.findViewById(R.id.view_pager);

        TabsPagerAdapter adapter =new TabsPagerAdapter(getChildFragmentManager(),1);
        viewPager.setAdapter(adapter);

        // Selected before setupWithViewPager, so the tabs start with the second page highlighted.
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
        // Fixes the tab order left to right whatever the layout direction, so tab 0 stays on the
        // left.
        tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }


    private class TabsPagerAdapter extends FragmentPagerAdapter {
            public TabsPagerAdapter(FragmentManager fm, int behavior) {
                super(fm, behavior);
            }
            @Override
            public int getCount() {
                // Must match getItem and getPageTitle, where every index other than 0 maps to the
                // second page.
                return 2;
            }

            @Override
            public Fragment getItem(int i) {
                switch (i) {
                    case 0: {
                        // FragmentPagerAdapter calls getItem only when the manager holds no
                        // fragment for that position, so a new instance is returned on each call.
                        return new VideosFragment();
                    }
                    default: {
                        return new PurchasedAppsFragment();
                    }
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "ویدیوها";

                    default:
                        return "برنامه ها";
                }
            }

    }
}
