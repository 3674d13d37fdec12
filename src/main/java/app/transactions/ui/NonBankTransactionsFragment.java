/*
 * Lists one service's transactions page by page in a pull-to-refresh RecyclerView. The service
 * comes from the "ServiceId" argument set by the pager in TransactionServicesFragment.
 * onCreateView reads that id, sets up the views and listeners and asks for page 1; scrolling to
 * the bottom raises page and asks for the next one, and a refresh sets page back to 1.
 * fetchTransactions sends the id and page. Its callback clears the list when the request was for
 * page 1, then appends the new rows and notifies the adapter that onResume builds over the same
 * list.
 */
package app.transactions.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Adapter.NonBankTransactionsRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.GetNonBankTransactions;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.util.AppHelper;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class NonBankTransactionsFragment extends Fragment {

    public View rootView;
    public AppCompatTextView emptyView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public NonBankTransactionsRVAdapter adapter;
    public Bundle arguments;
    /**
     * Accumulated rows; they are cleared only when a page-1 reply succeeds.
     */
    public ArrayList<GetNonBankTransactions.Datum> transactions = new ArrayList<>();
    public ProgressBar progressBar;
    /**
     * One-based page last requested; raised before a scroll request, lowered again after an
     * unsuccessful reply, set back to 1 by a refresh.
     */
    public int page = 1;
    /**
     * Identifier of the service whose transactions are listed, sent with every page request.
     */
    public String serviceId;
    /**
     * Set while a scroll-triggered request is pending, so further scroll events don't start more
     * page requests.
     */
    public boolean loading;


    public NonBankTransactionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_non_bank_transactions, container, false);

        arguments = this.getArguments();
        // Arguments must be set before the view is created; without them getArguments returns null
        // and this line throws.
        serviceId = arguments.getString("ServiceId");

        initViews();
        initListeners();

        fetchTransactions();

        return rootView;
    }

    public final void initViews() {
        emptyView = rootView.findViewById(R.id.bank_transactions_empty_tv);
        refreshLayout = rootView.findViewById(R.id.bank_transactions_refreshLayout);
        recyclerView = rootView.findViewById(R.id.non_bank_transactions_recycler);
        progressBar = rootView.findViewById(R.id.transactions_progress);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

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
                    int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // The same bottom check as a plain list: 4 visible rows starting at position
                    // 16 of 20 loaded gives 4 + 16 >= 20, so the next page is fetched.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount && CheckConnection.checkInternetConnection()) {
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
                // An empty list or no connection only stops the spinner. The old rows stay visible
                // until the reply arrives, and a failed request leaves them in place.
                if (transactions.size() > 0 && CheckConnection.checkInternetConnection()) {
                    // Reset to page 1 so the reply replaces old rows.
                    page = 1;
                    fetchTransactions();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public final void fetchTransactions() {

        if (CheckConnection.checkInternetConnection()) {

            // The swipe spinner already shows progress during a refresh, so the bar stays hidden
            // then.
            if (!refreshLayout.isRefreshing()) {
                progressBar. setVisibility(View.VISIBLE);
            }

            // The page number is captured because the shared page field may be changed by a scroll
            // or a refresh before the reply arrives; the callback decides whether to clear the
            // list from this captured value.
            final int requestedPage = page;
            ApiHelper.getNonBankTransactionsCall(serviceId, page).enqueue(new Callback<GetNonBankTransactions>() {
                @Override
                public void onFailure(Call<GetNonBankTransactions> call, Throwable t) {
                    loading = false;
                    AppHelper.hideLoading(progressBar, refreshLayout);
                }

                @Override
                public void onResponse(Call<GetNonBankTransactions> call, Response<GetNonBankTransactions> response) {
                    if (response.isSuccessful()) {

                        // Loading is hidden here on success and in the else branch otherwise.
                        AppHelper.hideLoading(progressBar, refreshLayout);

                        // Example: a refresh asks for page 1 while 30 rows are shown; on success
                        // those 30 are removed and replaced by the reply's rows, whereas a page-2
                        // reply is appended after them.
                        if (requestedPage == 1) {
                            transactions.clear();
                        }

                        if (response.body() != null && response.body().getData() != null) {
                            transactions.addAll(response.body().getData());
                        }

                        if (transactions.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            // Notified here as well, since a page-1 reply with no rows has just
                            // emptied the list and the old rows must disappear from the screen.
                            adapter.notifyDataSetChanged();
                        }

                        loading = false;
                    } else {
                        loading = false;
                        AppHelper.hideLoading(progressBar, refreshLayout);
                        // The next scroll asks for the failed page again.
                        if (page > 1)
                            page--;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt over the same list on each resume, so rows fetched before the fragment was
        // paused are shown again.
        adapter = new NonBankTransactionsRVAdapter(transactions);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
