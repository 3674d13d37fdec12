/*
 * Runs a paged product search from a search box that belongs to the hosting activity and shows the
 * results in this fragment's list. A search starts from the keyboard's search action, the search
 * button, or typing more than three characters. Each of these resets the results and the page,
 * then calls searchOrShowWarning. Scrolling to the end requests the next page of the same query.
 * Only the most recent request is kept in currentCall, and starting a new one cancels the old one,
 * so a late response for an earlier query cannot append to the list.
 */
package ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Adapter.SearchRVAdapter;
import com.hrm.android.market.Model.Search.Search;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View rootView;
    public AppCompatTextView emptyText;
    public ProgressBar progressBar;
    public RelativeLayout searchLayout;
    public AppCompatEditText searchEditText;
    public AppCompatImageView searchButton;
    public RecyclerView recyclerView;
    /**
     * Blocks new scroll-triggered page loads until the current search request finishes or fails.
     */
    public boolean loading;
    public int page = 1;
    public SearchRVAdapter adapter;
    public ArrayList<Search.Datum> results = new ArrayList<>();
    /**
     * The last request sent; it is cancelled before a new one starts so its callbacks are ignored.
     */
    private Call<Search> currentCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept; onDestroyView detaches it from its parent so it can
        // be attached to a container again later.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);

            initViews();
            initScrollListener();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A view can only have one parent, so the kept rootView must be removed before it is
        // returned from a later onCreateView.
        if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        super.onDestroyView();
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The search bar belongs to the activity, so it is made visible each time this fragment
        // resumes.
        searchLayout.setVisibility(View.VISIBLE);
        // A new adapter over the same results list is attached on each resume, so the results
        // survive returning to the screen.
        adapter = new SearchRVAdapter(results);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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

    /**
     * Looks up the search box and button in the activity's layout, not in rootView, and wires all
     * three ways of starting a search.
     */
    public final void initSearchViews() {
        searchLayout = getActivity().findViewById(R.id.activity_main_search);
        searchEditText = getActivity().findViewById(R.id.activity_main_search_edit_text);
        searchButton = getActivity().findViewById(R.id.activity_main_search_button);
        // Focus to search edit text
        searchEditText.requestFocus();
        AppHelper.showKeyboard(getActivity());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reset list when searching new item
                    if (results.size() > 0) {
                        results.clear();
                    }
                    page = 1;
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    // Run search
                    searchOrShowWarning();
                    return true;
                }
                // Returning false for other actions lets the default keyboard handling run.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clear list view
                results.clear();
                adapter.notifyDataSetChanged();
                // Edit empty view
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only queries longer than 3 characters search while typing, so "abcd" triggers a
                // request but "abc" does not. Each further keystroke starts another request
                // from the first page.
                if(searchEditText.getText().length() > 3) {
                    // Clear list view
                    results.clear();
                    page = 1;
                    adapter.notifyDataSetChanged();
                    // Edit empty view
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    // Run search
                    searchOrShowWarning();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset list when searching new item
                results.clear();
                // Unlike the keyboard action, the empty text and list visibility are left
                // unchanged here; searchApi sets them when the response arrives.
                page = 1;
                adapter.notifyDataSetChanged();
                // Run search
                searchOrShowWarning();
            }
        });
    }

    public final void initViews() {
        // The search views are wired first; their listeners use emptyText and recyclerView only
        // when they fire, after this method has assigned them.
        initSearchViews();

        emptyText = rootView.findViewById(R.id.fragment_search_empty_text);
        progressBar = rootView.findViewById(R.id.progress_bar);
        recyclerView = rootView.findViewById(R.id.fragment_shop_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public final void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!loading) {
                    if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        // With 20 results, first visible position 14 and 6 children on screen, 14
                        // + 6 = 20 reaches the total and the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount
                                && CheckConnection.checkInternetConnection()) {
                            loading = true;
                            // Load the next page of this search
                            page++;
                            // The query is read again from the search box, so if the text was
                            // edited the next page belongs to the new text.
                            searchOrShowWarning();
                        }
                    }
                }
            }
        });
    }

    public final void searchOrShowWarning() {
        // An empty box only shows a snackbar with the search hint; no request is made and the page
        // counter is left as it is.
        if (searchEditText.getText().toString().length() > 0) {
            searchApi(searchEditText.getText().toString());
        } else {
            Snackbar.make(rootView, getResources().getString(R.string.search_hint), Snackbar.LENGTH_LONG).show();
        }
    }

    public final void searchApi(String searchQuery) {
        // With no connection nothing is sent; page requests from scrolling are only started
        // while connected.
        if (CheckConnection.checkInternetConnection()) {
            // Active loading
            progressBar.setVisibility(View.VISIBLE);
            if (currentCall != null) {
                // Cancelling ensures the callbacks of the earlier call return early, so only the
                // latest query and page can change the list.
                currentCall.cancel();
            }
            currentCall = ApiHelper.searchCall(searchQuery, page);
            currentCall.enqueue(new Callback<Search>() {
                @Override
                public void onResponse(Call<Search> call, Response<Search> response) {
                    // A cancelled call leaves the loading flag and progress bar alone; the request
                    // that replaced it resets them when it finishes.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // Null is passed because this screen has no swipe refresh layout for the
                        // helper to stop.
                        AppHelper.hideLoading(progressBar, null);

                        if (response.body().getData() != null) {
                            if (response.body().getData().size() > 0) {
                                results.addAll(response.body().getData());
                            }
                        }

                        // The whole accumulated list is checked, so an empty later page keeps
                        // earlier results on screen; only a first page with no hits shows the
                        // empty message.
                        if (results.size() > 0) {
                            // Show the results to the user
                            emptyText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(R.string.search_empty_error);
                        }
                        // Disable loading for load new pages
                        loading = false;
                    } else {
                        loading = false;
                        AppHelper.hideLoading(progressBar, null);
                    }
                }

                @Override
                public void onFailure(Call<Search> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    loading = false;
                    AppHelper.hideLoading(progressBar, null);
                }
            });
        }
    }
}
