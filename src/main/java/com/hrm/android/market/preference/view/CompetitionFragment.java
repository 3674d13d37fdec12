/*
 * Shows a competition description from the server and, for a signed-in user, their monthly,
 * seasonal and yearly scores. onCreateView finds the views and shows the loading layout, then
 * calls updateScores. updateScores fills zero scores for a guest and always calls
 * fetchCompetition. CompetitionCallback renders the text and, only when logged in, starts a second
 * getPurchasedApps request, so scores are fetched only after the description has arrived.
 * PurchasedAppsCallback fills the score lines. Both requests are kept in fields so that
 * onDestroyView can cancel them.
 */
package com.hrm.android.market.preference.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.PurchasedAppsDto;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.preference.Preference;

import java.lang.reflect.Field;
import java.util.HashMap;

public class CompetitionFragment extends Fragment {
	/**
	 * Non-static, so it writes into the fragment's view fields; it is created after onCreateView
	 * has filled them.
	 */
	class CompetitionCallback extends AsyncCallback {
		public CompetitionCallback() {
		}

		@Override
		public void onPreCall() {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCallFailure(VolleyError error) {
			loadingLayout.setVisibility(View.GONE);
			// On failure the WebView is hidden and the error goes into the centered text view
			// instead.
			webView.setVisibility(View.GONE);
			competitionText.setVisibility(View.VISIBLE);
			competitionText.setText(activity.getString(R.string.call_failed));
			competitionText.setGravity(Gravity.CENTER);
			Utility.toast(activity, R.string.call_failed);
		}

		@Override
		public void onCallSuccess(Object result) {
			Preference preference = (Preference) result;
			showContent(preference);
		}

		public void showContent(Preference preference) {

			// The login state is checked again when the text arrives, and the score request starts
			// from here only for a signed-in user.
			if (AccountManager.getInstance().isLogin()) {
				scoreLayout.setVisibility(View.VISIBLE);
				fetchPurchasedApps() ;
			}

			// Below API 14 Html.fromHtml renders the server markup in the TextView; newer releases
			// wrap it in a full page for the WebView.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				webView.setVisibility(View.GONE);
				competitionText.setVisibility(View.VISIBLE);
				competitionText.setText(Html.fromHtml(preference.getValue()));
			} else {
				webView.setVisibility(View.VISIBLE);
				competitionText.setVisibility(View.GONE);
				webView.loadDataWithBaseURL("file:///android_asset/", Text2htmlString(preference.getValue()),
						"text/html", "UTF-8", null);
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
			// The loading layout is hidden only after either view holds the content.
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public class PurchasedAppsCallback extends
			AsyncCallback<Void, PurchasedAppsDto> {

		@Override
		public void onPreCall() {

		}

		@Override
		public void onCallFailure(VolleyError error) {
			// Failure hides the whole score area and its spinner, leaving only the description.
			scoreLayout.setVisibility(View.GONE);
			secondLoadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onCallSuccess(PurchasedAppsDto result) {
			// A null result changes nothing, so the score area and second spinner stay as they
			// were.
			if (result != null) {
				float first = result.getMonthlyScore();
				float Seasonal = result.getSeasonalScore();
				float Yearly = result.getYearlyScore();

				scoreLayout.setVisibility(View.VISIBLE);
				secondLoadingLayout.setVisibility(View.GONE);
				seasonScoreText.setVisibility(View.VISIBLE);
				monthlyScoreText.setVisibility(View.VISIBLE);
				yearlyScoreText.setVisibility(View.VISIBLE);
				// Each score is cast to int, which truncates toward zero: 12.9 shows as 12.
				seasonScoreText.setText(activity.getResources().getString(
						R.string.seasonscore)
						+ " " + (int) Seasonal);
				monthlyScoreText.setText(activity.getResources().getString(
						R.string.score)
						+ " " + (int) first);
				yearlyScoreText.setText(activity.getResources().getString(
						R.string.yearlyscore)
						+ " " + (int) Yearly);

			}

		}

	}

	private ManagerActivity activity;
	private TextView competitionText;
	private View rootView;
	/**
	 * The text request and the score request, each cancelled separately in onDestroyView.
	 */
	private Request request, purchasedRequest;
	private LinearLayout loadingLayout, secondLoadingLayout;
	private WebView webView;

	private TextView seasonScoreText;
	private RelativeLayout scoreLayout;
	private TextView monthlyScoreText, yearlyScoreText;

	private ScrollView scrollView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}
	@Override
	public void onDestroyView() {
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		// Both requests are cancelled before super, so neither callback writes into released
		// views.
		if (request != null) {
			request.cancel();
			request = null;
		}

		if (purchasedRequest != null) {
			purchasedRequest.cancel();
			purchasedRequest = null;
		}

		super.onDestroyView();
	}
	@Override
	public void onDetach() {

		super.onDetach();
		// Cleared here; the callbacks read activity for strings and toasts, so the requests must
		// be cancelled before this point.
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_competition, container,
				false);

		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_loading);
		competitionText = (TextView) rootView
				.findViewById(R.id.textView_competition);

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		webView = (WebView) rootView.findViewById(R.id.webView_competition);
		scoreLayout = (RelativeLayout) rootView.findViewById(R.id.score);
		seasonScoreText = (TextView) rootView
				.findViewById(R.id.seasonscoreTextview);
		monthlyScoreText = (TextView) rootView
				.findViewById(R.id.monthlycoreTextview);
		yearlyScoreText = (TextView) rootView
				.findViewById(R.id.yearlyscoreTextview);
		secondLoadingLayout = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_loading1);
		// Matches the charset in loadDataWithBaseURL so that Persian text is decoded as UTF-8.
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// Shown before any request starts, so the spinner is visible from the start.
		loadingLayout.setVisibility(View.VISIBLE);
		updateScores();
		trackScreen();

