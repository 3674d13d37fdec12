/*
 * Fetches an about-us text from the server and shows it with the installed app's version name.
 * onAttach stores the host as a ManagerActivity. onCreateView then finds the views, sets the title
 * and wires the button to the welcome dialog before calling fetchAboutUs, because AboutUsCallback
 * writes straight into those view fields. On success the text is cached and shown as plain text
 * below API 14, or otherwise as an HTML page in a WebView. On failure an error caption and the
 * version line are shown. onDestroyView cancels the pending request, and onDetach drops the
 * activity reference.
 */
package com.hrm.android.market.preference.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.core.AvvalMarketApp;
import com.hrm.android.market.core.TrackerName;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.preference.Preference;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * نمایش توضیحاتی در مورد شرکت و برنامه
 */
public class AboutUsFragment extends  ParentFragment {

	/**
	 * Inner, non-static class, so it reads the fragment's view fields and activity directly; it is
	 * built in fetchAboutUs after onCreateView has filled them.
	 */
	class AboutUsCallback extends AsyncCallback {

		/**
		 * Built from activity when the callback is constructed, so activity must already be set by
		 * onAttach.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(activity);

		@Override
		public void onPreCall() {
			// Runs before the request is sent; one of the two later callbacks hides the loading
			// layout again.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onCallFailure(VolleyError error) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure the caption holds the error message, and the version line is still shown
			// so the screen is not empty.
			loadingLayout.setVisibility(View.GONE);
			captionText.setText(R.string.call_failed);
			showVersion();
			Utility.toast(activity, R.string.call_failed);
		}

		@Override
		public void onCallSuccess(Object result) {
			Preference preference = (Preference) result;
			showContent(preference);
		}

		public void showContent(Preference preference) {

			// Cached under the same key that onCreateView reads from LocalCache.
			LocalCache.put("about-us-caption", preference.getValue());

			loadingLayout.setVisibility(View.GONE);

			// pInfo stays null if the package lookup fails; the version line then ends in a single
			// space with no version name.
			PackageInfo pInfo = null;
			try {
				pInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Below API 14 the text goes into the plain caption TextView with a visible header. On
			// newer releases the caption is hidden and the WebView shows the wrapped HTML instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				TextView headerText = (TextView) activity
						.findViewById(R.id.textView_about_us_header);
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(getString(R.string.about_us));

				captionText.setText(preference.getValue());
				showVersion();

			} else {

				WebView webView = (WebView) activity
						.findViewById(R.id.webView_aboutus);
				webView.setVisibility(View.VISIBLE);
				captionText.setVisibility(View.GONE);
				webView.loadDataWithBaseURL("file:///android_asset/",
						buildHtml(preference.getValue(),
								getString(R.string.version)
										+ (pInfo == null ? " " : " "
												+ pInfo.versionName),
								getResources().getString(R.string.about_us)),
						"text/html", "UTF-8", null);
				// A transparent background lets the fragment's own background show behind the
				// page.
				webView.setBackgroundColor(Color.TRANSPARENT);
			}

		}

		/**
		 * Repeats the package lookup from showContent and shows only the version line, as used on
		 * failure and on the pre-API-14 path.
		 */
		private void showVersion() {
			PackageInfo pInfo = null;
			try {
				pInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			versionText.setText(getString(R.string.version)
					+ (pInfo == null ? " " : " " + pInfo.versionName));
			versionText.setVisibility(View.VISIBLE);

		}

		/**
		 * Wraps text in a right-to-left HTML page under heading, with footerText as a small footer
		 * line, each newline becoming a br tag. For example "A\nB" gives heading, br, "A<br>B",
		 * then the footer. An empty text returns an empty string with no heading or footer; a null
		 * text throws.
		 */
		public String buildHtml(String text, String footerText, String heading) {

			String Brstrings = "";

			// The regex \n matches each newline character, so "A\nB" becomes "A<br>B".
			Brstrings = text.replaceAll("\\n", "<br>");

			if (!Brstrings.equals("")) {

				String header = "<html><style type=\"text/css\"> @font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/BYEKAN.TTF\")} body {font-family: MyFont;}</style>"
						+ "<body style=\" color:#4e4e4e; font-size: 12pt; text-align:justify  ; line-height: 150%;\"" + " dir=rtl > ";
				String footer = "<br>"
						+ "<div style=\" font-size: 10pt; text-align:right ;dir:rtl;\">"
						+ footerText + "</div>" + "</body></html>";

				Brstrings = header + heading + "<br>" + Brstrings + footer;
			}

			return Brstrings;
		}
	}

	/**
	 * Set in onAttach and cleared in onDetach, so it is null outside that window.
	 */
	private ManagerActivity activity;
	private TextView headerText;
	private TextView captionText;
	private Button lastChangeButton;
	private View rootView;
	/**
	 * Held so that onDestroyView can cancel a call that is still pending.
	 */
	private Request request;
	private LinearLayout loadingLayout;
	private TextView versionText;

	@Override
	public void onDestroyView() {
		Log.d("tab lifecycle", "onDestroyView aboutUsFragment called,mActivity=null");
		if (rootView != null) {
			// Views are released and the request is cancelled before super, so no late callback
			// writes into torn-down views.
			ViewUtils.releaseResourse(rootView);
		}
		if (request != null) {
			request.cancel();
			request = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {

		super.onDetach();
		activity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.fragment_about_us, container, false);

		// Needs activity already set by onAttach, which runs before onCreateView.
		activity.getSupportActionBar().setTitle(getTitle());

		captionText = (TextView) rootView
				.findViewById(R.id.textView_about_us_caption);

		headerText = (TextView) rootView
				.findViewById(R.id.textView_about_us_header);

		versionText = (TextView) rootView
				.findViewById(R.id.textView_about_us_version);
		// Right gravity aligns the version line with the right-to-left text.
		versionText.setGravity(Gravity.RIGHT);
		lastChangeButton = (Button) rootView.findViewById(R.id.last_change);

		lastChangeButton.setTypeface(Utility.getYekanFont(activity));

		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.linear_layout_loading);

		if ("hamrahaval"
				.equalsIgnoreCase("hamrahaval")) {
		}

		lastChangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWelcomeDialog();
			}

		});
		String content = (String) LocalCache.get("about-us-caption");
		// Starts the server call; the result reaches the views through AboutUsCallback.
		fetchAboutUs();
		trackScreen();

		((MainActivity)activity).setCurrentFragmentId(R.layout.fragment_about_us);

		return rootView;
	}

	/**
	 * Sends one screen-view hit under a fixed screen name through the app tracker.
	 */
	private void trackScreen() {

		AvvalMarketApp application = (AvvalMarketApp) getActivity().getApplication();
		Tracker mTracker = application.getTracker(TrackerName.APP_TRACKER);
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("AboutUsFragment");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void showWelcomeDialog() {

		Utility.wellComeDialog(activity);
	}

	private void fetchAboutUs() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The preference key the server is asked for; the reply is cast to Preference in
		// onCallSuccess.
		params.put("key", "about-us");
		CallCommand command = new CallCommand("GET_ABOUT_US", params);
		AsyncCallback callback = new AboutUsCallback();
		request = AsyncRestCaller.getInstance().invoke(command, callback);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here means a host that is not a ManagerActivity fails at attach time.
		this.activity = (ManagerActivity) activity;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.about_us);
	}
}
