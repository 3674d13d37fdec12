/*
 * Shows a lottery screen with two parts: a paged list of the user's lottery codes and two document
 * links that open in embedded web views. onCreateView inflates the layout once, finds the views,
 * attaches listeners and starts both network requests. Code pages are appended to the shared codes
 * list, which the adapter built in onResume displays. The page counter and the loading flag
 * together drive scroll-based paging, and a swipe refresh resets both and fetches again. The links
 * list stays null until a winners response with at least two links arrives, and the link rows'
 * click handlers check for that.
 */
package ui.lottery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Adapter.LotteryCodeRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.FourButtons.GetWinnerDetails;
import com.hrm.android.market.Model.UserPanel.UserLotteryCodes;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import java.util.ArrayList;

import app.dialog.NetworkLoadingDialog;
import app.util.AppHelper;
import app.util.ProgressWebViewClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for connectivity changes only between onStart and onStop, where it registers and
 * unregisters itself.
 */
public class LotteryFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    public View rootView;
    public RelativeLayout listLayout;
    public RelativeLayout webContainer;
    public AppCompatTextView titleText;
    public AppCompatTextView subtitleText;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout firstLinkLayout;
    public RelativeLayout secondLinkLayout;
    public AppCompatTextView firstLinkTitle;
    public AppCompatTextView secondLinkTitle;
    public RecyclerView recyclerView;
    public WebView firstWebView;
    public WebView secondWebView;
    public AppCompatImageView infoButton;
    public ProgressBar progressBar;
    public ProgressBar webProgressBar;
    /**
     * True while a scroll-triggered page request is in flight, so further scrolling does not start
     * a duplicate request; every callback of loadLotteryCodes resets it.
     */
    public boolean loading;
    /**
     * Accumulates every page fetched since the last refresh; the adapter reads this same list, so
     * it is only cleared or appended to, never replaced.
     */
    public ArrayList<UserLotteryCodes.Datum> codes = new ArrayList<>();
    public LotteryCodeRVAdapter codesAdapter;
    /**
     * Null until a winners response with two or more links arrives; the click handlers test it
     * before indexing.
     */
    public ArrayList<GetWinnerDetails.Link> links = null;
    /**
     * Next page to request, starting at 1; incremented by the scroll listener and set back to 1 by
     * a refresh.
     */
    public int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so later calls reuse it and neither reinflate nor repeat the
        // network requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lottery, container, false);

            initViews();
            setListeners();

            loadWinners();
            loadLotteryCodes();
        }
        return rootView;
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a lost connection is handled; a restored connection triggers nothing here.
        if (!isConnected) {
            NetworkLoadingDialog.showDefault(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built on each resume over the same codes list, so items fetched while
        // the screen was away still appear.
        codesAdapter = new LotteryCodeRVAdapter(codes);
        recyclerView.setAdapter(codesAdapter);
        codesAdapter.notifyDataSetChanged();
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

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebViews() {
        // Initial scale 1 together with overview mode and a wide viewport makes the page load
        // zoomed out to fit the screen width, and zoom is left on so the user can enlarge it.
        firstWebView.setInitialScale(1);
        firstWebView.setFitsSystemWindows(true);
        firstWebView.getSettings().setJavaScriptEnabled(true);
        firstWebView.getSettings().setLoadWithOverviewMode(true);
        firstWebView.getSettings().setUseWideViewPort(true);
        firstWebView.getSettings().setSupportZoom(true);
        // Both web views report page progress to the same webProgressBar, which works because only
        // one of them is shown at a time.
        firstWebView.setWebViewClient(new ProgressWebViewClient(webProgressBar));
        firstWebView.setScrollbarFadingEnabled(false);

        secondWebView.setInitialScale(1);
        secondWebView.setFitsSystemWindows(true);
        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.getSettings().setLoadWithOverviewMode(true);
        secondWebView.getSettings().setUseWideViewPort(true);
        secondWebView.getSettings().setSupportZoom(true);
        secondWebView.setWebViewClient(new ProgressWebViewClient(webProgressBar));
        secondWebView.setScrollbarFadingEnabled(false);
    }

    /**
     * Requests the current page and appends its items, so calling it again after incrementing page
     * grows the list. When offline it returns at once and neither shows a spinner nor touches the
     * loading flag.
     */
    public final void loadLotteryCodes() {
        if (CheckConnection.checkInternetConnection()) {
            // During a pull to refresh the swipe spinner already shows progress, so the center
            // progress bar is not shown as well.
            if (!swipeRefresh.isRefreshing()) {
                // Active loading
                progressBar.setVisibility(View.VISIBLE);
            }
            ApiHelper.getUserLotteryCodesCall(page).enqueue(new Callback<UserLotteryCodes>() {
                @Override
                public void onResponse(Call<UserLotteryCodes> call, Response<UserLotteryCodes> response) {
                    if (response.isSuccessful()) {
                        AppHelper.hideLoading(progressBar, swipeRefresh);

                        if (response.body().getData() != null) {
                            codes.addAll(response.body().getData());
                        }
                        // The size of the whole list is tested, not the new page: once any codes
                        // are loaded, an empty later page keeps the list visible instead of
                        // showing the hint.
                        if (codes.size() > 0) {
                            // Use recyclerview
                            subtitleText.setVisibility(View.GONE);
                            codesAdapter.notifyDataSetChanged();
                        } else {
                            subtitleText.setVisibility(View.VISIBLE);
                            subtitleText.setText(R.string.lottery_hint);
                        }
                        // Disable loading for load new pages
                        loading = false;
                    } else {
                        // Failed responses still clear the flag, otherwise paging would stay
                        // blocked for the rest of the session.
                        loading = false;
                        AppHelper.hideLoading(progressBar, swipeRefresh);
                    }
                }

                @Override
                public void onFailure(Call<UserLotteryCodes> call, Throwable t) {
                    loading = false;
                    AppHelper.hideLoading(progressBar, swipeRefresh);
                }
            });
        }
    }

    /**
     * Fetches the winner details and fills the two link rows from the first two links. If the
     * response fails or has fewer than two links, the rows and links keep whatever state they had
     * before.
     */
    public final void loadWinners() {
        if (CheckConnection.checkInternetConnection()) {
            // Active loading
            progressBar.setVisibility(View.VISIBLE);
            // Both link rows are shown only when the response has at least two links, since
            // entries 0 and 1 are read.
            ApiHelper.getWinnersListCall("10").enqueue(new Callback<GetWinnerDetails>() {
                @Override
                public void onResponse(Call<GetWinnerDetails> call, Response<GetWinnerDetails> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getLinks() != null && response.body().getLinks().size() >= 2) {
                                firstLinkLayout.setVisibility(View.VISIBLE);
                                secondLinkLayout.setVisibility(View.VISIBLE);
                                firstLinkTitle.setText(response.body().getLinks().get(0).getTitle());
                                secondLinkTitle.setText(response.body().getLinks().get(1).getTitle());
                                // Use links for show them to the screen
                                links = response.body().getLinks();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetWinnerDetails> call, Throwable t) {
                    // Only a transport failure hides the link rows; an unsuccessful HTTP response
                    // leaves them unchanged.
                    firstLinkLayout.setVisibility(View.GONE);
                    secondLinkLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void initViews() {
        listLayout = rootView.findViewById(R.id.fragment_lottery_list_layout);
        webContainer = rootView.findViewById(R.id.fragment_lottery_webview_container);
        titleText = rootView.findViewById(R.id.toolbar_text);
        subtitleText = rootView.findViewById(R.id.fragment_lottery_subtitle_text);
        swipeRefresh = rootView.findViewById(R.id.fragment_lottery_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.fragment_shop_rv);
        progressBar = rootView.findViewById(R.id.progress_bar);
        firstLinkLayout = rootView.findViewById(R.id.fragment_lottery_link_1);
        secondLinkLayout = rootView.findViewById(R.id.fragment_lottery_link_2);
        firstLinkTitle = rootView.findViewById(R.id.fragment_lottery_link_1_text);
        secondLinkTitle = rootView.findViewById(R.id.fragment_lottery_link_2_text);
        firstWebView = rootView.findViewById(R.id.fragment_lottery_webview_1);
        secondWebView = rootView.findViewById(R.id.fragment_lottery_webview_2);
        infoButton = rootView.findViewById(R.id.toolbar_info_btn);
        webProgressBar = rootView.findViewById(R.id.fragment_lottery_progress_bar_2);

        titleText.setText(getResources().getString(R.string.lottery_winner_title));
        // The subtitle starts with the info text; loadLotteryCodes later hides it or replaces it
        // with the empty-list hint.
        subtitleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.lottery_info));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging only triggers on downward scrolls while no page request is pending.
                if (!loading) {
                    if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        // The last item is on screen when the first visible position plus the
                        // visible child count reaches the total. With 10 items, first visible
                        // position 4 and 6 children, 4 + 6 = 10 >= 10, so page 2 is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount && CheckConnection.checkInternetConnection()) {
                            // The flag is set before the request starts so that scroll events
                            // arriving meanwhile are ignored.
                            loading = true;
                            // Load the next page of codes
                            page++;
                            loadLotteryCodes();
                        }
                    }
                }
            }
        });
        infoButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_info));
        // WebView config
        setupWebViews();
    }

    public final void setListeners() {
        firstLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks guard against a click before the winners response has arrived.
                if (links != null) {
                    if (links.size() > 0) {
                        // Hide list and show the link's web view
                        listLayout.setVisibility(View.GONE);
                        webContainer.setVisibility(View.VISIBLE);
                        firstWebView.setVisibility(View.VISIBLE);
                        // Only the web view for the chosen link is shown; they share one container
                        // and one progress bar.
                        secondWebView.setVisibility(View.GONE);
                        // Load first link
                        String url = "https://docs.google.com/gview?embedded=true&url=" + links.get(0).getLink();
                        firstWebView.loadUrl(url);
                    }
                }
            }
        });
        secondLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (links != null) {
                    // links is only set when it holds at least two entries, so index 1 exists.
                    if (links.size() > 0) {
                        // Hide list and show the link's web view
                        listLayout.setVisibility(View.GONE);
                        webContainer.setVisibility(View.VISIBLE);
                        firstWebView.setVisibility(View.GONE);
                        secondWebView.setVisibility(View.VISIBLE);
                        // Load second link
                        String url = "https://docs.google.com/gview?embedded=true&url=" + links.get(1).getLink();
                        // Each link has its own web view, so switching between the links keeps the
                        // page already loaded in each one.
                        secondWebView.loadUrl(url);
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads when a connection is available. Offline it just stops the
                // spinner and does not fetch again.
                if (CheckConnection.checkInternetConnection()) {
                    // The list is cleared and the adapter notified before the reload, so the first
                    // page replaces the old items instead of being appended to them.
                    codes.clear();
                    codesAdapter.notifyDataSetChanged();
                    page = 1;
                    loadLotteryCodes();
                    // The winners are fetched again as well, so the link rows reflect the latest
                    // response.
                    loadWinners();
                } else {
                    // Hide refreshing
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the document view to the list; the web views keep their loaded
                // pages.
                webContainer.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