		((MainActivity)activity).setCurrentFragmentId(R.layout.fragment_competition);

		return rootView;
	}

	private void trackScreen() {

		AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
		Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("CompetitionFragment");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void updateScores() {
		// A guest gets zero in all three score lines with no score request; fetchCompetition runs
		// in both cases.
		if (!AccountManager.getInstance().isLogin()) {
			scoreLayout.setVisibility(View.VISIBLE);
			secondLoadingLayout.setVisibility(View.GONE);
			seasonScoreText.setVisibility(View.VISIBLE);
			monthlyScoreText.setVisibility(View.VISIBLE);
			yearlyScoreText.setVisibility(View.VISIBLE);
			seasonScoreText.setText(activity.getResources().getString(
					R.string.seasonscore)
					+ " 0");
			monthlyScoreText.setText(activity.getResources().getString(
					R.string.score)
					+ " 0");
			yearlyScoreText.setText(activity.getResources().getString(
					R.string.yearlyscore)
					+ " 0");
		} 

		fetchCompetition();

	}

	private void fetchCompetition() {
		// The competition call needs no parameters, so the map stays empty.
		HashMap<String, Object> params = new HashMap<String, Object>();

		CallCommand command = new CallCommand("GET_COMPETITION", params);
		AsyncCallback callback = new CompetitionCallback();
		request = AsyncRestCaller.getInstance().invoke(command, callback);

	}
 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
 
	}

	private void fetchPurchasedApps() {
		// Sent with null parameters; its typed callback receives a PurchasedAppsDto directly.
		CallCommand command = new CallCommand("getPurchasedApps", null);
		PurchasedAppsCallback callback = new PurchasedAppsCallback();
		purchasedRequest = AsyncRestCaller.getInstance().invoke(command,
				callback);
	}

	/**
	 * Same page wrapper as in AboutUsFragment, but with no heading or footer line. An empty text
	 * returns an empty string, and a null text throws.
	 */
	public String Text2htmlString(String text) {

		String Brstrings = "";

		Brstrings = text.replaceAll("\\n", "<br>");

		if (!Brstrings.equals("")) {

			String header = "<html><style type=\"text/css\"> @font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/BYEKAN.TTF\")} body {font-family: MyFont;}</style>"
					+ "<body style=\" color:#4e4e4e; font-size: 12pt; text-align:justify  ; line-height: 150%;\""
					+ " dir=rtl > ";
			// Unlike AboutUsFragment's wrapper, the footer is just a break and the closing tags.
			String footer = "<br>" + "</body></html>";

			Brstrings = header + Brstrings + footer;
		}

		return Brstrings;
	}

}
