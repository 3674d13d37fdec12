/*
 * Shows an audio book's detail sections: a "new features" panel built from the book's last
 * changes, and a permissions panel. onCreateView takes the detail from the parent
 * AudioDetailFragment; on restore it instead reads audioId from saved state and looks the detail
 * up in LocalCache under "audio-detail_" plus that id. populateViews then fills both panels. The
 * more-features button starts a REST call through fetchMoreFeatures, and GetMoreFeaturesCallback
 * rewrites the features text with the current and older versions. The pending request is kept so
 * onDestroyView can cancel it.
 */
package com.hrm.android.market.audio.view;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AppFeature;
import com.hrm.android.market.app.FeatureDto;
import com.hrm.android.market.audio.AudioDetailDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.InstalledAppDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.component.CustomTextView;
import com.hrm.android.market.core.component.ExpandablePanel;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.utility.ViewUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowAudioDetailFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private AudioDetailDto audioDetail;
	private ExpandablePanel permissionPanel;
	private CopyOnWriteArrayList<App> apps;
	TextView newFeatureText;
	Button moreFeatureButton;
	private String audioId;
	private List<InstalledAppDto> installedApps;
	private List<String> permissions;
	private ManagerActivity activity;
	private final int noneId = -1;
	private Request detailRequest;
	private int selectedIndex = -1;
	private String cacheKey;

	public ShowAudioDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("MML > ShowDetailFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_show_detail, container, false);
		// This fragment must be a child of AudioDetailFragment, or this cast throws.
		audioDetail = ((AudioDetailFragment) getParentFragment()).getAudioData();

		if (audioDetail != null) {
			audioId = audioDetail.getBook().getId();
		}

		// Restored state wins over the parent's data. If the cache no longer holds the entry,
		// audioDetail becomes null and both panels end up hidden.
		if (savedInstanceState != null) {
			audioId = savedInstanceState.getString("audioId");
			cacheKey = "audio-detail_" + audioId;
			audioDetail = (AudioDetailDto) LocalCache.get(cacheKey);
		}

		populateViews();

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (ManagerActivity) activity;
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving only the id is enough, since restore rebuilds the cache key from it.
		outState.putString("audioId", audioId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	@Override
	public void onDestroyView() {
		Log.d("MML > ShowDetailFragment", "onDestroyView");
		if (rootView != null) {
			ViewUtils.releaseResourse(rootView);
		}
		// Cancelling stops the callback from writing into views that are being released.
		if (detailRequest != null) {
			Log.d("lifecycle>", "cancelling appDetRequest");
			detailRequest.cancel();
			detailRequest = null;
		}

		clearState();
		super.onDestroyView();
	}

	private void clearState() {
		installedApps = null;
		apps = null;
		permissions = null;
	}

	public List<String> getPermissionList() {
		return permissions;
	}

	public AudioDetailDto getAudioDto() {
		return audioDetail;
	}

	TextView appVersionUpdateValue;

	/**
	 * Both panels are filled once per view creation. The new-features text is replaced later only
	 * by GetMoreFeaturesCallback.
	 */
	private void populateViews() {
		
		appVersionUpdateValue = (TextView)rootView.findViewById(R.id.AppVersionUpdateValue);
		TextView permissionTitle = (TextView) rootView.findViewById(R.id.permissionTitle);
		View lastLine = rootView.findViewById(R.id.lastLine);
		View baseLinePermission = rootView.findViewById(R.id.value3);
		if (Config.isEn && isVisible()) {
			permissionTitle.setTextSize(14);
		}

		LinearLayout newFeatureValue = (LinearLayout) rootView.findViewById(R.id.linear_layout_new_features);
		// With no book or no last changes, the whole new-features section is hidden.
		if(audioDetail != null && audioDetail.getBook() != null && audioDetail.getBook().getLastChanges() != null ) {
			String lastChanges = audioDetail.getBook().getLastChanges();

			ExpandablePanel expandablePanelNewFeatures = (ExpandablePanel) rootView.findViewById(R.id.expandablePanelNewFeatures);
			newFeatureText = (TextView) rootView.findViewById(R.id.newFeatureValue);
			moreFeatureButton = (Button) newFeatureValue.findViewById(R.id.buttonMoreFeature);
			moreFeatureButton.setVisibility(View.GONE);
			String temp = "";
			// lastChanges is expected to be a JSON array of strings. Anything else falls into the
			// catch below and is shown as raw text.
			if (lastChanges != null && !lastChanges.isEmpty()) {
				try {
					JSONArray changes = new JSONArray(lastChanges );
					// Each entry becomes "&#8226; item<br/> ", for example ["a","b"] gives two
					// bulleted lines once passed through Html.fromHtml.
					for (int i = 0 ; i < changes.length() ; i++)
						temp = temp + "&#8226; " + changes.getString(i) + "<br/> ";
					newFeatureValue.setVisibility(View.VISIBLE);
					// An empty array such as "[]" leaves the section visible but hides its
					// expandable panel.
					if (changes != null && changes.length() != 0) {
						expandablePanelNewFeatures.setVisibility(View.VISIBLE);
						final ImageView moreliImageView = (ImageView) rootView.findViewById(R.id.moreIndicator2);
						moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
						expandablePanelNewFeatures.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
							@Override
							public void onExpand(View handle, View content) {
								moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_less).colorRes(R.color.more).sizeDp(35));
							}

							@Override
							public void onCollapse(View handle, View content) {
								moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
							}
						});
						newFeatureText.setText(Html.fromHtml(temp));
						newFeatureText.setMovementMethod(LinkMovementMethod.getInstance());
						// Text containing English letters gets the default typeface in place of
						// the view's own.
						if(temp.length() > 0)
							if (Utility.haveEnglishLetter(activity, temp)) {
								newFeatureText.setTypeface(null);
							}
						moreFeatureButton.setOnClickListener(new  View.OnClickListener(){
							@Override
							public void onClick(View v) {

								// The request is keyed by audioId, so nothing is sent without one.
								if(!TextUtils.isEmpty(audioId)) {
									fetchMoreFeatures();
								}

							}
						});

					} else {
						expandablePanelNewFeatures.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();

					if(lastChanges.length() > 0) {
						newFeatureValue.setVisibility(View.VISIBLE);
						newFeatureText.setText(lastChanges);
						moreFeatureButton.setVisibility(View.GONE);
					}

				}
			}
		}
		else{
			newFeatureValue.setVisibility(View.GONE);
		}

		LinearLayout psLayout = (LinearLayout) rootView.findViewById(R.id.permissionList);
		psLayout.setGravity(Gravity.RIGHT);
		// getBook() is not null-checked here: AudioDetailFragment adds this fragment only for a
		// detail with a book, and onCreateView has already read getBook().
		if(audioDetail != null && audioDetail.getBook().getPermissions() != null) {
			// Malformed JSON gives null here, which hides the permissions panel in the else branch
			// below.
			permissions = parsePermissionList(audioDetail.getBook().getPermissions());
		}
		permissionPanel = (ExpandablePanel) rootView.findViewById(R.id.expandablePanelPermission);
		if (permissions != null) {
			// An empty list keeps the panel but hides its two divider views.
			if (permissions.size() <= 0) {
				baseLinePermission.setVisibility(View.GONE);
				lastLine.setVisibility(View.GONE);
			}
			else {
				baseLinePermission.setVisibility(View.VISIBLE);
				lastLine.setVisibility(View.VISIBLE);
			}
			final ImageView moreliImageView = (ImageView) rootView.findViewById(R.id.moreIndicator3);
			moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
			permissionPanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
				@Override
				public void onExpand(View handle, View content) {
					moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_less).colorRes(R.color.more).sizeDp(35));
				}
				@Override
				public void onCollapse(View handle, View content) {
					moreliImageView.setImageDrawable(new IconDrawable(activity, MaterialIcons.md_expand_more).colorRes(R.color.more).sizeDp(35));
				}
			});
			// A null entry still adds a row, left empty and without a bullet or font size.
			for (int i = 0; i < permissions.size(); i++) {
				CustomTextView customTextView = new CustomTextView(activity);
				if (permissions.get(i) != null) {
					String details = permissions.get(i).toString();
					customTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_detail_font_size));
					// Text with English letters is left-aligned with the bullet on its left. Other
					// text is right-aligned with the bullet on its right.
					if(Utility.haveEnglishLetter(activity,details)) {
						customTextView.setTypeface(null);
						customTextView.setGravity(Gravity.LEFT);
						customTextView.setText(details);
						customTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet, 0, 0, 0);
					}
					else{
						customTextView.setGravity(Gravity.RIGHT);
						customTextView.setText(details);
						customTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bullet, 0);
					}
				}
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams.setMargins(5, 5, 5, 5);
				customTextView.setLayoutParams(lparams);
				customTextView.setCompoundDrawablePadding(10);
				psLayout.addView(customTextView);
			}
			// Two empty TextViews are appended after the permission rows.
			TextView txtempty = new TextView(activity);
			psLayout.addView(txtempty);
			txtempty = new TextView(activity);
			psLayout.addView(txtempty);
		}
		else {
			permissionPanel.setVisibility(View.GONE);
		}

	}

	/**
	 * Resolves a string resource by its name in the app package. An unknown name gives id 0, and
	 * getString then throws Resources.NotFoundException.
	 */
	private String getStringResource(String name) {
		Log.i("name", name);
		String packageName = activity.getPackageName();
		int resId = getResources().getIdentifier(name, "string", packageName);
		return getString(resId);
	}


	/**
	 * Returns null when the JSON can't be parsed or Gson yields null, which happens for JSON null.
	 * Otherwise it maps each name to its localized string. For example, ["A","B"] where only A has
	 * a string resource gives a one-element list holding A's text, because the lookup failure for
	 * B is caught and skipped.
	 */
	private List<String> parsePermissionList(String apiPermissionJson) {
		Gson gson = new Gson();
		List<String> retList = new ArrayList<>();

		List<String> data = null;
		try {
			data = gson.fromJson(apiPermissionJson, new TypeToken<ArrayList<String>>() {}.getType());
		} catch (Exception e) {
			retList = null;
			return retList;
		}

		if (data == null) {
			retList = null;
		} else {
			for (int i = 0; i < data.size(); ++i) {
				try {
					String singlePermissionEnStr = data.get(i);
					retList.add(getStringResource(singlePermissionEnStr));
				} catch (Exception e) {
					continue;
				}
			}
		}
		return retList;
	}


	@Override
	public void onClick(View arg0) {
	}



	/**
	 * The more-features call is sent as "GetAppMoreFeatures" with the audio id as "packageId".
	 * Keeping the returned request lets onDestroyView cancel it.
	 */
	private void fetchMoreFeatures() {
		Map<String, Object> data = new HashMap<>();
		data.put("packageId", audioId);

		CallCommand command = new CallCommand("GetAppMoreFeatures", data);
		GetMoreFeaturesCallback callback = new GetMoreFeaturesCallback();
		detailRequest = AsyncRestCaller.getInstance().invoke(command, callback);
	}

	/**
	 * Runs after the view exists and relies on newFeatureText, moreFeatureButton and audioDetail
	 * set up by populateViews.
	 */
	public class GetMoreFeaturesCallback extends AsyncCallback<Void, FeatureDto> {

		@Override
		public void onPreCall() {
		}

		@Override
		public void onCallSuccess(FeatureDto res) {

			if (res != null) {
				Log.d("GetMoreFeaturesCallback", res.toString());
			}
			try {
				// Rebuilds the text from the book's last changes, so when those aren't a JSON
				// array the exception leaves the current text unchanged. For version "2.0" with
				// ["x"] and one older entry "1.0" with ["y"], the result reads "v 2.0", "• x", a
				// blank line, "v 1.0", "• y".
				JSONArray changes = new JSONArray(audioDetail.getBook().getLastChanges() );
				String temp = "" + String.format("&nbsp;&nbsp;v %s<br/>", audioDetail.getBook().getVersion());
				for (int i = 0 ; i < changes.length() ; i++)
					temp = temp + "&nbsp;&nbsp;&nbsp;&nbsp&#8226; " + changes.getString(i) + "<br/> ";
				temp = temp + "<br/> " ;

				// Older versions are added only when a result with a feature list was returned.
				if (res != null && res.getFeaturesList() != null) {
					for (AppFeature f: res.getFeaturesList()) {
						temp = temp + String.format("&nbsp;&nbsp;v %s<br/>", f.getVersionName());
						if (f.getFeatures() != null) {
							JSONArray newChanges = new JSONArray(f.getFeatures());
							for (int i = 0; i < newChanges.length(); i++)
								temp = temp + "&nbsp;&nbsp;&nbsp;&nbsp&#8226;     " + newChanges.getString(i) + "<br/> ";
						}
						else {
							// An older version with no feature list shows "--" under its header.
							temp = temp + "&nbsp;&nbsp;&nbsp;&nbsp--";
						}

					}
				}

				newFeatureText.setText(Html.fromHtml(temp));
				moreFeatureButton.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCallFailure(VolleyError res) {
			// A failure only logs the HTTP status when one is available; the text and the button
			// are left as they were.
			if (res != null) {
				if (res.networkResponse != null)
					Log.d("GetMoreFeaturesCallback", "cause: " + res.networkResponse.statusCode);
			}

		}

	}

}
