/*
 * Fetches the list of transaction services and shows one tab per service, each holding a
 * NonBankTransactionsFragment for that service's id. onCreateView finds the views and calls
 * fetchServices. Its callback stores the count in the static serviceCount and copies the services
 * in reverse order into services. setupViewPager then attaches a ServicesPagerAdapter whose page
 * count, pages and titles come from those two values. With no services the tabs are hidden and the
 * empty message is shown; while started, the fragment shows a dialog when the connection is lost.
 */
package app.transactions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hrm.android.market.Model.UserPanel.GetTransactionServices;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the transaction services in a TabLayout, with one page of transactions per service.
 */
public class TransactionServicesFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    public View rootView;
    /**
     * Static, so these views, the count and the pager adapter are shared by every instance and
     * overwritten by whichever instance last ran initViews or fetchServices.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public AppCompatTextView emptyView;
    /**
     * Each successful fetch appends to this list; nothing here clears it.
     */
    public List<GetTransactionServices.Datum> services = new ArrayList<>();
    public ProgressBar progressBar;
    public static int serviceCount;
    public static ServicesPagerAdapter pagerAdapter;

    public TransactionServicesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transaction_services, container, false);

        initViews();

        fetchServices();

        return rootView;
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection is reported; getting it back triggers no reload.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    public final void fetchServices() {

        if (CheckConnection.checkInternetConnection()) {
            // Shown without a refresh check because this screen has no swipe layout, which is also
            // why hideLoading gets null for it.
            progressBar.setVisibility(View.VISIBLE);
            ApiHelper.getTransactionsServicesCall().enqueue(new Callback<GetTransactionServices>() {
                @Override
                public void onFailure(Call<GetTransactionServices> call, Throwable t) {
                    AppHelper.hideLoading(progressBar, null);
                }

                @Override
                public void onResponse(Call<GetTransactionServices> call, Response<GetTransactionServices> response) {
                    AppHelper.hideLoading(progressBar, null);
                    // A screen left meanwhile has no child fragment manager for the tabs.
                    if (response.isSuccessful() && isAdded()) {

                        // A null list counts as empty.
                        if (response.body().getData() != null && response.body().getData().size() > 0) {

                            getTabLayout().setVisibility(View.VISIBLE);
                            getEmptyView().setVisibility(View.GONE);

                            if (response.body().getData() != null) {
                                // The count is set before the loop because the loop bounds, and
                                // later the pager's getCount, read it.
                                setServiceCount(response.body().getData().size());
                            }

                            // Services are stored in reverse order
                            for (int i = getServiceCount() - 1; i >= 0; i--){
                                // Example: data [A, B, C] is stored as [C, B, A], so tab 0 holds
                                // the server's last service.
                                getServices().add(response.body().getData().get(i));
                            }

                            // The pager is set up only once services and serviceCount agree, since
                            // getItem and getPageTitle index services by position.
                            setupViewPager();
                        } else {
                            getTabLayout().setVisibility(View.GONE);
                            getEmptyView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    public final void initViews() {

        tabLayout = rootView.findViewById(R.id.tabs_layout);
        viewPager = rootView.findViewById(R.id.transactions_viewpager);
        emptyView = rootView.findViewById(R.id.transactions_empty_tv);
        progressBar = rootView.findViewById(R.id.transactions_progress);

    }

    public final void setupViewPager() {

        // The child manager makes the tab pages nested fragments owned by this fragment.
        FragmentManager fm = getChildFragmentManager();
        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new ServicesPagerAdapter(fm);

        // Set the adapter onto the viewPager
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // serviceCount is one past the last index, and ViewPager clamps it to the last page:
            // with 3 services page 2 opens, which holds the server's first service.
            viewPager.setCurrentItem(serviceCount);
        }

        // Create each tab according to each position
        if (tabLayout != null) {
            // Tabs are laid out left to right regardless of locale, so with the reversed list the
            // server's first service sits in the rightmost tab.
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // Tab labels are taken from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    private static TabLayout getTabLayout() {
        return tabLayout;
    }

    private AppCompatTextView getEmptyView() {
        return emptyView;
    }

    private List<GetTransactionServices.Datum> getServices() {
        return services;
    }

    private static int getServiceCount() {
        return serviceCount;
    }

    private static int setServiceCount(int serviceCount) {
        TransactionServicesFragment.serviceCount = serviceCount;
        return TransactionServicesFragment.serviceCount;
    }

    /**
     * Builds pages from the outer fragment's services list and static serviceCount; every position
     * from 0 to serviceCount - 1 must exist in services, or getItem and getPageTitle throw.
     */
    public class ServicesPagerAdapter extends FragmentPagerAdapter {

        public ServicesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Read from the static count, not from the list size.
            return getServiceCount();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is a new fragment whose only input is the service's sid, stored under the
            // "ServiceId" key that NonBankTransactionsFragment reads in onCreateView.
            Fragment fragment = new NonBankTransactionsFragment();
            Bundle args = new Bundle();
            args.putString("ServiceId", getServices().get(position).getSid());
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getServices().get(position).getTitle();
        }
    }
}
