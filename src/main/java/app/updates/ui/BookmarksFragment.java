/*
 * Fetches the bookmarked-app list through ApiHelper and shows it in a RecyclerView with
 * pull-to-refresh. onCreateView inflates the view once, binds the widgets, installs the refresh
 * listener and starts the first load. loadBookmarks enqueues a Retrofit call whose callback passes
 * both loading indicators to AppHelper.hideLoading and, on success, sets a new adapter over the
 * received list. The bookmarks field is shared between that callback, which replaces it, and the
 * refresh listener, which reads and clears it. A network observer is registered in onStart and
 * removed in onStop, and it reacts only to a lost connection, by showing a dialog.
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

import com.hrm.android.market.Adapter.BookmarksRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.GetUserBookmarks;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarksFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    AppCompatTextView titleView;
    AppCompatTextView messageView;
    SwipeRefreshLayout refreshLayout;
    View rootView;
    /**
     * Starts empty and stays empty until a successful response brings a bookmark list; its size
     * decides whether a pull reloads.
     */
    private ArrayList<GetUserBookmarks.BookmarkedApp> bookmarks = new ArrayList<>();

       @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the root view is built once and reused on later calls
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            // initViews must run first, because setupRefresh and loadBookmarks use the
            // refreshLayout, progressBar and recyclerView fields it binds.
            initViews();

            setupRefresh();


            // Loading happens only on the first inflation; a later onCreateView returns the cached
            // view with the rows already bound.
            loadBookmarks();
        }

        return rootView;
    }

       private void setupRefresh() {
        // A pull refreshes only when something is already shown and a connection exists; otherwise
        // the spinner is stopped at once, the rows are kept and no request is sent.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(bookmarks.size() > 0 && CheckConnection.checkInternetConnection()) {
                    // bookmarks is non-empty only after a successful response, which also set an
                    // adapter, so getAdapter() returns one here.
                    bookmarks.clear();
                    recyclerView.getAdapter().notifyDataSetChanged();
                    loadBookmarks();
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
        // Only a lost connection is acted on; regaining it does not reload the list.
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

    private void loadBookmarks() {
        if (CheckConnection.checkInternetConnection()) {

            // During a pull the SwipeRefreshLayout already shows its spinner, so the progress bar
            // appears only for loads not started by a pull.
            if(!refreshLayout.isRefreshing()) progressBar.setVisibility(View.VISIBLE);

        Call<GetUserBookmarks> getUserBookmarksCall = ApiHelper.showBookmarkListCall();

        getUserBookmarksCall.enqueue(new Callback<GetUserBookmarks>() {
            @Override
            public void onResponse(Call<GetUserBookmarks> call, Response<GetUserBookmarks> response) {
                // Runs before the success check, so hideLoading is called for every HTTP response,
                // error codes included.
                AppHelper.hideLoading(progressBar,refreshLayout);
                if (response.isSuccessful()) {

                    // When the data has no bookmark list, the previous list is kept and a new
                    // adapter is still built over it.
                    if (response.body().getData().getBookmarkedApps() != null)
                        bookmarks = response.body().getData().getBookmarkedApps();
                    BookmarksRVAdapter adapter = new BookmarksRVAdapter(bookmarks);
                    recyclerView.setAdapter(adapter);


                }
            }

            @Override
            public void onFailure(Call<GetUserBookmarks> call, Throwable t) {

                // A transport failure only calls hideLoading; the list and adapter stay as they
                // were.
                AppHelper.hideLoading(progressBar,refreshLayout);

            }
        });


  }



    }

    private void initViews(){
           titleView = (AppCompatTextView) rootView.findViewById(R.id.title);
           messageView = (AppCompatTextView) rootView.findViewById(R.id.message);
           refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
           recyclerView = (RecyclerView) rootView.findViewById(R.id.videos_rv);
           progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
           recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
           // Strings come from AvvalMarket.currentActivity's resources; the message text is set
           // here, but its visibility is never changed in this class.
           titleView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.bookmarks));
           messageView.setText(AvvalMarket.currentActivity.getResources().getString(R.string.no_data));
       }


}
