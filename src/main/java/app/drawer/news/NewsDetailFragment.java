/*
 * Shows one news item chosen by the "slug" argument. Each onCreateView inflates a new view, looks
 * up its widgets and, when a connection exists, asks ApiHelper for the details. The Retrofit
 * callback hides the progress bar and passes the body to bindNewsDetails, which fills the title,
 * thumbnail and HTML content. This happens only if the response succeeded, the fragment is still
 * added and the body is non-null. Offline, no request is made and the page stays unfilled.
 */
package app.drawer.news;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.News.GetNewsDetails;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.Network.NetworkChangeReceiver;
import com.hrm.android.market.R;

import app.dialog.NetworkLoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailFragment extends Fragment
		implements NetworkChangeReceiver.NetworkListener
{
	public View rootView;
	public AppCompatTextView headerLabel, titleText, contentText;
	public AppCompatImageView imageView;
	public ProgressBar progressBar;
	public RelativeLayout contentLayout;
	public Bundle arguments;
	public String slug;
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_news_details, container, false);
		arguments = getArguments();
		// Requires an arguments bundle holding a "slug" string; it names the item that loadNews
		// requests.
		slug = arguments.getString("slug");
		// Order matters: initViews sets progressBar and the text views that loadNews and its
		// callback use.
		initViews();
		setupClickListeners();
		loadNews();
		return rootView;
	}
	
	
	
	
	/*
		 * ############################
		 * ####    REGION - INIT     ##
		 * ############################
		 */
	public final void initViews()
	{
		headerLabel = (AppCompatTextView) rootView.findViewById(R.id.header_label);
		AppCompatImageView backButton = (AppCompatImageView) rootView.findViewById(R.id.header_back_btn);
		imageView = (AppCompatImageView) rootView.findViewById(R.id.news_details_img);
		contentText = (AppCompatTextView) rootView.findViewById(R.id.news_details_content);
		AppCompatTextView introText = (AppCompatTextView) rootView.findViewById(R.id.news_details_intro);
		titleText = (AppCompatTextView) rootView.findViewById(R.id.news_details_title);
		AppCompatTextView dateLabel = (AppCompatTextView) rootView.findViewById(R.id.news_details_date);
		AppCompatTextView sourceLabel = (AppCompatTextView) rootView.findViewById(R.id.news_details_source);
		AppCompatTextView authorLabel = (AppCompatTextView) rootView.findViewById(R.id.news_details_author);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		
		// The header text is read through the resources of AvvalMarket.currentActivity, not
		// through this fragment's own context.
		headerLabel.setText(AvvalMarket.currentActivity.getResources().getString(R.string.news_details));
	}
	/**
	 * End of region - init methods
	 */
	
	
	
	
	
	@Override
	public void onNetworkStateChange(boolean isInternetConnected)
	{
		if (!isInternetConnected)
		{
			NetworkLoadingDialog.showDefault(getActivity());
		}
	}
	
	
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		NetworkChangeReceiver.registerObserver(getActivity(), this);
	}
	
	
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
	}
	
	
	
	
	
	
	
	
	/**
	 * Listener Region
	 *
	 */
	public final void setupClickListeners()
	{
		// Consume clicks on the content layout
		contentLayout.setOnClickListener(new View.OnClickListener() {
			// An empty handler still makes the layout clickable, so taps on the content are not
			// passed to views beneath it.
			@Override
			public void onClick(View v) {

			}
		});
	}
	/* End of listener region
	 *
	 */
	
	
	
	public final void loadNews()
	{
		
		if (CheckConnection.checkInternetConnection()){
			progressBar.setVisibility(View.VISIBLE);
			// enqueue returns immediately, and Retrofit on Android delivers the callbacks on the
			// main thread, so they can touch views directly.
			ApiHelper.getNewsDetailsCall(slug).enqueue(new Callback<GetNewsDetails>() {
				@Override
				public void onResponse(Call<GetNewsDetails> call, Response<GetNewsDetails> response) {
					// The bar is hidden before the success check, so it disappears for failed
					// responses as well.
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.INVISIBLE);
					}
					// A page left meanwhile has no activity to load the image with.
					if (response.isSuccessful() && isAdded()) {
						
						
						// Stays null for an empty body, which leaves the views unchanged.
						GetNewsDetails news = null;
						
						if (response.body() != null) {
							news = response.body();
						}
						
						if (news != null) {
							bindNewsDetails(news);
						}
					}
				}
				
				
				@Override
				public void onFailure(Call<GetNewsDetails> call, Throwable t) {
					// A network failure only hides the bar; no message is shown and no retry is
					// made.
					if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.INVISIBLE);
				}
			});
		}
		
	}
	
	
	
	public final void bindNewsDetails(GetNewsDetails news) {
		titleText.setText(news.getTitle());
		// The thumbnail URL is the base constant plus the image name plus "-thumb.jpg", for
		// example name "abc" gives base + "abc-thumb.jpg". Glide.with(getActivity()) needs an
		// attached activity, which is why the caller checks isAdded().
		com.bumptech.glide.Glide.with(getActivity()).load(ConstHelper.URL_GET_NES_IMAGES + news.getImage() + "-thumb.jpg").into(imageView);
		// The two-argument Html.fromHtml exists from API 24 (N) on; older devices use the
		// single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentText.setText(Html.fromHtml(news.getContent(), Html.FROM_HTML_MODE_COMPACT));
		} else {
			contentText.setText(Html.fromHtml(news.getContent()));
		}
	}
	
}
