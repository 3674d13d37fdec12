/*
 * Hosts the two category tabs. On the first view creation it inflates the layout, builds a pager
 * adapter on the child fragment manager, and links the tab strip to the pager. Each page is a new
 * CategoryListFragment that learns its index through the "position" argument, and page titles come
 * from string resources in that same index order. The pager, tab layout, adapter and tab count are
 * static, so all instances share them and the latest onCreateView overwrites them. While started,
 * the fragment listens for network changes and shows a loading dialog whenever the connection
 * drops.
 */
package app.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialog.NetworkLoadingDialog;

public class CategoryTabsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    public static ViewPager viewPager;

    public static TabLayout tabLayout;
    public static CategoryPagerAdapter pagerAdapter;
    /**
     * Page count returned by the adapter; titles holds exactly two entries, so getPageTitle
     * indexes it directly and a larger count would need more titles.
     */
    public static int tabCount = 2;
    public View rootView;

    public static int getTabCount() {
        return tabCount;
    }

    public final void setupViewPager() {
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // Index 2 is past the last page (1), and ViewPager clamps it to the last page, so the
            // applications tab opens selected.
            viewPager.setCurrentItem(tabCount);
        }

        if (tabLayout != null) {
            // Forcing left-to-right keeps tab order matching page indexes, with games first and
            // applications second.
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_category_tab, container, false);
            tabLayout = rootView.findViewById(R.id.tabs);
            viewPager = rootView.findViewById(R.id.view_pager);

            // The child fragment manager ties the page fragments to this fragment's lifecycle
            // rather than the activity's.
            FragmentManager childFragmentManager = getChildFragmentManager();
            pagerAdapter = new CategoryPagerAdapter(childFragmentManager);

            setupViewPager();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root so it can be returned again from onCreateView.
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean isOnline) {
        if (!isOnline)
            NetworkLoadingDialog.showDefault(getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the network listener active
        // only while the fragment is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built while the outer fragment is attached, because getActivity() is read here; the
         * order must match CategoryListFragment: index 0 lists games and index 1 applications.
         */
        public List<String> titles =
                Arrays.asList(getActivity().getResources().getString(R.string.game),
                        getActivity().getResources().getString(R.string.applications));

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return CategoryTabsFragment.getTabCount();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager has no fragment yet for that
            // position, so each page is built once and then reused.
            Fragment fragment = new CategoryListFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
