/*
 * Shows one winner entry: a cover image, a title and a list of links fetched by id. The arguments
 * supply the title, the id and the image URL. initViews runs after they are read because it loads
 * the cover from that URL with Glide. A request is only made when an id is present, and tapping a
 * link row opens that row's text as a URI in another app.
 */
package app.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Adapter.WinnersRVAdapter;
import com.hrm.android.market.Model.FourButtons.GetWinnerDetails;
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

public class WinnerDetailsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
	
	public View rootView;
	public String title, winnerId, courseImageUrl;
	public AppCompatTextView titleText;
	public AppCompatTextView emptyText;
	public AppCompatImageView coverImage;
	public ProgressBar progressBar;
	public RecyclerView recyclerView;
	public Bundle arguments;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_winner_details, container, false);
		
		// Arguments are read on each view creation. Without a bundle, the three fields keep their
		// values (null the first time), the title keeps its layout text and no request is sent.
		arguments = this.getArguments();
		if (arguments != null) {
			title = arguments.getString("Title");
			winnerId = arguments.getString("Id");
			courseImageUrl = arguments.getString("course_image");
		}
		
		initViews();
		
		if (title != null) {
			titleText.setText(title);
		}
		
		if (winnerId != null) {
			//call ws to get winner list
			loadWinnerDetails();
		}
		
		return rootView;
	}
	
	/**
	 * When offline, nothing is requested and no message is shown. When online, the progress bar is
	 * shown until one of the callbacks hides it.
	 */
	public final void loadWinnerDetails() {
		//loading
		boolean isOnline = CheckConnection.checkInternetConnection();
		if (isOnline) {
			
			progressBar.setVisibility(View.VISIBLE);
			
			ApiHelper.getWinnersListCall(winnerId).enqueue(new Callback<GetWinnerDetails>() {
				@Override
				public void onResponse(Call<GetWinnerDetails> call, Response<GetWinnerDetails> response) {
					if (response.isSuccessful()) {
						
						// Both branches of the status check hide the indicator. onFailure hides it
						// as well, but without setting the empty message.
						AppHelper.hideLoading(progressBar, null);
						
						ArrayList<GetWinnerDetails.Link> linkList = null;
						
						// Both the body and its link list are checked before use.
						if (response.body() != null && response.body().getLinks() != null) {
							linkList = response.body().getLinks();
						}
						
						// A non-empty list gets a new adapter. A missing or empty list shows the
						// fixed empty message instead and leaves the RecyclerView without a new
						// adapter.
						if (linkList != null && linkList.size() > 0) {
							
							WinnersRVAdapter adapter = new WinnersRVAdapter(linkList);
							
							recyclerView.setAdapter(adapter);
							
							//Click on downloadLink
							adapter.setOnItemClickListener(new WinnersRVAdapter.MyClickListener() {
								@Override
								public void onItemClick(int position, View v) {
									// The URI is taken from the displayed text of the clicked
									// row's link view. The row layout must therefore keep that
									// view id and show the full address.
									AppCompatTextView notice = (AppCompatTextView) v.findViewById(R.id.txt_pdf_link);
									
									// ACTION_VIEW lets the system pick an app for the URI.
									// startActivity throws ActivityNotFoundException when no app
									// can handle it.
									Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getText().toString()));
									startActivity(browse);
									
								}
							});
							
						} else {
							emptyText.setText("هیچ اطلاعاتی برای نمایش وجود ندارد");
						}
						
					} else {
						AppHelper.hideLoading(progressBar, null);
						emptyText.setText("هیچ اطلاعاتی برای نمایش وجود ندارد");
					}
				}
				
				@Override
				public void onFailure(Call<GetWinnerDetails> call, Throwable t) {
					
					AppHelper.hideLoading(progressBar, null);
					
				}
			});
			
		}
		
	}
	
	/**
	 * Relies on courseImageUrl having been read from the arguments already. Without a URL, the
	 * cover keeps whatever the layout defines.
	 */
	public final void initViews() {
		
		titleText = (AppCompatTextView) rootView.findViewById(R.id.titleText);
		emptyText = (AppCompatTextView) rootView.findViewById(R.id.emptyText);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.winnerDetailsRV);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		coverImage = (AppCompatImageView) rootView.findViewById(R.id.courseCover);
		
		if (courseImageUrl != null) {
			
			com.bumptech.glide.Glide.with(getContext()).load(courseImageUrl).into(coverImage);
			
		}
		
	}
	
	/**
	 * Opens the network dialog only when the connection is lost.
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
		// Paired with the unregistration in onStop, so this fragment receives connectivity
		// callbacks only between start and stop.
		NetworkChangeReceiver.registerObserver(getActivity(), WinnerDetailsFragment.this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		NetworkChangeReceiver.unRegisterObserver(getActivity(), WinnerDetailsFragment.this);
	}
	
}
