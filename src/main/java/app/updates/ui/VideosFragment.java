/*
 * Shows the purchased videos in a paged RecyclerView with pull-to-refresh. The first page loads on
 * the first inflation, scrolling down to the last item requests the next page, and a pull clears
 * the list and restarts at page 1. Responses append to the videos list wrapped by the one adapter
 * built in initViews. Page, loading and that list are shared by the scroll listener, the refresh
 * listener and the callbacks in reloadPage. The network observer is active between onStart and
 * onStop and shows a dialog only when the connection drops.
 */
package app.updates.ui;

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

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import com.hrm.android.market.Adapter.PurchasedVideosAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.UserPanel.UserPurchasedVideos;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideosFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    AppCompatTextView titleView;
    AppCompatTextView messageView;
    PurchasedVideosAdapter adapter;
    View rootView;
    SwipeRefreshLayout refreshLayout;
       /**
        * Last page requested: pre-incremented by the scroll listener, set to 1 by initViews and by
        * a refresh, and lowered by one when an HTTP error arrives while it is above 1.
        */
       int page=1;
    /**
     * Blocks further scroll-triggered loads while one is pending; every callback clears it.
     */
    boolean loading = false;

    /**
     * Never reassigned: a refresh clears it in place and responses append to it, so the adapter
     * keeps being handed this list.
     */
    public ArrayList<UserPurchasedVideos.Datum> videos = new ArrayList<>();

       @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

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
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the end of the list is reached
                if (!loading && dy > 0) {
                    // requireNonNull throws if no layout manager is set; initViews sets one before
                    // adding this listener. The value is the number of attached child views, not
                    // the items scrolled past.
                    int pastVisiblesItems = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager())).getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // For example, with 20 items, 5 children and first visible position 15, 5 + 15
                    // = 20 >= 20, so the next page is requested.
                    if ((pastVisiblesItems + ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) >= totalItemCount) {
                        loading = true;

                        // The pre-increment stores the new page before the request, so a page of 1
                        // becomes a request for page 2.
                        reloadPage(++page);
                    }
                }
            }
        });
        adapter = new PurchasedVideosAdapter(videos);
        recyclerView.setAdapter(adapter);
        titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.purchased_videos));
        messageView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.no_data));

        page = 1;
        reloadPage(page);
    }

    private void setupRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 only when something is shown and a connection
                // exists; otherwise it just stops the spinner and keeps the rows.
                if (videos.size() > 0 && CheckConnection.checkInternetConnection()) {
                    videos.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    reloadPage(page);
                }else {
                    refreshLayout.setRefreshing(false);
                }

            }
        });
    }

    private void reloadPage(final int currentPage){
        // No connectivity check is made here: the bar is shown and the request is enqueued for
        // every load, including those started by the scroll listener.
        progressBar.setVisibility(View.VISIBLE);

        ApiHelper.getUserPurchasedVideos(String.valueOf(currentPage)).enqueue(new Callback<UserPurchasedVideos>() {
            @Override
            public void onResponse(Call<UserPurchasedVideos> call, Response<UserPurchasedVideos> response) {

                // hideLoading runs and loading is reset for every HTTP response before the body is
                // inspected.
                AppHelper.hideLoading(progressBar,refreshLayout);
                loading = false;

                // Data is added only when the HTTP call, body and success flag all pass.
                if ((response.isSuccessful()) && (response.body() != null) && (response.body().getSuccess()) && (response.body().getData() != null)) {

                    videos.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    loading = false;

                } else if (!response.isSuccessful() && page > 1) {
                    page--;
                }
            }
            @Override
            public void onFailure(Call<UserPurchasedVideos> call, Throwable t) {
                // A transport failure makes the no-data message visible however many rows are
                // listed, and stops both indicators directly.
                messageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loading = false;

            }

        });

    }

}
