/*
 * Pages through the news list. loadNews asks ApiHelper.getNewsCall for the current page and
 * appends the result to newsItems, which the adapter built in onResume shows. The root view is
 * inflated and the first page loaded only once; later onCreateView calls return the cached view,
 * so the list and page number survive navigation. Scrolling down to the end advances the page and
 * loads again, guarded by the loading flag. Pull-to-refresh starts over from page 1, and an
 * empty-text view shows while no items exist.
 */
package app.drawer.news;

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

import com.hrm.android.market.Adapter.NewsRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.News.GetNews;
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

public class NewsListFragment extends Fragment
		implements NetworkChangeReceiver.NetworkListener
{
	public View rootView;
	public AppCompatTextView titleText, emptyText;
	public SwipeRefreshLayout swipeRefresh;
	public ProgressBar progressBar;
	/**
	 * The one list shared by every step: loadNews fills it, refresh clears it, and each adapter
	 * made in onResume wraps this same instance.
	 */
	public ArrayList<GetNews> newsItems = new ArrayList<>();
	public RecyclerView recyclerView;
	public NewsRVAdapter adapter;
	/**
	 * The page number for the next or current request. It starts at 1, rises by one per scroll
	 * load, is reset to 1 on refresh, and after an unsuccessful response drops back by one when
	 * above 1.
	 */
	public int page = 1;
	/**
	 * Set true only by the scroll listener and cleared by every callback, so one scroll-triggered
	 * request runs at a time.
	 */
	public boolean loading;
	
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate and set up the root view only once
		if (rootView == null)
		{
			// Later onCreateView calls skip this block, so neither the listeners nor the first
			// request are repeated.
			rootView = inflater.inflate(R.layout.fragment_news, container, false);
			initViews();
			setupListeners();
			loadNews();
		}
		
		
		return rootView;
	}
	
	
	
	
	@Override
	public void onDestroyView()
	{
		// Detaches the cached view from its old parent so it can be returned to a new container on
		// the next onCreateView.
		if (rootView.getParent() != null)
		{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		
		super.onDestroyView();
	}
	
	
	
	
	
	
	
	/*
	 * ############################
	 * ####    REGION - INIT     ##
	 * ############################
	 */
	public final void initViews()
	{
		titleText = (AppCompatTextView) rootView.findViewById(R.id.header_label);
		emptyText = (AppCompatTextView) rootView.findViewById(R.id.empty_text);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		// A LinearLayoutManager is required because the scroll listener casts to it to find the
		// first visible position.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		titleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.news));
		emptyText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.empty_text));
	}
	/**
	 * End of region - init methods
	 */
	
	
	
	
	
	/*
	 * ############################
	 * ####   REGION - LISTENER  ##
	 * ############################
	 */
	public final void setupListeners()
	{
		// SwipeRefresh layout listener
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, or on an empty list, a refresh stops the spinner (and requests page 1
				// again online); otherwise the list is cleared and reloaded from page 1.
				if (!CheckConnection.checkInternetConnection())
					swipeRefresh.setRefreshing(false);
				else if (newsItems.size() > 0) {
					// Clearing and notifying before resetting the page shows an empty list while
					// page 1 reloads; the refresh spinner stays as the loading indicator.
					newsItems.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					loadNews();
				} else {
					swipeRefresh.setRefreshing(false);
					page = 1;
					loadNews();
				}
			}
		});
		
		// News RecyclerView Scroll Listener
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// Ignores scroll events while a page request is running, so fast scrolling does
				// not skip page numbers.
				if (loading)
					return;
				
				// Only downward scrolls (dy > 0) can trigger paging.
				if (dy > 0) {
					int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
					int totalItemCount = recyclerView.getLayoutManager().getItemCount();
					// For example 5 visible rows starting at position 15 of 20 items gives 5 + 15
					// >= 20, so the next page is requested.
					int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					
					// Load the next page once the end of the list is reached
					if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
							&& CheckConnection.checkInternetConnection()) {
						// Set before the request is sent so the scroll events that follow return
						// early until a callback clears it.
						loading = true;
						page++;
						loadNews();
					}
				}
			}
			
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}
	
	
	public final void loadNews()
	{
		// Without a connection no request is made and loading stays as it was.
		if (CheckConnection.checkInternetConnection()){
			// During a pull-to-refresh the swipe spinner already shows progress, so the bar
			// appears only for the first load and for paging.
			if (!swipeRefresh.isRefreshing())
				progressBar.setVisibility(View.VISIBLE);
			
			ApiHelper.getNewsCall(page).enqueue(new Callback<ArrayList<GetNews>>() {
				@Override
				public void onResponse(Call<ArrayList<GetNews>> call, Response<ArrayList<GetNews>> response) {
					if (response.isSuccessful()) {
						AppHelper.hideLoading(progressBar, swipeRefresh);
						
						// An empty page, such as one past the last item, adds nothing and leaves
						// the list as it was.
						if (response.body().size() > 0) {
							newsItems.addAll(response.body());
						}
						
						// The empty text depends on the whole accumulated list, not only on the
						// page just received.
						if (newsItems.size() > 0) {
							emptyText.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							emptyText.setVisibility(View.VISIBLE);
						}
						
						loading = false;
					} else {
						loading = false;
						AppHelper.hideLoading(progressBar, swipeRefresh);
						// The next scroll asks for the failed page again.
						if (page > 1)
							page--;
					}
				}
				
				
				@Override
				public void onFailure(Call<ArrayList<GetNews>> call, Throwable t) {
					// Clears loading so scrolling can trigger another request; page is not changed
					// here.
					loading = false;
					AppHelper.hideLoading(progressBar, swipeRefresh);
				}
			});
		}
	}
	
	
	
	
	@Override
	public void onNetworkStateChange(boolean isInternetConnected)
	{
		if (!isInternetConnected)
		{
			NetworkLoadingDialog.showDefault(getActivity());
		}
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// A new adapter over the same newsItems on every resume reattaches the RecyclerView to the
		// current data after returning from another screen.
		adapter = new NewsRVAdapter(newsItems);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so network callbacks arrive only while the
		// fragment is started.
		NetworkChangeReceiver.registerObserver(getActivity(), this);
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
	}
}
