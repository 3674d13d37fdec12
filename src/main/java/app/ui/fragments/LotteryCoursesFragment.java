/*
 * Lists lottery winner entries from the network in a RecyclerView with pull-to-refresh. The first
 * onCreateView inflates and caches the layout, binds the views with an empty adapter, starts a
 * load, and then registers the refresh listener, which reruns the same load. Each successful
 * non-empty response replaces the adapter with one over the new list, and an empty result shows a
 * fixed message. Between start and stop the fragment is registered for connectivity changes and
 * shows a network dialog when the connection drops.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Adapter.LotteryCoursesRVAdapter;
import com.hrm.android.market.Model.FourButtons.GetWinners;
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

public class LotteryCoursesFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
	
	public View rootView;
	public AppCompatTextView titleText, emptyText;
	public AppCompatImageView loadingImage;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefresh;
	public LotteryCoursesRVAdapter adapter;
	/**
	 * Starts as an empty list so the initial adapter has data to bind. A response that has a body
	 * replaces it.
	 */
	public ArrayList<GetWinners> winners = new ArrayList<>();
	public ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_lottery_courses, container, false);
			
			initViews();
			
			loadCourses();

			setupRefresh();

			
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the cached view from its old parent so the next onCreateView can return it
		// again.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
	
	/**
	 * When offline, both loading indicators are stopped so a pull gesture does not leave the
	 * refresh spinner running, and no request is made.
	 */
	public final void loadCourses() {
		//loading
		boolean isOnline = CheckConnection.checkInternetConnection();
		if (!isOnline) {
			AppHelper.hideLoading(progressBar, swipeRefresh);
		}
		if (isOnline) {
			
			// When a pull started the load, the refresh spinner already shows progress. The
			// separate progress bar is therefore only shown for other loads, such as the first
			// one.
			if (!swipeRefresh.isRefreshing()) {
				progressBar.setVisibility(View.VISIBLE);
			}
			
			ApiHelper.getLotteryCoursesCall().enqueue(new Callback<ArrayList<GetWinners>>() {
				@Override
				public void onResponse(Call<ArrayList<GetWinners>> call, Response<ArrayList<GetWinners>> response) {
					// The indicators are hidden before the status check, so an error status also
					// ends the loading state while leaving the list and message unchanged.
					AppHelper.hideLoading(progressBar, swipeRefresh);
					
					if (response.isSuccessful()) {
						
						if (response.body() != null) {
							// A null body keeps the previous list.
							winners = response.body();
						}
						
						// For example, a body of three entries gives a new adapter over those
						// three and clears the message. A body with an empty list leaves the
						// previous adapter in place and shows the empty message.
						if (winners != null && winners.size() > 0) {
							
							adapter = new LotteryCoursesRVAdapter(winners);
							
							recyclerView.setAdapter(adapter);
							emptyText.setText("");
							
						} else {
							emptyText.setText("هیچ اطلاعاتی برای نمایش وجود ندارد");
						}
						
					}
				}
				
				@Override
				public void onFailure(Call<ArrayList<GetWinners>> call, Throwable t) {
					AppHelper.hideLoading(progressBar, swipeRefresh);
				}
			});
			
		}
		
		
	}
	
	
	public final void initViews() {
		loadingImage = (AppCompatImageView) rootView.findViewById(R.id.loadingImage);
		// The rotation animation is attached to the loading image here, before any data is
		// requested.
		Animation aniRotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
		loadingImage.setAnimation(aniRotate);
		
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		titleText = (AppCompatTextView) rootView.findViewById(R.id.titleText);
		emptyText = (AppCompatTextView) rootView.findViewById(R.id.emptyText);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.coursesRV);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// An empty list until the rounds arrive, so a pull can start on an empty screen.
		recyclerView.setAdapter(new LotteryCoursesRVAdapter(winners));
		
		RelativeLayout backTap = (RelativeLayout) rootView.findViewById(R.id.backTap);
		RelativeLayout backArrow = (RelativeLayout) rootView.findViewById(R.id.backArrowLayout);
		
		titleText.setText("اسامی برندگان");
	}
	
	
	public final void setupRefresh() {
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh always reloads; the shown rows are replaced when a new list arrives.
				loadCourses();
			}
		});
	}
	
	/**
	 * Called by NetworkChangeReceiver while this fragment is registered. Only a lost connection
	 * opens the dialog; regaining the connection does nothing here.
	 */
	@Override
	public void onNetworkStateChange(boolean isConnected) {
		if (!isConnected) {
			NetworkLoadingDialog.showDefault(getActivity());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregistration in onStop, so connectivity callbacks arrive only while
		// the fragment is started.
		NetworkChangeReceiver.registerObserver(getActivity(), LotteryCoursesFragment.this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		NetworkChangeReceiver.unRegisterObserver(getActivity(), LotteryCoursesFragment.this);
	}
	
}
