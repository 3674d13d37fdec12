/*
 * Lists the user's bank transactions in a pull-to-refresh RecyclerView, loading one server page at
 * a time. onCreateView finds the views, sets up the listeners and asks for page 1. Scrolling to
 * the bottom and the refresh gesture change the shared page and loading fields and call
 * fetchTransactions again. Its callback appends rows to the transactions list and notifies the
 * adapter that onResume builds over that list. While the fragment is started it listens for
 * connectivity changes and shows a dialog when the connection drops.
 */
package app.transactions.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Adapter.BankTransactionsRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.GetBankTransactions;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class BankTransactionsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    public View rootView;
    public AppCompatTextView titleView, emptyView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BankTransactionsRVAdapter adapter;
    /**
     * Rows of every page fetched so far, in arrival order; the field outlives adapter rebuilds,
     * and only the refresh gesture empties it.
     */
    public ArrayList<GetBankTransactions.Datum> transactions = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * One-based number of the page last asked for; a scroll raises it before the request, an
     * unsuccessful reply lowers it again, and a refresh sets it back to 1.
     */
    public int page = 1;
    /**
     * True from a scroll-triggered request until its reply or failure, so more scroll events don't
     * start further page requests meanwhile; a refresh does not set it.
     */
    public boolean loading;


    public BankTransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bank_transactions, container, false);

        initViews();
        initListeners();

        // Called only after initViews and initListeners, because the request and its callback use
        // progressBar, refreshLayout and emptyView.
        fetchTransactions();

        return rootView;
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection is reported; getting it back triggers no reload.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    public final void initViews() {
        titleView = rootView.findViewById(R.id.bank_transactions_title_tv);
        emptyView = rootView.findViewById(R.id.bank_transactions_empty_tv);
        refreshLayout = rootView.findViewById(R.id.bank_transactions_refreshLayout);
        recyclerView = rootView.findViewById(R.id.bank_transactions_recycler);
        progressBar = rootView.findViewById(R.id.transactions_progress);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.bank_transactions_title));
        emptyView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.empty_data_msg));
    }

    public final void initListeners() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only load the next page while scrolling down
                if (!loading && dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // The cast relies on the LinearLayoutManager installed in initViews.
                    int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // Fires when the last loaded row is on screen: with 5 rows visible starting at
                    // position 15 out of 20 loaded, 5 + 15 >= 20, so page goes up by one and the
                    // next page is requested.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount
                            && CheckConnection.checkInternetConnection()) {
                        loading = true;
                        page++;
                        fetchTransactions();
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty list or no connection the gesture only stops the spinner, so a
                // first page that came back empty cannot be fetched again this way.
                if (transactions.size() > 0 && CheckConnection.checkInternetConnection()) {
                    // Old rows are dropped and the adapter is told at once, before page 1 is
                    // requested again, so the reply is not appended after stale rows.
                    transactions.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    fetchTransactions();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public final void fetchTransactions() {

        // With no connection nothing is sent and loading stays as it was.
        if (CheckConnection.checkInternetConnection()) {

            // During a pull-to-refresh the swipe spinner already shows progress, so the bar is
            // shown only for the first load and for paging.
            if (!refreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }

            ApiHelper.getBankTransactionsCall(page).enqueue(new Callback<GetBankTransactions>() {
                @Override
                public void onFailure(Call<GetBankTransactions> call, Throwable t) {
                    loading = false;
                    AppHelper.hideLoading(progressBar, refreshLayout);
                    Log.d("GetBankTransactions", String.valueOf(t.getMessage()));
                }

                @Override
                public void onResponse(Call<GetBankTransactions> call, Response<GetBankTransactions> response) {

                    // Hides loading and resets loading on any response, so paging can go on after
                    // an unsuccessful response; the failed page is asked for again.
                    AppHelper.hideLoading(progressBar, refreshLayout);
                    loading = false;
                    if (!response.isSuccessful() && page > 1)
                        page--;

                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            if (response.body().getData() != null){
                                transactions.addAll(response.body().getData());
                            }
                        }

                        // An empty first page shows the empty message; rows only grow between
                        // refreshes, so a later page with no rows leaves the list as it was.
                        if (transactions.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built over the same transactions field on each resume, so rows fetched
        // earlier are shown again when the fragment comes back.
        adapter = new BankTransactionsRVAdapter(transactions);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so connection alerts reach this fragment only
        // while it is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }
}
