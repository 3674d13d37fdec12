/*
 * Shows the purchased apps in a paged RecyclerView with pull-to-refresh. The first page loads when
 * the view is first inflated. Scrolling down to the last item requests the next page, and a pull
 * clears the list and starts again from page 1. Responses append to purchasedApps, which the one
 * adapter built in initViews wraps, so page, loading and that list are the state shared by the
 * scroll listener, the refresh listener and the callbacks. The network observer is active between
 * onStart and onStop and only shows a dialog when the connection drops.
 */
package app.updates.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import com.hrm.android.market.Adapter.PurchasedAppsRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.UserPurchasedApps;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchasedAppsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    AppCompatTextView titleView;
    AppCompatTextView messageView;
    PurchasedAppsRVAdapter adapter;
    View rootView;
    SwipeRefreshLayout refreshLayout;
       /**
        * Last page requested; raised before each scroll-triggered request and set back to 1 by
        * initViews and by a refresh.
        */
       int page=1;
    /**
     * Keeps scroll events from starting another page while a scroll-triggered request is pending;
     * the callbacks of any request clear it.
     */
    boolean loading = false;

    /**
     * The reference is never reassigned: a refresh clears it in place and responses append to it,
     * so the adapter is handed this same list throughout.
     */
    public ArrayList<UserPurchasedApps.Datum> purchasedApps = new ArrayList<>();

       @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the root view is built once and reused on later calls
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            initViews();

            setupRefresh();


        }

        return rootView;
    }

       private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 only when items are shown and a connection exists;
                // otherwise the spinner is stopped without a request and the rows are kept.
                if (purchasedApps.size() > 0 && CheckConnection.checkInternetConnection()) {
                    purchasedApps.clear();
                    adapter.notifyDataSetChanged();
                    // Reset before loading so the next scroll-triggered request asks for page 2.
                    page = 1;
                    loadPage(page);
                }else {
                    refreshLayout.setRefreshing(false);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // detach the cached root view so it can be attached again later
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean hasInternet) {
        if (!hasInternet) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(),this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(),this);
    }

    private void initViews(){

        titleView = (AppCompatTextView) rootView.findViewById(R.id.title);
        messageView = (AppCompatTextView) rootView.findViewById(R.id.message);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_rv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the end of the list is reached
                if (!loading && dy > 0)
                {
                    // Counts the child views the layout manager has attached, roughly the rows on
                    // screen, not the items scrolled past.
                    int pastVisiblesItems = ((LinearLayoutManager)recyclerView.getLayoutManager()).getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // Adding the first visible position gives the index just past the last shown
                    // row. For example, with 10 items, 4 children and first visible position 6, 4
                    // + 6 = 10 >= 10, so page 2 is requested when page was 1.
                    if ((pastVisiblesItems + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) >= totalItemCount
                            && CheckConnection.checkInternetConnection()) {
                        // Set before the request so scroll events that arrive while it is pending
                        // skip this block.
                        loading = true;
                        page++;
                        loadPage(page);
                    }

                }

            }
        });
        adapter = new PurchasedAppsRVAdapter(purchasedApps);
        recyclerView.setAdapter(adapter);
        titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.purchased_apps));
        messageView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.no_data));
        // The first load asks for page 1 and runs only on the first inflation of the cached view.
        page = 1;
        loadPage(page);
    }
    private void loadPage(int currentPage) {

        // Without a connection nothing is requested; the scroll listener only pages while
        // connected.
        if (CheckConnection.checkInternetConnection()) {

            // A pull already shows the SwipeRefreshLayout spinner, so the progress bar appears
            // only for loads not started by a pull.
            if(!refreshLayout.isRefreshing()) progressBar.setVisibility(View.VISIBLE);

            Call<UserPurchasedApps> getPurchasedCall = ApiHelper.getUserPurchasedAppCall(currentPage);
            getPurchasedCall.enqueue(new Callback<UserPurchasedApps>() {
                @Override
                public void onResponse(Call<UserPurchasedApps> call, Response<UserPurchasedApps> response) {

                                AppHelper.hideLoading(progressBar,refreshLayout);
                                if (response.isSuccessful()) {
                                    // With no data nothing is appended, but the empty-message
                                    // check below still runs on the current list.
                                    if (response.body().getData() != null) {
                                        Log.d("getPurchase", "onResponse: " + String.valueOf(response.body()));
                                        purchasedApps.addAll(response.body().getData());
                                    }
                                    // The no-data message shows only while the accumulated list is
                                    // empty, so a later empty page leaves earlier rows visible.
                                    if (purchasedApps.size() > 0) {
                                        messageView.setVisibility(View.GONE);
                                        // Redraws the whole list rather than only the appended
                                        // range.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        messageView.setVisibility(View.VISIBLE);

                                    }
                                }
                                // Cleared after any HTTP response, success or not, so the next
                                // qualifying scroll can start another request.
                                loading = false;

                }

                @Override
                public void onFailure(Call<UserPurchasedApps> call, Throwable t) {
                    // Reports the exception's localized message in a short toast before the
                    // indicators are handed to hideLoading.
                    Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    Log.d("PurchaseError", "onFailure: " + t.getLocalizedMessage());

                    AppHelper.hideLoading(progressBar,refreshLayout);
                    loading = false;}

            });


        }
    }


}
