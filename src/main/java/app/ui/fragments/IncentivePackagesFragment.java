/*
 * Shows the incentive-package screen: the first time its view is created it inflates the layout,
 * binds the views into fields, attaches click handlers and requests the package description from
 * the network. The HTML content of the response is rendered into an expandable text view, and then
 * the content area and the buy button are made visible. The inflated view is cached in rootView
 * and reused when the view is recreated, so binding and loading run once per fragment instance.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import at.blogc.android.views.ExpandableTextView;

import com.google.android.material.snackbar.Snackbar;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.GetIncentivePackages;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.R;

import app.util.AppHelper;
import app.util.HtmlTagHandler;
import com.squareup.picasso.Picasso;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class IncentivePackagesFragment extends Fragment {
	
	/**
	 * Cached root view. Once it is non-null after the first onCreateView, later calls skip setup
	 * and return this same view.
	 */
	public View rootView;
	public AppCompatTextView titleText;
	public ExpandableTextView descriptionText;
	public RelativeLayout contentLayout;
	public Button buyButton;
	public ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: initViews fills the fields that setListeners and loadPackages
		// dereference, so it has to run first.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragmnet_incentive_packages, container, false);
			
			initViews();
			
			setListeners();
			
			loadPackages();

			
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		// Because rootView outlives the fragment's view, it is detached from its old parent here.
		// Otherwise, returning it again from onCreateView would add a child that already has a
		// parent, and ViewGroup.addView rejects that with an exception.
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
	
	/**
	 * Checks connectivity first. When offline, no request is made and only a Snackbar on rootView
	 * is shown. When online, the progress bar is shown and the call is enqueued, and its callbacks
	 * update the views when it completes.
	 */
	public final void loadPackages() {
		//loading
		boolean isOnline = CheckConnection.checkInternetConnection();
		if (isOnline) {
			
			progressBar.setVisibility(View.VISIBLE);
			
			ApiHelper.getIncentivePackagesCall().enqueue(new Callback<GetIncentivePackages>() {
				@Override
				public void onResponse(Call<GetIncentivePackages> call, Response<GetIncentivePackages> response) {
					if (response.isSuccessful()) {
						
						AppHelper.hideLoading(progressBar, null);
						
						// The handler is passed as the image-getter argument of Html.fromHtml, so
						// it resolves img tags using Picasso and the text view's resources. No
						// custom tag handler is given.
						HtmlTagHandler tagHandler = new HtmlTagHandler(descriptionText, descriptionText.getResources(), Picasso.get());
						
						// Stays null when the body has no content, so setText below leaves the
						// description empty instead of keeping earlier text.
						Spanned descriptionSpanned = null;
						
						if (response.body().getContent() != null) {
							descriptionSpanned = Html.fromHtml(response.body().getContent(), tagHandler, null);
						}
						
						descriptionText.setText(descriptionSpanned);
						
						//show the content and the buy button
						contentLayout.setVisibility(View.VISIBLE);
						buyButton.setVisibility(View.VISIBLE);
						
					}
				}
				
				// On a network failure only the spinner is hidden. The content area and the buy
				// button keep their current visibility.
				@Override
				public void onFailure(Call<GetIncentivePackages> call, Throwable t) {
					AppHelper.hideLoading(progressBar, null);
				}
			});
			
		} else {
			String text = "خطا در اتصال به اینترنت!";
			Snackbar.make(rootView, text, Snackbar.LENGTH_LONG).show();
		}
		
		
	}
	
	
	/**
	 * Requires initViews to have run, since both listeners are set on fields it binds.
	 */
	public final void setListeners() {
		
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the content area toggles the description. Expanding it also hides the
				// content area itself, and loadPackages makes that area visible again on its next
				// successful response.
				if (descriptionText.isExpanded()) {
					descriptionText.collapse();
				} else {
					descriptionText.expand();
					contentLayout.setVisibility(View.GONE);
				}
			}
		});
		
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MenuFragment fragment = new MenuFragment();
				// Opens a new menu screen through the activity's static helper, under the tag
				// string shown.
				MainActivity.showFragment(MainActivity.instance, fragment, "BuyIncentivePackagesFragment");
			}
		});
		
	}
	
	
	/**
	 * Looks up each view in rootView, so it must be called after inflation. The title is read from
	 * a string resource through the app's current activity.
	 */
	public final void initViews() {
		titleText = (AppCompatTextView) rootView.findViewById(R.id.titleText);
		AppCompatImageView backArrow = (AppCompatImageView) rootView.findViewById(R.id.backArrow);
		descriptionText = (ExpandableTextView) rootView.findViewById(R.id.descriptionText);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.contentLayout);
		buyButton = (Button) rootView.findViewById(R.id.btn_buy);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		
		titleText.setText(AvvalMarket.currentActivity.getResources().getString(R.string.internet_incentive_packages));
		
	}
}
